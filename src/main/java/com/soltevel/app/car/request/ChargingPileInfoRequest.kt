/*
 * Fetches details of one charging pile by sending its id as the "id" parameter. The response reads
 * the "data" object into a ChargingPileInfo. info stays null when the JSON or its "data" object is
 * missing. Missing fields inside "data" become 0 or an empty string, because optInt and optString
 * fall back to those defaults.
 */
package com.soltevel.app.car.request

import com.loopj.android.http.RequestParams
import com.base.sdk.net.http.ResponseResult
import org.json.JSONObject

class ChargingPileInfoRequest(private val chargingPileId: String) : CarBaseRequest("/charge-api/charging-pile-info.html") {
    override fun buildClientParams(): RequestParams {
        val requestParams = super.buildClientParams()
        requestParams.put("id", chargingPileId)
        return requestParams
    }

    override fun createResult(json : JSONObject?) : ResponseResult {
        return ChargingPileInfoResponse(json)
    }

    class ChargingPileInfoResponse(json : JSONObject?) : ResponseResult(json) {

        var info : ChargingPileInfo? = null

        init {
            if (json != null) {
                val jsData = json.optJSONObject("data")
                if (jsData != null) {
                    // Arguments are positional, so this order must match the constructor. For
                    // example "dc_num" lands in deNum and "acable_num" in acableNum.
                    info = ChargingPileInfo(
                            jsData.optInt("id"),
                            jsData.optString("name"),
                            jsData.optString("addr"),
                            jsData.optString("jing"),
                            jsData.optString("wei"),
                            jsData.optInt("fast_num"),
                            jsData.optInt("ac_num"),
                            jsData.optInt("slow_num"),
                            jsData.optInt("dc_num"),
                            jsData.optInt("acable_num"),
                            jsData.optInt("dcable_num"),
                            jsData.optString("telephone"))
                }
            }
        }

        /**
         * jing and wei are kept as the raw strings the server sends, unlike the list request,
         * which parses them as doubles.
         */
        data class ChargingPileInfo(var id: Int, var name: String, var addr: String, var jing: String, var wei: String,
                                    var fastNum: Int, var acNum: Int, var slowNum: Int, var deNum: Int,
                                    var acableNum: Int, var dcableNum: Int, var telephone: String)
    }
}
