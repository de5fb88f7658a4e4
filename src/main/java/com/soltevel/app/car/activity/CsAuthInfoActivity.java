/*
 * Shows the result of an earlier authorization submission. onCreate lays out the views, then
 * requestAuthInfo fetches the record through StudentInfoRequest and, on success, passes it to
 * showAuthInfo. showAuthInfo fills the picture and the four text rows, then reveals one status
 * panel. The picture's tag carries its URL so a tap can open it full size, and the tv_repeat link
 * sends the user back to the form with "user_action".
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.entity.Reservation;
import com.soltevel.app.car.request.StudentInfoRequest;

public class CsAuthInfoActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivCsPic;
    private TextView tvName;
    private TextView tvAdmissionTime;
    private TextView tvYears;
    private TextView tvGraduationTime;

    /**
     * The picture is sized at 5 wide by 3 high.
     */
    private final int ratioWidth = 5;
    private final int ratioHeight = 3;
    private LinearLayout llAuthThrough;
    private LinearLayout llLicenseAuthing;
    private LinearLayout llAuthNotBy;
    private TextView tvNoByReason;
    private TextView tvRepeat;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        requestAuthInfo();
    }

    /**
     * The callback is attached to the request before HttpManager.execute runs it. A non-zero
     * status only shows the server message, so the fields keep their layout defaults.
     */
    private void requestAuthInfo() {
        StudentInfoRequest request = new StudentInfoRequest();
        new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
            @Override
            public void onResult(ResponseResult result) {
                if (result.status == 0) {
                    // A status of 0 is treated as a StudentInfoResponse, and its studentInfo is
                    // what fills the screen.
                    StudentInfoRequest.StudentInfoResponse response = (StudentInfoRequest.StudentInfoResponse) result;
                    showAuthInfo(response.studentInfo);
                } else {
                    Toast.makeText(CsAuthInfoActivity.this, result.message, Toast.LENGTH_SHORT).show();
                }
            }
        });
        HttpManager.execute(request);
    }

    private void initViews() {
        setContentView(R.layout.activity_cs_auth_info);

        initTitleBar();
        ivCsPic = (ImageView) findViewById(R.id.iv_cs_pic);
        ViewGroup.LayoutParams layoutParams = ivCsPic.getLayoutParams();
        // 80% of screen width at 5:3, for example 1080 px wide gives 864 × 518 (864 / 5 × 3 =
        // 518.4, truncated).
        layoutParams.width = (int) (AppManager.getInstance().getScreenWidth() * 0.8f);
        layoutParams.height = (int) (layoutParams.width * 1d / ratioWidth * ratioHeight);
        ivCsPic.setLayoutParams(layoutParams);
        ivCsPic.setOnClickListener(this);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvAdmissionTime = (TextView) findViewById(R.id.tv_admission_time);
        tvYears = (TextView) findViewById(R.id.tv_years);
        tvGraduationTime = (TextView) findViewById(R.id.tv_graduation_time);
        tvRepeat = (TextView) findViewById(R.id.tv_repeat);
        tvRepeat.setOnClickListener(this);
        llAuthThrough = (LinearLayout) findViewById(R.id.ll_auth_through);
        llLicenseAuthing = (LinearLayout) findViewById(R.id.ll_license_authing);
        llAuthNotBy = (LinearLayout) findViewById(R.id.ll_auth_not_by);
        tvNoByReason = (TextView) findViewById(R.id.tv_no_by_reason);
    }


    private void showAuthInfo(Reservation studentInfo) {

        if (studentInfo != null) {

            // reservationId is used as the image URL. Placeholder and failure both show the
            // default drawable, and the image is cached on disk and in memory.
            if (!TextUtils.isEmpty(studentInfo.reservationId)) {
                ImageScaleType scaleConfig = ImageScaleType.NONE;
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.user_info_pic_driving_licence)
                        .showImageOnFail(R.drawable.user_info_pic_driving_licence)
                        .imageScaleType(scaleConfig)
                        .cacheOnDisk(true).cacheInMemory(true)
                        .bitmapConfig(Bitmap.Config.RGB_565).build();
                ImageLoader.getInstance().displayImage(studentInfo.reservationId, ivCsPic, options);
                // The tag stores the URL for onClick. With no reservationId there is no tag and
                // taps do nothing.
                ivCsPic.setTag(studentInfo.reservationId);
            }

            if (!TextUtils.isEmpty(studentInfo.note)) {
                // Each row is a string resource prefix followed by the field's value. Empty fields
                // leave the row as laid out.
                tvName.setText(getString(R.string.cs_name_default) + studentInfo.note);
            }
            if (!TextUtils.isEmpty(studentInfo.endTime)) {
                tvAdmissionTime.setText(getString(R.string.cs_admission_time_default) + studentInfo.endTime);
            }
            // Only a positive count is shown, so 0 leaves the year row at its default.
            if (studentInfo.count > 0) {
                tvYears.setText(getString(R.string.cs_year_system_default) + studentInfo.count);
            }
            if (!TextUtils.isEmpty(studentInfo.place)) {
                tvGraduationTime.setText(getString(R.string.cs_graduation_time_default) + studentInfo.place);
            }
     // Status 3 shows ll_auth_through, 2 shows ll_license_authing, 5 shows ll_auth_not_by alone,
     // and 4 shows ll_auth_not_by with startTime as the reason text and the retry link. Any other
     // value shows no panel.
     int status= studentInfo.status;
            if (status==3){
                llAuthThrough.setVisibility(View.VISIBLE);
            }else if (status==2){
                llLicenseAuthing.setVisibility(View.VISIBLE);
            }else if (status==5){
                llAuthNotBy.setVisibility(View.VISIBLE);
            }else if (status==4){
                llAuthNotBy.setVisibility(View.VISIBLE);
                tvNoByReason.setText(studentInfo.startTime);
                tvRepeat.setVisibility(View.VISIBLE);
            }
        }


    }

    private void initTitleBar() {
        findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
        TextView tvTitleBarTitle = (TextView) findViewById(R.id.tv_title_bar_title);
        tvTitleBarTitle.setText(R.string.user_center_cs_auth_title);
    }

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, CsAuthInfoActivity.class);
        return intent;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.ib_title_bar_left) {
            finish();
        } else if (viewId == R.id.tv_repeat) {
            // Retry opens the form as "user_action" and closes this screen, so the form's back
            // button only closes the form.
            startActivity(CsAuthActivity.newUserIntent(this));
            finish();
        }else if (viewId == R.id.iv_cs_pic) {
            Object tag = v.getTag();
            // Opens the large view only when showAuthInfo has stored a String URL in the tag.
            if (tag != null && tag instanceof String) {
                startActivity(ShowBigImageActivity.newIntent(this, (String) tag));
            }
        }
    }

}
