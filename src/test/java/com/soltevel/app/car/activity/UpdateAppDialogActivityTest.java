/*
 * Serves a version 2.0 update whose package URL points back to ApiServer, answered with a body
 * that is not a package. The main screen finds the update and starts UpdateAppDialogActivity, and
 * the test builds that dialog from the started intent and taps OK. It then expects the package to
 * have been fetched, the dialog to finish, and an error toast.
 */
package com.soltevel.app.car.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;
import com.soltevel.app.car.Screens;
import com.soltevel.app.car.service.DownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

/** A newer version found after the start opens the update dialog, whose download is checked. */
@RunWith(AppTestRunner.class)
public class UpdateAppDialogActivityTest {

    @Test
    public void newerVersionOpensTheDialogAndABadDownloadIsReported() throws Exception {
        ApiServer server = ApiServer.shared();
        server.answer("/api/update_version.php?action=version", "{\"status\":0,\"data\":{\"version_code\":2,\"version_name\":\"2.0\","
                + "\"version_desc\":\"修复问题\",\"version_url\":\"" + server.url() + "/pkg/car.apk\",\"apk_md5\":\"00ff\"}}");
        server.answer("/pkg/car.apk", "not the package");
        MainActivity main = Steps.main();
        // Gives the main screen time for its version check before the test reads which screen it
        // started.
        Screens.run(main, 10);
        Intent dialogIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(UpdateAppDialogActivity.class.getName(), dialogIntent.getComponent().getClassName());

        // Android binds the service; here the host is told which binder to hand over.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), DownloadService.class),
                Robolectric.setupService(DownloadService.class).onBind(null));
        // The dialog is built here from the captured intent, after the bind is arranged, so its
        // bind gets the DownloadService binder.
        ActivityController<UpdateAppDialogActivity> controller = Robolectric.buildActivity(UpdateAppDialogActivity.class, dialogIntent).setup();
        UpdateAppDialogActivity dialog = controller.get();
        assertTrue(Screens.texts(dialog).contains("(2.0)"));
        dialog.findViewById(R.id.btn_ok).performClick();
        // The download and its check end before the dialog finishes, so the test waits for that.
        assertTrue(Screens.until(dialog::isFinishing));
        assertEquals("安装包异常 请重新下载", ShadowToast.getTextOfLatestToast());
        // Shows the package was actually requested before it was reported as bad.
        assertTrue(server.last("/pkg/car.apk") != null);
        controller.destroy();
    }
}
