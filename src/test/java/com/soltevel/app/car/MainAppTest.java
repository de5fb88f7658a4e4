/*
 * Drives MainApp's push-tap handling through PushAgent.click with a custom JSON payload, then
 * reads which activity was started from the application's shadow. A second test checks that usage
 * events recorded while a screen runs are uploaded to ApiServer once DataCollector is initialised
 * again.
 */
package com.soltevel.app.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.soltevel.app.car.activity.HomeActivity;
import com.soltevel.app.car.activity.MsgActivity;
import com.soltevel.app.car.activity.Steps;
import com.soltevel.app.car.common.AppManager;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.ApiServer;
import yidu.com.datacolapi.DataCollector;

/** What MainApp sets up for push taps and for the usage events. */
@RunWith(AppTestRunner.class)
public class MainAppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the class name of the next activity started after the tap. If the tap starts
     * nothing, getNextStartedActivity is null and this throws NullPointerException.
     */
    private String opened(String custom) {
        PushAgent.getInstance(app).click(custom);
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void pushTapOpensTheMessagesOfAUserElseHome() {
        Steps.signIn();
        assertEquals(MsgActivity.class.getName(), opened("{\"data\":{\"type\":1,\"title\":\"t\"}}"));
        // With the uid cleared, the same type-1 payload must fall back to HomeActivity.
        AppManager.getInstance().setUid(null);
        assertEquals(HomeActivity.class.getName(), opened("{\"data\":{\"type\":1}}"));
    }

    @Test
    public void usageEventsReachTheCollectorAtTheNextStart() throws Exception {
        ApiServer server = ApiServer.shared();
        server.answer("/cli-event/up.html", "{\"status\":0}");
        Screens.device();
        // Running HomeActivity through setup, pause and stop gives the collector a visit to
        // report. The upload is expected to name HomeActivity in its datastr parameter.
        Robolectric.buildActivity(HomeActivity.class).setup().pause().stop();
        // Calling init a second time acts as the next app start, which is when the stored events
        // are sent. until then steps the looper while the upload runs.
        DataCollector.getInstance().init(app, "", "YOUR_DATACOL_APP_ID");
        assertTrue(Screens.until(() -> server.last("/cli-event/up.html") != null));
        assertTrue(server.last("/cli-event/up.html").params.get("datastr").contains("HomeActivity"));
    }
}
