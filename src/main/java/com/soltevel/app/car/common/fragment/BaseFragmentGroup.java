/*
 * Abstract base for FragmentGroup subclasses with the same attach, empty-view and host handling as
 * BaseFragment: on attach it keeps the activity as context, as host only when it is a
 * MapPanelHost, and builds the empty-state view from overridable hooks. It reports page start and
 * end to MobclickAgent only, on resume and pause, and has no loading helpers of its own.
 */
package com.soltevel.app.car.common.fragment;

import android.app.Activity;
import android.content.Context;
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

public abstract class BaseFragmentGroup extends FragmentGroup {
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
        // Context is assigned first because initEmptyView builds its views from it.
        context = activity;
        initEmptyView();
    }
    @Override
    public void onDetach() {
        // Dropping the host before super.onDetach means the group stops referencing the activity.
        host = null;
        super.onDetach();
    }
    @Override
    public void onResume() {
        super.onResume();
        // The page key is getClass().toString(), the fully qualified name prefixed with "class ".
        MobclickAgent.onPageStart(this.getClass().toString());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().toString());
    }

    /**
     * Final and called from onAttach: the hook overrides below are evaluated during attach, before
     * any of the subclass's later lifecycle setup.
     */
    protected final void initEmptyView() {
        if(MapPanelHost.PlaceHolderType.PlaceHolderTypeNoNeedInsert == getPlaceHolderType()) {
            emptyView = createEmptyView();
            emptyText= (TextView) emptyView.findViewById(R.id.tv_empty_text);
            emptyImage= (ImageView) emptyView.findViewById(R.id.iv_empty_image);
            // An empty listener still marks the view clickable, so touches stop here instead of
            // falling through.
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
        // Any alignment other than top or bottom, including AlignmentCenter, is centred both ways.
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
     * Inflated with no root, so the caller's FrameLayout.LayoutParams decide its size and gravity.
     */
    protected ViewGroup createEmptyView() {
        ViewGroup emptyContent = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.common_empty_view, null);
        return emptyContent;
    }


}
