/*
 * Stand-in for the QR scanner screen (it needs a camera). It scans nothing: it finishes at once, with
 * RESULT_OK and the code under "qr_content" when a run or test has delivered one (setNextScan, used
 * once, or a "qr_content" extra on the starting intent), else with RESULT_CANCELED.
 */
package com.zxing.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    private static String nextScan;

    public static Intent newIntent(Context context) {
        return new Intent(context, CaptureActivity.class);
    }

    /** Run/test hook: the code that the next scan reads. */
    public static void setNextScan(String content) {
        nextScan = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String content = nextScan != null ? nextScan : getIntent().getStringExtra("qr_content");
        nextScan = null;
        if (content != null) {
            setResult(RESULT_OK, new Intent().putExtra("qr_content", content));
        }
        finish();
    }
}
