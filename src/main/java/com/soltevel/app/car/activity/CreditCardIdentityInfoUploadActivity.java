/*
 * Collects a cardholder's name, ID number, card number, expiry date, CVV and phone number, then
 * sends them to the server to bind a credit card. Text watchers on each input set per-field
 * Boolean flags, show the next form section and call updateBindButton, which turns the bind button
 * on or off from those flags. A bind click runs format checks in order, then submitBind sends a
 * BindCardRequest through HttpManager. The response callback picks the next screen from the result
 * status, the returned bindType and the intent extras read in onCreate. The name and ID number are
 * saved in preferences under a per-user key and used to prefill the form next time.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.ServerUrls;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.entity.TextWheelItem;
import com.soltevel.app.car.fragment.PayFragment;
import com.soltevel.app.car.request.BindCardRequest;
import com.soltevel.app.car.utils.EventTracker;
import com.soltevel.app.car.utils.FormatUtils;
import com.soltevel.app.car.utils.KeyboardUtils;
import com.soltevel.app.car.view.BaseDialog;
import com.soltevel.app.car.view.SingleButtonDialogHasImage;
import com.soltevel.app.car.view.wheel.WheelPickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The launch mode comes from the factory intents: guide, pay flow, or pay with a payType and
 * cardId. That mode decides where back, skip and a successful bind lead.
 */
