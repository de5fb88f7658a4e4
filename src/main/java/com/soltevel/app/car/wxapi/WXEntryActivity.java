/*
 * Receives the WeChat SDK's callback intent and lets the SDK decode it, with this activity as the
 * event handler. A successful sign-in response becomes a WeChatAuthEvent on the default EventBus.
 * Both onCreate and onNewIntent pass their intent to a newly created API object. Requests coming
 * from WeChat are ignored.
 */
package com.soltevel.app.car.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.soltevel.app.car.entity.event.WeChatAuthEvent;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat starts this screen with its sign-in answer; an accepted sign-in goes on to ShareDialog and
 * the cash page as WeChatAuthEvent (code and state), and the screen closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this);
        // The screen closes as soon as the intent has been handed over, so it never shows anything
        // of its own.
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
        // Only a sign-in answer with ERR_OK is passed on. Cancelled or denied sign-ins and all
        // other answer types post nothing, so listeners hear only of success. The type check also
        // guarantees that the cast to SendAuth.Resp below holds.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            SendAuth.Resp auth = (SendAuth.Resp) resp;
            EventBus.getDefault().post(new WeChatAuthEvent(new WeChatAuthEvent.WeChatAuthPayload(auth.code, auth.state)));
        }
    }
}
