/*
 * Watches WebView navigation during a payment and turns two configured URL prefixes into a result
 * dialog, a wallet-balance notification on success, and a call back into the payment activity. One
 * shared client is kept. Its activity and both prefixes live in static fields that each
 * instance(...) call overwrites, so the most recent caller owns them. instance must run before any
 * page loads, because URL matching reads those prefixes.
 */
package net.calroza.metrobel.webViewClient;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.calroza.metrobel.PaymentActivity;
import net.calroza.metrobel.R;
import net.calroza.metrobel.events.NotificationCenter;

public class PaymentWebViewClient extends WebViewClient {

    /**
     * Each requested URL is compared against these prefixes with startsWith. When both prefixes
     * match, the success branch is tested first and wins.
     */
    private static String urlSuccessToIntercept;
    private static String urlErrorToIntercept;

    private static PaymentWebViewClient paymentWebViewClient;

    private static PaymentActivity activity;

    private PaymentWebViewClient() {};

    /**
     * Creates the shared client only once, but rebinds the activity and prefixes on every call, so
     * a second activity replaces the first for all later callbacks and dialogs.
     */
    public static PaymentWebViewClient instance(PaymentActivity activity, String urlSuccessToIntercept, String urlErrorToIntercept) {
        if (paymentWebViewClient == null) {
            paymentWebViewClient = new PaymentWebViewClient();
        }
        PaymentWebViewClient.activity = activity;
        PaymentWebViewClient.urlSuccessToIntercept = urlSuccessToIntercept;
        PaymentWebViewClient.urlErrorToIntercept = urlErrorToIntercept;
        return paymentWebViewClient;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true stops the WebView from loading the intercepted page. A URL that matches
        // neither prefix returns false and loads normally.
        if (url.startsWith(urlSuccessToIntercept)) {
            alertPaymentResult(R.string.message_payment_success, true);
            NotificationCenter.notify("WalletBalanceChangeEventListener");
            return true;
        } else if (url.startsWith(urlErrorToIntercept)) {
            alertPaymentResult(R.string.message_payment_error, false);
            return true;
        }
        return false;
    }

    private void alertPaymentResult(int messageId, final boolean successOperation) {
        new AlertDialog.Builder(activity)
                .setMessage(messageId)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // On success, OK calls notifyTpvOkMessage; on error, it acts like pressing
                        // Back to leave the payment screen.
                        if (successOperation) {
                            activity.notifyTpvOkMessage();
                        } else {
                            activity.onBackPressed();
                        }
                    }
                }).show();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        // The base handler runs before the dialog is built, and both buttons do the same thing:
        // leave the screen through onBackPressed.
        super.onReceivedSslError(view, handler, error);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.notification_error_ssl_cert_invalid);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.onBackPressed();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.onBackPressed();
            }
        });
        builder.create().show();
    }

}
