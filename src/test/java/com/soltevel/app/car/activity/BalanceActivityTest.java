/*
 * Checks that the balance history shows the balance and its first page, then asks for a second
 * page and adds it when the list is scrolled to its end. ApiServer answers both the recharge
 * options and the history with fixed JSON. PayFlow drives the screens, and the asserts read the
 * screen texts and the last recorded request.
 */
package com.soltevel.app.car.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AbsListView;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;
import com.soltevel.app.car.Screens;
import com.soltevel.app.car.view.RefreshableListView;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.ApiServer;

/** The balance history, from the recharge screen's title, pages by ten. */
@RunWith(AppTestRunner.class)
public class BalanceActivityTest {

    @Test
    public void theHistoryPages() throws Exception {
        StringBuilder page = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            // Rows get ids 0 to 9, with a comma before every row but the first, so row 0 reads
            // {"id":"0","type_desc":"充值0","money":10}.
            page.append(i == 0 ? "" : ",").append("{\"id\":\"").append(i).append("\",\"type_desc\":\"充值").append(i).append("\",\"money\":10}");
        }
        ApiServer.shared().answer("/api/use_car_pay.php?type=chongzhi", "{\"status\":0,\"data\":{\"balance\":50,\"cz_desc\":[{\"cz_id\":\"c1\",\"money\":\"100\"}]}}");
        ApiServer.shared().answer("/api/get_user_info.php?type=balance", "{\"status\":0,\"data\":[" + page + "]}");
        PayFlow.main();
        BalanceActivity balance = (BalanceActivity) PayFlow.click(PayFlow.open(PayBalanceActivity.createIntent(PayFlow.app())), R.id.tv_title_bar_right);
        PayFlow.settle();
        // The answer's balance of 50 is expected on screen with two decimals, as 50.00.
        assertTrue(Screens.texts(balance).toString(), Screens.texts(balance).contains("50.00"));
        assertTrue(Screens.texts(balance).toString(), Screens.texts(balance).contains("充值0"));

        RefreshableListView list = (RefreshableListView) balance.findViewById(R.id.rlv);
        // Selecting a row near the end only moves the list once it is laid out. The list is
        // therefore measured and laid out at its current size before the test reports the idle
        // scroll state itself.
        list.setSelection(list.getCount() - 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        PayFlow.settle();
        // The second request's offset equals the ten rows already held.
        assertEquals("10", ApiServer.shared().last("/api/get_user_info.php").params.get("offset"));
        // The history path still answers the same ten rows, so the second page makes 10 + 10 = 20
        // data rows once header and footer views are taken off the count.
        assertEquals(20, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }
}
