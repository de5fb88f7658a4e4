// Stand-in for the Baidu location SDK's LocationClient. There is no positioning engine here: each
// requestLocation() on a started client hands its registered listeners, on the main looper, the
// location a run or test gave with setTestLocation; with none given it delivers nothing.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static BDLocation testLocation;

    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    /** Run/test hook: the fix every later requestLocation delivers; null means no fix. */
    public static void setTestLocation(BDLocation location) {
        testLocation = location;
    }

    public LocationClient(Context context) {
        this.context = context;
    }

    /**
     * The option is kept but never read here: no scan-span timer runs, so fixes come only from
     * requestLocation, while the real client with a scan span of 1000 ms or more keeps delivering
     * fixes on its own.
     */
    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
        handler.removeCallbacksAndMessages(null);
    }

    public boolean isStarted() {
        return started;
    }

    /** Returns 0 when a request was queued, 1 when the client is not started. */
    public int requestLocation() {
        if (!started) return 1;
        final BDLocation location = testLocation;
        if (location != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (BDLocationListener l : new ArrayList<>(listeners)) l.onReceiveLocation(location);
                }
            });
        }
        return 0;
    }

    /** Coordinate conversion is a plain pass-through here: a copy with the same coordinates. */
    public static BDLocation getBDLocationInCoorType(BDLocation location, String coorType) {
        return location == null ? null : new BDLocation(location);
    }
}
