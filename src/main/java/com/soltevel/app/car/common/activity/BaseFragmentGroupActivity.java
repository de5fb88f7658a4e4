/*
 * Base for activities built on FragmentGroupActivity, with the same loading overlay, placeholder
 * and SDK lifecycle hooks as BaseActivity. It tracks whether the overlay is up in loadingShown:
 * showLoadingText sets it, hide clears it, and onKeyDown reads it, so any key press while loading
 * dismisses the overlay instead of reaching the activity. A restored instance launches the splash
 * screen and finishes. initEmptyView calls the overridable getters from super.onCreate, before the
 * subclass's own onCreate body.
 */
package com.soltevel.app.car.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.sdk.log.Logger2;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.soltevel.app.car.R;
import com.soltevel.app.car.activity.SplashActivity;
import com.soltevel.app.car.common.MapPanelHost;

public abstract class BaseFragmentGroupActivity extends FragmentGroupActivity implements MapPanelHost {
    protected LayoutInflater layoutInflater;
    protected ViewGroup loadingView;
    protected TextView loadingText;
    protected TextView emptyText;
    protected ImageView emptyImage;
    protected ViewGroup emptyView;
    /**
     * Set only by showLoadingText and cleared only by hide. It stays false if the overlay failed to
     * inflate.
     */
    private boolean loadingShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
        // Must come before initLoadingView, which inflates through this inflater.
        layoutInflater = getWindow().getLayoutInflater();
        /**
         * 进行当内存重启的时候，跳转到闪屏页
         */
        if (savedInstanceState != null) {
           Intent intent = new Intent(this, SplashActivity.class);
           // The extra intent_save is true on this launch; finish does not end onCreate, so the
           // view setup below and the subclass's onCreate still run.
           intent.putExtra("intent_save", true);
           startActivity(intent);
           finish();
        }
        initLoadingView();
        initEmptyView();
    }

    @Override
	protected void onResume() {
		super.onResume();
		// Only session duration is reported here; there is no onPageStart and onPageEnd pair as in
		// BaseActivity.
		MobclickAgent.onResume(this); // 统计时长
		yidu.com.datacolapi.DataCollector.getInstance().onActivityStart(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 保存数据
		yidu.com.datacolapi.DataCollector.getInstance().onActivityStop(this);
	}

	/**
     * 初始化加载图标
     */
    protected final void initLoadingView() {
        try {
            ViewGroup decorViewGroup = (ViewGroup) getWindow().getDecorView();
            loadingView = (ViewGroup) layoutInflater.inflate(R.layout.common_loading_new_view, decorViewGroup, false);
            loadingText = (TextView) loadingView.findViewById(R.id.tv_loading_text);
            // Consuming every touch stops input from reaching views under the overlay; ACTION_UP
            // calls performClick so the touch still counts as a click.
            loadingView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            v.performClick();
                            break;
                    }
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.logWarn(getClass(), "base----load common_loading_new_view error");
        }
    }

    /**
     * 初始化空布局
     */
    protected final void initEmptyView() {
        // PlaceHolderTypeNoNeedInsert keeps the inflated layout bare; every other type wraps it in
        // a FrameLayout with the app background, sized by getEmptyWidth and getEmptyHeight.
        if (PlaceHolderType.PlaceHolderTypeNoNeedInsert == getPlaceHolderType()) {
            emptyView = createEmptyView();
            emptyText = (TextView) emptyView.findViewById(R.id.tv_empty_text);
            emptyImage = (ImageView) emptyView.findViewById(R.id.iv_empty_image);
            // Registering even an empty listener makes the view clickable, so taps on it don't
            // pass through.
            emptyView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else {
            emptyView = new FrameLayout(this);
            emptyView.setBackgroundColor(getResources().getColor(R.color.app_background_color));
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getEmptyWidth(), getEmptyHeight());
            // AlignmentTop gives top center, AlignmentBottom bottom center, and any other value
            // centers both ways.
            switch (getAlignment()) {
                case AlignmentTop:
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                    break;
                case AlignmentBottom:
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                    break;
                default:
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                    break;
            }
            ViewGroup inflaterView = createEmptyView();
            emptyText = (TextView) inflaterView.findViewById(R.id.tv_empty_text);
            emptyImage = (ImageView) inflaterView.findViewById(R.id.iv_empty_image);
            emptyView.addView(inflaterView, layoutParams);
            inflaterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    /**
     * 显示加载视图
     */
    @Override
    public void showLoading() {
        // Shows the R.string.loading text unless that string is empty.
        showLoadingText(getString(R.string.loading));
    }

    /**
     * 显示加载视图并设置文字
     */
    @Override
    public void showLoadingText(String text) {
        // Null only when initLoadingView failed; then loadingShown also stays false.
        if (loadingView != null) {
            if(TextUtils.isEmpty(text)) {
                loadingText.setVisibility(View.GONE);
            } else {
                loadingText.setVisibility(View.VISIBLE);
                loadingText.setText(text);
            }
            // Attaching happens on the first show after each hide; repeated shows only update text
            // and visibility.
            if (loadingView.getParent() == null) {
                ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
                decorView.addView(loadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            loadingView.setVisibility(View.VISIBLE);
            // Set once the overlay is visible, so from here on onKeyDown treats a key press as a
            // dismissal.
            loadingShown = true;
        }
    }

    /**
     * 隐藏加载视图
     */
    @Override
    public void hide() {
        // Does nothing unless showLoadingText ran, so a second hide is harmless.
        if (loadingView != null && loadingShown) {
            loadingView.setVisibility(View.GONE);
            if (loadingView.getParent() != null) {
                ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
                decorView.removeView(loadingView);
            }
            
            // Cleared so the next key press goes to the normal handling again.
            loadingShown = false;
        }
    }

    /**
     * 返回空视图的类型
     * @return
     */
    protected PlaceHolderType getPlaceHolderType() {
        // With this default and no showEmpty in this class, only NoNeedInsert changes the
        // placeholder's shape.
        return PlaceHolderType.PlaceHolderTypeInsertToView;
    }

    /**
     * 返回空视图的对齐方式
     * @return
     */
    protected Alignment getAlignment() {
        return Alignment.AlignmentCenter;
    }

    /**
     * 获取空布局的宽度
     * @return
     */
    protected int getEmptyWidth() {
        return LinearLayout.LayoutParams.WRAP_CONTENT;
    }

    /**
     * 获取空布局的高度
     * @return
     */
    protected int getEmptyHeight() {
        return LinearLayout.LayoutParams.WRAP_CONTENT;
    }

    /**
     * 创建空的视图
     * @return
     */
    protected ViewGroup createEmptyView() {
        ViewGroup decorViewGroup = (ViewGroup) getWindow().getDecorView();
        // Inflated against the decor view for layout params only, not attached.
        return (ViewGroup) LayoutInflater.from(this).inflate(R.layout.common_empty_view, decorViewGroup, false);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Example: pressing Back while loading hides the overlay and returns true, so the activity
    	// stays open; a second Back then reaches super. Any key code counts, not just Back.
    	boolean result = false;
    	if(loadingShown) {
    		hide();
    		result = true;
    	} else {
    		result = super.onKeyDown(keyCode, event);
    	}
    	return result;
        
    }
}
