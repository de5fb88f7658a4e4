/*
 * Adds pull-to-refresh and load-more to a ListView by watching its own touches and scroll state. A
 * drag that starts at the top of the list, or reaches it, moves the header through IDLE, PULLING
 * and RELEASE_TO_REFRESH by way of setState. Lifting the finger while armed calls the refresh
 * listener, and the header is revealed by shrinking its negative top padding. Coming to rest on
 * the last row calls the more listener and shows the footer. A running refresh stops touches from
 * driving the header and holds off load-more, and loadingMore blocks repeated load-more calls
 * until onMoreComplete.
 */
package com.soltevel.app.car.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A ListView with pull-down refresh and load-more at the bottom. Its refresh header is always list
 * position 0, so the first row of the adapter is position 1. The load-more footer is added by
 * setOnMoreListener. A listener that starts asynchronous work returns false and ends the indicator
 * later with onRefreshComplete / onMoreComplete; returning true ends it at once.
 */
public class RefreshableListView extends ListView implements AbsListView.OnScrollListener {

    public interface RefreshListener {
        /**
         * @param fromTop true for a pull-down refresh, false for loading more at the bottom
         * @return true when the work is already finished
         */
        boolean onRefresh(RefreshableListView listView, boolean fromTop);
    }

    /**
     * Header states: the header text depends on them, and only REFRESHING shows the spinner.
     */
    private static final int IDLE = 0;
    private static final int PULLING = 1;
    private static final int RELEASE_TO_REFRESH = 2;
    private static final int REFRESHING = 3;

    private LinearLayout header;
    private TextView headerText;
    private ProgressBar headerProgress;
    /**
     * The full measured height and the original top padding, captured before the header is hidden,
     * so showHeader can compute the padding for any visible part.
     */
    private int headerHeight;
    private int headerTop;
    private LinearLayout footer;
    private int state = IDLE;
    private boolean loadingMore;
    /**
     * Y of the touch where a pull began, or -1 while no pull is tracked; it is only set while the
     * first list position is on screen.
     */
    private float downY = -1;
    private RefreshListener refreshListener;
    private RefreshListener moreListener;

    public RefreshableListView(Context context) {
        this(context, null);
    }

