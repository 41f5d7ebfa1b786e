// Stand-in for a payment provider's server-to-server notice: after a paid trade the provider's server posts
// the trade number and its status to the merchant's notify URL. Used by the payment SDK stand-ins.
package payment;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class ProviderNotice {

    /** The merchant's notify URL (the app's server); UnionPay's TN does not carry one. */
    public static final String NOTIFY_URL = "http://www.sample-host.example/pay/notify.do";

    private ProviderNotice() {
    }

    /**
     * Posts tradeNo=&lt;tradeNo&gt;&amp;status=success to notifyUrl on a worker thread, then runs then on the main
     * looper, so the merchant's server knows of the payment before the app hears of it.
     */
    public static void paid(final String notifyUrl, final String tradeNo, final Runnable then) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Unlike the real providers' notices, which carry the provider's signature and
                    // many trade fields and are retried until the merchant answers, this one posts
                    // only the trade number and status, once; a failure is just logged.
                    post(notifyUrl, "tradeNo=" + URLEncoder.encode(tradeNo, "UTF-8") + "&status=success");
                } catch (IOException e) {
                    Log.w("ProviderNotice", "notice of trade " + tradeNo + " not delivered to " + notifyUrl, e);
                }
                new Handler(Looper.getMainLooper()).post(then);
            }
        }, "provider-notice").start();
    }

    private static void post(String url, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            int status = c.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("notify answered HTTP " + status);
            }
        } finally {
            c.disconnect();
        }
    }
}
