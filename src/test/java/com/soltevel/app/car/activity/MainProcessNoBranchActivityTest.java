/*
 * Opens the no-point screen at a given longitude and latitude, and checks that pressing its
 * request button sends the longitude back as jing.
 */
package com.soltevel.app.car.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The other-version no-point screen asks for a point where the user is. */
@RunWith(AppTestRunner.class)
public class MainProcessNoBranchActivityTest {

    @Test
    public void pressMeAsksForAPointHere() throws Exception {
        MainProcessNoBranchActivity none = UserStart.open(MainProcessNoBranchActivity.class,
                new Intent().putExtra("intent_extra_jing", 116.404).putExtra("intent_extra_wei", 39.915));
        none.findViewById(R.id.tv_main_process_pressme).performClick();
        // The double 116.404 from the intent is expected as its plain decimal string.
        assertEquals("116.404", UserStart.sent("/api/feedback_build_zhan.php").params.get("jing"));
    }
}
