/*
 * Holds the single callback interface BleManager answers through. Results and errors are typed
 * Object, so callers cast them to BluetoothDevice or String.
 */
package com.soltevel.app.car.manager;

/**
 * Callbacks of {@link BleManager}. Both run on the main thread.
 */
public class BleCallbacks {

    public interface ResultCallback {
        /** Scan: the BluetoothDevice found; connect and send: a status text (String). */
        void onSuccess(Object result);

        /** A message (String) that can be shown to the user. */
        void onFailure(Object error);
    }
}
