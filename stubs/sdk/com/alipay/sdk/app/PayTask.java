// Stand-in for the Alipay SDK's PayTask: every payment ends unpaid (cancelled by the user).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    /** How the cashier answers an order. */
    interface Answer {
        String pay(String orderInfo);
    }

    static Answer answer = new Answer() {
        @Override
        public String pay(String orderInfo) {
            return "resultStatus={6001};result={};memo={用户取消}";
        }
    };

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        return answer.pay(orderInfo);
    }
}
