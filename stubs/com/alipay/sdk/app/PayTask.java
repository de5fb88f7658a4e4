/*
 * Stand-in for Alipay's PayTask (billing). Nothing is sent and no Alipay app is asked: pay() answers
 * unpaid, resultStatus 4000 (payment failed), in Alipay's result format
 * "resultStatus={...};memo={...};result={...}". Only a test's setResultStatusForTest may set another status.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static String resultStatus = "4000";

    public PayTask(Activity activity) {
    }

    /** Test hook: the resultStatus that later pay() calls answer with ("9000" is paid). */
    public static void setResultStatusForTest(String status) {
        resultStatus = status;
    }

    /**
     * Both arguments are ignored in this stub; the real pay sends orderInfo to Alipay and shows a
     * loading view when showLoading is true.
     */
    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={" + resultStatus + "};memo={};result={}";
    }
}
