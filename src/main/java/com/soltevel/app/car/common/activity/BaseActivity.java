/*
 * Base activity that gives subclasses a full-window loading overlay and an empty-state
 * placeholder, and hooks lifecycle calls into the push, Umeng analytics and DataCollector SDKs.
 * onCreate inflates both views once and keeps them detached. showLoadingText attaches the overlay
 * to the decor view on first use and hide removes it again, while showEmpty attaches the
 * placeholder where getPlaceHolderType directs. Subclasses steer the placeholder by overriding the
 * protected getters and createEmptyView, which initEmptyView calls from super.onCreate, so
 * overrides run before the subclass's own onCreate body and must not rely on fields it sets.
 */
package com.soltevel.app.car.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.sdk.log.Logger2;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.soltevel.app.car.R;
import com.soltevel.app.car.activity.SplashActivity;
import com.soltevel.app.car.common.MapPanelHost;

public abstract class BaseActivity extends Activity implements MapPanelHost {
    protected LayoutInflater layoutInflater;
    protected ViewGroup loadingView;
    protected TextView loadingText;
    protected TextView emptyText;
    protected ImageView emptyImage;
    protected ViewGroup emptyView;

    /**
     * Built with the looper of the thread that constructs the activity; finishDelayed posts onto
     * it, and handleMessage adds nothing to the default.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on each create of every subclass, not only the launcher activity.
        PushAgent.getInstance(this).onAppStart();
        layoutInflater = getWindow().getLayoutInflater();
        /**
         * 进行当内存重启的时候，跳转到闪屏页
         */
        if (savedInstanceState != null) {
            Intent intent = new Intent(this, SplashActivity.class);
            // The extra intent_save is set to true on this launch; finish does not end onCreate,
            // so the view setup below and the subclass's onCreate still run.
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
		// The page name is the class string, the same key onPause passes to onPageEnd, so each
		// page start pairs with its end.
		MobclickAgent.onPageStart(getClass().toString()); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
		yidu.com.datacolapi.DataCollector.getInstance().onActivityStart(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().toString()); // 保证 onPageEnd 在 onPause 之前调用
		MobclickAgent.onPause(this); // 保存数据
		yidu.com.datacolapi.DataCollector.getInstance().onActivityStop(this);
	}

