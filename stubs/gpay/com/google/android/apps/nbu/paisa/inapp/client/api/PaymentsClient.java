// Stand-in for Google Pay's India in-app client (see Wallet): it checks for the Google Pay app and starts it.
package com.google.android.apps.nbu.paisa.inapp.client.api;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PaymentsClient {
    public static final String GOOGLE_PAY_PACKAGE = "com.google.android.apps.nbu.paisa.user";
    public static final String EXTRA_PAYMENT_DATA_REQUEST = "paymentDataRequest";

    /**
     * Ignores requestJson and checks only that Google Pay is installed, unlike the real client,
     * which reads the request.
     */
    public Task<Boolean> isReadyToPay(Activity activity, String requestJson) {
        try {
            activity.getPackageManager().getPackageInfo(GOOGLE_PAY_PACKAGE, 0);
            return Tasks.forResult(true);
        } catch (PackageManager.NameNotFoundException e) {
            return Tasks.forResult(false);
        }
    }

    public void loadPaymentData(Activity activity, String requestJson, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setPackage(GOOGLE_PAY_PACKAGE).putExtra(EXTRA_PAYMENT_DATA_REQUEST, requestJson);
        activity.startActivityForResult(intent, requestCode);
    }
}
