/*
 * Builds the intent that hands a phone number to the system dialer.
 */
package com.base.sdk.util;

import android.content.Intent;
import android.net.Uri;

public class CallIntentFactory {

    /**
     * Opens the dialer with the number filled in; the user places the call, so no call
     * permission is needed.
     */
    public static Intent createCallIntent(String phoneNumber) {
        // The number goes into a tel: URI as given, with no encoding or checks.
        return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
    }
}
