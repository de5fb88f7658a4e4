/*
 * Shows a full-screen, swipeable gallery of images, with a title bar and a horizontal strip of
 * thumbnails. The launching intent carries comma-joined entries, which are split into two
 * index-aligned lists: image addresses and titles. One ImageView per address is built up front,
 * and the pager adapter hands these same views out. The pager and the thumbnail strip drive each
 * other. Selecting a page scrolls the strip, sets the title and rebinds the thumbnails; tapping a
 * thumbnail, or letting the strip come to rest, selects the matching page.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.common.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class UseCarBigImageActivity extends BaseActivity implements View.OnClickListener {

	private RecyclerView thumbList;
	private LinearLayoutManager layoutManager;
	private ThumbAdapter thumbAdapter;
	private ViewPager viewPager;
	private TextView titleView;
	/**
	 * Address the gallery should open on; initViewPager looks it up among the parsed addresses.
	 */
	private String currentUrl;
	private PagerImageAdapter pagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// readIntent must fill urls before initImageViews walks them. In the other order
		// imageViews would stay empty while the pager still counts urls.size() pages.
		readIntent();
		initImageViews();

		setContentView(R.layout.activity_use_car_big_image);

		initTitleBar();

		// The strip is built before the pager because the page listener needs layoutManager and
		// thumbAdapter. onBindViewHolder copes with a null viewPager by treating page 0 as
		// current.
		initThumbList();

		initViewPager();
	}

	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.vp_page);
		pagerAdapter = new PagerImageAdapter();
		viewPager.setAdapter(pagerAdapter);
		viewPager.setPageMargin(0);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// The selected thumbnail is scrolled to the left edge. The full rebind lets
				// onBindViewHolder move the enlarged, opaque style from the old thumbnail to the
				// new one.
				layoutManager.scrollToPositionWithOffset(position, 0);
				titleView.setText(titles.get(position));
				thumbAdapter.notifyDataSetChanged();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// When currentUrl is not among the parsed urls the first page is used. indexOf takes its
		// first match as the start page, and the same index picks the title.
		int startIndex = Math.max(urls.indexOf(currentUrl), 0);
		// Example: with urls [a, b, c] and currentUrl b, the pager opens on page 1. With
		// currentUrl x, indexOf gives -1 and page 0 is shown.
		viewPager.setCurrentItem(startIndex);
		// Covers an empty gallery, where startIndex is still 0 but titles has no element.
		if (startIndex < titles.size())
			titleView.setText(titles.get(startIndex));

	}

	private void initTitleBar() {
		findViewById(R.id.ib_title_bar_left).setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title_bar_title);
	}

	private void initThumbList() {
		thumbList = (RecyclerView) findViewById(R.id.rlv);
		layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		thumbList.setLayoutManager(layoutManager);
		thumbAdapter = new ThumbAdapter(this);
		thumbList.setAdapter(thumbAdapter);
		// Scrolling only records the first visible thumbnail. The page changes once the strip is
		// idle, so a fling moves the pager once rather than on every frame.
		thumbList.setOnScrollListener(new RecyclerView.OnScrollListener() {

			int firstVisiblePos;

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				// findFirstVisibleItemPosition returns RecyclerView.NO_POSITION (-1) when nothing
				// is laid out, which the idle handler clamps to 0.
				firstVisiblePos = layoutManager.findFirstVisibleItemPosition();

			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// scrolling has stopped
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					int newIndex = firstVisiblePos;
					// When scrolling stops, the page moves to the first visible thumbnail's,
					// bounded by 0 and the last page.
					if (newIndex < 0)
						newIndex = 0;
					else if (newIndex >= urls.size()) {
						newIndex = urls.size() - 1;
					}

					// This fires onPageSelected, which then scrolls that thumbnail to the left
					// edge.
					viewPager.setCurrentItem(newIndex);
				}
			}
		});

	}

	private void readIntent() {

		ArrayList<String> urls = getIntent().getStringArrayListExtra(INTENT_EXTRA_URLS);
		currentUrl = getIntent().getStringExtra(INTENT_EXTRA_URL);
		parseUrls(urls);

	}

	/**
	 * urls and titles grow in step, so index i in one matches index i in the other. The pager, the
	 * thumbnails and the title all index them by page.
	 */
	private List<String> urls = new ArrayList<String>();
	private List<String> titles = new ArrayList<String>();

	// each entry holds "url,title,url,title"
	private void parseUrls(List<String> urls) {

		// Each entry must split into at least four parts. Example: "a.jpg,Front,b.jpg,Back" adds
		// a.jpg and b.jpg to urls and Front and Back to titles. A null or empty list leaves both
		// lists empty, so there are no pages.
		if (urls != null && urls.size() > 0) {
			for (int i = 0; i < urls.size(); i++) {
				String[] arr = urls.get(i).split(",");
				this.urls.add(arr[0]);
				this.titles.add(arr[1]);
				this.urls.add(arr[2]);
				this.titles.add(arr[3]);
			}
		}
	}

	/**
	 * One view per entry of urls, in the same order. The pager attaches and detaches these
	 * instances instead of creating new ones.
	 */
	List imageViews = new ArrayList();

	private void initImageViews() {

		ImageLoader imageLoader = ImageLoader.getInstance();

		BitmapDisplayer displayer = new FadeInBitmapDisplayer(300);

		// Full-size images fade in over 300 ms and are cached in memory and on disk. They decode
		// as RGB_565, which uses two bytes per pixel instead of four and has no alpha.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.use_car_image_loading_icon)
				.showImageOnFail(R.drawable.use_car_image_load_fail).displayer(displayer).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		for (int i = 0; i < urls.size(); i++) {

			ImageView view = new ImageView(this);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			view.setScaleType(ImageView.ScaleType.FIT_CENTER);
			String url = urls.get(i);
			// An empty address shows a bundled drawable without the options, so neither the
			// loading nor the failure placeholder applies.
			if (TextUtils.isEmpty(url)) {
				imageLoader.displayImage("drawable://2130838274", view);
			}
			else
			{

				imageLoader.displayImage(url, view, options);

			}
			imageViews.add(view);
		}

	}

	class PagerImageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// The view only needs attaching here. destroyItem detaches it again, so the same
			// instance can be re-added when the page comes back.
			container.addView((View) imageViews.get(position));

			return imageViews.get(position);
		}

	}

	@Override
	public void onClick(View v) {

		int id = v.getId();

		switch (id) {
		case R.id.ib_title_bar_left:
			finish();
			break;
		}
	}

	public class ThumbAdapter extends RecyclerView.Adapter<ThumbAdapter.ThumbViewHolder> {

		@Override
		public ThumbViewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {

			final ThumbViewHolder holder = new ThumbViewHolder(
					mLayoutInflater.inflate(R.layout.activity_use_car_big_image_grid_item,
							viewGroup, false));
			holder.thumbView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The position is read at click time because the holder is reused for other
					// items. viewType is the view type, not a position.
					final int position = holder.getAdapterPosition();

					viewPager.setCurrentItem(position);

				}
			});
			return holder;
		}

		@Override
		public void onBindViewHolder(ThumbViewHolder holder, final int position) {

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.thumbView
					.getLayoutParams();
			// Before initViewPager runs, viewPager is null and page 0 counts as current.
			int currentItem = viewPager != null ? viewPager.getCurrentItem() : 0;
			if (position == currentItem) {

				// Example for a 1080-pixel screen: (1080 - 30 - 40) / 12 = 84 by integer division.
				// Other thumbnails are 84 pixels wide; the current one is 124 with 15-pixel side
				// margins and is fully opaque.
				lp.width = (AppManager.getInstance().getScreenWidth() - 30 - 40) / 12 + 40;
				lp.leftMargin = 15;
				lp.rightMargin = 15;
				holder.thumbView.setAlpha(1f);
			} else {
				lp.width = (AppManager.getInstance().getScreenWidth() - 30 - 40) / 12;
				lp.leftMargin = 0;
				lp.rightMargin = 0;
				holder.thumbView.setAlpha(0.5f);
			}

			// Both branches set width and margins because holders are recycled and would otherwise
			// keep an earlier position's size.
			holder.thumbView.setLayoutParams(lp);

			if (!TextUtils.isEmpty(urls.get(position)))
				ImageLoader.getInstance().displayImage(urls.get(position), holder.thumbView, displayOptions);
			else
				ImageLoader.getInstance().displayImage("drawable://2130838274",
						holder.thumbView);
		}

		@Override
		public int getItemCount() {
			return urls.size();
		}

		public class ThumbViewHolder extends RecyclerView.ViewHolder {

			ImageView thumbView;

			public ThumbViewHolder(View itemView) {
				super(itemView);
				thumbView = (ImageView) itemView.findViewById(R.id.iv_s);
			}

		}

		private LayoutInflater mLayoutInflater;
		private final DisplayImageOptions displayOptions;

		/**
		 * Thumbnails share the placeholders and caching of the full-size images but use a plain
		 * displayer, so they appear without a fade.
		 */
		public ThumbAdapter(Context context) {
			mLayoutInflater = LayoutInflater.from(context);
			BitmapDisplayer displayer = new SimpleBitmapDisplayer();
			displayOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.use_car_image_loading_icon)
					.showImageOnFail(R.drawable.use_car_image_load_fail).displayer(displayer).cacheInMemory(true)
					.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		}

	}

	/**
	 * Each element of urls must have the url,title,url,title shape that parseUrls splits.
	 * currentUrl selects the start page only if it equals one of the url parts.
	 */
	public static Intent createIntent(Context context, ArrayList<String> urls, String currentUrl) {
		Intent intent = new Intent(context, UseCarBigImageActivity.class);
		intent.putStringArrayListExtra(INTENT_EXTRA_URLS, urls);
		intent.putExtra(INTENT_EXTRA_URL, currentUrl);
		return intent;
	}

	private static final String INTENT_EXTRA_URLS = "intent_extra_urls";
	private static final String INTENT_EXTRA_URL = "intent_extra_url";

}
