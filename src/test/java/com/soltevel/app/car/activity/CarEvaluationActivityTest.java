/*
 * Drives the trip evaluation screen with Robolectric against ApiServer's scripted answers. tripTab
 * opens the main screen for a user whose trip 902 is under way, and the tests open the evaluation
 * from there or build it directly. They check the submitted content string of question:option
 * pairs, that an empty submit sends nothing, that a photo shot survives the activity being
 * recreated, and that a row scrolled to another question shows only that question's answer. Each
 * answer is registered with ApiServer before the screen that asks for it is opened.
 */
package com.soltevel.app.car.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;
import com.soltevel.app.car.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import standin.ApiServer;

/** The trip evaluation, from the trip tab's menu. */
@RunWith(AppTestRunner.class)
public class CarEvaluationActivityTest {

    /** The trip tab of a user with a trip under way. */
    static MainActivity tripTab() throws Exception {
        // The trip answer carries dd_id 902, which later comes back as the upload's order_id, and
        // the plate the tab is expected to show.
        ApiServer.shared().answer("/tour/index.html?action=get", "{\"status\":0,\"data\":{\"dd\":{\"dd_id\":\"902\",\"car_id\":\"57\",\"dd_status\":2,\"chepai\":\"京A0902\"}}}");
        MainActivity tripTab = TripScreens.main(1);
        // Seeing the plate confirms the trip loaded before a test taps into the evaluation.
        assertTrue(TripScreens.shows(tripTab, "京A0902"));
        return tripTab;
    }

    @Test
    public void answersAndPhotosAreSentAsGroupItemPairs() throws Exception {
        // Two questions, 3 and 5, each with two options: 11/12 and 20/21.
        ApiServer.shared().answer("/api/car_questions.php", "{\"status\":0,\"data\":["
                + "{\"question_id\":\"3\",\"question\":\"车内是否整洁\",\"options\":[{\"option_id\":\"11\",\"option\":\"整洁\"},{\"option_id\":\"12\",\"option\":\"脏乱\"}]},"
                + "{\"question_id\":\"5\",\"question\":\"车况如何\",\"options\":[{\"option_id\":\"20\",\"option\":\"良好\"},{\"option_id\":\"21\",\"option\":\"故障\"}]}]}");
        ApiServer.shared().answer("/api/upload_comment.php?action=upload", "{\"status\":0,\"msg\":\"感谢评价\"}");
        Activity evaluation = TripScreens.click(tripTab(), R.id.tv_comment_car);
        assertTrue(String.valueOf(evaluation), evaluation instanceof CarEvaluationActivity);
        // Questions are numbered by position, so the second one's title starts with "2  ".
        assertTrue(TripScreens.shows(evaluation, "2  车况如何"));

        // Submitting before any answer shows the empty-content toast and must not reach the upload
        // endpoint.
        evaluation.findViewById(R.id.tv_submit).performClick();
        assertEquals(evaluation.getString(R.string.car_evaluation_content_null), ShadowToast.getTextOfLatestToast());
        assertNull(ApiServer.shared().last("/api/upload_comment.php"));

        // Picking the second button of question 3 (option 12) and the first of question 5 (option
        // 20) gives the pairs 3:12 and 5:20.
        ListView topics = evaluation.findViewById(R.id.rlv);
        ((RadioGroup) topics.getChildAt(0).findViewById(R.id.rg)).getChildAt(1).performClick();
        ((RadioGroup) topics.getChildAt(1).findViewById(R.id.rg)).getChildAt(0).performClick();
        GridView photos = evaluation.findViewById(R.id.gv);
        // Tapping position 0 starts the camera; the grid grows to two items once the shot is
        // added.
        photos.performItemClick(null, 0, 0);
        TripScreens.camera(evaluation);
        assertTrue(Screens.until(() -> photos.getCount() == 2));

        evaluation.findViewById(R.id.tv_submit).performClick();
        assertTrue(Screens.until(evaluation::isFinishing));
        ApiServer.Call sent = ApiServer.shared().last("/api/upload_comment.php");
        // Pairs are joined by ";" in question order.
        assertEquals("3:12;5:20", sent.params.get("content"));
        assertEquals("902", sent.params.get("order_id"));
        // The photo goes out as file1.
        assertNotNull(sent.params.get("file1"));
        assertEquals("感谢评价", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aShotTakenWhileTheScreenIsRecreatedIsKept() throws Exception {
        Screens.device();
        Screens.mediaStore();
        // Built directly rather than from the trip tab, so the controller can recreate this same
        // activity.
        ActivityController<CarEvaluationActivity> controller = Robolectric.buildActivity(CarEvaluationActivity.class,
                CarEvaluationActivity.newIntent(RuntimeEnvironment.getApplication(), "902")).setup();
        GridView photos = controller.get().findViewById(R.id.gv);
        photos.performItemClick(null, 0, 0);
        // The camera request carries the output Uri the shot is to be written to; a real 64×48
        // JPEG is written there so it can be decoded.
        ShadowActivity.IntentForResult camera = shadowOf(controller.get()).getNextStartedActivityForResult();
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream file = new FileOutputStream(out.getPath())) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
        }
        // Recreating before the result arrives, and then delivering an empty result Intent, means
        // the new instance has to find the shot through the output path kept across recreation,
        // not through the Intent.
        controller.recreate();
        shadowOf(controller.get()).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, new Intent());
        GridView recreated = controller.get().findViewById(R.id.gv);
        assertTrue(Screens.until(() -> recreated.getCount() == 2));
    }

    @Test
    public void aRowScrolledToAnotherTopicTakesThatTopicsOwnAnswer() throws Exception {
        // Six questions: question i has options i1 and i2, so option 2 of question 4 is 42.
        StringBuilder questions = new StringBuilder();
        for (int i = 1; i <= 6; i++) {
            questions.append(i > 1 ? "," : "").append("{\"question_id\":\"" + i + "\",\"question\":\"Q" + i + "\",\"options\":["
                    + "{\"option_id\":\"" + i + "1\",\"option\":\"好\"},{\"option_id\":\"" + i + "2\",\"option\":\"差\"}]}");
        }
        ApiServer server = ApiServer.shared();
        server.answer("/api/car_questions.php", "{\"status\":0,\"data\":[" + questions + "]}");
        Activity evaluation = TripScreens.click(tripTab(), R.id.tv_comment_car);
        assertTrue(TripScreens.shows(evaluation, "2  Q2"));
        ListView topics = evaluation.findViewById(R.id.rlv);
        RadioGroup first = topics.getChildAt(0).findViewById(R.id.rg);
        // Answers question 1 with option 12 while its row is first on screen.
        first.getChildAt(1).performClick();
        // Eight scrolls of 60 pixels, 480 in all, bring question 4 to the top row.
        for (int i = 0; i < 8; i++) {
            topics.scrollListBy(60);
        }
        assertEquals("4  Q4", ((TextView) topics.getChildAt(0).findViewById(R.id.tv_topic)).getText().toString());
        RadioGroup fourth = topics.getChildAt(0).findViewById(R.id.rg);
        // -1 means no button is checked: question 1's answer does not show up in the row now
        // holding question 4.
        assertEquals(-1, fourth.getCheckedRadioButtonId());
        fourth.getChildAt(1).performClick();
        evaluation.findViewById(R.id.tv_submit).performClick();
        assertTrue(Screens.until(() -> server.last("/api/upload_comment.php") != null));
        // Only answered questions are sent, 1:12 and 4:42; questions 2, 3, 5 and 6 are left out.
        assertEquals("1:12;4:42", server.last("/api/upload_comment.php").params.get("content"));
    }
}
