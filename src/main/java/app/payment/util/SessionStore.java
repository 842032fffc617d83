/*
 * All state is one static HashMap, so values outlive any single screen and stay until removed or
 * cleared, and every value is held as a string.
 */
package app.payment.util;

import android.content.Context;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

//Key-value store of the payment that is in progress, shared by the payment screens
public class SessionStore {
    private static final Map<String, String> values = new HashMap<>();

    public static void putString(String key, String value) {
        values.put(key, value);
    }

    public static String getString(String key) {
        return values.get(key);
    }

    public static void putBoolean(String key, boolean value) {
        // Stored as "true" or "false", so it is read back with getString.
        values.put(key, String.valueOf(value));
    }

    public static void remove(String key) {
        values.remove(key);
    }

    public static void clear(Context context) {
        values.clear();
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
