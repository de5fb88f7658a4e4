/*
 * Offers two wide buttons. One opens the credit-card identity upload screen with a true flag; the
 * other opens MainActivity. Both finish this screen afterwards, so back from the next screen does
 * not return here. The title bar's back icon only finishes.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.activity.BaseActivity;

public class GuideBindCreditCardActivity extends BaseActivity implements OnClickListener
{
	private TextView	bindTextView;
	private TextView	homeTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initViews();
	}

	/**
	 * setContentView runs here rather than in onCreate and must come before every findViewById
	 * below, or those lookups return null.
	 */
	private void initViews()
	{
		setContentView(R.layout.activity_guide_bindcreditcard);
		setupTitleBar();
		bindTextView = (TextView) findViewById(R.id.tv_go_bind);
		homeTextView = (TextView) findViewById(R.id.tv_go_home);

		bindTextView.setOnClickListener(this);
		homeTextView.setOnClickListener(this);

		// Both buttons are given the shared wide width from AppManager, the same width used for
		// the buttons in FreeCallResultActivity.
		android.view.ViewGroup.LayoutParams layoutParams = bindTextView.getLayoutParams();
		layoutParams.width = AppManager.getInstance().getWideWidth();
		bindTextView.setLayoutParams(layoutParams);

		android.view.ViewGroup.LayoutParams homeParams = homeTextView.getLayoutParams();
		homeParams.width = AppManager.getInstance().getWideWidth();
		homeTextView.setLayoutParams(homeParams);
	}

	public static Intent newIntent(Context context)
	{
		return new Intent(context, GuideBindCreditCardActivity.class);
	}

	private void setupTitleBar()
	{
		findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title_bar_title)).setText(R.string.creditcard_bind);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.ib_title_bar_left:
				finish();
				break;

			case R.id.tv_go_bind:
				// Finishing right after starting the next screen removes this choice from the back
				// stack.
				startActivity(CreditCardIdentityInfoUploadActivity.createIntent(this, true));
				finish();
				break;

			case R.id.tv_go_home:
				startActivity(MainActivity.newIntent(this));
				finish();
				break;

			default:
				break;
		}
	}
}
