/*
 * Receives the WeChat SDK's pay callback and reports it to PayFragment. The report is a local
 * broadcast whose intent is built by PayFragment.createResultIntent. Every pay answer is reported,
 * whatever its error code. Answers of any other type are dropped.
 */
package com.soltevel.app.car.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.soltevel.app.car.R;
import com.soltevel.app.car.fragment.PayFragment;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat starts this screen with its pay answer; the answer goes on to PayFragment as the pay-result
 * broadcast (code 0 paid, 1 not paid), and the screen closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        WXAPIFactory.createWXAPI(this, null).handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Only ERR_OK counts as paid. A cancel, a failure or any other code maps to result 1,
            // carrying the fixed failure text instead of the pay_success string.
            boolean paid = resp.errCode == BaseResp.ErrCode.ERR_OK;
            // LocalBroadcastManager keeps the broadcast inside this app's process, so only
            // receivers registered in the app, such as PayFragment's, get it.
            LocalBroadcastManager.getInstance(this).sendBroadcast(PayFragment.createResultIntent(paid ? 0 : 1,
                    paid ? getString(R.string.pay_success) : "支付失败", null, null, "wx"));
        }
    }
}
