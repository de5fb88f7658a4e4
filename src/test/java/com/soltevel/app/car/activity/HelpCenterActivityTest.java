/*
 * The fee rule topic opens its page in WebViewActvity.
 */
package com.soltevel.app.car.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The other-version help center opens its pages. */
@RunWith(AppTestRunner.class)
public class HelpCenterActivityTest {

    @Test
    public void aTopicOpensItsPage() {
        HelpCenterActivity help = UserStart.open(HelpCenterActivity.class, new Intent());
        // Only the started activity's class is checked, not its page.
        help.findViewById(R.id.tv_fee_rule).performClick();
        assertEquals(WebViewActvity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
    }
}
