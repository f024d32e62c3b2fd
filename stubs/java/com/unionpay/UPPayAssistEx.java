/*
 * Stand-in for the UnionPay payment control (com.unionpay.UPPayAssistEx of the UnionPay mobile
 * payment SDK). Billing cannot be had here: startPay opens the stand-in PayActivity, which always
 * answers that nothing was paid.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {
    /**
     * The request code the payment control answers under in onActivityResult.
     */
    public static final int REQUEST_CODE = 10;

    /**
     * Starts the payment control for the transaction number tn. The outcome comes back to
     * activity.onActivityResult(REQUEST_CODE, ...) as the extra "pay_result" ("success", "fail" or
     * "cancel").
     */
    public static void startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("tn", tn);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
