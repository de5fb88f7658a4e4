/*
 * Builds UploadBreakdownActivity for order 9001, checks three faults in a chosen order, adds a
 * photo and text, and submits. The test checks the fields of the upload request. It then builds
 * BreakdownListActivity for the same order and expects the list to name those faults in the same
 * order.
 */
package com.soltevel.app.car.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;
import com.soltevel.app.car.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import standin.ApiServer;

/** A breakdown report with its checked faults and a photo, and the trip's breakdown list. */
@RunWith(AppTestRunner.class)
public class UploadBreakdownActivityTest {

    @Test
    public void checkedFaultsGoInTheOrderCheckedAndTheListNamesThem() throws Exception {
        ReportScreens.device();
        ApiServer.shared().answer("/break-down/upload.html?action=upload", "{\"status\":0,\"msg\":\"ok\"}");
        Activity report = Robolectric.buildActivity(UploadBreakdownActivity.class,
                UploadBreakdownActivity.createIntent(RuntimeEnvironment.getApplication(), "9001")).setup().get();
        GridView faults = report.findViewById(R.id.gv_break);
        // Positions 2, 0 and 4 are tapped in that order, each through the first child of its grid
        // cell.
        for (int position : new int[]{2, 0, 4}) {
            ((ViewGroup) faults.getChildAt(position)).getChildAt(0).performClick();
        }
        GridView photos = report.findViewById(R.id.gv);
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        // ReportScreens.photo puts a picture at this path before the camera result is reported OK,
        // with no data intent.
        ReportScreens.photo(Environment.getExternalStorageDirectory().getPath() + "/YiDu/Car/tmp/tmp.jpg");
        shadowOf(report).receiveResult(shadowOf(report).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        ((EditText) report.findViewById(R.id.et_content)).setText("右前轮");
        report.findViewById(R.id.tv_submit).performClick();

        Map<String, String> sent = ReportScreens.sent("/break-down/upload.html");
        // Each tapped position plus one, in tap order: 2, 0, 4 become 3,1,5.
        assertEquals("3,1,5", sent.get("break_units"));
        assertEquals("右前轮", sent.get("content"));
        assertEquals("9001", sent.get("order_id"));
        // file1 is the part that carries the photo.
        assertTrue(sent.containsKey("file1"));
        assertTrue(Screens.until(report::isFinishing));

        ApiServer.shared().answer("/break-down/upload.html?action=list",
                "{\"status\":0,\"data\":[{\"id\":\"1\",\"time\":\"1500000000\",\"content\":\"右前轮\",\"break_units\":\"3,1,5\",\"pics\":[]}]}");
        Activity list = Robolectric.buildActivity(BreakdownListActivity.class,
                BreakdownListActivity.createIntent(RuntimeEnvironment.getApplication(), "9001")).setup().get();
        // The list answer's break_units 3,1,5 are shown as three fault names joined in that order.
        Screens.until(() -> Screens.texts(list).contains("APP不计车辆里程，空调故障，缺少玻璃水"));
        assertTrue(Screens.texts(list).contains("APP不计车辆里程，空调故障，缺少玻璃水"));
    }
}
