/*
 * Google Pay screen: onCreate sets orientation and the GOOGLE_PAY mode, then asks the client
 * whether it is ready to pay and hands the answer to GooglePayCompleteListener. onOrderCreated
 * turns the gateway's UPI pay link into a payment data request and launches it under code 2, and
 * the return under that code triggers verifyPayment.
 */
package com.gocashfree.cashfreesdk;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.apps.nbu.paisa.inapp.client.api.PaymentsClient;
import com.google.android.apps.nbu.paisa.inapp.client.api.Wallet;

import org.json.JSONException;
import org.json.JSONObject;

import app.payment.BasePaymentActivity;
import app.payment.GooglePayCompleteListener;
import app.payment.api.OrderUrlProvider.PaymentMode;
import app.payment.util.SessionStore;

//Pays the order through the Google Pay app, once it is ready to pay
public class GooglePayActivity extends BasePaymentActivity {
    public static final int LOAD_PAYMENT_DATA_REQUEST_CODE = 2;
    public static final String READY_REQUEST = "{\"apiVersion\":2,\"apiVersionMinor\":0,\"allowedPaymentMethods\":[{\"type\":\"UPI\"}]}";

    public final PaymentsClient paymentsClient = Wallet.getPaymentsClient();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityOrientation(this, "1".equals(SessionStore.getString("orientation")) ? 1 : 0);
        paymentMode = PaymentMode.GOOGLE_PAY;
        paymentsClient.isReadyToPay(this, READY_REQUEST).addOnCompleteListener(new GooglePayCompleteListener(this));
    }

    //The payment request is built from the gateway's pay link
    @Override
    public void onOrderCreated(JSONObject orderCreateResponse) throws JSONException {
        Uri payLink = Uri.parse(orderCreateResponse.getString("payLink"));
        // Starts from a fresh parse of READY_REQUEST, so the request keeps its API version and its
        // single UPI method; with the link the flow test gets, am=120.50 becomes totalPrice
        // "120.50".
        JSONObject request = new JSONObject(READY_REQUEST).put("transactionInfo", new JSONObject()
                .put("totalPriceStatus", "FINAL")
                .put("totalPrice", payLink.getQueryParameter("am"))
                .put("currencyCode", payLink.getQueryParameter("cu")));
        // Index 0 is that UPI method; getQueryParameter decodes each value and gives null for an
        // absent key, and org.json's put with null leaves that key out.
        request.getJSONArray("allowedPaymentMethods").getJSONObject(0).put("parameters", new JSONObject()
                .put("payeeVpa", payLink.getQueryParameter("pa"))
                .put("payeeName", payLink.getQueryParameter("pn"))
                .put("transactionReferenceId", payLink.getQueryParameter("tr")));
        paymentsClient.loadPaymentData(this, request.toString(), LOAD_PAYMENT_DATA_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LOAD_PAYMENT_DATA_REQUEST_CODE) verifyPayment();
    }
}