    public RefreshableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The casts rely on the child order that indicatorRow uses: spinner at 0, text at 1.
        header = indicatorRow(context);
        headerProgress = (ProgressBar) header.getChildAt(0);
        headerText = (TextView) header.getChildAt(1);
        // Must run after both children are looked up, since setState writes to them.
        setState(IDLE);
        // Zero specs are UNSPECIFIED, which gives the natural height before the first layout; this
        // must happen before hideHeader changes the top padding.
        header.measure(0, 0);
        headerHeight = header.getMeasuredHeight();
        headerTop = header.getPaddingTop();
        hideHeader();
        // Passing false for selectable keeps taps on the header from being handled as item clicks.
        addHeaderView(header, null, false);
        // The list listens to its own scrolling to trigger load-more; another setOnScrollListener
        // call would replace this and with it the load-more trigger.
        setOnScrollListener(this);
    }

    private static LinearLayout indicatorRow(Context context) {
        // 12 dp in pixels, used for the row padding and for the gap between the spinner and the
        // text.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        row.setPadding(pad, pad, pad, pad);
        ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progress.setVisibility(View.GONE);
        TextView text = new TextView(context);
        text.setPadding(pad, 0, 0, 0);
        row.addView(progress);
        row.addView(text);
        return row;
    }

    /**
     * Shows the header's lower visibleHeight pixels.
     */
    private void showHeader(int visibleHeight) {
        // The top padding is headerTop minus the hidden part. With headerHeight 60 and headerTop
        // 12, visibleHeight 0 gives padding -48 and a row 0 pixels tall, 60 restores padding 12,
        // and larger values add extra space above.
        header.setPadding(header.getPaddingLeft(), visibleHeight - headerHeight + headerTop,
                header.getPaddingRight(), header.getPaddingBottom());
    }

    private void hideHeader() {
        showHeader(0);
    }

    private void setState(int newState) {
        state = newState;
        headerProgress.setVisibility(newState == REFRESHING ? View.VISIBLE : View.GONE);
        headerText.setText(newState == REFRESHING ? "正在刷新…"
                : newState == RELEASE_TO_REFRESH ? "释放立即刷新" : "下拉刷新");
    }

    public void setOnRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setOnMoreListener(RefreshListener listener) {
        this.moreListener = listener;
        // The footer is built only once; later calls only swap the listener.
        if (footer == null) {
            footer = indicatorRow(getContext());
            footer.getChildAt(0).setVisibility(View.VISIBLE);
            ((TextView) footer.getChildAt(1)).setText("正在加载…");
            // Stays a list position while hidden, so the footer is the last position counted by
            // onScrollStateChanged.
            footer.setVisibility(View.GONE);
            addFooterView(footer, null, false);
        }
    }

    /**
     * Works from any state: it resets to IDLE and collapses the header. It also runs when a pull
     * is dropped or when the listener returns true.
     */
    public void onRefreshComplete() {
        setState(IDLE);
        hideHeader();
    }

    public void onMoreComplete() {
        loadingMore = false;
        if (footer != null) {
            footer.setVisibility(View.GONE);
        }
    }

    /**
     * Only reached from onTouchEvent, which checks first that refreshListener is non-null.
     */
    private void startRefresh() {
        setState(REFRESHING);
        // Pins the header fully open while refreshing, whatever the pull distance was.
        showHeader(headerHeight);
        if (refreshListener.onRefresh(this, true)) {
            onRefreshComplete();
        }
    }

    /**
     * The footer exists here, because moreListener can only be set through setOnMoreListener,
     * which creates it.
     */
    private void startLoadMore() {
        loadingMore = true;
        footer.setVisibility(View.VISIBLE);
        if (moreListener.onRefresh(this, false)) {
            onMoreComplete();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Pulls are tracked only with a listener and not during a refresh; either way the event
        // still reaches the list, so normal scrolling goes on.
        if (refreshListener != null && state != REFRESHING) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A pull can only start while position 0, the header, is on screen.
                    downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A drag that began lower in the list starts tracking from the point where the
                    // header comes into view.
                    if (downY < 0 && getFirstVisiblePosition() == 0) {
                        downY = ev.getY();
                    }
                    if (downY >= 0) {
                        // The header follows half the finger's travel.
                        int pull = (int) ((ev.getY() - downY) / 2);
                        if (pull > 0) {
                            // The header is capped at twice its height, and one full header height
                            // arms the release. Example: headerHeight 60 and a 150-pixel drag give
                            // pull 75, so 75 pixels show and the state becomes RELEASE_TO_REFRESH.
                            showHeader(Math.min(pull, 2 * headerHeight));
                            setState(pull >= headerHeight ? RELEASE_TO_REFRESH : PULLING);
                        } else if (state != IDLE) {
                            onRefreshComplete();
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // ACTION_CANCEL is treated like lifting the finger, so a cancelled pull that
                    // was armed still refreshes.
                    downY = -1;
                    if (state == RELEASE_TO_REFRESH) {
                        startRefresh();
                    } else if (state == PULLING) {
                        onRefreshComplete();
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Coming to rest with the last row in view loads more, unless the list has no rows.
        if (scrollState == SCROLL_STATE_IDLE && moreListener != null && !loadingMore && state != REFRESHING
                && getCount() > getHeaderViewsCount() + getFooterViewsCount()
                && getLastVisiblePosition() >= getCount() - 1) {
            // getCount includes the header and footer rows, and the last position is the footer,
            // so the whole end of the list must be on screen.
            startLoadMore();
        }
    }

    /**
     * Left empty: load-more is decided only when scrolling stops.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
