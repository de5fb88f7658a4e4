package com.soltevel.app.car.activity;

import static org.junit.Assert.assertTrue;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;
import com.soltevel.app.car.Screens;
import com.soltevel.app.car.fragment.MainJourneyFragment;
import com.soltevel.app.car.fragment.MainPageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Job A5: the main screen routes the intents that reach it again: a tab, a logout. */
@RunWith(AppTestRunner.class)
public class MainActivityTest {

    @Test
    public void newIntentSwitchesTheTabAndLogoutGoesHome() {
        MainActivity main = Steps.main();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_main) instanceof MainPageFragment);

        main.onNewIntent(MainActivity.newFragmentIntent(main, 3));
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_main) instanceof MainJourneyFragment);

        main.onNewIntent(MainActivity.newLogoutIntent(main, true));
        assertTrue(Screens.next(main) instanceof HomeActivity);
        assertTrue(main.isFinishing());
    }
}
