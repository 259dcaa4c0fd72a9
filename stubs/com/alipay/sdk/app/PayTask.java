package com.alipay.sdk.app;

import android.app.Activity;

import com.alipay.sdk.util.H5PayResultModel;

/**
 * Stand-in for Alipay's PayTask (a billing service is not rebuilt here): every payment answers
 * unpaid, result 6001 (cancelled) with no return URL, unless a test's own call has set another
 * answer.
 */
public class PayTask {
    private static H5PayResultModel answer = new H5PayResultModel("6001", null);

    public PayTask(Activity activity) {
    }

    /** For tests only: the answer that the next payments get. */
    public static void answerWith(H5PayResultModel result) {
        answer = result;
    }

    /** The order to pay is the pay page's URL itself. */
    public String fetchOrderInfoFromH5PayUrl(String url) {
        return url;
    }

    /**
     * Returns the set answer at once, while Alipay's call runs the payment and blocks until it
     * ends.
     */
    public H5PayResultModel h5Pay(String orderInfo, boolean showLoading) {
        return answer;
    }
}
