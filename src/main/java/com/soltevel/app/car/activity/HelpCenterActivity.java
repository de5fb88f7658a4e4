/*
 * Lists help topics that each open WebViewActvity with a title string and an address. The address
 * is a path resource appended to ServerUrls.getApiUrl(). Every topic except member rules records
 * an EventTracker event before opening its page. The back icon and all rows are handled by one
 * onClick switch on the view id.
 */
package com.soltevel.app.car.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.soltevel.app.car.R;
import com.soltevel.app.car.common.ServerUrls;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.utils.EventTracker;

public class HelpCenterActivity extends BaseActivity implements OnClickListener
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_center);
		bindListeners();
		setupTitleBar();
	}

	/**
	 * Each id bound here needs a matching case in onClick; an id without one falls into default
	 * and does nothing.
	 */
	private void bindListeners()
	{
		findViewById(R.id.tv_question).setOnClickListener(this);
		findViewById(R.id.tv_fee_rule).setOnClickListener(this);
		findViewById(R.id.tv_noun_explanation).setOnClickListener(this);
		findViewById(R.id.tv_user_regist).setOnClickListener(this);
		findViewById(R.id.tv_wz_process).setOnClickListener(this);
		findViewById(R.id.tv_lease_terms).setOnClickListener(this);
		findViewById(R.id.tv_car_safe).setOnClickListener(this);
		findViewById(R.id.tv_member_rule).setOnClickListener(this);
	}

	private void setupTitleBar()
	{
		findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title_bar_title)).setText(R.string.help_title);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.ib_title_bar_left:
				finish();
				break;

			// 常见问题
			case R.id.tv_question:
				EventTracker.SettingsHelpEvents.clickQuestions(this);
				// The base URL and the path resource are joined directly with no separator added,
				// so any slash between them must come from one of the two strings.
				startActivity(WebViewActvity.createIntent(this, getString(R.string.help_questions),
						ServerUrls.getApiUrl() + getString(R.string.help_questions_url)));
				break;

			// 收费规则
			case R.id.tv_fee_rule:
				EventTracker.SettingsHelpEvents.clickRules(this);
				startActivity(WebViewActvity.createIntent(this, getString(R.string.help_fee_rule),
						ServerUrls.getApiUrl() + getString(R.string.help_fee_rule_url)));
				break;

			// 名词解释
			case R.id.tv_noun_explanation:
				EventTracker.SettingsHelpEvents.clickRanking(this);
				startActivity(WebViewActvity.createIntent(this, getString(R.string.help_noun_explanation),
						ServerUrls.getApiUrl() + getString(R.string.help_noun_explanation_url)));
				break;

			case R.id.tv_user_regist:
				EventTracker.SettingsHelpEvents.clickRegister(this);
				startActivity(WebViewActvity.createIntent(this, getString(R.string.help_user_regist),
						ServerUrls.getApiUrl() + getString(R.string.help_user_regist_url)));
				break;

			case R.id.tv_wz_process:
				EventTracker.SettingsHelpEvents.clickViolations(this);
				startActivity(WebViewActvity.createIntent(this, getString(R.string.help_wz_process),
						ServerUrls.getApiUrl() + getString(R.string.help_wz_process_url)));
				break;

			case R.id.tv_lease_terms:
				EventTracker.SettingsHelpEvents.clickTerms(this);
				startActivity(WebViewActvity.createIntent(this, getString(R.string.help_lease_terms),
						ServerUrls.getApiUrl() + getString(R.string.main_agreement_url)));
				break;

			case R.id.tv_car_safe:
				EventTracker.SettingsHelpEvents.clickInsurance(this);
				startActivity(WebViewActvity.createIntent(this, getString(R.string.help_car_safe),
						ServerUrls.getApiUrl() + getString(R.string.help_car_safe_url)));
				break;

			// 会员规则
			case R.id.tv_member_rule:
				// Unlike the other topics, this row records no tracking event before opening its
				// page.
				startActivity(WebViewActvity.createIntent(this, getString(R.string.help_member_rule),
						ServerUrls.getApiUrl() + getString(R.string.html_url_member_rule)));
				break;

			default:
				break;
		}
	}
}
