/*
 * Covers the trip in progress on the main screen: the panel's figures, locking, changing the
 * return point, swapping cars, the two ways to navigate, and the fee and return tip dialogs.
 * journey opens MainActivity with a trip whose extra JSON fields come in through more. It fails
 * early unless the journey fragment is the one shown. Tests then click panel items, answer
 * ApiServer requests and read the started intents, dialogs, toasts or preferences. Tests that
 * change static BaiduNaviManager results set them back so later tests start from a working
 * navigator.
 */
package com.soltevel.app.car.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;

import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.R;
import com.soltevel.app.car.Screens;
import com.soltevel.app.car.activity.BNavigatorActivity;
import com.soltevel.app.car.activity.ChooseCarSearchPOIActivity;
import com.soltevel.app.car.activity.MainActivity;
import com.soltevel.app.car.activity.SyhPPointsActivity;
import com.soltevel.app.car.activity.WebViewActvity;
import com.soltevel.app.car.common.AppManager;
import com.soltevel.app.car.entity.AroundPoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.ApiServer;

/** The trip in progress on the main screen's tab 3. */
@RunWith(AppTestRunner.class)
public class MainJourneyFragmentTest {

    @Before
    public void setUp() {
        Screens.device();
    }

    /**
     * more is spliced into the trip answer as extra JSON fields, so when not empty it must start
     * with a comma.
     */
    static MainActivity journey(String more) throws Exception {
        MainActivity main = Trips.open(1, Trips.tour(1, 1, more));
        assertTrue(Trips.shown(main) instanceof MainJourneyFragment);
        return main;
    }

    @Test
    public void panelShowsKmMinutesAndFee() throws Exception {
        MainActivity main = journey("");
        // Distance, time and fee are shown with their units and currency sign.
        assertTrue(Screens.texts(main).toString(), Screens.texts(main).containsAll(Arrays.asList(
                "12.5公里", "25分钟", "¥36.8", "王府井站", "王府井大街8号", "京A12345")));
    }

    @Test
    public void lockSendsCloseDoorRequest() throws Exception {
        MainActivity main = journey("");
        ApiServer.shared().answer("/car/close-door.html", "{\"status\":0,\"msg\":\"锁门成功\"}");
        Trips.click(main, R.id.tv_close_door, 2);
        // The close door request carries the order id 9001 as ddid.
        assertEquals("9001", ApiServer.shared().last("/car/close-door.html").params.get("ddid"));
        assertEquals("锁门成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newReturnPointSendsChangeCarRequest() throws Exception {
        MainActivity main = journey("");
        main.findViewById(R.id.tv_modify).performClick();
        // tv_modify only starts the point search; the change request is sent when the search
        // result comes back.
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(ChooseCarSearchPOIActivity.class.getName(), search.getComponent().getClassName());
        AroundPoint point = new AroundPoint();
        point.pointId = "103";
        point.name = "东单站";
        point.driveAddr = "东单北大街2号";
        ApiServer.shared().answer("/api/use_car_change.php", "{\"status\":0}");
        // The refreshed trip answer swaps the old station name for the new one, so the panel can
        // show the new point after the change.
        ApiServer.shared().answer("/tour/index.html?action=get", Trips.tour(1, 1, "").replace("王府井站", "东单站"));
        // The chosen AroundPoint comes back as extra_point; its pointId 103 must be sent as
        // ret_wd_id.
        shadowOf(main).receiveResult(search, 3, new Intent().putExtra("extra_point", point));
        Screens.run(main, 2);
        assertEquals("103", ApiServer.shared().last("/api/use_car_change.php").params.get("ret_wd_id"));
        assertTrue(Screens.texts(main).contains("东单站"));
        // The new point is also kept first in the list of used points.
        assertEquals("103", AppManager.getInstance().getUsedAroundPoints().get(0).pointId);
    }

    @Test
    public void changeCarOpensSyhPoints() throws Exception {
        // soc_low_flag 1 in the trip makes the change car entry lead to SyhPPointsActivity.
        MainActivity main = journey(",\"soc_low_flag\":1");
        main.findViewById(R.id.tv_to_change_car).performClick();
        assertTrue(Screens.next(main) instanceof SyhPPointsActivity);
    }

    @Test
    public void builtInNavigationReachesTheNavigatorAtTheReturnPoint() throws Exception {
        // Both navigation tests mount external storage before the trip is opened.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BaiduNaviManager.setTestRoutePlanResult(true);
        MainActivity main = journey("");
        main.findViewById(R.id.tv_nav).performClick();
        Activity navigator = Screens.next(main);
        BaiduNaviManager.setTestRoutePlanResult(true);
        assertTrue(navigator instanceof BNavigatorActivity);
        // The navigator shows the return point's address.
        assertTrue(Screens.texts(navigator).toString(), Screens.texts(navigator).toString().contains("王府井大街8号"));
    }

    @Test
    public void aMapAppNavigatesEvenWhenTheBuiltInNavigatorFailed() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The built-in navigator's initialisation is made to fail, so the other map app has to be
        // chosen.
        BaiduNaviManager.setTestInitResult(false);
        PackageInfo gaode = new PackageInfo();
        gaode.packageName = "com.autonavi.minimap";
        // Installing this package makes that map app one of the choices in the navigation popup.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gaode);
        MainActivity main = journey("");
        main.findViewById(R.id.tv_nav).performClick();
        // The init result is restored right after the click, before any assertion can fail, so
        // other tests start with a working init.
        BaiduNaviManager.setTestInitResult(true);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_naviDia_gaode).performClick();
        Screens.run(main, 2);
        Intent app = shadowOf(main).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", app.getPackage());
        // The intent's data carries the return point's coordinates, whose latitude begins with
        // 39.9.
        assertTrue(app.getDataString(), app.getDataString().contains("39.9"));
    }

    @Test
    public void feeDialogOpensItsPageAndTheReturnTipsCanBeSilenced() throws Exception {
        // dyn_price and prompt_msg make the trip open with the return tip dialog and give the fee
        // a dynamic price part.
        MainActivity main = journey(",\"dyn_price\":5,\"prompt_msg\":\"请停在地下二层\"");
        assertTrue(Trips.dialogText().contains("请停在地下二层"));
        View silence = ShadowDialog.getLatestDialog().findViewById(R.id.ll_donot_prompt);
        silence.performClick();
        // Each click toggles the stored flag. Each read uses the opposite default, so a missing
        // key would fail the assertion.
        assertFalse(AppManager.getInstance().getPrefs().getBoolean("10001prefs_isShowed_returnCar_dialog", true));
        silence.performClick();
        assertTrue(AppManager.getInstance().getPrefs().getBoolean("10001prefs_isShowed_returnCar_dialog", false));
        ShadowDialog.getLatestDialog().dismiss();

        Trips.click(main, R.id.rl_fee, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_syh).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActvity.class.getName(), page.getComponent().getClassName());
        // The fee page gets its URL in request_code, which ends with the html_url_dyn_price
        // string.
        assertTrue(page.getStringExtra("request_code").endsWith(main.getString(R.string.html_url_dyn_price)));
    }
}
