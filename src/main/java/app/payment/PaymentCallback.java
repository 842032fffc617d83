/*
 * Receives one payment result as a map of string keys and string values.
 */
package app.payment;

import java.util.Map;

public interface PaymentCallback
{
    void onResponseReceived(Map<String, String> responseMap);
}
