/*
 * Starts the treasure hunt through the JavaScript bridge on the main screen. Three scan results
 * are then fed to the LE scan callback that the hunt registers. The find-goods request must name
 * the stronger of the two YY-C devices. The device with another name is ignored despite its
 * stronger signal, and scanning must be stopped afterwards.
 */
package com.soltevel.app.car.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.soltevel.app.car.AppTestRunner;
import com.soltevel.app.car.Screens;
import com.soltevel.app.car.utils.JsCallJavascriptInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowBluetoothDevice;

import standin.ApiServer;

/** The treasure hunt that a page starts through the JS bridge; the strongest beacon is reported. */
@RunWith(AppTestRunner.class)
public class LookingTreasureActivityTest {

    /** An iBeacon advertisement from a device of the given name. */
    private static void beacon(BluetoothAdapter.LeScanCallback scan, String address, String name, int rssi) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        byte[] record = new byte[30];
        record[4] = 0x02;
        record[5] = 0x15;
        record[23] = 1;
        record[26] = (byte) -59;
        scan.onLeScan(device, rssi, record);
    }

    @Test
    public void theStrongestBeaconIsReported() throws Exception {
        ApiServer.shared().answer("/ar/find-goods.html", "{\"status\":0,\"data\":{\"goods_img_url\":\"\"}}");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is enabled first; only then does the hunt open and register its scan
        // callback.
        shadowOf(adapter).setEnabled(true);
        MainActivity main = Steps.main();
        new JsCallJavascriptInterface(main).startTreasureHunt();
        Activity hunt = Screens.next(main);
        assertTrue(hunt instanceof LookingTreasureActivity);
        Screens.run(hunt, 1);
        // Read after the hunt has run one step, once its scan callback is registered.
        BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
        beacon(scan, "00:11:22:33:44:01", "YY-C-000000001", -70);
        beacon(scan, "00:11:22:33:44:02", "YY-C-000000002", -50);
        // -30 is the strongest signal of the three, but this name lacks the YY-C prefix. The -50
        // device, YY-C-000000002, is therefore expected to win over the -70 one.
        beacon(scan, "00:11:22:33:44:03", "other-device", -30);
        // The hunt runs on after the results so that it reports and stops scanning, which the last
        // two assertions check.
        Screens.run(hunt, 25);
        assertEquals("YY-C-000000002", UserStart.sent("/ar/find-goods.html").params.get("beacon_name"));
        // No scan callbacks remain, so the scan was stopped once the hunt reported.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }
}
