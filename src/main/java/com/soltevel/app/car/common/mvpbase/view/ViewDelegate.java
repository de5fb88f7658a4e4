/*
 * Abstract view layer that builds a root view from a base layout, adds the subclass layout named
 * by getLayoutId inside it, and prepares a loading overlay and an empty-state view. Loading and
 * empty views are attached to rootView on demand and only while they have no parent, so repeated
 * show calls add them once; hideLoading detaches the loading overlay again. View lookups are
 * cached per id in viewCache. createView must run first: lookups, toasts, getActivity and
 * attaching overlays all go through rootView.
 */
package com.soltevel.app.car.common.mvpbase.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.sdk.log.Logger2;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.MapPanelHost;

public abstract class ViewDelegate implements Delegate {
    protected ViewGroup loadingView;
    protected TextView loadingText;
    protected TextView emptyText;
    protected ImageView emptyImage;
    protected ViewGroup emptyView;
    protected View rootView;
    protected final SparseArray<View> viewCache = new SparseArray<View>();

    /**
     * Both layouts inflate against container without attaching, so container's layout params apply
     * but the caller must attach rootView; the base layout's root must be a ViewGroup for the
     * casts here and below. Overlays are prepared after rootView is set because they inflate
     * against it or use its context.
     */
    @Override
    public void createView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.delegate_appbasedelegate,
                container, false);
        View content = inflater.inflate(getLayoutId(), container, false);
        ((ViewGroup) rootView).addView(content);
        initLoadingView(inflater);
        initEmptyView(inflater);
    }


    /**
     * Default: showEmpty adds the empty view to rootView itself at full size.
     */
    public MapPanelHost.PlaceHolderType getPlaceHolderType(){
        return MapPanelHost.PlaceHolderType.PlaceHolderTypeInsertToDecor;
    };


    private ViewGroup createEmptyView(final LayoutInflater inflater ) {
        ViewGroup emptyContent = (ViewGroup) inflater.inflate(R.layout.common_empty_view, (ViewGroup) getRootView(), false);
        return emptyContent;
    }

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
     * Builds either the bare inflated view or a FrameLayout wrapper sized by
     * getEmptyWidth/getEmptyHeight and placed by getAlignment.
     */
    protected void initEmptyView(final LayoutInflater inflater ) {
        if(MapPanelHost.PlaceHolderType.PlaceHolderTypeNoNeedInsert == getPlaceHolderType()) {
            emptyView = createEmptyView(inflater);
            emptyText= (TextView) emptyView.findViewById(R.id.tv_empty_text);
            emptyImage= (ImageView) emptyView.findViewById(R.id.iv_empty_image);
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            return;
        }
        emptyView = new FrameLayout(rootView.getContext());
        emptyView.setBackgroundColor(inflater.getContext().getResources().getColor(R.color.app_background_color));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getEmptyWidth(),
                getEmptyHeight());
        // AlignmentTop and AlignmentBottom pin to that edge, centred horizontally; everything
        // else, AlignmentCenter included, is centred.
        switch (getAlignment()) {
            case AlignmentTop:
                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;
            case AlignmentCenter:
            default:
                params.gravity = Gravity.CENTER;
                break;
            case AlignmentBottom:
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                break;
        }
        ViewGroup emptyContent = createEmptyView(inflater);
        emptyText= (TextView) emptyContent.findViewById(R.id.tv_empty_text);
        emptyImage= (ImageView) emptyContent.findViewById(R.id.iv_empty_image);
        emptyView.addView(emptyContent, params);
        emptyContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    protected void initLoadingView(LayoutInflater inflater) {
        // If inflation throws, loadingView is not assigned, so on a first call it stays null and
        // the loading methods do nothing.
        try {
            loadingView = (ViewGroup) inflater.inflate(
                    R.layout.common_loading_new_view,
                    (ViewGroup) rootView, false);
            loadingText = (TextView) loadingView.findViewById(R.id.tv_loading_text);
            // Returning true for every event makes the overlay swallow all touches while shown,
            // blocking the content beneath; ACTION_UP also fires performClick on the overlay.
            loadingView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            v.performClick();
                            break;

                        default:
                            break;
                    }
                    return true;
                }
            });
        } catch (Exception e) {
            // don't inflate loading view when error happen
            e.printStackTrace();
            Logger2.logWarn(getClass(),"base----load common_loading_new_view error");
        }
    }

    public void showLoading() {
        // An empty message hides the text line, leaving only the rest of the loading layout
        // visible.
        showLoadingText("");
    }

    public void showLoadingText(String loadingMsg){
        if (loadingView != null) {
            if(TextUtils.isEmpty(loadingMsg)){
                loadingText.setVisibility(View.GONE);
            }else{
                loadingText.setVisibility(View.VISIBLE);
                loadingText.setText(loadingMsg);

            }
            // Adding a view that already has a parent throws IllegalStateException, so the overlay
            // is added only when detached; e.g. two showLoading calls in a row add it once and
            // just set it visible again.
            if (loadingView.getParent() == null) {
                ((ViewGroup) rootView).addView(loadingView,
                        new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
            }
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
            // Removing it means the next show re-adds it as rootView's last child, above anything
            // added meanwhile such as the empty view.
            if (loadingView.getParent() != null) {
                ((ViewGroup) rootView).removeView(loadingView);
            }
        }
    }

    /**
     * place holder view id for the empty view, used with
     * PlaceHolderTypeInsertToView; the place holder must be
     * a FrameLayout or RelativeLayout
     *
     * @deprecated substituted by getPlaceHolderType
     */
    @Deprecated
    protected int getPlaceHolderId() {
        // With 0, showEmpty's InsertToView branch attaches nothing and leaves the empty view
        // hidden; a subclass must return a real id for that mode.
        return 0;
    }

    /**
     * An errorImg of 0 or less keeps the current image, and a null or empty errorText hides the
     * text. Attaching happens only while emptyView has no parent; once attached, later calls just
     * update content and set it visible.
     */
    public void showEmpty(int errorImg,String errorText) {
        boolean visible = true;
        if (emptyView != null) {
            if(errorImg>0){
                emptyImage.setImageResource(errorImg);
            }
            if(!TextUtils.isEmpty(errorText)){
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText(errorText);
            }else{
                emptyText.setVisibility(View.GONE);
            }
            if (emptyView.getParent() == null) {
                // Example: InsertToView with getPlaceHolderId pointing at a LinearLayout throws
                // IllegalArgumentException; an id missing from rootView sets visible to false so
                // nothing shows. NoNeedInsert attaches nothing here but still sets the view
                // visible.
                switch (getPlaceHolderType()){
                    case PlaceHolderTypeNoNeedInsert:
                        break;
                    case PlaceHolderTypeInsertToView:
                        if (getPlaceHolderId() > 0) {
                            ViewGroup container = (ViewGroup) rootView.findViewById(getPlaceHolderId());
                            if (container != null) {
                                if(container instanceof FrameLayout || container instanceof RelativeLayout) {
                                    container.addView(emptyView,
                                            new ViewGroup.LayoutParams(
                                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                                    ViewGroup.LayoutParams.MATCH_PARENT));
                                }else{
                                    throw new IllegalArgumentException("EmptyView place holder must be FrameLayout\\RelativeLayout");
                                }
                            } else {
                                visible = false;
                            }
                        } else {
                            visible = false;
                        }
                        break;
                    // Added as rootView's last child, so it draws over the content and over a
                    // loading overlay attached earlier.
                    case PlaceHolderTypeInsertToDecor:
                        ((ViewGroup) rootView).addView(emptyView,
                                new ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT));

                        break;

                }

            }
            if (visible) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getMenuRes() {
        return 0;
    }

    @Override
    public Toolbar getToolbar() {
        return null;
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public void onDestroy() {
    }


    public <T extends View> T getView(int id) {
        // findView's cast is unchecked, so a wrong T fails with ClassCastException at the caller's
        // assignment.
        return findView(id);
    }

    /**
     * Hits are served from viewCache without re-checking rootView; a null result is stored too but
     * reads back as a miss, so an id not found is searched again on every call.
     */
    public <T extends View> T findView(int id) {
        View view = viewCache.get(id);
        if (view == null) {
            view = rootView.findViewById(id);
            viewCache.put(id, view);
        }
        return (T) view;
    }

    /**
     * Register a callback to be invoked when these views are clicked.
     *
     * @param l
     *            The callback that will run
     */
    public void setClickListeners(View.OnClickListener l, int... ids) {
        // A null ids array is ignored; each id must resolve under rootView, since getView returns
        // null for an unknown one.
        if (ids != null) {
            for (int id : ids) {
                getView(id).setOnClickListener(l);
            }
        }
    }
    /**
     * Toast a Message
     */
    public void showToast(CharSequence msg) {

        Toast.makeText(rootView.getContext(), msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * View相关的父容器Activity
     *
     */
    public <T extends Activity> T getActivity(){
        // Unchecked cast of rootView's context: it works only when the inflater's context was the
        // activity itself and T matches its class, otherwise the caller gets ClassCastException.
        return (T) rootView.getContext();
    }

    /**
     * 每个Delegate独有的ResId
     */
    abstract public int getLayoutId();
}
