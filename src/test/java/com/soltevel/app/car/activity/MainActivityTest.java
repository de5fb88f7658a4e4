/*
 * Checks the main screen with one active ad answer. The map page is the first fragment, and the ad
 * dialog's first page starts a screen carrying the ad's h5_url. A fragment intent swaps in the
 * journey fragment, and a logout intent opens home and finishes main. Both intents go through
 * onNewIntent on the live screen, as when the screen is already running.
 */
package com.soltevel.app.car.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;
import com.soltevel.app.car.Screens;
import com.soltevel.app.car.fragment.MainJourneyFragment;
import com.soltevel.app.car.fragment.MainPageFragment;
import com.soltevel.app.car.view.AdvertiseDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import standin.ApiServer;

/** The main screen's ad dialog, and the intents that reach it again: a tab, a logout. */
@RunWith(AppTestRunner.class)
public class MainActivityTest {

    @Test
    public void newIntentSwitchesTheTabAndLogoutGoesHome() throws Exception {
        ApiServer.shared().answer("/activity/list.html?action=current", "{\"status\":0,\"data\":[{\"id\":\"31\",\"title\":\"周末\","
                + "\"content\":\"周末用车半价\",\"h5_url\":\"http://127.0.0.1/weekend\",\"img_b_url\":\"\"}]}");
        MainActivity main = Steps.main();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_main) instanceof MainPageFragment);
        // the ad dialog's page opens the ad's own page
        Screens.until(() -> ShadowDialog.getLatestDialog() instanceof AdvertiseDialog);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.vp_main)).getChildAt(0).performClick();
        // The ad's h5_url travels in the request_code extra of the started screen.
        assertEquals("http://127.0.0.1/weekend", shadowOf(main).getNextStartedActivity().getStringExtra("request_code"));

        // Index 3 is expected to select the journey fragment; the pending transaction is executed
        // at once so the fragment lookup sees the swap.
        main.onNewIntent(MainActivity.newFragmentIntent(main, 3));
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_main) instanceof MainJourneyFragment);

        main.onNewIntent(MainActivity.newLogoutIntent(main, true));
        // Logout does two things here: it starts home and finishes main.
        assertTrue(Screens.next(main) instanceof HomeActivity);
        assertTrue(main.isFinishing());
    }
}
