/*
 * A Volley string request whose form body carries the session's transactionId and token; method,
 * url and listeners come from the caller, and StatusCheckRequest reuses the same body.
 */
package app.payment.api;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import app.payment.util.SessionStore;

//Names the session's order to the gateway, to cancel it or check its status
public class CancelOrderRequest extends StringRequest {
    public CancelOrderRequest(CancelUrlProvider urlProvider, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // Both values are read when Volley builds the body, not at construction, so the values
        // stored last win, and a key never stored goes in as null.
        params.put("transactionId", SessionStore.getString("transactionId"));
        params.put("token", SessionStore.getString("token"));
        return params;
    }
}
