/*
 * Opens the campaign list from the side menu, waits for its list request, and taps the first row.
 * The tapped row must open the share-enabled web page with that campaign's url and title.
 */
package com.soltevel.app.car.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.ApiServer;

/** The campaigns of the side menu; a campaign opens its page. */
@RunWith(AppTestRunner.class)
public class UserCenterCampaignActivityTest {

    @Test
    public void aCampaignOpensItsPage() throws Exception {
        ApiServer.shared().answer("/activity/list.html?action=list",
                "{\"status\":0,\"data\":[{\"id\":\"7\",\"title\":\"春季活动\",\"h5_url\":\"http://127.0.0.1/spring\",\"status\":1}]}");
        Activity campaigns = UserStart.menu(R.id.ll_mainmenu_activity);
        // Waits for the list answer so the row exists before it is clicked.
        UserStart.sent("/activity/list.html");
        ListView list = (ListView) campaigns.findViewById(R.id.lv_campaign);
        shadowOf(list).performItemClick(0);
        Intent page = shadowOf(campaigns).getNextStartedActivity();
        assertEquals(WebViewActivityWithShare.class.getName(), page.getComponent().getClassName());
        // The page url travels in the "request_code" extra and the title in "title_content".
        assertEquals("http://127.0.0.1/spring", page.getStringExtra("request_code"));
        assertEquals("春季活动", page.getStringExtra("title_content"));
    }
}
