/*
 * Pages through four full-screen guide images in a ViewPager and shows a start button only while
 * the last page is selected. initGuideImages builds all the ImageViews before the adapter is
 * attached. The adapter and the page listener both read that one list. Tapping start records in
 * shared preferences that the guide was seen, opens HomeActivity and finishes, so the guide is not
 * left on the back stack.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.activity.BaseActivity;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity implements OnClickListener
{
	protected static final String	tag	= GuideActivity.class.getSimpleName();

	/**
	 * Filled once before the adapter is set. Its size gives the page count and the index of the
	 * last page.
	 */
	private ArrayList<ImageView>	guideImages;
	private ViewPager				viewPager;
	private Button					startButton;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		initViews();
	}

	private void initViews()
	{
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		startButton = (Button) findViewById(R.id.btn_start);
		startButton.setOnClickListener(this);
		initGuideImages();
		GuidePagerAdapter adapter = new GuidePagerAdapter();
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				// With four images the button shows only at position 3, and swiping back to 0–2
				// hides it with GONE. ViewPager does not call onPageSelected for the first page,
				// so the button starts with the visibility set in the layout.
				if (position == guideImages.size() - 1)
				{
					startButton.setVisibility(View.VISIBLE);
				}
				else
				{
					startButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{
			}
		});
	}

	private void initGuideImages()
	{
		int[] imageResIds = { R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3,
				R.drawable.guide_4 };
		guideImages = new ArrayList<ImageView>();
		for (int i = 0; i < imageResIds.length; i++)
		{
			ImageView iv = new ImageView(this);
			// FIT_XY stretches each image to fill the pager, ignoring its aspect ratio.
			iv.setScaleType(ScaleType.FIT_XY);
			iv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			iv.setImageResource(imageResIds[i]);
			guideImages.add(iv);
		}

	}

	class GuidePagerAdapter extends PagerAdapter
	{
		@Override
		public int getCount()
		{
			return guideImages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// This works because instantiateItem returns the page view itself as its key.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// Each position reuses the same ImageView from the list, so a view removed in
			// destroyItem can be added again when the user swipes back.
			container.addView(guideImages.get(position));
			return guideImages.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((ImageView) object);
		}

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_start:
				// commit writes the flag synchronously before the home screen is started; its
				// boolean result is not checked.
				AppManager.getInstance().getPrefs().edit().putBoolean("prefs_is_user_guide_showed", true).commit();
				startActivity(HomeActivity.createIntent(this));
				finish();
				break;

			default:
				break;
		}
	}

	public static Intent newIntent(Context context)
	{
		return new Intent(context, GuideActivity.class);
	}
}
