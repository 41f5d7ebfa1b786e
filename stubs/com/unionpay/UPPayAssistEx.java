// Stand-in for UnionPay's payment control (com.unionpay.UPPayAssistEx). It starts no outside app:
// the calling Activity gets "cancel" in the result extra "pay_result", unless a test set the next answer.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import payment.ProviderNotice;

public class UPPayAssistEx {

    /** Request code the answer arrives with in the caller's onActivityResult. */
    public static final int REQUEST_CODE = 10;

    private static String nextResult;

    /**
     * Sets the answer ("success", "fail" or "cancel") of the next startPay only; later calls answer
     * "cancel" again. For tests.
     */
    public static synchronized void setNextResult(String result) {
        nextResult = result;
    }

    private static synchronized String takeNextResult() {
        String result = nextResult == null ? "cancel" : nextResult;
        nextResult = null;
        return result;
    }

    /**
     * Answers on the main looper through activity.onActivityResult(REQUEST_CODE, code, data) with
     * data's extra "pay_result"; a "success" is first notified to the merchant's server. Returns 0
     * (the control is present).
     */
    public static int startPay(final Activity activity, String spId, String sysProvider, String tn, String mode) {
        // spId, sysProvider and mode are ignored here; UnionPay's control reads mode to pick its
        // production or test environment.
        final String result = takeNextResult();
        final Intent data = new Intent();
        data.putExtra("pay_result", result);
        final int resultCode = "success".equals(result) ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        Runnable deliver = new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                try {
                    Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    onResult.setAccessible(true);
                    onResult.invoke(activity, REQUEST_CODE, resultCode, data);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    if (cause instanceof Error) {
                        throw (Error) cause;
                    }
                    throw new IllegalStateException(cause);
                } catch (NoSuchMethodException | IllegalAccessException e) {
                    throw new IllegalStateException("cannot deliver the payment result", e);
                }
            }
        };
        if ("success".equals(result)) {
            // a paid trade: UnionPay's server tells the merchant's server first (the TN is the trade number)
            ProviderNotice.paid(ProviderNotice.NOTIFY_URL, tn, deliver);
        } else {
            new Handler(Looper.getMainLooper()).post(deliver);
        }
        Log.i("UPPay", "payment control not present; answering " + result + " for tn " + tn);
        return 0;
    }

    /** startPay never reports a missing control, so there is nothing to install. */
    public static void installUPPayPlugin(Context context) {
    }
}
