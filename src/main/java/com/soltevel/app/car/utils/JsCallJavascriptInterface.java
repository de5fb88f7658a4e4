/*
 * Object exposed to WebView page script: each @JavascriptInterface method runs on the WebView's
 * bridge thread, not the main thread. Depending on the method, it opens an activity through the
 * held Context, starts the customer-service chat, or forwards the call to the JsCallListener set
 * through setOnJsCallListener. startTreasureHunt first checks Bluetooth and, when it is off, shows
 * a cached dialog that can turn it on before opening the search screen.
 */
package com.soltevel.app.car.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.webkit.JavascriptInterface;

import com.soltevel.app.car.MainApp;
import com.soltevel.app.car.R;
import com.soltevel.app.car.activity.BindEmailActivity;
import com.soltevel.app.car.activity.CreditCardIdentityInfoUploadActivity;
import com.soltevel.app.car.activity.CsAuthActivity;
import com.soltevel.app.car.activity.LookingTreasureActivity;
import com.soltevel.app.car.activity.PayCashCouponActivity;
import com.soltevel.app.car.activity.ShareActivity;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.manager.CustomerServiceManager;
import com.soltevel.app.car.view.BaseDialog;
import com.soltevel.app.car.view.TwoButtonDialog;

public class JsCallJavascriptInterface {

    /**
     * Some methods act only when this is an Activity, since they check the type or finish it.
     */
    private Context context;
    private BaseDialog mTakeOnBluetoothDialog;
    /**
     * Null until setOnJsCallListener; only chooseCouponCallback checks it, so the other forwarding
     * methods need a listener set before the page can call them.
     */
    private JsCallListener mOnJsCallListener = null;

    public JsCallJavascriptInterface(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void chooseCouponCallback(int couponId, String couponName, String couponMoney){
        if (mOnJsCallListener != null) {
            // couponMoney must be numeric text, e.g. "12.5" gives 12.5; anything else throws
            // NumberFormatException.
            mOnJsCallListener.onCouponChosen(String.valueOf(couponId), couponName, Double.parseDouble(couponMoney));
        }
    }

    @JavascriptInterface
    public void startTreasureHunt(){
        //先判断蓝牙，再选择是否启动寻车
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();  //获取本地蓝牙适配器，即蓝牙设备
        // Without an adapter, a toast is shown through the application instance; with Bluetooth
        // on, the search screen opens directly; otherwise the dialog asks the user to enable it.
        if (bluetoothAdapter == null) { //为null，手机不支持蓝牙功能
            ToastUtils.showLongText("未检测到蓝牙模块！", MainApp.getInstance());
        } else {
            if (bluetoothAdapter.isEnabled()) {  //蓝牙是否打开
                context.startActivity(LookingTreasureActivity.newIntent(context));
            } else {
                showTakeOnBluetoothDialog();
            }
        }
    }

    @JavascriptInterface
    public void bind_credit_card(){
        context.startActivity(CreditCardIdentityInfoUploadActivity.createIntent(context,false));
    }

    @JavascriptInterface
    public void student_validate(){
        context.startActivity(CsAuthActivity.newIntent(context, false));
    }

    @JavascriptInterface
    public void bind_email(){
        // needSend is true only when emailStatus equals 2; the stored email is passed on to
        // prefill the screen.
        boolean needSend = AppManager.getInstance().getUserInfo().emailStatus == 2 ? true:false;
        context.startActivity(BindEmailActivity.createIntent(context, AppManager.getInstance().getUserInfo().email,needSend));
    }

    @JavascriptInterface
    public void nowUseCarClicked(){
        mOnJsCallListener.onNowUseCarClicked();
    }

    @JavascriptInterface
    public void customerServiceClicked(){
        CustomerServiceManager.getInstance().startChat();
    }

    /**
     * 绑定信用卡
     */
    @JavascriptInterface
    public void startBindCreditcardActivity(){
        // Acts only on an Activity that is not finishing, and finishes it after the launch so that
        // Back does not return to the page.
        if (context != null && context instanceof Activity && !((Activity) context).isFinishing()){
            Intent intent = CreditCardIdentityInfoUploadActivity.createIntent(context,false);
            context.startActivity(intent);
            ((Activity) context).finish();
        }
    }

    /**
     * 分享有礼功能
     */
    @JavascriptInterface
    public void startShareCodeActivity(){
        if (context != null && context instanceof Activity && !((Activity) context).isFinishing()){
            Intent intent = ShareActivity.newIntent(context);
            context.startActivity(intent);
            ((Activity) context).finish();
        }
    }

    @JavascriptInterface
    public void shareToWeChat(String url){
        mOnJsCallListener.onShareToWeChat(url);
    }

    @JavascriptInterface
    public void weChatCashAuth(){
        mOnJsCallListener.onWeChatCashAuth();
    }

    @JavascriptInterface
    public void startPayCashCouponActivity(String couponTitle){
        // Requires an Activity but neither checks isFinishing nor finishes it, unlike the two
        // launchers above.
        if (context != null && context instanceof Activity) {
            Intent intent = PayCashCouponActivity.Companion.newIntent(context,couponTitle);
            context.startActivity(intent);
        }
    }

    private void showTakeOnBluetoothDialog() {
        // The dialog is built once and reused on later calls.
        if (mTakeOnBluetoothDialog == null) {
            mTakeOnBluetoothDialog = new TwoButtonDialog.Builder(context)
                    .setGravity(Gravity.LEFT)
                    .setContent(R.string.setting_bluetooth_desc)
                    .setLeftButton(R.string.setting,new TwoButtonDialog.OnLeftClickListener(){

                        @Override
                        public void onClick() {
                            //打开蓝牙
                            if (BluetoothAdapter.getDefaultAdapter().enable()) {
                                context.startActivity(LookingTreasureActivity.newIntent(context));
                            } else {
                                ToastUtils.showLongRes(R.string.setting_bluetooth_desc, context);
                            }
                        }
                    })
                    .setRightButton("好",new TwoButtonDialog.OnRightClickListener() {
                        @Override
                        public void onClick() {
                            // Only dismisses; Bluetooth is left off.
                            if (mTakeOnBluetoothDialog != null
                                    && mTakeOnBluetoothDialog.isShowing()) {
                                mTakeOnBluetoothDialog.dismiss();
                            }
                        }
                    }).create();
        }
        mTakeOnBluetoothDialog.show();
    }

    /**
     * Replaces any earlier listener; null is allowed but stops the unchecked forwarding methods
     * from working.
     */
    public void setOnJsCallListener(JsCallListener onJsCallListener) {
        mOnJsCallListener  = onJsCallListener;
    }

    public interface JsCallListener{

        void onShareToWeChat(String url);
        //call when js invoke backs
        void onCouponChosen(String id, String content, double money);
        //call when js invoke backs
        void onWeChatCashAuth();
        void onNowUseCarClicked();
    }
}
