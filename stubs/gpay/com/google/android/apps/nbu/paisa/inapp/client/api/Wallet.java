// Stand-in for Google Pay's India in-app client library, which no registry here serves: only the
// members the payment screens call. It decides nothing about payment; the gateway says if an order is paid.
package com.google.android.apps.nbu.paisa.inapp.client.api;

public class Wallet {
    public static PaymentsClient getPaymentsClient() {
        return new PaymentsClient();
    }
}
