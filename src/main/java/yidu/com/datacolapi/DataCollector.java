/*
 * Records page enter and leave events for analytics and stores them in a local cache file. One
 * shared instance holds a weak reference to the latest Context, a session id and a single
 * DeviceLog. Each lifecycle method builds an EventData from that DeviceLog, and enqueue hands it
 * to a background handler thread that calls LogCache.appendEvent. init must run before any event
 * method, because it creates the DeviceLog they all read; it also posts an EventUploader run to
 * the same thread. A new session id is made when an activity starts more than five minutes after
 * the last activity stop.
 */
package yidu.com.datacolapi;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

import org.json.JSONException;

public class DataCollector {
    /**
     * Handler on a single background looper, so upload and cache-append tasks run one at a time,
     * in the order they were posted.
     */
    private static Handler workHandler;

    static{
        HandlerThread ht = new HandlerThread("DataColApi");
        ht.start();
        workHandler = new Handler(ht.getLooper());

    }
    /**
     * Time in ms of the last onActivityStop; it starts at 0, so the first onActivityStart always
     * exceeds the five-minute gap and creates a session.
     */
    private long lastExitTime;
    /**
     * Held weakly so a passed Activity can still be collected; tasks read it when they run and may
     * then get null.
     */
    private WeakReference<Context> contextRef;
    private String sessionId;
    private DeviceLog deviceLog;
    private static DataCollector instance =null;

    private DataCollector(){
    }

    /**
     * Creates the instance on the first call; later calls return the same object.
     */
    public static DataCollector getInstance(){
        if(instance ==null){

            instance = new DataCollector();
        }

        return instance;
    }
    /***
     * 初始化方法
     *
     * @param ctx
     * @param isDebugMode
     * @param appKey
     */
    public void init(final Context ctx, String isDebugMode, String appKey) {

        // A null or empty key is rejected before any state changes.
        if (TextUtils.isEmpty(appKey)) {
            throw new IllegalArgumentException("valid appKey is required");
        }
        setContext(ctx);
        AppConfig.appKey = appKey;

        // The handler calls run() on its looper thread; this Thread object is never started, it
        // only wraps the Runnable.
        Thread uploadTask = new Thread(new Runnable() {

            @Override
            public void run() {

                EventUploader uploader=new EventUploader();
                try {
                    // contextRef is read when the task runs, so it sees the Context stored by the
                    // latest setContext, which may be a later activity.
                    uploader.upload(contextRef.get());
                } catch (Exception e) {

                    e.printStackTrace();
                }


            }
        });
        workHandler.post(uploadTask);

        // The DeviceLog is built only once; calling init again keeps the first snapshot, including
        // its timestamp.
        if (deviceLog == null) {
            deviceLog = new DeviceLog(contextRef.get());
            // Reading the id here creates the first session if none exists yet.
            deviceLog.sessionId = getSessionId();

        }
    }

    private void setContext(Context context){
        this.contextRef = new WeakReference<>(context);
    }
    public void onActivityStart(Activity activity) {
        setContext(activity);
        // 界面进入事件
        if (System.currentTimeMillis() - lastExitTime > 1000 * 60 * 5) {
            // Example: a stop at t and a start at t + 301000 ms exceed the 300000 ms limit, so a
            // new session starts; a gap of exactly 300000 ms keeps the old one.
            generateSessionId();
        }
        EventData eventData = new EventData();
        eventData.eventId = activity.getClass().getSimpleName();
        eventData.time = String.valueOf(System.currentTimeMillis());
        // Requires init to have run, since deviceLog is only created there.
        eventData.userId = deviceLog.userId;
        eventData.deviceId = deviceLog.deviceId;

        try {
            eventData.clientInfo = deviceLog.toJson();
        } catch (JSONException e) {
            // A serialisation failure still records the event, only without client info.
            eventData.clientInfo = null;
        }
        eventData.sessionId = getSessionId();
        eventData.label = "in";

        enqueue("page", eventData);

    }

    public void onActivityStop(Context context) {
        // 界面离开事件
        setContext(context);
        EventData eventData = new EventData();
        // The event id is the simple class name of the given Context, matching onActivityStart's
        // id when it is the same activity.
        eventData.eventId = context.getClass().getSimpleName();
        eventData.time = String.valueOf(System.currentTimeMillis());
        eventData.userId = deviceLog.userId;
        eventData.deviceId = deviceLog.deviceId;

        try {
            eventData.clientInfo = deviceLog.toJson();
        } catch (JSONException e) {
            eventData.clientInfo = null;
        }
        eventData.sessionId = getSessionId();
        eventData.label = "out";
        enqueue("page", eventData);
        // Stored after the event is queued; the next onActivityStart compares against it to decide
        // whether to start a new session.
        lastExitTime = System.currentTimeMillis();
    }

    public void onPageStart(String pageName) {
        // 非视图的页面事件
        EventData eventData = new EventData();
        // Does not change the Context or the exit time, so it can log screens that are not
        // activities under the current session.
        eventData.eventId = pageName;
        eventData.time = String.valueOf(System.currentTimeMillis());
        eventData.userId = deviceLog.userId;
        eventData.deviceId = deviceLog.deviceId;

        try {
            eventData.clientInfo = deviceLog.toJson();
        } catch (JSONException e) {
            eventData.clientInfo = null;
        }
        eventData.sessionId = getSessionId();
        eventData.label = "in";

        enqueue("page", eventData);
    }

    public void onPageEnd(String pageName) {
        // 非视图的页面事件结束
        EventData eventData = new EventData();
        eventData.eventId = pageName;
        eventData.time = String.valueOf(System.currentTimeMillis());
        eventData.userId = deviceLog.userId;
        eventData.deviceId = deviceLog.deviceId;

        try {
            eventData.clientInfo = deviceLog.toJson();
        } catch (JSONException e) {
            eventData.clientInfo = null;
        }
        eventData.sessionId = getSessionId();
        eventData.label = "out";

        enqueue("page", eventData);
    }

    private String getSessionId() {
        // Creates a session lazily, so events logged before any activity start still carry an id.
        if (sessionId == null) {
            generateSessionId();
        }
        return sessionId;
    }

    private void generateSessionId() {
        // MD5 hex of the stored device id followed by the current ms time, so calls in different
        // milliseconds give different ids.
        sessionId = DeviceLog.md5(DeviceLog.getDeviceId(contextRef.get())+ String.valueOf(System.currentTimeMillis()));
    }

    private void enqueue(final String type,final BaseEvent event){
        // The event is captured as it is and serialised later on the worker thread, inside
        // appendEvent.
        Thread logAppendTask=new Thread(new Runnable() {
            @Override
            public void run() {
                // If the context has been collected by the time this runs, appendEvent drops the
                // event.
                LogCache.appendEvent(contextRef.get(), type, event);
            }
        });
        workHandler.post(logAppendTask);
    }
}
