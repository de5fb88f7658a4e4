/*
 * Lets the user fill in the first step of an authorization form by picking a year count and an
 * admission month, then hands both values on to CsAuthUploadActivity. initViews fills the two
 * option lists once. showYearDialog and showTimeDialog each build one bottom picker dialog on
 * first use and reuse it afterwards. Each picker writes its live value into a checked field, and
 * only the dialog's right title button copies that value into the matching selected field and the
 * label. The "action" and "extra_is_guide" extras set by the two factory methods decide where back
 * navigation goes.
 */
package com.soltevel.app.car.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.view.wheel.PickerView;

import java.util.ArrayList;
import java.util.List;

public class CsAuthActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Options for the year picker, filled in initViews. Only the first character of the confirmed
     * entry is passed on to the upload screen.
     */
    private List<String> years = new ArrayList<>();
    /**
     * Options for the admission picker, built from the current year so the list moves forward each
     * year.
     */
    private List<String> admissionTimes = new ArrayList<>();
    private TextView tvSelectorTime, tvSelectorYear;
    private Dialog yearDialog, timeDialog;
    /**
     * selectedYear and selectedTime hold confirmed values and start empty, so the next button
     * stays untouched until both dialogs are confirmed. checkedYear and checkedTime track the
     * picker's current scroll position, whether or not it was confirmed.
     */
    private String selectedYear = "";
    private String selectedTime = "";
    private String checkedYear = "";
    private String checkedTime = "";
    private TextView btnNext;
    /**
     * Read from "extra_is_guide" and defaulting to false. When true, leaving this screen through
     * back also opens MainActivity.
     */
    private Boolean isGuide;

    /**
     * Either "auth_action" from newIntent or "user_action" from newUserIntent. onBackPressed and
     * the title back button compare against it.
     */
    private String action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        action = getIntent().getStringExtra("action");
        isGuide = getIntent().getBooleanExtra("extra_is_guide", false);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.activity_cs_auth);
        initTitleBar();
        tvSelectorTime = (TextView) findViewById(R.id.tv_selector_time);
        tvSelectorYear = (TextView) findViewById(R.id.tv_selector_year);
        findViewById(R.id.ll_year_system).setOnClickListener(this);
        findViewById(R.id.ll_admission_time).setOnClickListener(this);
        // Five entries, so index 3, which the year dialog selects by default, is "5年".
        years.add("2年");
        years.add("3年");
        years.add("4年");
        years.add("5年");
        years.add("6年");
        Time time = new Time();
        time.setToNow();
        int currentYear = time.year; // 获取当前时间的年份
        // Six entries going back one year each: if the current year is Y, the list runs Y-09,
        // (Y-1)-09 … (Y-5)-09, and default index 3 is (Y-3)-09.
        for (int i = 0; i < 6; i++) {
            admissionTimes.add(currentYear - i + "-09");
        }
        btnNext = (TextView) findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
    }

    private void initTitleBar() {
        findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
        TextView tvTitleBarTitle = (TextView) findViewById(R.id.tv_title_bar_title);
        tvTitleBarTitle.setText(R.string.user_center_cs_auth_title);
    }

    /**
     * 显示选择年限的弹框
     *
     * @param context 上下文
     * @param type     样式类型
     */
    public void showYearDialog(final Context context, int type) {
        // The dialog is built only once per activity. Later calls reuse it, so the picker keeps
        // its last scroll position and checkedYear keeps its value.
        if (yearDialog == null) {
            yearDialog = new Dialog(context, type);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View pickerDialogView = inflater.inflate(R.layout.pick_floor_dialog, null);
            final PickerView picker = (PickerView) pickerDialogView.findViewById(R.id.pv);
            picker.setData(years);
            // On first build, index 3 is both selected in the picker and stored in checkedYear, so
            // confirming without scrolling still yields a value.
            if (TextUtils.isEmpty(checkedYear)) {
                picker.setSelected(3);
                checkedYear = years.get(3);
            } else {
                picker.setSelected(years.indexOf(checkedYear));
            }
            Window dialogWindow = yearDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // Pins the dialog to the bottom-left corner with no offset. The attributes only take
            // effect through onWindowAttributesChanged further down.
            lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
            lp.x = 0; // 新位置X坐标
            lp.y = 0; // 新位置Y坐标
            // context must be an Activity, or this cast throws.
            WindowManager manager = ((Activity) context).getWindowManager();
            Display display = manager.getDefaultDisplay();
            // Screen size is read once at build time. It sets the content's minimum width and the
            // final window layout below.
            int width = display.getWidth();
            int height = display.getHeight();
            pickerDialogView.setMinimumWidth(width + 0);
            pickerDialogView.setMinimumHeight(10);
            pickerDialogView.findViewById(R.id.tv_title_bar_left).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            yearDialog.dismiss();
                        }
                    });
            pickerDialogView.findViewById(R.id.tv_title_bar_right).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The right title button confirms: it copies the picker's current
                            // value into the label and into selectedYear.
                            tvSelectorYear.setText(checkedYear);
                            selectedYear = checkedYear;
                            // Enables next only when both selections have been confirmed,
                            // whichever dialog is confirmed last.
                            if (!TextUtils.isEmpty(selectedTime) && !TextUtils.isEmpty(selectedYear))
                                btnNext.setEnabled(true);
                            yearDialog.dismiss();
                        }
                    });
            // Scrolling changes only checkedYear. Dismissing with the left button leaves
            // selectedYear and the label as they were.
            picker.setOnSelectListener(new PickerView.OnSelectListener() {
                @Override
                public void onSelect(String text) {
                    checkedYear = text;
                }
            });
            yearDialog.onWindowAttributesChanged(lp);
            yearDialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                            | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            yearDialog.setContentView(pickerDialogView);
            // Full width and one third of the screen height, for example 640 px tall on a 1920 px
            // high display.
            yearDialog.getWindow().setLayout(width,
                    height / 3);
        }
        // Repeated taps on an open dialog do nothing instead of showing it again.
        if (yearDialog != null && !yearDialog.isShowing()) {
            yearDialog.show();
        }
    }

    /**
     * 显示选择入学时间的弹框
     *
     * @param context 上下文
     * @param type     样式类型
     */
    public void showTimeDialog(final Context context, int type) {
        // Built the same way as the year dialog but over admissionTimes, with checkedTime and
        // selectedTime in place of the year fields.
        if (timeDialog == null) {
            timeDialog = new Dialog(context, type);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View pickerDialogView = inflater.inflate(R.layout.pick_floor_dialog, null);
            final PickerView picker = (PickerView) pickerDialogView.findViewById(R.id.pv);
            picker.setData(admissionTimes);
            // Default index 3 here is the entry three years before the current one.
            if (TextUtils.isEmpty(checkedTime)) {
                picker.setSelected(3);
                checkedTime = admissionTimes.get(3);
            } else {
                picker.setSelected(admissionTimes.indexOf(checkedTime));
            }
            Window dialogWindow = timeDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
            lp.x = 0; // 新位置X坐标
            lp.y = 0; // 新位置Y坐标
            WindowManager manager = ((Activity) context).getWindowManager();
            Display display = manager.getDefaultDisplay();
            int width = display.getWidth();
            int height = display.getHeight();
            pickerDialogView.setMinimumWidth(width + 0);
            pickerDialogView.setMinimumHeight(10);
            pickerDialogView.findViewById(R.id.tv_title_bar_left).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            timeDialog.dismiss();
                        }
                    });
            pickerDialogView.findViewById(R.id.tv_title_bar_right).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirms the admission month into tvSelectorTime and selectedTime,
                            // then applies the same both-confirmed check as the year dialog.
                            tvSelectorTime.setText(checkedTime);
                            selectedTime = checkedTime;
                            if (!TextUtils.isEmpty(selectedTime) && !TextUtils.isEmpty(selectedYear))
                                btnNext.setEnabled(true);
                            timeDialog.dismiss();
                        }
                    });
            picker.setOnSelectListener(new PickerView.OnSelectListener() {
                @Override
                public void onSelect(String text) {
                    checkedTime = text;
                }
            });
            timeDialog.onWindowAttributesChanged(lp);
            timeDialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                            | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            timeDialog.setContentView(pickerDialogView);
            timeDialog.getWindow().setLayout(width,
                    height / 3);
        }
        if (timeDialog != null && !timeDialog.isShowing()) {
            timeDialog.show();
        }
    }

    /**
     * Intent for the guided or plain auth flow: it carries the guide flag and "auth_action", so
     * back may route to MainActivity.
     */
    public static Intent newIntent(Context context, boolean isGuide) {
        Intent intent = new Intent(context, CsAuthActivity.class);
        intent.putExtra("extra_is_guide", isGuide);
        intent.putExtra("action", "auth_action");
        return intent;
    }
  /**
   * Sets no "extra_is_guide", so isGuide reads false and back only closes this screen.
   */
  public static Intent newUserIntent(Context context) {
        Intent intent = new Intent(context, CsAuthActivity.class);
        intent.putExtra("action", "user_action");// 影响返回按钮的逻辑 user_action 只销毁当前页面
        return intent;
    }

    @Override
    public void onBackPressed() {
        // "user_action" always just finishes. Otherwise a guided flow first opens MainActivity
        // through goToMain, and a plain flow just finishes.
        if (action.equals("user_action")) {
            finish();
        } else if (isGuide) {
            goToMain();
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {

        int viewId = v.getId();
        // The title back button repeats the onBackPressed routing so both exits behave the same.
        if (viewId == R.id.ib_title_bar_left) {
            if (action.equals("user_action")) {
                finish();
            } else if (isGuide) {
                goToMain();
                finish();
            } else {
                finish();
            }
        } else if (viewId == R.id.btn_next) {
            // The year is cut to its first character, so "4年" is sent as "4", while the admission
            // month goes as picked, such as "Y-09".
            startActivity(CsAuthUploadActivity.newIntent(this, isGuide, selectedTime, selectedYear.substring(0, 1)));
        } else if (viewId == R.id.ll_admission_time) {
            showTimeDialog(this, R.style.dialog_animation);
        } else if (viewId == R.id.ll_year_system) {
            showYearDialog(this, R.style.dialog_animation);
        }
    }

    /**
     * Opens MainActivity on a page chosen from the current user's orderStatus. Callers finish this
     * activity afterwards.
     */
    private void goToMain() {

        // orderStatus 0 maps to page 2 and 1 maps to page 3. Any other value falls back to page 1.
        int orderStatus = AppManager.getInstance().getUserInfo().orderStatus;
        int pageType = 1;
        if (orderStatus == 0) {
            pageType = 2;
        } else if (orderStatus == 1) {
            pageType = 3;
        }
        startActivity(MainActivity.newFragmentIntent(this, pageType));
    }

}