	/**
     * 初始化加载图标
     */
    protected final void initLoadingView() {
        // An inflate failure is only logged. loadingView then stays null, and showLoadingText and hide
        // do nothing.
        try {
            ViewGroup decorViewGroup = (ViewGroup) getWindow().getDecorView();
            // attachToRoot is false, so the decor view only supplies layout params. The view is
            // attached later by showLoadingText.
            loadingView = (ViewGroup) layoutInflater.inflate(R.layout.common_loading_new_view, decorViewGroup, false);
            loadingText = (TextView) loadingView.findViewById(R.id.tv_loading_text);
            // Returning true consumes every touch, so while the overlay is attached nothing
            // beneath it gets input; ACTION_UP still calls performClick so the touch counts as a
            // click.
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
        // With PlaceHolderTypeNoNeedInsert the inflated layout itself is the placeholder and
        // showEmpty never attaches it, so the subclass must place it, for example through
        // attachEmptyViewToList. Other types wrap it in a FrameLayout filled with the app
        // background.
        if (PlaceHolderType.PlaceHolderTypeNoNeedInsert == getPlaceHolderType()) {
            emptyView = createEmptyView();
            emptyText = (TextView) emptyView.findViewById(R.id.tv_empty_text);
            emptyImage = (ImageView) emptyView.findViewById(R.id.iv_empty_image);
            // Setting a listener, even an empty one, makes the view clickable, so taps on the
            // placeholder are consumed instead of reaching views behind it.
            emptyView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else {
            emptyView = new FrameLayout(this);
            emptyView.setBackgroundColor(getResources().getColor(R.color.app_background_color));
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getEmptyWidth(), getEmptyHeight());
            // AlignmentTop pins the inner layout to the top center, AlignmentBottom to the bottom
            // center, and any other value centers it both ways.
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
        // A null text makes showLoadingText hide the text line, so the overlay shows without any
        // text.
        showLoadingText(null);
    }

    /**
     * 显示加载视图并设置文字
     */
    @Override
    public void showLoadingText(String text) {
        if (loadingView != null) {
            if(TextUtils.isEmpty(text)) {
                loadingText.setVisibility(View.GONE);
            } else {
                loadingText.setVisibility(View.VISIBLE);
                loadingText.setText(text);
            }
            // Attaching happens once; later calls while it is attached only update the text and
            // visibility.
            if (loadingView.getParent() == null) {
                ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
                // MATCH_PARENT in the decor view covers the whole window, above the content view.
                decorView.addView(loadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏加载视图
     */
    @Override
    public void hide() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
            // Detaching means the next showLoadingText re-adds the overlay above any views added since.
            if (loadingView.getParent() != null) {
                ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
                decorView.removeView(loadingView);
            }
        }
    }

    /**
     * 显示空视图
     */
    public void showEmpty(int resId, String text) {
        if (emptyView != null) {
            // A resId of zero or less keeps the current image; an empty or null text hides the
            // text line.
            if (resId > 0) {
                emptyImage.setImageResource(resId);
            }
            if (!TextUtils.isEmpty(text)) {
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText(text);
            } else {
                emptyText.setVisibility(View.GONE);
            }
            // Stays true unless the target container is missing, in which case the placeholder is
            // left hidden.
            boolean addEmptyView = true;
            if (emptyView.getParent() == null) {
                ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
                switch (getPlaceHolderType()) {
                    case PlaceHolderTypeInsertToView:
                        // InsertToView needs an id above zero that resolves inside the decor view;
                        // otherwise nothing is shown and no error is raised. With the default
                        // getEmptyViewId of 0, showEmpty shows nothing until a subclass overrides
                        // it.
                        if (getEmptyViewId() > 0) {
                            ViewGroup parent = (ViewGroup) decorView.findViewById(getEmptyViewId());
                            if (parent != null) {
                                // Both layouts stack a MATCH_PARENT child over their existing
                                // children; any other container type throws
                                // IllegalArgumentException.
                                if (parent instanceof FrameLayout || parent instanceof RelativeLayout) {
                                    parent.addView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.MATCH_PARENT));
                                } else {
                                    throw new IllegalArgumentException("EmptyView place holder must be FrameLayout\\RelativeLayout");
                                }
                            } else {
                                addEmptyView = false;
                            }
                        } else {
                            addEmptyView = false;
                        }
                        break;
                    case PlaceHolderTypeInsertToDecor:
                        decorView.addView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                        break;
                    // PlaceHolderTypeNoNeedInsert lands here: nothing is attached, but the view is
                    // still made visible wherever the subclass put it.
                    default:
                        break;
                }
            }
            if (addEmptyView) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 隐藏空视图
     */
    public void hideEmptyView() {
        // Only hides; the placeholder stays attached, so the next showEmpty skips the attach step.
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * 返回空视图的类型
     * @return
     */
    protected PlaceHolderType getPlaceHolderType() {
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
     * 返回空视图在布局中的id
     * @return
     */
    protected int getEmptyViewId() {
        return 0;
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
        return (ViewGroup) LayoutInflater.from(this).inflate(R.layout.common_empty_view, decorViewGroup, false);
    }

    /**
     * 将空的暂位视图添加到列表中
     * @param listView
     */
    protected void attachEmptyViewToList(ListView listView) {
        // Wraps the placeholder in a new FrameLayout and adds that as the list footer, hidden
        // until showEmpty. Because it then has a parent, showEmpty only sets its visibility. Call
        // this before any showEmpty attaches it, since a view that already has a parent cannot be
        // added again.
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
            FrameLayout frameLayout = new FrameLayout(this);
            frameLayout.addView(emptyView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
            listView.addFooterView(frameLayout);
        }
    }

    /**
     * 延时关闭当前activity
     * @param delay
     * 延时时间单位毫秒
     */
    protected void finishDelayed(long delay) {
        // Each call queues its own Runnable; finish runs on the handler's looper once delay
        // milliseconds have passed, for example 2000 gives two seconds.
        handler.postDelayed(new Runnable() {
            public void run() {
                finish();
            }
        }, delay);
    }
}
