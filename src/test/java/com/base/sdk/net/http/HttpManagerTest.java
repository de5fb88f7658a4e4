/*
 * Checks HttpManager's request path end to end against ApiServer. Requests run asynchronously and
 * their answers are parsed into ResponseResult. The parameters that were sent are read back from
 * the server's last recorded call for that path. setUp stores a uid and key in AppManager before
 * each test, and the tests expect them among the posted parameters.
 */
package com.base.sdk.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.request.FindCarRequest;
import com.soltevel.app.car.request.PersonalCenterRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.ApiServer;

@RunWith(AppTestRunner.class)
public class HttpManagerTest {
    private ApiServer server;
    private ResponseResult result;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.shared();
        AppManager.getInstance().setUid("10001");
        AppManager.getInstance().setUserKey("key1");
    }

    /**
     * Runs one request the way the app does. An ApiResponseHandler is created for the request with
     * a callback that stores the result, and then HttpManager sends it. The loop idles
     * Robolectric's paused main looper every 5 ms, so callbacks posted there can run, until a
     * result arrives or 10 s pass. On timeout the method returns null, and the caller's next
     * dereference fails.
     */
    private ResponseResult execute(ApiRequest request) throws InterruptedException {
        // Cleared first, so a result left by an earlier call cannot end the wait at once.
        result = null;
        new ApiResponseHandler(request, r -> result = r);
        HttpManager.execute(request);
        long end = System.currentTimeMillis() + 10000;
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return result;
    }

    @Test
    public void statusZeroReachesCreateResult() throws Exception {
        // The server answers with status 200, yet the test expects 0 and a typed
        // PersonalCenterResponse. A status of 200 is therefore normalized before the response is
        // built.
        server.answer("/activity/personal-center.html", "{\"status\":200,\"data\":{\"title\":\"T\",\"h5_url\":\"u\"}}");
        ResponseResult r = execute(new PersonalCenterRequest());
        assertEquals(0, r.status);
        assertEquals("T", ((PersonalCenterRequest.PersonalCenterResponse) r).title);
        ApiServer.Call call = server.last("/activity/personal-center.html");
        // The common parameters are the uid and key set in setUp, plus a fixed clientversion.
        assertEquals("POST", call.method);
        assertEquals("10001", call.params.get("uid"));
        assertEquals("key1", call.params.get("key"));
        assertEquals("android_1", call.params.get("clientversion"));
    }

    @Test
    public void errorsBecomeTheirCodes() throws Exception {
        server.answer("/api/find_car.php", "{\"status\":1102,\"msg\":\"violations\"}");
        ResponseResult r = execute(new FindCarRequest("7"));
        assertEquals(1102, r.status);
        assertEquals("violations", r.message);
        assertEquals("7", server.last("/api/find_car.php").params.get("car_id"));

        // The two-argument answer form also sets the HTTP status. With 400 the result carries -5
        // and the body's message field; with 500 it carries -6.
        server.answer("/api/find_car.php", 400, "{\"message\":\"bad\"}");
        r = execute(new FindCarRequest("7"));
        assertEquals(-5, r.status);
        assertEquals("bad", r.message);

        server.answer("/api/find_car.php", 500, "{\"message\":\"down\"}");
        assertEquals(-6, execute(new FindCarRequest("7")).status);

        // A 200 answer whose body is not JSON is reported as -2.
        server.answer("/api/find_car.php", "not json");
        assertEquals(-2, execute(new FindCarRequest("7")).status);
    }

    @Test
    public void authTypeTwoWithoutCookiesSendsNothing() throws Exception {
        // Auth type 2 without cookies is refused before any connection is made. The result is -3
        // with the timeout message, and the server records no call.
        ResponseResult r = execute(new FindCarRequest("7") {
            @Override
            public int getAuthType() {
                return 2;
            }
        });
        assertEquals(-3, r.status);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.errcode_network_response_timeout), r.message);
        assertNull(server.last("/api/find_car.php"));
    }

    @Test
    public void syncClientReturnsTheResult() {
        server.answer("/api/find_car.php", "{\"status\":0,\"msg\":\"ok\"}");
        // executeSync hands back the parsed result directly, so no looper idling is needed here.
        ResponseResult r = new SyncHttpClient().executeSync(new FindCarRequest("9"));
        assertNotNull(r);
        assertEquals(0, r.status);
        assertEquals("9", server.last("/api/find_car.php").params.get("car_id"));
    }
}
