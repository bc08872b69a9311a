// Stand-in for the payment SDK's pay task: the SDK is not to be had; this billing stand-in always
// answers unpaid (user cancelled, resultStatus 6001, never 9000).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
