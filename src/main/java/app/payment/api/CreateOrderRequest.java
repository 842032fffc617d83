/*
 * Builds the order-creation form for a Volley request: the keys come from the extras of the intent
 * that started the activity, but each value is read from SessionStore, and then orderCurrency and
 * the payment mode's enum name are added.
 */
package app.payment.api;

import android.app.Activity;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import app.payment.api.OrderUrlProvider.PaymentMode;
import app.payment.util.SessionStore;

//Creates the order at the gateway from the params the host app started the screen with
public class CreateOrderRequest extends StringRequest {
    public final Activity activity;
    public final PaymentMode paymentMode;

    public CreateOrderRequest(OrderUrlProvider urlProvider, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, Activity activity, PaymentMode paymentMode) {
        super(method, url, listener, errorListener);
        this.activity = activity;
        this.paymentMode = paymentMode;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // The intent must carry extras, which CFPaymentService always does by adding token; an
        // extra whose key has no SessionStore value is left out of the form.
        for (String key : activity.getIntent().getExtras().keySet()) {
            if (SessionStore.getString(key) != null) params.put(key, SessionStore.getString(key));
        }
        params.put("orderCurrency", SessionStore.getString("orderCurrency"));
        params.put("paymentMode", paymentMode.name());
        return params;
    }
}
