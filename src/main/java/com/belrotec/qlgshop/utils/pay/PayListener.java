/*
 * Callback contract that reports a payment outcome as an integer status plus an error message.
 */
package com.belrotec.qlgshop.utils.pay;

public interface PayListener {
    void onPayResult(int status,String errMsg);
}
