/*
 * A view that searches for nearby Bluetooth LE beacons while animating a scan bar and turning a
 * compass arrow. startSearching, which needs setActivity first, starts the sensor, sounds, endless
 * sweep, screen wake lock and LE scan. It also starts a timeout thread that toasts hints at 12 and
 * 24 seconds. Beacons from onLeScan that pass the name rule go into treasures. The first one
 * schedules a stop 8 to 23 seconds later, which ends the search and reports the strongest-signal
 * beacon to the TreasureEventListener. A running sweep animator marks an active search, and
 * stopSearching releases everything and clears those fields.
 */
package com.soltevel.app.car.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltevel.app.car.R;
import com.soltevel.app.car.entity.BeaconParser;
import com.soltevel.app.car.entity.BeaconParser.IBeacon;
import com.soltevel.app.car.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@TargetApi(18)
public class ARLookingTreasureView extends LinearLayout implements
        Animator.AnimatorListener, BluetoothAdapter.LeScanCallback, SensorEventListener, View.OnClickListener,
        Comparator {

    private View swipeView;
    private ImageView arrowIcon;
    private TextView findingText;

    private SensorManager sensorManager;

    private ObjectAnimator sweepAnimator;

    private TreasureEventListener listener;
    private Activity activity;

    private Handler handler;
    private BluetoothAdapter bluetoothAdapter;
    private SoundPool soundPool;
    private PowerManager.WakeLock wakeLock;
    private Thread scanThread;
    /**
     * Accepted beacons, with at most one entry per Bluetooth address. The list is cleared only
     * when a search starts.
     */
    private List<IBeacon> treasures = new ArrayList<>();

    private int scanSoundId;
    private int successSoundId;

    private int screenWidth;
    private int screenHeight;

    private boolean scanning;
    /**
     * Set when the first accepted beacon schedules the delayed stop, so later beacons in the same
     * search schedule nothing.
     */
    private boolean stopScanScheduled = false;

    /**
     * Start rotation of the sweep bar. It is assigned only here, so each search starts the bar at
     * 0.
     */
    private int rotationRange = 0;
    private float lastHeading = 0;
    /**
     * True when the latest orientation reading moved more than 0.08 from the previous one. It is
     * read only in the log line when the delayed stop fires.
     */
    private boolean headingChanged = false;

    /**
     * Lets the view act as the Comparator for Collections.sort in reportNearestTreasure. Both
     * arguments must be IBeacon, or the cast throws.
     */
    @Override
    public int compare(Object object, Object object2) {
        return compareTreasures((IBeacon) object, (IBeacon) object2);
    }

    public ARLookingTreasureView(Context context) {
        this(context, null);
    }

    public ARLookingTreasureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout and wires the click listeners. The one- and two-argument constructors
     * chain here.
     */
    @TargetApi(11)
    public ARLookingTreasureView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        initViews(context);
    }

    @TargetApi(21)
    public ARLookingTreasureView(Context context, AttributeSet attrs,
            int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * Must be called before a search starts. startSearching throws without it, and the hint and
     * stop code checks this activity's isFinishing.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_lookingtreasure,
                this);
        swipeView = findViewById(R.id.view_swipe);
        findViewById(R.id.iv_backBtn).setOnClickListener(this);
        arrowIcon = (ImageView) findViewById(R.id.iv_arrowicon);
        findingText = (TextView) findViewById(R.id.tv_finding);
        findViewById(R.id.iv_metreasure).setOnClickListener(this);
        findViewById(R.id.iv_profile).setOnClickListener(this);
    }

    /**
     * Allows at most two streams on the music stream. The scan sound plays at each sweep reversal,
     * and the success sound when the delayed stop fires.
     */
    private void loadSounds(Context context) {
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        scanSoundId = soundPool.load(context, R.raw.ar_scanning, 1);
        successSoundId = soundPool.load(context, R.raw.ar_scan_success, 1);
    }

    /**
     * screenHeight is the far end of the sweep, so this must run before startSweepAnimation.
     */
    private void initScreenSize(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
    }

    @TargetApi(14)
    private void startSweepAnimation() {
        // Moves the bar from minus its height, just above its top, down to the screen bottom in 2
        // s, then back, forever. With this view as listener, each reversal turns the bar and plays
        // the scan sound.
        sweepAnimator = ObjectAnimator.ofFloat(swipeView, View.TRANSLATION_Y,
                -swipeView.getLayoutParams().height, screenHeight);
        sweepAnimator.setDuration(2000);
        sweepAnimator.setRepeatMode(ValueAnimator.REVERSE);
        sweepAnimator.setRepeatCount(ValueAnimator.INFINITE);
        sweepAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        sweepAnimator.addListener(this);
        sweepAnimator.start();
    }

    /**
     * Both public entry points go through isSearching, so calling start while searching, or stop
     * while idle, does nothing.
     */
    public void startSearchIfIdle() {
        if (!isSearching()) {
            startSearching();
        }
    }

    public void stopSearchIfRunning() {
        if (isSearching()) {
            stopSearching();
        }
    }

    private void acquireWakeLock(Context context) {
        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        // Keeps the screen on and bright during the search. stopSearching releases the lock.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "MyTag");
        wakeLock.acquire();
    }

    @TargetApi(11)
    private void startSearching() {

        if (activity == null) {
            throw new RuntimeException("必须要设置一个依附的activity");
        }

        // Per-search state is reset here: the stop-once flag, the found list and the heading flag.
        stopScanScheduled = false;
        treasures.clear();
        headingChanged = false;

        // Parks the bar above its own top so the sweep begins off view.
        swipeView.setTranslationY(-swipeView.getLayoutParams().height);
        swipeView.setRotation(rotationRange);

        // The handler must exist before enableBluetoothAndScan, which posts on it. Every delayed
        // task of a search runs on this handler, so stopSearching can cancel them all at once.
        handler = new Handler(getContext().getMainLooper());

        Context context = getContext();
        // The screen size and sounds are set up before the animation starts, because the sweep
        // reads screenHeight and each repeat plays through soundPool.
        registerSensors(context);
        initScreenSize(context);
        loadSounds(context);
        startSweepAnimation();
        acquireWakeLock(context);

        enableBluetoothAndScan();

        // Called here and again after the 1 s Bluetooth delay. The second call does nothing while
        // scanThread is still set.
        startTimeoutThread();
    }

    private void enableBluetoothAndScan() {
        // 如果蓝牙没有打开，打开蓝牙
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // When Bluetooth is off, it is switched on and the scan starts one second later on the
        // handler. A stopSearching within that second removes the pending start.
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // 暂停一秒，待蓝牙打开后执行扫描操作
                    setScanning(true);
                    startTimeoutThread();
                }
            }, 1000);
        } else {
            setScanning(true);
        }
    }

    private void startTimeoutThread() {
        // Only one timeout thread runs per search. scanThread stays set until stopSearching clears
        // it, and the thread reads that field as its cancel signal after each 12 s sleep.
        if (scanThread == null) {
            scanThread = new Thread() {

                @Override
                public void run() {
                    try {
                        Thread.sleep(12 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (scanThread != null) {
                        // 12秒后仍未发现宝贝，提示靠近车辆
                        showScanHint(12);
                        try {
                            Thread.sleep(12 * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (scanThread != null) {
                            // 24秒后寻宝结束
                            showScanHint(24);
                        }
                    }
                }
            };
            scanThread.start();
        }
    }

    private void showScanHint(int time) {
        // Returns early when the activity is still alive and something was found, so hints appear
        // only while treasures is empty.
        if (!activity.isFinishing() && treasures.size() > 0) {
            return;
        }
        String hintText = "";
        switch (time) {
            case 12:
                hintText = "您可能距离车太远,请靠近重试";
                break;
            case 24:
                hintText = "很遗憾,您未找到任何宝贝";
                break;
            default:

                break;
        }

        if (!activity.isFinishing()) {
            final String text = hintText;
            // This runs on the timeout thread, so the toast and the stop at 24 s are posted to the
            // main looper.
            new Handler(getContext().getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    ToastUtils.showShortText(text, getContext());
                    // At 24 s the whole search ends, even though no beacon was found.
                    if (time == 24) {
                        stopSearching();
                    }
                }
            });
        }
    }

    @TargetApi(18)
    private void setScanning(boolean enable) {
        if (enable) {
            // Each scan start posts a stop of the LE scan 24 s later. stopSearching removes it
            // along with the other handler tasks.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // 一次只允许扫描24秒
                    if (scanning) {
                        bluetoothAdapter.stopLeScan(ARLookingTreasureView.this);
                    }
                }
            }, 24000);
            scanning = true;
            // This view is the LeScanCallback, so scan results arrive in onLeScan.
            bluetoothAdapter.startLeScan(this);
        } else {
            scanning = false;
            bluetoothAdapter.stopLeScan(this);
        }
    }

    @TargetApi(11)
    private void stopSearching() {
        // Does nothing when the animator isn't running. That includes a second call, since the
        // animator is null after the first.
        if (isSearching()) {
            swipeView.setVisibility(GONE);
            sensorManager.unregisterListener(this);
            soundPool.release();
            sweepAnimator.cancel();
            wakeLock.release();
            // Drops every pending task on the handler: the 24 s scan stop, the delayed Bluetooth
            // start and the delayed search stop.
            handler.removeCallbacksAndMessages(null);
            // Needs bluetoothAdapter, so it must run before the fields are cleared below.
            setScanning(false);

            // Clearing scanThread tells the timeout thread to skip any hint still due.
            scanThread = null;
            handler = null;
            bluetoothAdapter = null;
            wakeLock = null;
            sensorManager = null;
            soundPool = null;
            sweepAnimator = null;
        }
    }

    public void setEventListener(TreasureEventListener listener) {
        this.listener = listener;
    }

    @TargetApi(11)
    public boolean isSearching() {
        // The running sweep animator is the only marker of an active search. It is null before the
        // first search and after each stop.
        return sweepAnimator == null ? false : sweepAnimator.isRunning();
    }

    private void registerSensors(Context context) {
        sensorManager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);
        // Registers for orientation readings at UI rate. stopSearching unregisters this listener.
        Sensor sensor = sensorManager
                .getDefaultSensor(Sensor.TYPE_ORIENTATION);
        sensorManager.registerListener(this, sensor,
                SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onClick(View view) {
        // Button clicks are ignored until a listener is set.
        if (listener == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_backBtn:
                listener.onBackClicked();
                break;
            case R.id.iv_metreasure:
                listener.onMetreasureClicked();
                break;
            case R.id.iv_profile:
                listener.onProfileClicked();
                break;
            default:

                break;
        }
    }

    @TargetApi(11)
    @Override
    public void onSensorChanged(SensorEvent event) {
        float heading = event.values[0];

        headingChanged = false;

        // Compares the new heading with the last one within 0.08. For example, a last heading of
        // 90.00 and a new one of 90.05 leave the flag false, while 90.10 sets it true.
        if (!(lastHeading >= heading - 0.08f && lastHeading <= heading + 0.08f)) {
            headingChanged = true;
        }

        if (event.values == null || event.values.length <= 0) {
            return;
        }
        final float degree = event.values[0];
        // Turning the arrow by the negative heading makes it rotate opposite to the phone.
        arrowIcon.setRotation(-degree);

        lastHeading = event.values[0];

    }

    @Override
    public void onAccuracyChanged(Sensor arg0, int arg1) {
    }

    @Override
    public void onAnimationCancel(Animator arg0) {
    }

    @Override
    public void onAnimationEnd(Animator arg0) {
    }

    @TargetApi(11)
    @Override
    public void onAnimationRepeat(Animator arg0) {
        // Switches the bar between 0 and 180 degrees at each reversal. Any other angle is left as
        // it is.
        float rotation = swipeView.getRotation();
        if (rotation == 0) {
            swipeView.setRotation(180);
        } else if (rotation == 180) {
            swipeView.setRotation(0);
        }
        soundPool.play(scanSoundId, 1, 1, 0, 0, 1);
    }

    @Override
    public void onAnimationStart(Animator arg0) {
        // Shows the bar again on a new sweep, because stopSearching hides it.
        if (swipeView.getVisibility() == GONE) {
            swipeView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // addTreasure checks the parsed result for null before using it.
        addTreasure(BeaconParser.parse(device, rssi, scanRecord));
    }

    /**
     * 记录名称符合规则的设备，同一地址只保留最新的一条
     */
    private void addTreasure(IBeacon treasure) {
        // Accepts only names that contain "YY-C-" and are exactly 14 characters long.
        if (treasure != null && !TextUtils.isEmpty(treasure.name) && treasure.name.contains("YY-C-")
                && treasure.name.length() == 14) {
            // Called for every accepted beacon, but only the first of a search actually schedules
            // a stop.
            scheduleStopScan();
            for (int i = 0; i < treasures.size(); i++) {
                if (treasures.get(i).bluetoothAddress.equals(treasure.bluetoothAddress)) {
                    // Inserting after the old entry and then removing it keeps the new reading at
                    // the same index. For example, with the old entry at 2, add puts the new one
                    // at 3, and remove(2) shifts it back to 2.
                    treasures.add(i + 1, treasure);
                    treasures.remove(i);
                    return;
                }
            }
            treasures.add(treasure);
        }
    }

    /**
     * 延迟停止扫描
     */
    private void scheduleStopScan() {
        // Only the first accepted beacon schedules the stop, and startSearching resets the flag.
        // The delay is a whole number of seconds from 8 to 23. This is posted on handler, so
        // stopSearching's callback removal cancels it.
        if (!stopScanScheduled && handler != null) {
            stopScanScheduled = true;
            int time = (int) (Math.random() * 16) + 8;
            time *= 1000;
            Log.d("ARLookingTreasureView", "delayedStopScan: time=" + time);


            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (soundPool != null) {
                        soundPool.play(successSoundId, 1, 1, 0, 0, 1);
                    }
                    Log.d("ARLookingTreasureView", "run: treasureView=" + headingChanged);
                    // If the activity is finishing, the search is neither stopped nor reported
                    // here.
                    if (!activity.isFinishing()) {
                        // treasures is not empty here: the stop is scheduled only from
                        // addTreasure, which adds the beacon in the same call, and the list is
                        // cleared only when a search starts.
                        stopSearching();
                        reportNearestTreasure();
                    }
                }
            }, time);
        }
    }

    private void reportNearestTreasure() {
        // Sorts by signal strength, strongest first, and reports the top entry. For example, RSSI
        // values of -60 and -80 give compare = -80 - (-60) = -20, so the -60 beacon comes first.
        Collections.sort(treasures, ARLookingTreasureView.this);
        IBeacon nearestTreasure = treasures.get(0);
        if (listener != null) {
            listener.onTreasureFound(nearestTreasure.proximityUuid,
                    nearestTreasure.name,
                    nearestTreasure.major,
                    nearestTreasure.minor);
        }
    }

    /**
     * Callbacks for the three buttons and for the beacon chosen when the search stops.
     */
    public interface TreasureEventListener {
        public void onBackClicked();

        public void onMetreasureClicked();

        public void onProfileClicked();

        public void onTreasureFound(String uuid, String deviceName, int major,
                int minor);
    }

    public int compareTreasures(IBeacon t1, IBeacon t2) {
        return t2.rssi - t1.rssi;
    }

}
