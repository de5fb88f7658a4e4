/*
 * A dialog that shows a swipeable carousel of advert images, each of which opens a web page when
 * tapped. The Builder collects parallel arrays of image URLs, links, titles and descriptions.
 * During construction, the base constructor calls createContentView, which sizes the pager and
 * creates the page list and adapter. loadImages then makes one ImageView per URL, adds page dots
 * and refreshes the adapter. Page changes move the focused dot, and show spans the full display
 * width.
 */
package com.soltevel.app.car.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.soltevel.app.car.R;
import com.soltevel.app.car.activity.WebViewActivityWithShare;
import com.soltevel.app.car.common.AppManager;

import java.util.ArrayList;

public class AdvertiseDialog extends BaseDialog implements View.OnClickListener {

    private LinearLayout indicatorGroup;
    private ImageView closeButton;
    private ViewPager viewPager;

    private View contentView;
    /**
     * pageViews and pagerAdapter are assigned in createContentView, which runs inside the base
     * constructor. An initializer on either field would run afterward and replace that value.
     */
    private ArrayList<ImageView> pageViews;
    private ImageView[] indicators;
    /**
     * Set only after the base constructor returns, so createContentView cannot read it.
     */
    private Builder builder;
    private AdPagerAdapter pagerAdapter;

    /**
     * The arrays are read by page position, so links, titles and descriptions need at least as
     * many entries as imageUrls.
     */
    public static class Builder {

        private final Context context;
        private String title;
        private String[] links;
        private String[] imageUrls;
        private String[] descriptions;
        private String[] titles;
        private AdvertiseDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setLinks(String[] links) {
            this.links = links;
            return this;
        }

        public Builder setTitles(String[] titles) {
            this.titles = titles;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setImageUrls(String[] imageUrls) {
            this.imageUrls = imageUrls;
            return this;
        }

        public Builder setDescriptions(String[] descriptions) {
            this.descriptions = descriptions;
            return this;
        }

        /**
         * Each call creates a new dialog from the current settings.
         */
        public AdvertiseDialog build() {
            dialog = new AdvertiseDialog(this);
            return dialog;
        }
    }

    @Override
    public void show() {
        // Uses the full display width. A height scale of 0 leaves the height to the layout.
        showSized(0f, 1f);
    }

    private AdvertiseDialog(Builder builder) {
        super(builder.context);
        setCanceledOnTouchOutside(true);
        this.builder = builder;
        // loadImages relies on pageViews and pagerAdapter, which the base constructor's call to
        // createContentView has already created.
        loadImages();
    }

    private void loadImages() {
        // NONE loads each image at full size, with no downscaling.
        ImageScaleType imageScaleType = ImageScaleType.NONE;

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.advertise_default_image)
                .imageScaleType(imageScaleType).cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // With no URLs, the pager stays empty and no dots are added.
        if (builder.imageUrls != null) {
            for (int i = 0; i < builder.imageUrls.length; i++) {
                ImageView iv = new ImageView(getContext());
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                iv.setBackgroundColor(Color.TRANSPARENT);
                ImageLoader.getInstance().displayImage(builder.imageUrls[i], iv, options);
                pageViews.add(iv);
            }
        }
        initIndicators();
        // The adapter was attached before any page existed, so it must be told that the count
        // changed.
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    protected View createContentView() {
        pageViews = new ArrayList<ImageView>();

        contentView = layoutInflater.inflate(
                R.layout.common_dialog_advertise, null);
        closeButton = (ImageView) contentView.findViewById(R.id.iv_close);
        viewPager = (ViewPager) contentView.findViewById(R.id.vp_main);
        View rootView = contentView.findViewById(R.id.rl_advertise_root);

        // The pager is 555/720 of the screen width, with a 555:767 aspect; a 720 px wide screen
        // gives a 555 × 767 pager. The root is 600/720 of the screen height; 1280 gives 1066.
        float width = AppManager.getInstance().getScreenWidth();
        float width_ = width * 555 / 720;

        ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
        lp.width = (int) width_;
        lp.height = (int) (width_ * 767 / 555);
        viewPager.setLayoutParams(lp);
        ViewGroup.LayoutParams rootLlp = rootView.getLayoutParams();
        rootLlp.height = (int) (AppManager.getInstance().getScreenHeight() * 600f / 720f);
        rootView.setLayoutParams(rootLlp);

        closeButton.setOnClickListener(AdvertiseDialog.this);

        pagerAdapter = new AdPagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                // Marks the dot for the selected page as focused and all the others as unfocused.
                for (int i = 0; i < indicators.length; i++) {
                    if (page == i) {
                        indicators[i]
                                .setBackgroundResource(R.drawable.page_indicator_focused);
                    } else {
                        indicators[i]
                                .setBackgroundResource(R.drawable.page_indicator_unfocused);
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        return contentView;
    }

    /**
     * With one page or none, the array stays unfilled and no dots are added. Otherwise each dot
     * takes its background's size, because addView's WRAP_CONTENT params replace the 10×10 ones,
     * with 5 px side margins, and the first dot is focused.
     */
    private void initIndicators() {
        indicators = null;
        indicators = new ImageView[pageViews.size()];
        if (indicators.length > 1) {
            indicatorGroup = (LinearLayout) contentView
                    .findViewById(R.id.viewGroup);
            for (int i = 0; i < indicators.length; i++) {
                ImageView imageView = new ImageView(getContext());
                imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
                indicators[i] = imageView;
                if (i == 0) {
                    imageView
                            .setBackgroundResource(R.drawable.page_indicator_focused);
                } else {
                    imageView
                            .setBackgroundResource(R.drawable.page_indicator_unfocused);
                }

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                layoutParams.leftMargin = 5;
                layoutParams.rightMargin = 5;
                indicatorGroup.addView(imageView, layoutParams);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close button has this listener, and a click on it closes the dialog.
        if (v.getId() == R.id.iv_close) {
            dismiss();
        }
        dismiss();
    }

    /**
     * The pages are the ImageViews built in loadImages, reused as page keys, so isViewFromObject
     * compares identity.
     */
    class AdPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            container.addView(pageViews.get(position));
            // Tapping opens the page at this position with its title, description and link, then
            // closes the dialog if it is still shown.
            pageViews.get(position).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    builder.context.startActivity(WebViewActivityWithShare
                            .newIntent(builder.context, builder.titles[position], builder.descriptions[position],
                                    3,
                                    builder.links[position]));
                    if (isShowing()) {
                        dismiss();
                    }
                }
            });
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view lets instantiateItem add the same ImageView again later.
            container.removeView(pageViews.get(position));
        }

    }

}
