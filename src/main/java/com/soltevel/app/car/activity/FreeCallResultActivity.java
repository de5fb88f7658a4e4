/*
 * Shows the outcome after a successful free-call request and keeps the car and order ids from its
 * intent. This lets the user return to the call screen with the same ids. The close icon and the
 * find button both just finish. The call button opens FreeCallActivity and then finishes this
 * screen. A service-phone row opens a two-button dialog that is built on first use and reused
 * afterwards. The dialog's confirm button starts a call intent for a number taken from string
 * resources.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.base.sdk.util.CallIntentFactory;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.view.BaseDialog;
import com.soltevel.app.car.view.TwoButtonDialog;

public class FreeCallResultActivity extends BaseActivity implements OnClickListener
{
	private TextView	findTextView;
	private TextView	callTextView;
	private String		carId;
	private String		ddId;
	/**
	 * Null until the first tap on the service-phone row; kept afterwards so later taps show the
	 * same dialog instead of building a new one.
	 */
	private BaseDialog		serviceDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		carId = getIntent().getStringExtra("intent_extra_carid");
		ddId = getIntent().getStringExtra("intent_extra_ddid");
		setContentView(R.layout.activity_call_result);
		initViews();
	}

	private void initViews()
	{
		setupTitleBar();
		findTextView = (TextView) findViewById(R.id.tv_to_find);
		callTextView = (TextView) findViewById(R.id.tv_to_call);

		callTextView.setOnClickListener(this);
		findTextView.setOnClickListener(this);
		findViewById(R.id.tv_service_phone).setOnClickListener(this);

		// Both buttons take the shared wide width from AppManager, overriding the width declared
		// in the layout.
		android.view.ViewGroup.LayoutParams findParams = findTextView.getLayoutParams();
		findParams.width = AppManager.getInstance().getWideWidth();
		findTextView.setLayoutParams(findParams);

		android.view.ViewGroup.LayoutParams callParams = callTextView.getLayoutParams();
		callParams.width = AppManager.getInstance().getWideWidth();
		callTextView.setLayoutParams(callParams);
	}

	private void setupTitleBar()
	{
		((TextView) findViewById(R.id.tv_title_bar_title)).setText(R.string.act_call_result_title);
		ImageButton leftBtn = (ImageButton) findViewById(R.id.ib_title_bar_left);
		leftBtn.setImageResource(R.drawable.common_icon_close);
		leftBtn.setOnClickListener(this);
	}

	private void showServicePhoneDialog()
	{
		if (serviceDialog == null)
		{
			serviceDialog = new TwoButtonDialog.Builder(this).setGravity(Gravity.CENTER)
					.setContent(R.string.setting_call_service_phone)
					.setLeftButton(R.string.cancel, new TwoButtonDialog.OnLeftClickListener()
					{
						@Override
						public void onClick()
						{
							// Checks that the dialog exists and is still showing before dismissing
							// it.
							if (serviceDialog != null && serviceDialog.isShowing())
								serviceDialog.dismiss();
						}
					}).setRightButton(R.string.confirm, new TwoButtonDialog.OnRightClickListener()
					{
						@Override
						public void onClick()
						{
							// This button only starts the call intent; it does not dismiss the
							// dialog itself.
							startActivity(CallIntentFactory.createCallIntent(getString(R.string.setting_service_phone_number)));
						}
					}).create();
		}
		serviceDialog.show();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.ib_title_bar_left:
				finish();
				break;
			// Behaves the same as the close icon: finishing returns to the screen that launched
			// this one.
			case R.id.tv_to_find:
				finish();
				break;
			case R.id.tv_to_call:
				// Starting the call screen with the saved ids and then finishing swaps this screen
				// for a fresh call screen.
				startActivity(FreeCallActivity.newIntent(this, carId, ddId));
				finish();
				break;
			case R.id.tv_service_phone:
				showServicePhoneDialog();
				break;
			default:
				break;
		}

	}

	/**
	 * Called by FreeCallActivity on success; the keys must match those read in onCreate.
	 */
	public static Intent newIntent(Context context, String carId, String ddId)
	{
		Intent intent = new Intent(context, FreeCallResultActivity.class);
		intent.putExtra("intent_extra_carid", carId);
		intent.putExtra("intent_extra_ddid", ddId);
		return intent;
	}
}
