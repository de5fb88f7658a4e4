/*
 * With the guide flag already stored, the splash opens HomeActivity for a guest. From there the
 * login link leads to login, browsing leads to the map tab, and back asks for confirmation before
 * exiting. Each test gets a fresh home screen from `setUp`.
 */
package com.soltevel.app.car.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;
import com.soltevel.app.car.Screens;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.fragment.MainPageFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The guest's home screen leads to login or to the map, and asks before the app exits. */
@RunWith(AppTestRunner.class)
public class HomeActivityTest {

    /**
     * Rebuilt for every test by setUp.
     */
    private HomeActivity home;

    @Before
    public void setUp() {
        Screens.device();
        // Committed before the splash starts, so the splash goes straight to Home instead of the
        // guide.
        AppManager.getInstance().getPrefs().edit().putBoolean("prefs_is_user_guide_showed", true).commit();
        home = (HomeActivity) Screens.next(Screens.start(SplashActivity.class));
    }

    @Test
    public void loginLinkOpensLogin() {
        home.findViewById(R.id.tv_login).performClick();
        assertTrue(Screens.next(home) instanceof LoginActivity);
        // Home closes when login opens.
        assertTrue(home.isFinishing());
    }

    @Test
    public void browseOpensTheMapTab() {
        // The title bar's right text opens MainActivity with MainPageFragment in fl_main.
        home.findViewById(R.id.tv_title_right).performClick();
        Activity main = Screens.next(home);
        assertTrue(main instanceof MainActivity);
        assertTrue(((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.fl_main) instanceof MainPageFragment);
    }

    @Test
    public void backAsksBeforeExiting() {
        // Back returns true, so the key is consumed and a dialog asks first.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Steps.tap(home.getString(R.string.cancel));
        // Cancel keeps Home open.
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Confirm on a second back press closes it.
        Steps.tap(home.getString(R.string.confirm));
        assertTrue(home.isFinishing());
    }
}
