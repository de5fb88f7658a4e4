/*
 * Eager singleton with no state. startChat builds an ACTION_DIAL intent from the service number
 * string resource and starts it from the application context. exitChat does nothing.
 */
package com.soltevel.app.car.manager;

import android.content.Intent;
import android.net.Uri;

import com.soltevel.app.car.MainApp;
import com.soltevel.app.car.R;

/**
 * Customer service. The service is reached by phone: startChat opens the dialer with the service
 * number filled in, and the user places the call.
 */
public class CustomerServiceManager {

    private static final CustomerServiceManager instance = new CustomerServiceManager();

    public static CustomerServiceManager getInstance() {
        return instance;
    }

    private CustomerServiceManager() {
    }

    public void startChat() {
        MainApp app = MainApp.getInstance();
        // ACTION_DIAL only fills in the dialer, so the app needs no call permission for this.
        Intent intent = new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + app.getString(R.string.setting_service_phone_number)));
        // Started from the application, so it needs a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(intent);
    }

    /**
     * Called on logout. A phone call keeps no session in the app, so there is nothing to close.
     */
    public void exitChat() {
    }
}
