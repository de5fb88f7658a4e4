/*
 * Stand-in for the old WeChat SDK's WXAPIFactory and its API object. No WeChat app is here and nothing
 * is sent: a share is not delivered (sendReq answers false) and pay answers unpaid. Sign-in is a
 * sign-in service, not rebuilt: it answers ERR_OK with the request's own state and a code made for
 * that request. Answers come the way WeChat gives them, by starting the app's
 * <package>.wxapi.WXEntryActivity or .wxapi.WXPayEntryActivity (when the app declares it) with the
 * answer, which handleIntent hands to the activity's handler. Only a test's setPayErrCodeForTest may
 * make pay answer paid (ERR_OK).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.UUID;

public final class WXAPIFactory {

    private static final String EXTRA_TYPE = "wxapi_resp_type";
    private static final String EXTRA_ERR_CODE = "wxapi_resp_err_code";
    private static final String EXTRA_CODE = "wxapi_resp_code";
    private static final String EXTRA_STATE = "wxapi_resp_state";

    private static int payErrCode = BaseResp.ErrCode.ERR_COMM;
    private static BaseReq lastReq;
    private static String lastAuthCode;

    private WXAPIFactory() {
    }

    /**
     * The appId is dropped here, whereas the real SDK's API object keeps it for registering and
     * sending requests.
     */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api(context);
    }

    /**
     * checkSignature is dropped as well; with it true, the real SDK checks the installed WeChat's
     * signing certificate first.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context);
    }

    /** Test hook: the error code that later pay requests answer with (ERR_OK is paid). */
    public static void setPayErrCodeForTest(int errCode) {
        payErrCode = errCode;
    }

    /** Test hook: the last request the app handed to WeChat (a share, sign-in or pay), or null. */
    public static BaseReq getLastReqForTest() {
        return lastReq;
    }

    /** Test hook: the code that the last sign-in answered with, or null. */
    public static String getLastAuthCodeForTest() {
        return lastAuthCode;
    }

    private static final class Api implements IWXAPI {

        private final Context context;

        Api(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            lastReq = req;
            if (req.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                return answer(answerIntent(".wxapi.WXPayEntryActivity", req, payErrCode));
            }
            if (req.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                lastAuthCode = UUID.randomUUID().toString().replace("-", "");
                return answer(answerIntent(".wxapi.WXEntryActivity", req, BaseResp.ErrCode.ERR_OK)
                        .putExtra(EXTRA_CODE, lastAuthCode)
                        .putExtra(EXTRA_STATE, ((SendAuth.Req) req).state));
            }
            return false;
        }

        private Intent answerIntent(String activitySuffix, BaseReq req, int errCode) {
            return new Intent().setClassName(context, context.getPackageName() + activitySuffix)
                    .putExtra(EXTRA_TYPE, req.getType())
                    .putExtra(EXTRA_ERR_CODE, errCode)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        private boolean answer(Intent intent) {
            if (context.getPackageManager().resolveActivity(intent, 0) == null) {
                return false;
            }
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            int type = intent.getIntExtra(EXTRA_TYPE, 0);
            BaseResp resp;
            if (type == ConstantsAPI.COMMAND_PAY_BY_WX) {
                resp = new PayResp();
            } else if (type == ConstantsAPI.COMMAND_SENDAUTH) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(EXTRA_CODE);
                auth.state = intent.getStringExtra(EXTRA_STATE);
                resp = auth;
            } else {
                return false;
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
            handler.onResp(resp);
            return true;
        }
    }
}
