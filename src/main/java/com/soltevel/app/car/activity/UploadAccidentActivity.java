/*
 * Emergency-rescue screen for the order id passed in the intent. It sizes a prompt banner to the
 * screen and offers three images: call the police number, call the service number, or open a popup
 * of accident contacts. onCreate sets up the views, then requests the contacts for the order. The
 * popup is built only when a logged-in user gets a successful response with exactly two contacts;
 * until then the third image does nothing. Each popup button dials the plateNo of its own contact.
 */
package com.soltevel.app.car.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.base.sdk.util.CallIntentFactory;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.entity.Vehicle;
import com.soltevel.app.car.request.AccidentInfoRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 紧急救援
 */
public class UploadAccidentActivity extends BaseActivity implements View.OnClickListener{
    private String orderId;
    private List<Vehicle> accidentContacts;
    private final String photoDirPath = Environment.getExternalStorageDirectory().getPath() + "/YiDu/Car/accident/";
    private List<String> selectedPhotos = new ArrayList<>();


    private PopupWindow picPopup = null;
    private LinearLayout popupContent;
    private String firstContactLabel;
    private String secondContactLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_accident);
        // orderId may be null if the extra is absent; it is passed to AccidentInfoRequest
        // unchanged.
        orderId = getIntent().getStringExtra("extra_order_id");
        initViews();
        // The request returns asynchronously, so the title bar is set up before any result
        // arrives.
        requestAccidentContacts();
        initTitleBar();


    }

    private void requestAccidentContacts() {
        // With no user info, no request is sent and the contacts popup is never created.
        if (AppManager.getInstance().getUserInfo() != null) {
            AccidentInfoRequest request = new AccidentInfoRequest(orderId);
            ApiResponseHandler apiResponseHandler = new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
                @Override
                public void onResult(ResponseResult result) {
                    // Skips the result once the activity is closing, so no view or toast is
                    // touched after finish.
                    if(!isFinishing()) {
                        UploadAccidentActivity.this.hide();
                        // Status 0 marks success, and the cast relies on this request producing an
                        // AccidentContactsResponse.
                        if (result.status == 0) {
                            AccidentInfoRequest.AccidentContactsResponse response = (AccidentInfoRequest.AccidentContactsResponse)result;
                            accidentContacts = response.accidentContacts;
                            // Any count other than two leaves picPopup null, and the third image
                            // then does nothing on tap.
                            if(accidentContacts.size() == 2 ) {
                                bindContactLabels();
                            }
                        } else {
                            Toast.makeText(UploadAccidentActivity.this, result.message, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
            HttpManager.execute(request);
        }
    }

    private void bindContactLabels() {
        firstContactLabel = formatContactLabel(accidentContacts.get(0));
        secondContactLabel = formatContactLabel(accidentContacts.get(1));
        initPopupWindow();//调用popwindow
    }

    /**
     *  页面上界面效果
     */
    private void initViews() {
        ImageView ivPrompt = (ImageView)findViewById(R.id.iv_prompt);
        LinearLayout llIV = (LinearLayout)findViewById(R.id.ll_iv);
        RelativeLayout.LayoutParams rlpIv= (RelativeLayout.LayoutParams)ivPrompt.getLayoutParams();
        // The banner height is two fifths of the screen width, for example 1080 * 2 / 5 = 432.
        rlpIv.width = AppManager.getInstance().getScreenWidth();
        rlpIv.height = AppManager.getInstance().getScreenWidth() * 2 /5;
        ivPrompt.setLayoutParams(rlpIv);
        // The container gets the same size, so the image and whatever sits over it line up.
        llIV.setLayoutParams(rlpIv);//布局的宽高与ImageView一致

        findViewById(R.id.iv_1).setOnClickListener(this);
        findViewById(R.id.iv_2).setOnClickListener(this);
        findViewById(R.id.iv_3).setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);
    }

    /**
     *  对标题栏进行操作
     */
    private void initTitleBar() {
        ImageButton btnLeft = (ImageButton)findViewById(R.id.ib_title_bar_left);
        btnLeft.setImageResource(R.drawable.common_icon_close);
        btnLeft.setOnClickListener(this);

        TextView tvTitle = (TextView)findViewById(R.id.tv_title_bar_title);//设置页面标题
        tvTitle.setText(R.string.upload_accident_pop_title);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ib_title_bar_left) {//关闭按钮
            finish();

        } else if (id == R.id.tv_submit) {//提交

        } else if (id == R.id.iv_1) {//图片点击事件
            // Both numbers come from string resources and are dialed through CallIntentFactory.
            startActivity(CallIntentFactory.createCallIntent(getString(R.string.upload_accident_call_police)));

        } else if (id == R.id.iv_2) {
            startActivity(CallIntentFactory.createCallIntent(getString(R.string.setting_service_phone_number)));

        } else if (id == R.id.iv_3 ) {
            if(picPopup != null) {
                // The popup is anchored to the bottom of the window's root view, across the full
                // width.
                picPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM,0,0);
            }

        }
    }

    /**
     * Builds HTML for Html.fromHtml, with the plate number in colour. For example, id 12, plate
     * AB123 and brand X give "12 <font color='#15bdf4'>AB123</font>  (X)". Java string
     * concatenation turns a null field into the text "null".
     */
    private String formatContactLabel(Vehicle vehicle) {
        return vehicle.vehicleId + " <font color='#15bdf4'>" + vehicle.plateNo + "</font>  (" + vehicle.brand + ")";
    }

    private void initPopupWindow() {
        picPopup = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.pop_select_get_pic_way, null);

        popupContent = (LinearLayout) view.findViewById(R.id.ll_popup);

        picPopup.setWidth(LayoutParams.FILL_PARENT);
        picPopup.setHeight(LayoutParams.WRAP_CONTENT);
        // On older Android versions a PopupWindow needs a background drawable before touches
        // outside it close it, so this works together with setOutsideTouchable.
        picPopup.setBackgroundDrawable(new BitmapDrawable());
        // Being focusable lets the popup take key input, so the back key closes it first.
        picPopup.setFocusable(true);
        picPopup.setOutsideTouchable(true);
        picPopup.setContentView(view);

        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        Button firstContactButton = (Button) view
                .findViewById(R.id.item_popupwindows_camera);//拨打第一个号码
        Button secondContactButton = (Button) view
                .findViewById(R.id.item_popupwindows_Photo);//拨打第二个号码
        Button cancelButton = (Button) view
                .findViewById(R.id.item_popupwindows_cancel);//取消按钮

        //将文本转换为HTML富文本
        if (!TextUtils.isEmpty(firstContactLabel)) {
            firstContactButton.setText(Html.fromHtml(firstContactLabel));
        }
        if (!TextUtils.isEmpty(secondContactLabel)) {
            secondContactButton.setText(Html.fromHtml(secondContactLabel));
        }

        //点击popupView其他区域部分，只清除动画
        parent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupContent.clearAnimation();
            }
        });

        firstContactButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // This dials the plateNo value of entry 0, the same entry whose label
                // firstContactButton shows.
                UploadAccidentActivity.this.startActivity(CallIntentFactory.createCallIntent(accidentContacts.get(0).plateNo));
                picPopup.dismiss();
                popupContent.clearAnimation();
            }
        });

        secondContactButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Dials entry 1 of the list, matching the label built for the second button.
                UploadAccidentActivity.this.startActivity(CallIntentFactory.createCallIntent(accidentContacts.get(1).plateNo));
                picPopup.dismiss();
                popupContent.clearAnimation();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Cancel only closes the popup; nothing is dialed.
                picPopup.dismiss();
                popupContent.clearAnimation();
            }

        });
    }


}
