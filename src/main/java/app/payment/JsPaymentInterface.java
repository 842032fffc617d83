/*
 * Lets page JavaScript deliver a payment result. paymentResponse copies each key of the JSON
 * string into a map of Strings and always passes the map to the callback. Text that is not valid
 * JSON is logged and leaves the map empty. WebView calls @JavascriptInterface methods on a
 * background thread, not the main thread.
 */
package app.payment;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsPaymentInterface {
    public PaymentCallback callback;

    public JsPaymentInterface(Context context, PaymentCallback callback) {
        this.callback = callback;
    }

    @JavascriptInterface
    @SuppressWarnings("unused")
    public void paymentResponse(String jsonResponse) {
        Map<String, String> responseMap = new HashMap<>();
        try {
            JSONObject json = new JSONObject(jsonResponse);
            Iterator<String> iter = json.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                if (key != null) {
                    responseMap.put(key, json.get(key) == null ? "" : json.get(key).toString());
                }
            }
        } catch (JSONException e) {
            Log.e("CFPaymentJSInterface", e.toString());
        }
        callback.onResponseReceived(responseMap);
    }

}
