// Stand-in for the Baidu navigator SDK's BaiduNaviManager. There is no navigation engine here: init
// reports initStart and then, on the main looper, initSuccess (initFailed when a run or test calls
// setTestInitResult(false)); launchNavigator answers onJumpToNavigator on the main looper when init
// has succeeded and it has at least two nodes (onRoutePlanFailed otherwise, or after a run or test
// calls setTestRoutePlanResult(false)); the navigator screen then shows a plain view naming the
// planned route's end.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.List;

public class BaiduNaviManager {
    public interface NaviInitListener {
        void onAuthResult(int status, String msg);

        void initStart();

        void initSuccess();

        void initFailed();
    }

    public interface RoutePlanListener {
        void onJumpToNavigator();

        void onRoutePlanFailed();
    }

    private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();
    private static boolean testInitResult = true, testRoutePlanResult = true;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean initialized;
    private BNRoutePlanNode plannedEnd;

    /** Run/test hook: whether later init calls succeed (true by default). */
    public static void setTestInitResult(boolean success) {
        testInitResult = success;
    }

    /** Run/test hook: whether later route plans may succeed (true by default). */
    public static void setTestRoutePlanResult(boolean success) {
        testRoutePlanResult = success;
    }

    public static BaiduNaviManager getInstance() {
        return INSTANCE;
    }

    /** ttsCallback: an outside voice player; none is used here. */
    public void init(Activity activity, String sdcardDir, String appFolder, final NaviInitListener listener, Object ttsCallback) {
        final boolean success = testInitResult;
        // onAuthResult is never called in this stub, unlike the SDK, whose init reports its key
        // check through it.
        listener.initStart();
        handler.post(new Runnable() {
            @Override
            public void run() {
                initialized = success;
                if (success) listener.initSuccess(); else listener.initFailed();
            }
        });
    }

    /** Plans from the first node to the last; route plans fail while init has not succeeded. */
    public boolean launchNavigator(Activity activity, List<BNRoutePlanNode> nodes, int preference, boolean realGps,
                                   final RoutePlanListener listener) {
        // preference and realGps are ignored here, while the SDK uses them for the route policy
        // and for real versus simulated guidance.
        final boolean success = initialized && testRoutePlanResult && nodes != null && nodes.size() >= 2;
        plannedEnd = success ? nodes.get(nodes.size() - 1) : null;
        return handler.post(new Runnable() {
            @Override
            public void run() {
                if (success) listener.onJumpToNavigator(); else listener.onRoutePlanFailed();
            }
        });
    }

    /** The guidance view of the last planned route, or null without one. */
    public View createNaviView(Activity activity) {
        if (plannedEnd == null) {
            return null;
        }
        TextView view = new TextView(activity);
        view.setText(plannedEnd.getName());
        return view;
    }
}
