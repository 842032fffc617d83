/*
 * Sends the same transactionId-and-token form as CancelOrderRequest; only the url the caller
 * supplies tells the gateway this is a status check.
 */
package app.payment.api;

import com.android.volley.Response;

import app.payment.api.OrderUrlProvider.PaymentMode;

public class StatusCheckRequest extends CancelOrderRequest {
    public StatusCheckRequest(StatusUrlProvider urlProvider, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, PaymentMode paymentMode) {
        super(urlProvider, method, url, listener, errorListener);
    }
}
