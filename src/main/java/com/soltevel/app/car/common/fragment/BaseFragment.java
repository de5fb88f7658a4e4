/*
 * Base fragment that, on attach, keeps the activity as its context, keeps it as a MapPanelHost
 * only when it implements that interface, and builds an empty-state view shaped by the overridable
 * hooks below. Page start and end go to DataCollector on start/stop and to MobclickAgent on
 * resume/pause. The loading helpers forward to the host and do nothing while it is null: before
 * attach, after detach, or when the activity is not a MapPanelHost.
 */
package com.soltevel.app.car.common.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.MapPanelHost;

import yidu.com.datacolapi.DataCollector;

public class BaseFragment extends Fragment {
    protected Context context;
    protected MapPanelHost host;
    protected TextView emptyText;
    protected ImageView emptyImage;
    protected ViewGroup emptyView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(activity instanceof MapPanelHost) {
            host = (MapPanelHost) activity;
        }
        // Must be assigned before initEmptyView, because createEmptyView and the wrapper
        // FrameLayout are both built from this context.
        context = activity;
        initEmptyView();
    }

    /**
     * DataCollector gets the simple class name, e.g. "HomeFragment", while MobclickAgent below
     * gets getClass().toString(), which is "class " plus the fully qualified name, so the two
     * report different keys for the same page.
     */
    @Override
    public void onStart() {
        super.onStart();
        /***
         * 页面数据收集
         */
        DataCollector.getInstance().onPageStart(this.getClass().getSimpleName());
    }

    @Override
    public void onStop() {
        super.onStop();
        /***
         * 页面数据收集
         */
        DataCollector.getInstance().onPageEnd(this.getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().toString());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().toString());
    }


    @Override
    public void onDetach() {
        // Cleared before super.onDetach so the fragment stops holding the activity and later
        // loading calls do nothing.
        host = null;
        super.onDetach();
    }


    protected void showLoading() {
        if(host != null) {
            host.showLoading();
        }
    }


    protected void showLoadingText(String text) {
        if(host != null) {
            host.showLoadingText(text);
        }
    }


    protected void hideLoading() {
        if(host != null) {
            host.hide();
        }
    }

    /**
     * Runs from onAttach, so subclass overrides of the hooks below run before the subclass's
     * onCreate and can't rely on state set there; emptyText and emptyImage end up null if the
     * inflated layout lacks those ids.
     */
    protected final void initEmptyView() {
        // For NoNeedInsert the view from createEmptyView is used as is, with no wrapper.
        if(MapPanelHost.PlaceHolderType.PlaceHolderTypeNoNeedInsert == getPlaceHolderType()) {
            emptyView = createEmptyView();
            emptyText= (TextView) emptyView.findViewById(R.id.tv_empty_text);
            emptyImage= (ImageView) emptyView.findViewById(R.id.iv_empty_image);
            // A no-op listener makes the view clickable, so taps on it are consumed instead of
            // reaching views underneath.
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            return;
        }
        emptyView = new FrameLayout(context);
        emptyView.setBackgroundColor(getResources().getColor(R.color.app_background_color));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getEmptyWidth(), getEmptyHeight());
        // AlignmentCenter and any unlisted value fall to CENTER; case order in a switch does not
        // matter, so AlignmentBottom is still matched.
        switch (getAlignment()) {
            case AlignmentTop:
                params.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
                break;
            case AlignmentCenter:
            default:
                params.gravity = Gravity.CENTER;
                break;
            case AlignmentBottom:
                params.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
                break;
        }
        ViewGroup emptyContent = createEmptyView();
        emptyText= (TextView) emptyContent.findViewById(R.id.tv_empty_text);
        emptyImage= (ImageView) emptyContent.findViewById(R.id.iv_empty_image);
        emptyView.addView(emptyContent, params);
        emptyContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    protected MapPanelHost.PlaceHolderType getPlaceHolderType(){
        return MapPanelHost.PlaceHolderType.PlaceHolderTypeInsertToView;
    };

    protected MapPanelHost.Alignment getAlignment(){
        return MapPanelHost.Alignment.AlignmentCenter;
    };


    protected int getEmptyWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected int getEmptyHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Inflating with a null root drops the layout's own root params; callers supply params when
     * adding it.
     */
    protected ViewGroup createEmptyView() {
        ViewGroup emptyContent = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.common_empty_view, null);
        return emptyContent;
    }


}
