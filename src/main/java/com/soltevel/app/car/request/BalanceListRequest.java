/*
 * Requests a page of the user's balance transactions and parses each entry into a Transaction.
 * buildClientParams sets type to balance and adds offset and limit. createResult delegates to
 * parseBalances, which builds a BalanceListResult from the data array.
 */
package com.soltevel.app.car.request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.base.sdk.net.http.ResponseResult;
import com.loopj.android.http.RequestParams;
import com.soltevel.app.car.entity.Transaction;

/**
 * 余额流水接口
 */
public class BalanceListRequest extends CarApiRequest {
    private int offset;
    private int limit;

    public BalanceListRequest(int offset, int limit) {
        super("/api/get_user_info.php");
        this.offset = offset;
        this.limit = limit;
    }

    @Override
    protected RequestParams buildClientParams() {
        RequestParams params = super.buildClientParams();
        // type is always balance in this class, and offset and limit are sent as given with no
        // range check.
        params.put("type", "balance");
        params.put("offset", offset);
        params.put("limit", limit);
        return params;
    }

    @Override
    protected ResponseResult createResult(JSONObject json) throws JSONException {
        return this.parseBalances(json);
    }

    protected BalanceListResult parseBalances(JSONObject json) throws JSONException {
        return new BalanceListResult(json);
    }

    public class BalanceListResult extends ResponseResult {
        /**
         * balances is never null and keeps the server's order. It is empty when data is missing or
         * not an array, and non-object entries are skipped.
         */
        public final List<Transaction> balances = new ArrayList<Transaction>();

        public BalanceListResult(JSONObject json) throws JSONException {
            super(json);

            JSONArray dataArray = json.optJSONArray("data");
            if (dataArray != null) {
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject obj = dataArray.optJSONObject(i);
                    if (obj != null) {
                        Transaction balance = new Transaction();
                        balance.transactionId = obj.optString("id");//流水ID
                        balance.userId = obj.optString("uid");//用户Id
                        balance.type = obj.optInt("type");//类型
                        balance.sign = obj.optString("sign");//标记
                        balance.typeDesc = obj.optString("type_desc");//类型描述
                        // optDouble yields NaN when money or remain is missing or not numeric, so
                        // check Double.isNaN before summing or formatting. time and type fall back
                        // to 0 instead.
                        balance.money = obj.optDouble("money"); //金额
                        balance.remainMoney = obj.optDouble("remain"); //剩余金额
                        balance.orderId = obj.optString("orderid"); //订单编号
                        balance.time = obj.optLong("time");// 日期
                        balances.add(balance);
                    }
                }
            }
        }
    }
}
