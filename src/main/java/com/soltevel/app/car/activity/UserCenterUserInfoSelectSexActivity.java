/*
 * Lets the user pick a sex and hands it back to the caller. onCreate reads the current value from
 * "intent_extra_sex" (default 1) and pre-checks male for 1, female for 2 and secret for anything
 * else. Any change of selection at once sets RESULT_OK with 1, 2 or 3 under the same extra and
 * finishes. The title bar back button finishes without a result, so the caller gets a non-OK code
 * and keeps its value.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.soltevel.app.car.R;
import com.soltevel.app.car.common.activity.BaseActivity;

public class UserCenterUserInfoSelectSexActivity extends BaseActivity implements
		View.OnClickListener {

	private int sex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sex = getIntent().getIntExtra("intent_extra_sex", 1);
		setContentView(R.layout.activity_user_center_user_info_sex);
		
		initSexGroup();
		initTitleBar();
	}

	private void initSexGroup() {
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_sex);
		if (sex == 1) {
			radioGroup.check(R.id.rb_male);
		} else if (sex == 2) {
			radioGroup.check(R.id.rb_female);
		} else {
			radioGroup.check(R.id.rb_secret);
		}

		// The listener is attached after the initial check, so the pre-selection does not
		// immediately return a result.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 1 男, 2 女, 3 保密
				int newSex = 1;
				if (checkedId == R.id.rb_female) {
					newSex = 2;
				} else if (checkedId == R.id.rb_secret) {
					newSex = 3;
				}

				Intent intent = new Intent();
				intent.putExtra("intent_extra_sex", newSex);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private void initTitleBar() {
		findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title_bar_title))
				.setText(R.string.user_center_name_title);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.ib_title_bar_left) {
			finish();
		}
	}

	/**
	 * Puts the current sex under the key that onCreate reads.
	 */
	public static Intent createIntent(Context context, int sex) {
		Intent intent = new Intent(context,
				UserCenterUserInfoSelectSexActivity.class);

		intent.putExtra("intent_extra_sex", sex);
		return intent;
	}

}
