/*
 * On first run the splash opens the guide. The start button is shown only while the pager is on
 * index 3. Tapping it stores the prefs_is_user_guide_showed flag and opens HomeActivity.
 */
package com.soltevel.app.car.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;
import com.soltevel.app.car.Screens;
import com.soltevel.app.car.common.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The first run's guide; its start button, on the last page only, opens Home for good. */
@RunWith(AppTestRunner.class)
public class GuideActivityTest {

    @Test
    public void startOnTheLastPageSetsTheFlagAndOpensHome() {
        // The device is set up before the splash starts.
        Screens.device();
        GuideActivity guide = (GuideActivity) Screens.next(Screens.start(SplashActivity.class));
        ViewPager pager = (ViewPager) guide.findViewById(R.id.view_pager);
        View start = guide.findViewById(R.id.btn_start);
        assertFalse(start.isShown());
        // Index 3 is the page where the start button appears.
        pager.setCurrentItem(3);
        assertTrue(start.isShown());
        // Moving back to index 2 hides it again, so the button follows the current page rather
        // than staying visible once shown.
        pager.setCurrentItem(2);
        assertFalse(start.isShown());
        pager.setCurrentItem(3);

        start.performClick();
        // The stored flag is what HomeActivityTest sets by hand to skip the guide.
        assertTrue(AppManager.getInstance().getPrefs().getBoolean("prefs_is_user_guide_showed", false));
        assertTrue(Screens.next(guide) instanceof HomeActivity);
    }
}
