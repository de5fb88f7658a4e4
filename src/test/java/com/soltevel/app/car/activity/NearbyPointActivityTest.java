/*
 * From the choose-car screen, the end point picker returns a searched place, which opens the
 * nearby-point screen. That screen asks for points around the place and shows the four nearest of
 * the five returned. Tapping the first row puts that point into the result intent. The point
 * answer is registered after the end point click but before the picker's result is delivered.
 */
package com.soltevel.app.car.activity;

import static com.soltevel.app.car.activity.ChooseSteps.car;
import static com.soltevel.app.car.activity.ChooseSteps.list;
import static com.soltevel.app.car.activity.ChooseSteps.point;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;
import com.soltevel.app.car.Screens;
import com.soltevel.app.car.entity.AroundPoint;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.ApiServer;

/** The four points nearest to a searched place, as the choose-car screen opens them. */
@RunWith(AppTestRunner.class)
public class NearbyPointActivityTest {

    @Test
    public void fourNearestPointsAreOfferedAndATapReturnsThePoint() throws Exception {
        ChooseCarActivity choose = ChooseSteps.chooseCar(car("7", ""));
        choose.findViewById(R.id.tv_end_point_name).performClick();
        // Against the place's latitude of 39.9, all at the same longitude: 704 is 0.002 away and
        // 702 and 703 are both 0.01. 705 is 0.03 and 701 is 0.05, so 701 is the one left out.
        ApiServer.shared().answer(SyhPointsActivityTest.SYH, list(point("701", "远站", 39.95, 116.4, 1),
                point("702", "乙站", 39.91, 116.4, 1), point("703", "丙站", 39.91, 116.4, 1),
                point("704", "近站", 39.902, 116.4, 1), point("705", "次远站", 39.93, 116.4, 1)));
        ChooseSteps.result(choose, Activity.RESULT_OK, new Intent().putExtra("extra_poi_name", "前门")
                .putExtra("extra_poi_lat", 39.9).putExtra("extra_poi_lng", 116.4));
        Activity nearby = Screens.next(choose);
        assertTrue(nearby instanceof NearbyPointActivity);
        ApiServer.Call sent = ChooseSteps.sent(nearby, "/choose-car/index.html", "syh");
        assertEquals("101", sent.params.get("wd_id"));
        // The searched latitude 39.9 from the picker's result is sent as wei.
        assertEquals("39.9", sent.params.get("wei"));
        TextView first = nearby.findViewById(R.id.tv_name1);
        // The rows fill only after the point answer arrives, so the test waits for the first name
        // before reading all four.
        ChooseSteps.until(nearby, () -> first.getText().length() > 0);
        // Nearest first; equal distances keep the server's order; the fifth is left out.
        assertEquals("近站 乙站 丙站 次远站", first.getText() + " " + text(nearby, R.id.tv_name2) + " "
                + text(nearby, R.id.tv_name3) + " " + text(nearby, R.id.tv_name4));

        nearby.findViewById(R.id.rl_point1).performClick();
        AroundPoint picked = shadowOf(nearby).getResultIntent().getParcelableExtra("result_extra_point");
        // Row 1 holds the nearest point, so 704 is the one returned.
        assertEquals("704", picked.pointId);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
