/*
 * Stand-in for the UnionPay payment control's screen (com.unionpay.uppay.PayActivity of the
 * UnionPay mobile payment SDK). It takes no payment: it returns at once with pay_result "fail".
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("pay_result", "fail"));
        finish();
    }
}