public class CreditCardIdentityInfoUploadActivity extends BaseActivity implements View.OnClickListener {
    private boolean isGuide;
    private boolean isPayFlow;
    private LinearLayout cardNumLayout, validityLayout, cvvLayout, phoneLayout, agreementLayout;
    private EditText fullNameEdit, idNumEdit, cardNumEdit, cvvEdit, phoneNumEdit;
    private ImageView clearFullNameButton, clearIdNumButton, clearCardNumButton, clearPhoneNumButton, cvvHelpIcon, validityHelpIcon;
    private TextView validityEdit;
    private TextView agreementText, bindButton;
    private CheckBox agreementCheckBox;
    private BaseDialog cvvDialog, validityDialog;
    /**
     * cardId and payType go unchanged into BindCardRequest, the pay result broadcast and the
     * check-code screen; a non-empty payType makes a successful bind report back to the pay screen
     * instead of navigating.
     */
    private String cardId;
    private String payType;
    private ScrollView scrollView;
    /**
     * These flags mirror whether each input is non-empty; updateBindButton reads them.
     * isAgreementChecked starts true, so the agreement does not hold the button back until the
     * checkbox is clicked.
     */
    private Boolean isIdNumFilled = false, isNameFilled = false, isCardNumFilled = false, isCvvFilled = false, isPhoneFilled = false,
            isValidityFilled = false, isAgreementChecked = true;
    /**
     * Holds the expiry as "MM/YY", built in the picker callback from the selected wheel items.
     */
    private String validityText;
    /**
     * Both wheel lists are cleared and rebuilt by fillValidityOptions each time the picker opens,
     * so the year range follows the current date.
     */
    private List<TextWheelItem> yearList = new ArrayList<>();
    private List<TextWheelItem> monthList = new ArrayList<>();
    private WheelPickerDialog<TextWheelItem, TextWheelItem> validityPicker;
    /**
     * Static reference to the most recently created instance; it is assigned in onCreate and not
     * cleared anywhere here.
     */
    public static BaseActivity activeInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activeInstance = this;
        // All four extras are optional: the booleans default to false, and the strings stay null
        // when the intent came from a factory that did not put them.
        isGuide = getIntent().getBooleanExtra("extra_is_guide", false);
        isPayFlow = getIntent().getBooleanExtra("intent_extra_pay", false);
        cardId = getIntent().getStringExtra("intent_id");
        payType = getIntent().getStringExtra("extra_type");
        initContentView();
    }

    private void initContentView() {
        setContentView(R.layout.activity_creditcard_identity_info_upload);
        initTitleBar();
        bindViews();
        // Watchers are attached after bindViews, so the prefill in bindViews does not fire them;
        // that is why bindViews sets its flags and visibility by hand.
        addTextWatchers();
        agreementCheckBox.setOnClickListener(this);
    }

    private void bindViews() {
        scrollView = (ScrollView) findViewById(R.id.sl_center);
        cardNumLayout = (LinearLayout) findViewById(R.id.ll_card_num);
        validityLayout = (LinearLayout) findViewById(R.id.ll_validity);
        cvvLayout = (LinearLayout) findViewById(R.id.ll_cvv);
        phoneLayout = (LinearLayout) findViewById(R.id.ll_phone_num);
        agreementLayout = (LinearLayout) findViewById(R.id.ll_agreement);

        agreementCheckBox = (CheckBox) findViewById(R.id.cb_agreement);

        fullNameEdit = (EditText) findViewById(R.id.et_full_name);
        idNumEdit = (EditText) findViewById(R.id.et_id_num);
        cardNumEdit = (EditText) findViewById(R.id.et_card_num);
        validityEdit = (TextView) findViewById(R.id.et_validity);
        validityEdit.setOnClickListener(this);

        cvvEdit = (EditText) findViewById(R.id.et_cvv);
        phoneNumEdit = (EditText) findViewById(R.id.et_phone_num);

        validityHelpIcon = (ImageView) findViewById(R.id.iv_validity);
        validityHelpIcon.setOnClickListener(this);
        cvvHelpIcon = (ImageView) findViewById(R.id.iv_cvv);
        cvvHelpIcon.setOnClickListener(this);

        bindButton = (TextView) findViewById(R.id.tv_bind);
        bindButton.setOnClickListener(this);
        agreementText = (TextView) findViewById(R.id.tv_agreement);
        agreementText.setOnClickListener(this);

        clearFullNameButton = (ImageView) findViewById(R.id.ib_clear_full_name);
        clearFullNameButton.setOnClickListener(this);
        clearIdNumButton = (ImageView) findViewById(R.id.ib_clear_id_num);
        clearIdNumButton.setOnClickListener(this);
        clearCardNumButton = (ImageView) findViewById(R.id.ib_clear_card_num);
        clearCardNumButton.setOnClickListener(this);
        clearPhoneNumButton = (ImageView) findViewById(R.id.ib_clear_phone_num);
        clearPhoneNumButton.setOnClickListener(this);

        bindFocusListeners();
        // The preference key is the user id with "prefs_full_name" appended, so each logged-in
        // user gets their own saved name; onClick writes the same key after a bind is submitted.
        String full_name = AppManager.getInstance().getPrefs().getString(AppManager.getInstance().getUserInfo().userId + "prefs_full_name", "");
        if (!TextUtils.isEmpty(full_name)) {
            fullNameEdit.setText(full_name);
            fullNameEdit.setSelection(full_name.length());
            isNameFilled = true;
        }
        String id_number = AppManager.getInstance().getPrefs().getString(AppManager.getInstance().getUserInfo().userId + "prefs_id_number", "");
        if (!TextUtils.isEmpty(id_number)) {
            idNumEdit.setText(id_number);
            idNumEdit.setSelection(id_number.length());
            // A saved ID number alone reveals the card number section and moves focus there,
            // whether or not a name was also restored.
            cardNumLayout.setVisibility(View.VISIBLE);
            cardNumEdit.requestFocus();
            isIdNumFilled = true;
        }
    }

    private void initTitleBar() {
        findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText(R.string.creditcard_bind);
        TextView rightButton = (TextView) findViewById(R.id.tv_title_bar_right);
        rightButton.setText(R.string.creditcard_leapfrog);
        rightButton.setOnClickListener(this);
        // Reads the same extra onCreate already stored; the right-hand title button (skip) is
        // shown only in guide mode.
        isGuide = getIntent().getBooleanExtra("extra_is_guide", false);
        if (isGuide) {
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.GONE);
        }
    }

    private void bindFocusListeners() {
        //姓名框焦点变化监听
        fullNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !TextUtils.isEmpty(fullNameEdit.getText())) {
                    clearFullNameButton.setVisibility(View.VISIBLE);
                } else {
                    clearFullNameButton.setVisibility(View.GONE);
                }
            }
        });
        //身份证号框焦点变化监听
        idNumEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !TextUtils.isEmpty(idNumEdit.getText())) {
                    clearIdNumButton.setVisibility(View.VISIBLE);
                } else {
                    clearIdNumButton.setVisibility(View.GONE);
                }
            }
        });
        //卡号框焦点变化监听
        cardNumEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !TextUtils.isEmpty(cardNumEdit.getText())) {
                    clearCardNumButton.setVisibility(View.VISIBLE);
                } else {
                    clearCardNumButton.setVisibility(View.GONE);
                }
            }
        });
        //手机号码框焦点变化监听
        phoneNumEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus on the phone field scrolls to the bottom of the form via the
                // delayed scrollToBottom.
                if (hasFocus) {
                    scrollToBottom();
                }
                if (hasFocus && !TextUtils.isEmpty(phoneNumEdit.getText())) {
                    clearPhoneNumButton.setVisibility(View.VISIBLE);
                } else {
                    clearPhoneNumButton.setVisibility(View.GONE);
                }
            }
        });
        //cvv框点击监听
        cvvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToBottom();
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in guide mode opens the main screen first; otherwise, if a card is already bound,
        // it opens the card display screen. In every case the activity finishes and the key is
        // consumed.
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            if (isGuide) {
                goToNextPage();
            } else if (AppManager.getInstance().hasBoundCard()) {
                startActivity(ShowCreditCardActivity.newIntent(this));
            }
            finish();
            return true;
        }
        // Every key other than back returns false.
        return false;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Title-bar back hides the keyboard first, then follows the same routing as the back key,
        // except in pay flow with a bound card.
        if (id == R.id.ib_title_bar_left) {
            KeyboardUtils.hideSoftInput(this);
            if (isGuide) {
                goToNextPage();
            } else if (AppManager.getInstance().hasBoundCard()) {
                // In pay flow the activity just closes without opening the card display screen;
                // the return stops the second finishDelayed call below.
                if (isPayFlow) {
                    finishDelayed(300L);
                    return;
                } else {
                    startActivity(ShowCreditCardActivity.newIntent(this));
                }
            }
            finishDelayed(300L);
        } else if (id == R.id.tv_title_bar_right) {
            KeyboardUtils.hideSoftInput(this);
            goToNextPage();
            finishDelayed(300L);
        } else if (id == R.id.cb_agreement) {
            // The flag is re-read from the checkbox on every click, so the button state stays in
            // step with the box.
            isAgreementChecked = agreementCheckBox.isChecked();
            updateBindButton();
        } else if (id == R.id.iv_cvv) {
            showCvvDialog(R.drawable.bind_credit_card_cvvcode_des, R.string.creditcard_num_cvvcode_des);
        } else if (id == R.id.iv_validity) {
            showValidityDialog(R.drawable.bind_credit_card_validity_period_des, R.string.creditcard_num_validity_period_des);
        } else if (id == R.id.et_validity) {
            showValidityPicker();
        } else if (id == R.id.tv_bind) {
            EventTracker.CreditCardEvents.clickBind(this);
            KeyboardUtils.hideSoftInput(this);
            // Checks run in this order and stop at the first failure with a toast: name, ID
            // number, phone, card length, CVV, expiry.
            if (!FormatUtils.isChineseText(fullNameEdit.getText().toString())) {
                Toast.makeText(CreditCardIdentityInfoUploadActivity.this, "姓名输入有误", Toast.LENGTH_SHORT).show();
            } else if (!FormatUtils.isValidIdCard(idNumEdit.getText().toString())) {
                Toast.makeText(CreditCardIdentityInfoUploadActivity.this, "身份证输入有误", Toast.LENGTH_SHORT).show();
            } else if (!FormatUtils.isValidPhone(phoneNumEdit.getText().toString())) {
                Toast.makeText(CreditCardIdentityInfoUploadActivity.this, "电话号码输入有误", Toast.LENGTH_SHORT).show();
            } else if (cardNumEdit.getText().length() != 19 && cardNumEdit.getText().length() != 18) {
                Toast.makeText(CreditCardIdentityInfoUploadActivity.this, "信用卡号码输入有误", Toast.LENGTH_SHORT).show();
            } else if (cvvEdit.getText().toString().length() != 3) {
                Toast.makeText(CreditCardIdentityInfoUploadActivity.this, "CVV码输入有误", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(validityEdit.getText().toString())) {
                Toast.makeText(CreditCardIdentityInfoUploadActivity.this, "有效期不能为空", Toast.LENGTH_SHORT).show();
            } else {
                // The name and ID number are stored right after the request is sent, before any
                // response, so they are saved even if the bind later fails.
                submitBind();
                AppManager.getInstance().getPrefs().edit().putString(AppManager.getInstance().getUserInfo().userId + "prefs_full_name",
                        fullNameEdit.getText().toString()).commit();
                AppManager.getInstance().getPrefs().edit().putString(AppManager.getInstance().getUserInfo().userId + "prefs_id_number",
                        idNumEdit.getText().toString()).commit();
            }
        } else if (id == R.id.ib_clear_full_name) {
            fullNameEdit.setText("");
            fullNameEdit.requestFocus();
        } else if (id == R.id.ib_clear_id_num) {
            idNumEdit.setText("");
            idNumEdit.requestFocus();
        } else if (id == R.id.ib_clear_card_num) {
            // Unlike the name and ID clear buttons, the card and phone clear buttons do not
            // request focus.
            cardNumEdit.setText("");
        } else if (id == R.id.ib_clear_phone_num) {
            phoneNumEdit.setText("");
        } else if (id == R.id.tv_agreement) {
            // Opens the agreement page in a web view, at the API base URL followed by the path
            // held in a string resource.
            startActivity(WebViewActvity.createIntent(this,
                    getString(R.string.creditcard_pay_agreement),
                    ServerUrls.getApiUrl() + getString(R.string.creditcard_pay_authorization)));
        }
    }


    /**
     * Chooses the main-screen tab from the order status: 0 gives index 2, 1 gives index 3, and any
     * other value gives index 1.
     */
    private void goToNextPage() {
        int orderStatus = AppManager.getInstance().getUserInfo().orderStatus;
        int index = 1;
        if (orderStatus == 0) {
            index = 2;
        } else if (orderStatus == 1) {
            index = 3;
        }
        startActivity(MainActivity.newFragmentIntent(this, index));
    }


    private void submitBind() {
        // The server gets the card number with spaces removed and the expiry with "/" removed, so
        // "03/31" is sent as "0331"; the other fields go as typed.
        BindCardRequest request = new BindCardRequest(cardNumEdit.getText().toString().replaceAll(" ", ""),
                validityEdit.getText().toString().replace("/", ""), cvvEdit.getText().toString(), fullNameEdit.getText().toString(),
                idNumEdit.getText().toString(), phoneNumEdit.getText().toString(), 1, payType, cardId);
        // The callback is attached before execute, and showLoading runs after it; the callback's
        // hide() ends that loading state.
        new ApiResponseHandler(request, new ResponseResult.ResultCallback() {
            @Override
            public void onResult(ResponseResult result) {
                // A response that arrives after the activity started finishing is ignored
                // entirely, including hiding the loading state.
                if (!isFinishing()) {
                    hide();
                    // Status 0 is success. The result is cast to BindCardResponse to read
                    // bindType, which decides whether the bind is complete or needs a verification
                    // code.
                    if (result.status == 0) {
                        int bindType = ((BindCardRequest.BindCardResponse) result).bindType;
                        // bindType 1 means the bind is done. Pay mode broadcasts a success result
                        // to the pay screen; guide or pay-flow mode goes to the main screen;
                        // otherwise the card display screen opens. Each path finishes this
                        // activity.
                        if (bindType == 1) {
                            Toast.makeText(CreditCardIdentityInfoUploadActivity.this, result.message, Toast.LENGTH_SHORT).show();
                            if (!TextUtils.isEmpty(payType)) {
                                LocalBroadcastManager.getInstance(CreditCardIdentityInfoUploadActivity.this)
                                        .sendBroadcast(PayFragment.createResultIntent(0, getString(R.string.pay_success), cardId, null, "card"));
                                CreditCardIdentityInfoUploadActivity.this.finish();
                            } else if (isGuide || isPayFlow) {
                                goToNextPage();
                                CreditCardIdentityInfoUploadActivity.this.finish();
                            } else {
                                startActivity(ShowCreditCardActivity.newIntent(CreditCardIdentityInfoUploadActivity.this));
                                CreditCardIdentityInfoUploadActivity.this.finish();
                            }
                        } else if (bindType == 2) {
                            // bindType 2 passes every field, cleaned the same way as the request,
                            // plus the mode extras to the check-code screen; this activity stays
                            // open underneath.
                            startActivity(CreditCardCheckCodeActivity.createIntent(CreditCardIdentityInfoUploadActivity.this,
                                    cardNumEdit.getText().toString().replaceAll(" ", ""),
                                    validityEdit.getText().toString().replace("/", ""), cvvEdit.getText().toString(),
                                    fullNameEdit.getText().toString(), idNumEdit.getText().toString(), phoneNumEdit.getText().toString(),
                                    isGuide, payType, cardId, isPayFlow));
                        }
                    } else {
                        // For a non-zero status, the server's message is shown as given.
                        Toast.makeText(CreditCardIdentityInfoUploadActivity.this, result.message, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        HttpManager.execute(request);
        showLoading();
    }

    private void updateBindButton() {
        // Name is not one of the flags here; an empty or wrong name is caught by the Chinese-text
        // check when bind is clicked.
        if (isAgreementChecked && isCardNumFilled && isCvvFilled && isValidityFilled && isIdNumFilled && isPhoneFilled) {
            bindButton.setEnabled(true);
        } else {
            bindButton.setEnabled(false);
        }
    }

    private void addTextWatchers() {
        //姓名框文本监听
        fullNameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-reads the field, not the Editable argument, and reveals the card section only
                // once both name and ID flags are set.
                if (!TextUtils.isEmpty(fullNameEdit.getText().toString())) {
                    clearFullNameButton.setVisibility(View.VISIBLE);
                    isNameFilled = true;
                    if (isIdNumFilled && isNameFilled) {
                        cardNumLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    clearFullNameButton.setVisibility(View.GONE);
                    isNameFilled = false;
                }
                updateBindButton();
            }
        });
        //身份证号框文本监听
        idNumEdit.addTextChangedListener(new TextWatcher() {
            // changeCount keeps onTextChanged's count, the number of characters just inserted;
            // afterTextChanged uses it to tell typing from deleting.
            int changeCount;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                changeCount = count;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(idNumEdit.getText().toString())) {
                    clearIdNumButton.setVisibility(View.VISIBLE);
                    isIdNumFilled = true;
                    if (isIdNumFilled && isNameFilled) {
                        cardNumLayout.setVisibility(View.VISIBLE);
                        // Focus jumps to the card number only when text was added and the ID
                        // reaches 18 characters, so deleting back down to 18 leaves focus here.
                        if (changeCount > 0 && idNumEdit.getText().toString().length() == 18) {
                            cardNumEdit.requestFocus();
                        }
                    }
                } else {
                    isIdNumFilled = false;
                    clearIdNumButton.setVisibility(View.GONE);
                }
                updateBindButton();
            }
        });
        //卡号框文本监听
        cardNumEdit.addTextChangedListener(new TextWatcher() {
            // lengthBefore is the text length before the edit, captured in beforeTextChanged and
            // used to tell whether the reformatted text grew.
            int lengthBefore = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This runs before afterTextChanged reformats the text, so the 19-character check
                // fires when the formatted 16th digit arrives and moves focus to the expiry field.
                if (!TextUtils.isEmpty(cardNumEdit.getText().toString())) {
                    clearCardNumButton.setVisibility(View.VISIBLE);
                    isCardNumFilled = true;
                    validityLayout.setVisibility(View.VISIBLE);
                    if (count > 0 && cardNumEdit.getText().toString().length() == 19) {
                        validityEdit.requestFocus();
                    }
                } else {
                    clearCardNumButton.setVisibility(View.GONE);
                    isCardNumFilled = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                lengthBefore = s.length();
            }

            @Override
            public void afterTextChanged(Editable s) {
                //卡号每4位用空格分隔,格式不对时重新排版并保持光标位置
                String str = s.toString();
                // Valid form has a space at indexes 4, 9 and 14 and nowhere else; any text that
                // stops short of an index is still valid, so "1234" and "1234 56" pass.
                boolean hasCorrectString = true;
                for (int i = 0; i < str.length(); i++) {
                    String tempStr = String.valueOf(str.charAt(i));
                    if (" ".equals(tempStr) && i != 4 && i != 9 && i != 14) {
                        hasCorrectString = false;
                        break;
                    }
                    if ((i == 4 || i == 9 || i == 14) && !" ".equals(tempStr)) {
                        hasCorrectString = false;
                        break;
                    }
                }
                // Spaces are removed and re-inserted from the back, after digit 12, then 8, then
                // 4, so earlier insertions do not shift later cut points. Example: typing "12345"
                // fails at index 4, becomes "1234 5".
                if (!hasCorrectString) {
                    str = str.replace(" ", "");
                    if (str.length() > 12) {
                        str = str.substring(0, 12) + " " + str.substring(12);
                    }
                    if (str.length() > 8) {
                        str = str.substring(0, 8) + " " + str.substring(8);
                    }
                    if (str.length() > 4) {
                        str = str.substring(0, 4) + " " + str.substring(4);
                    }
                    // Cursor rule when the text grew: a cursor just after a new space moves past
                    // it. In the "12345" example the cursor is at 5, length 6 exceeds lengthBefore
                    // 4, so it moves to 6.
                    int index = cardNumEdit.getSelectionEnd();
                    if (str.length() > lengthBefore) {
                        if (index == 5 || index == 10 || index == 15) {
                            index += 1;
                        }
                    }
                    // The cursor is clamped to the new text, because removing stray spaces can
                    // leave it past the end.
                    if (index > str.length()) {
                        index = str.length();
                    } else if (index < 0) {
                        index = 0;
                    }
                    // setText runs this watcher again; the second pass finds the spacing valid and
                    // does not reformat, so the recursion stops after one level.
                    cardNumEdit.setText(str);
                    cardNumEdit.setSelection(index);
                }
                updateBindButton();
            }
        });
        //cvv框文本监听
        cvvEdit.addTextChangedListener(new TextWatcher() {
            // Same insertion tracking as the ID watcher: focus moves to the phone field only when
            // typing reaches 3 digits.
            int changeCount;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                changeCount = count;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(cvvEdit.getText().toString())) {
                    isCvvFilled = true;
                    phoneLayout.setVisibility(View.VISIBLE);
                    if (changeCount > 0 && cvvEdit.getText().toString().length() == 3) {
                        phoneNumEdit.requestFocus();
                    }
                } else {
                    isCvvFilled = false;
                }
                updateBindButton();
            }
        });
        //手机号码框文本监听
        phoneNumEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(phoneNumEdit.getText().toString())) {
                    clearPhoneNumButton.setVisibility(View.VISIBLE);
                    isPhoneFilled = true;
                    // A non-empty phone number reveals the agreement section; clearing the phone
                    // does not hide it again.
                    agreementLayout.setVisibility(View.VISIBLE);
                } else {
                    clearPhoneNumButton.setVisibility(View.GONE);
                    isPhoneFilled = false;
                }
                updateBindButton();
            }
        });
    }

    private void showValidityPicker() {
        // The picker and its listener are built on first use and reused. The options are refilled
        // only when the picker is not already showing.
        if (validityPicker == null) {
            validityPicker = new WheelPickerDialog<TextWheelItem, TextWheelItem>(this);
            validityPicker.setOnWheelSelectedListener(new WheelPickerDialog.OnWheelSelectedListener<TextWheelItem, TextWheelItem>() {

                @Override
                public void onSelected(TextWheelItem year, TextWheelItem month) {
                    // Month text "03月" gives "03", and year text "2031年" gives characters 2 to 3,
                    // "31", so the field shows "03/31". A pick then reveals the CVV section and
                    // focuses it.
                    validityText = month.text.substring(0, 2) + "/" + year.text.substring(2, 4);
                    validityEdit.setText(validityText);
                    isValidityFilled = true;
                    cvvLayout.setVisibility(View.VISIBLE);
                    cvvEdit.requestFocus();
                    updateBindButton();
                }
            });
        }
        if (!validityPicker.isShowing()) {
            fillValidityOptions();
            validityPicker.setFirstWheelItems(yearList, R.layout.layout_wheel_text, R.id.wheel_textView);
            validityPicker.setSecondWheelItems(monthList, R.layout.layout_wheel_text, R.id.wheel_textView);
            validityPicker.setTitle("有效期");
            validityPicker.show();
        }
    }

    private void fillValidityOptions() {
        monthList.clear();
        // Builds "01月" through "12月", adding a leading zero below 10 so the picker callback can
        // take the first two characters.
        for (int i = 1; i < 13; i++) {
            String num = "";
            if (i < 10) {
                num = "0";
            }
            monthList.add(new TextWheelItem(num + Integer.toString(i) + "月"));
        }
        yearList.clear();
        // Builds 51 years, from the current year to 50 years later; the year is read from Calendar
        // on every iteration.
        for (int i = 0; i < 51; i++) {
            int year = Calendar.getInstance().get(Calendar.YEAR);
            yearList.add(new TextWheelItem((year + i) + "年"));
        }
    }

    /**
     * Guide mode only; pay flow, card id and type extras are left unset.
     */
    public static Intent createIntent(Context context, Boolean isGuide) {
        Intent intent = new Intent(context, CreditCardIdentityInfoUploadActivity.class);
        intent.putExtra("extra_is_guide", isGuide);
        return intent;
    }

    /**
     * Sets the guide and pay-flow flags; no card id or pay type, so a successful bind routes
     * through the guide/pay-flow branch.
     */
    public static Intent createIntentWithPay(Context context, Boolean isGuide, boolean isPay) {
        Intent intent = new Intent(context, CreditCardIdentityInfoUploadActivity.class);
        intent.putExtra("extra_is_guide", isGuide);
        intent.putExtra("intent_extra_pay", isPay);
        return intent;
    }

    /**
     * Sets the card id and pay type used by pay mode; the pay-flow flag is left false.
     */
    public static Intent createIntentWithIdAndType(Context context, Boolean isGuide, String id, String type) {
        Intent intent = new Intent(context, CreditCardIdentityInfoUploadActivity.class);
        intent.putExtra("extra_is_guide", isGuide);
        intent.putExtra("intent_id", id);
        intent.putExtra("extra_type", type);
        return intent;
    }

    /**
     * Only used for postDelayed; its handleMessage does nothing.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

        }
    };

    private void scrollToBottom() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 500 ms later, after the current focus or click handling has returned. The
                // scroll target is the view's own height, which ScrollView limits to its
                // scrollable range.
                scrollView.scrollTo(0, scrollView.getHeight());
            }
        }, 500);
    }

    /**
     * The dialog is built once and reused, so imageRes and messageRes only take effect on the first
     * call.
     */
    private void showValidityDialog(int imageRes, int messageRes) {
        if (validityDialog == null) {
            validityDialog = new SingleButtonDialogHasImage.Builder(this)
                    .setMessage(messageRes)
                    .setImageResource(imageRes)
                    .setButton(R.string.creditcard_num_pop_confirm, new SingleButtonDialogHasImage.OnButtonClickListener() {

                        @Override
                        public void onClick() {
                            if (validityDialog != null && validityDialog.isShowing()) {
                                validityDialog.dismiss();
                            }
                        }
                    }).create();
        }
        validityDialog.show();
    }

    /**
     * Works the same as showValidityDialog: the dialog is created once, so the image and message
     * from the first call are kept for all later calls.
     */
    private void showCvvDialog(int imageRes, int messageRes) {
        if (cvvDialog == null) {
            cvvDialog = new SingleButtonDialogHasImage.Builder(this)
                    .setMessage(messageRes)
                    .setImageResource(imageRes)
                    .setButton(R.string.creditcard_num_pop_confirm, new SingleButtonDialogHasImage.OnButtonClickListener() {

                        @Override
                        public void onClick() {
                            // The null and isShowing checks make a repeated button press do
                            // nothing once the dialog is already dismissed.
                            if (cvvDialog != null && cvvDialog.isShowing()) {
                                cvvDialog.dismiss();
                            }
                        }
                    }).create();
        }
        cvvDialog.show();
    }
}
