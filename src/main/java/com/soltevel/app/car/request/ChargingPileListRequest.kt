/*
 * Fetches all charging piles for the map. The response turns each entry of the "data" array into a
 * ChargingPile holding id, coordinates and icon id. chargingPiles is null when there is no array
 * and empty when the array is empty.
 */
package com.soltevel.app.car.request

import com.base.sdk.net.http.ResponseResult
import com.soltevel.app.car.entity.ChargingPile
import org.json.JSONObject

class ChargingPileListRequest : CarBaseRequest("/charge-api/get-charge-list.html") {

    override fun createResult(json: JSONObject?): ResponseResult {
        return ChargingPileListResponse(json)
    }

    class ChargingPileListResponse(private val rawJson: JSONObject?) : ResponseResult(rawJson) {
        var chargingPiles : ArrayList<ChargingPile>? = null

        init {
            if (rawJson != null) {
                val data = rawJson.optJSONArray("data")
                if (data != null) {
                    chargingPiles = ArrayList<ChargingPile>()
                    for (i in 0 until data.length()) {
                        val obj = data.optJSONObject(i)
                        val chargingPile = ChargingPile()
                        chargingPile.id = obj.optString("id")
                        // "jing" fills lng and "wei" fills lat. optDouble gives NaN when a key is
                        // missing or not numeric.
                        chargingPile.lng = obj.optDouble("jing")
                        chargingPile.lat = obj.optDouble("wei")
                        chargingPile.iconId = obj.optInt("icon_id")

                        chargingPiles!!.add(chargingPile)
                    }
                }
            }
        }
    }
}
