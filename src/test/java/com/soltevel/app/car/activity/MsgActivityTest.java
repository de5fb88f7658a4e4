/*
 * Opens the messages screen from the map tab's title bar and checks paging. The first page asks
 * for offset 0. Once the list stops scrolling at its end, the next page asks for offset 2, the
 * count of messages already loaded. lastOffset scans every recorded call for the newest msg
 * request, so the test waits on the server's record rather than on the screen.
 */
package com.soltevel.app.car.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.AbsListView;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;
import com.soltevel.app.car.Screens;
import com.soltevel.app.car.fragment.MainPageFragment;
import com.soltevel.app.car.view.RefreshableListView;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.ApiServer;

/** The messages from the map tab's title bar, paged as the list comes to rest at its end. */
@RunWith(AppTestRunner.class)
public class MsgActivityTest {

    @Test
    public void pagingAsksTheNextOffset() throws Exception {
        ApiServer.shared().answer("/customer/info.html?type=msg", "{\"status\":0,\"data\":["
                + "{\"id\":\"1\",\"type\":\"系统消息\",\"msg\":\"欢迎使用\",\"time\":1500000000},"
                + "{\"id\":\"2\",\"type\":\"系统消息\",\"msg\":\"优惠券到账\",\"time\":1500000100,\"status\":1}]}");
        MainActivity main = Steps.main();
        Screens.run(main, 3);
        MainPageFragment page = (MainPageFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_main);
        page.getView().findViewById(R.id.tv_title_bar_right).performClick();
        Activity messages = Screens.next(main);
        // Waits until the first message request is recorded before checking its offset and the
        // listed messages.
        Screens.until(() -> lastOffset() != null);
        Screens.run(messages, 1);
        assertEquals("0", lastOffset());
        assertTrue(Screens.texts(messages).contains("优惠券到账"));
        RefreshableListView list = (RefreshableListView) messages.findViewById(R.id.rlv_trip);
        // The idle scroll state is sent directly. With both messages showing, the list is at its
        // end and asks for more.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Screens.until(() -> "2".equals(lastOffset()));
        assertEquals("2", lastOffset());
    }

    /** The offset of the last message page asked for, or null. */
    private static String lastOffset() {
        String offset = null;
        try {
            // Later calls overwrite earlier ones, so the result is the offset of the last msg
            // call; calls of other types keep the previous value.
            for (ApiServer.Call call : ApiServer.shared().calls()) {
                offset = "msg".equals(call.params.get("type")) ? call.params.get("offset") : offset;
            }
        } catch (java.io.IOException e) {
            // Rethrown unchecked so lastOffset can be called inside the waiting lambdas without
            // declaring IOException.
            throw new IllegalStateException(e);
        }
        return offset;
    }
}
