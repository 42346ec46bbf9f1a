// Stand-in for the Ping++ payment SDK: com.pingplusplus.android.Pingpp (not served by Maven Central).
// Billing: it answers unpaid ("fail") unless a test's own call sets another answer.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 支付入口：收下服务端给的 charge，把支付结果经调用页的 onActivityResult(REQUEST_CODE_PAYMENT,
 * RESULT_OK, data) 送回，data 带 pay_result / error_msg / extra_msg。
 * 这里没有可用的支付渠道，所以结果是 "fail"；只有测试调用 setPayResult 才会得到别的结果
 */
public class Pingpp {
    /** 支付结果回到调用页时的 requestCode；与应用自己用的 1、2 不同 */
    public static final int REQUEST_CODE_PAYMENT = 100;

    private static String payResult = "fail";

    /** 测试用："success"、"fail"、"cancel"、"invalid" 之一 */
    public static synchronized void setPayResult(String result) {
        payResult = result;
    }

    public static void createPayment(final Activity activity, String data) {
        final Intent result = new Intent();
        synchronized (Pingpp.class) {
            result.putExtra("pay_result", payResult);
            if (!"success".equals(payResult)) {
                result.putExtra("error_msg", "payment_unavailable");
                result.putExtra("extra_msg", "no payment channel is reachable");
            } else {
                result.putExtra("error_msg", "");
                result.putExtra("extra_msg", "");
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method onResult = Activity.class.getDeclaredMethod("onActivityResult",
                            int.class, int.class, Intent.class);
                    onResult.setAccessible(true);
                    onResult.invoke(activity, REQUEST_CODE_PAYMENT, Activity.RESULT_OK, result);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    if (cause instanceof Error) {
                        throw (Error) cause;
                    }
                    throw new RuntimeException(cause);
                } catch (NoSuchMethodException | IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
