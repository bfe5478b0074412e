/*
 * Callback pair for a payment: a trade number to check, or a failure code.
 */
package com.duanqu.qupai.live.ui.recharge;

public interface PaymentListener {
    void checkPayResult(long tradeNo);

    void payFailed(int code);
}
