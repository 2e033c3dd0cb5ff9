/*
 * Stand-in for the outside Alipay SDK (com.alipay.sdk.app.PayTask). Nothing is paid here: pay()
 * answers "cancelled by the user" (resultStatus 6001) for an order and "failed" (4000) for an
 * empty one, in the SDK's reply form resultStatus={..};memo={..};result={..}. Only a test may
 * make it answer paid, through setResultStatusForTest.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

public class PayTask {
    private static final String STATUS_UNPAID = "6001";

    private static volatile String resultStatus = STATUS_UNPAID;

    /**
     * The activity is ignored here; the SDK's PayTask uses it to show Alipay's payment pages.
     */
    public PayTask(Activity activity) {
    }

    /** For tests only: the status the next pay() calls answer (e.g. "9000" paid); null resets. */
    public static void setResultStatusForTest(String status) {
        resultStatus = status == null ? STATUS_UNPAID : status;
    }

    /** Blocking; called off the main thread. */
    public String pay(String orderInfo) {
        if (TextUtils.isEmpty(orderInfo)) {
            return reply("4000", "订单支付失败", "");
        }
        String status = resultStatus;
        if ("9000".equals(status)) {
            return reply(status, "", orderInfo + "&success=\"true\"");
        }
        if (STATUS_UNPAID.equals(status)) {
            return reply(status, "用户中途取消", "");
        }
        return reply(status, "", "");
    }

    /** No Alipay account is signed in on this device. */
    public boolean checkAccountIfExist() {
        return false;
    }

    private static String reply(String status, String memo, String result) {
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
    }
}
