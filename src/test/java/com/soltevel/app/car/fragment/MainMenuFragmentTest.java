/*
 * Opens the main screen through Steps, slides the side menu open and checks that it shows the
 * signed-in user and that its items start their screens. The wallet item is clicked while a user
 * is present and must close the menu afterwards. The journey item is clicked after the user is
 * cleared and must lead to HomeActivity instead.
 */
package com.soltevel.app.car.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;
import com.soltevel.app.car.Screens;
import com.soltevel.app.car.activity.HomeActivity;
import com.soltevel.app.car.activity.MainActivity;
import com.soltevel.app.car.activity.MyWalletActivity;
import com.soltevel.app.car.activity.Steps;
import com.soltevel.app.car.common.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The side menu shows the user and opens the screens of its items. */
@RunWith(AppTestRunner.class)
public class MainMenuFragmentTest {

    @Test
    public void summaryShowsTheUserAndAnItemOpensItsScreen() {
        MainActivity main = Steps.main();
        main.toggleMenu();
        assertTrue(Screens.texts(main).contains("张三"));
        // A positive height shows the menu was laid out, so the click reaches a real item.
        assertTrue(main.findViewById(R.id.ll_mainmenu_wallet).getHeight() > 0);
        main.findViewById(R.id.ll_mainmenu_wallet).performClick();
        Screens.run(main, 1);
        assertEquals(MyWalletActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Opening an item also closes the sliding menu.
        assertTrue(!main.getSlidingMenu().isOpen());

        // Without a user, the journey item leads to HomeActivity rather than the trip screen.
        AppManager.getInstance().clearUser();
        main.findViewById(R.id.ll_mainmenu_journey).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
