/*
 * Starts SplashActivity on a prepared device and checks where it goes next: the guide on first
 * run, home for a guest or a refused stored login, and the main screen for a stored user, on the
 * tab picked from the user's info. Other tests cover share links, which open their page only for
 * the app's own host, the ad screen, whose skip button must start the main screen just once, and
 * the missing-network case, which only toasts. Each test sets prefs, sign-in or server answers
 * before starting the activity.
 */
package com.soltevel.app.car.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;
import com.soltevel.app.car.Screens;
import com.soltevel.app.car.common.AppManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.ApiServer;

/** The launcher routes the user by first run, login and the user's state. */
@RunWith(AppTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        Screens.device();
    }

    @Test
    public void firstRunShowsTheGuide() {
        assertTrue(Screens.next(Screens.start(SplashActivity.class)) instanceof GuideActivity);
    }

    @Test
    public void guestGoesHome() {
        // The guide-shown flag is what separates a guest from a first run.
        AppManager.getInstance().getPrefs().edit().putBoolean("prefs_is_user_guide_showed", true).commit();
        assertTrue(Screens.next(Screens.start(SplashActivity.class)) instanceof HomeActivity);
    }

    @Test
    public void storedUserLogsInAndOpensTheTabOfTheirState() throws Exception {
        Steps.signIn();
        // car_begin 0 in the info answer routes to fragment 2 of the main screen.
        ApiServer.shared().answer("/customer/info.html?type=user", "{\"status\":0,\"data\":{\"name\":\"N\",\"car_begin\":0}}");
        Activity main = Screens.next(Screens.start(SplashActivity.class));
        assertTrue(main instanceof MainActivity);
        assertEquals(2, main.getIntent().getIntExtra("intent_extra_fragment_id", -1));
        // The stored key goes out as the key parameter of the info request.
        assertEquals("key1", ApiServer.shared().last("/customer/info.html").params.get("key"));
    }

    @Test
    public void aShareLinkOpensItsPageOnlyOnTheAppsOwnHost() throws Exception {
        Steps.signIn();
        String own = ApiServer.shared().url() + "/act.html";
        // A foreign host first, then the server's own; only the second should open the share web
        // page.
        for (String url : new String[]{"http://h5.other.example/act.html", own}) {
            // The deep link's query is URL-encoded JSON giving the page type, title and target
            // url.
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("yidu://open?"
                    + Uri.encode("{\"type\":\"2\",\"title\":\"活动\",\"url\":\"" + url + "\"}")));
            Activity next = Screens.next(Robolectric.buildActivity(SplashActivity.class, link).setup().get());
            // The url is the failure message, so a mismatch names which link went wrong.
            assertEquals(url, url.equals(own), next instanceof WebViewActivityWithShare);
        }
    }

    @Test
    public void skippingTheAdOpensTheMainScreenOnce() throws Exception {
        Steps.signIn();
        // The cached ad image's name ends in the ad id A1 from the prefs JSON below, which ties
        // the file to that ad.
        File image = new File(UserAuthActivity.headDir, "splash_file_nameA1.jpg");
        image.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        AppManager.getInstance().getPrefs().edit().putString("com.soltevel.app.car.splash.icon.json",
                "{\"id\":\"A1\",\"show_count\":3,\"img_url\":\"http://127.0.0.1/a.jpg\"}").commit();
        SplashActivity splash = Screens.start(SplashActivity.class);
        Screens.run(splash, 1);
        // Waits for the ad view to become visible before skipping.
        assertTrue(Screens.until(() -> splash.findViewById(R.id.rl_advertisement).getVisibility() == View.VISIBLE));
        splash.findViewById(R.id.ll_skip).performClick();
        // A second tap on skip must not start a second main screen.
        splash.findViewById(R.id.ll_skip).performClick();
        // Advancing the clock five seconds lets any delayed start fire too, so an ad timer racing
        // the skip would also show up in the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        List<String> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null; ) {
            started.add(next.getComponent().getClassName());
        }
        // Exactly one start, of MainActivity.
        assertEquals(Collections.singletonList(MainActivity.class.getName()), started);
    }

    @Test
    public void refusedLoginGoesHome() throws Exception {
        Steps.signIn();
        // status 1 refuses the stored login, so the user goes home as a guest.
        ApiServer.shared().answer("/customer/info.html?type=user", "{\"status\":1,\"msg\":\"expired\"}");
        assertTrue(Screens.next(Screens.start(SplashActivity.class)) instanceof HomeActivity);
    }

    @Test
    public void withoutNetworkItToastsAndStays() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = Screens.start(SplashActivity.class);
        Screens.run(splash, 5);
        // Nothing is started even after running.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.err_tips_network_unavailable), ShadowToast.getTextOfLatestToast());
    }
}
