/*
 * Shows a call button that sends a free-call request for the car and order ids taken from the
 * launching intent. On success it opens FreeCallResultActivity with the same ids and closes
 * itself. onCreate reads both extras before building the views, so the click handler and the
 * request callback can use the carId and ddId fields. The title bar's right text opens a web page
 * whose address is the API base URL plus a string resource. After the first measure, the layout is
 * shifted once so the call button overhangs its container by half its height.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.widget.ImageView;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.base.sdk.net.http.ApiResponseHandler;
import com.base.sdk.net.http.HttpManager;
import com.base.sdk.net.http.ResponseResult;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.ServerUrls;
import com.soltevel.app.car.common.activity.BaseActivity;
import com.soltevel.app.car.request.FreeCallUpRequest;
import com.soltevel.app.car.utils.EventTracker;

public class FreeCallActivity extends BaseActivity implements OnClickListener
{
	private ImageView	callImageView;
	private TextView	tipsTextView;

	/**
	 * Read in onCreate and null if the launching intent has no such extra; passed unchanged into
	 * FreeCallUpRequest and the result screen.
	 */
	private String		carId;
	private String		ddId;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// These keys must match the ones newIntent writes, or both ids stay null.
		carId = getIntent().getStringExtra("intent_extra_carid");
		ddId = getIntent().getStringExtra("intent_extra_ddid");
		setContentView(R.layout.activity_free_call);
		bindViews();
		setupTitleBar();
	}

	private void bindViews()
	{
		callImageView = (ImageView) findViewById(R.id.iv_call);
		tipsTextView = (TextView) findViewById(R.id.tv_tips);

		callImageView.setOnClickListener(this);

		// Once the call button is measured, shift it and the tips text by half its height
		callImageView.getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener()
		{
			@Override
			public boolean onPreDraw()
			{
				// Removing the listener first makes the shift run only once; otherwise every
				// redraw would add another half height to the tips margin.
				callImageView.getViewTreeObserver().removeOnPreDrawListener(this);
				int imageViewHeight = callImageView.getHeight();

				// Both casts need the views to sit in a RelativeLayout, or they throw
				// ClassCastException.
				LayoutParams tipsLp = (LayoutParams) tipsTextView.getLayoutParams();
				// The tips margin grows by half the button height while the button's bottom margin
				// becomes the same amount negative. For example, a 120 px button gets bottomMargin
				// -60 and the tips move down 60. Integer division truncates, so 121 px also gives
				// 60.
				tipsLp.topMargin += imageViewHeight / 2;
				tipsTextView.setLayoutParams(tipsLp);

				LayoutParams imageViewlp = (LayoutParams) callImageView.getLayoutParams();
				imageViewlp.bottomMargin = -imageViewHeight / 2;
				callImageView.setLayoutParams(imageViewlp);

				// Returning true lets this draw proceed; the changed layout params request a new
				// layout pass.
				return true;
			}
		});
	}

	private void setupTitleBar()
	{
		findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title_bar_title)).setText(R.string.act_free_call_title);

		TextView rightText = (TextView) findViewById(R.id.tv_title_bar_right);
		rightText.setVisibility(View.VISIBLE);
		rightText.setText(R.string.act_free_call_des);
		rightText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.ib_title_bar_left:
				finish();
				break;

			case R.id.tv_title_bar_right:
				startActivity(WebViewActvity.createIntent(this,
						getResources().getString(R.string.html_title_free_call),
						ServerUrls.getApiUrl() + getString(R.string.html_url_free_call)));
				break;

			case R.id.iv_call:
				// Each tap records the dial event and then sends a fresh request.
				EventTracker.SearchCarEvents.clickDial(this);
				requestFreeCall(carId, ddId);
				break;

			default:
				break;
		}
	}

	private void requestFreeCall(String carId, String ddId)
	{
		FreeCallUpRequest upRequest = new FreeCallUpRequest(carId, ddId);
		new ApiResponseHandler(upRequest, new ResponseResult.ResultCallback()
		{
			@Override
			public void onResult(ResponseResult responseResult)
			{
				// Status 0 counts as success. Any other status shows the server's message as a
				// long toast and leaves this screen open for another try.
				if (responseResult.status == 0)
				{
					// Reads the fields rather than the method parameters; they hold the same
					// values because requestFreeCall is only called with the fields.
					startActivity(FreeCallResultActivity.newIntent(FreeCallActivity.this,
							FreeCallActivity.this.carId, FreeCallActivity.this.ddId));
					finish();
				}
				else
				{
					Toast.makeText(FreeCallActivity.this, responseResult.message, Toast.LENGTH_LONG).show();
				}
			}
		});
		// The request is sent only after ApiResponseHandler has been given it together with the
		// callback.
		HttpManager.execute(upRequest);
	}

	/**
	 * Stores both ids under the keys onCreate reads; FreeCallResultActivity also uses this to come
	 * back here.
	 */
	public static Intent newIntent(Context context, String carId, String ddId)
	{
		Intent intent = new Intent(context, FreeCallActivity.class);
		intent.putExtra("intent_extra_carid", carId);
		intent.putExtra("intent_extra_ddid", ddId);
		return intent;
	}
}
