/*
 * UPI payment screen: onCreate loads the layout, sets orientation and passes PaymentMode.UPI to
 * the inherited startPayment. onOrderCreated takes the gateway's create response, stores its
 * payLink and lists every installed app that can view that link, sorted by AppLabelComparator.
 * Each row's taps go to AppOptionClickListener, and a return under request code 1 triggers
 * verifyPayment.
 */
package com.gocashfree.cashfreesdk;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.payment.AppLabelComparator;
import app.payment.AppOptionClickListener;
import app.payment.BasePaymentActivity;
import app.payment.api.OrderUrlProvider.PaymentMode;
import app.payment.util.SessionStore;

//Lists the UPI apps that can pay the order's link, the preferred ones first
public class CFUPIPaymentActivity extends BasePaymentActivity {
    public static final String TAG = "CFUPIPaymentActivity";

    //Rank of the preferred UPI apps by upper-case label
    public final HashMap<String, Integer> appRanks = new HashMap<>();

    {
        appRanks.put("GOOGLE PAY", 0);
        appRanks.put("PHONEPE", 1);
        appRanks.put("PAYTM", 2);
        appRanks.put("BHIM", 3);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cfupi_payment);
        // Only the stored string "1" selects orientation 1; a missing or other value gives 0.
        setActivityOrientation(this, "1".equals(SessionStore.getString("orientation")) ? 1 : 0);
        paymentMode = PaymentMode.UPI;
        startPayment(paymentMode);
    }

    @Override
    public void onOrderCreated(JSONObject orderCreateResponse) throws JSONException {
        String payLink = orderCreateResponse.getString("payLink");
        SessionStore.putString("payLink", payLink);
        // Matches apps whose intent filters accept ACTION_VIEW for the link's scheme; with none
        // installed the list stays empty.
        List<ResolveInfo> apps = getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse(payLink)), 0);
        // The flow test expects the ranked labels first, in rank order, and an unranked app after
        // them.
        Collections.sort(apps, new AppLabelComparator(this));
        new UpiAppList(this).show(apps);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes only reach the superclass.
        if (requestCode == 1) verifyPayment();
    }

    public static class UpiAppList {
        public final CFUPIPaymentActivity outer;

        public UpiAppList(CFUPIPaymentActivity outer) {
            this.outer = outer;
        }

        public void show(List<ResolveInfo> apps) {
            PackageManager packageManager = outer.getPackageManager();
            LinearLayout list = outer.findViewById(R.id.upi_app_list);
            for (ResolveInfo resolveInfo : apps) {
                // Inflated without attaching and added below, so rows are appended to whatever the
                // list already holds.
                View row = outer.getLayoutInflater().inflate(android.R.layout.activity_list_item, list, false);
                ((ImageView) row.findViewById(android.R.id.icon)).setImageDrawable(resolveInfo.loadIcon(packageManager));
                ((TextView) row.findViewById(android.R.id.text1)).setText(packageManager.getApplicationLabel(resolveInfo.activityInfo.applicationInfo));
                // The listener gets this list object and the row's app.
                row.setOnClickListener(new AppOptionClickListener(this, resolveInfo));
                list.addView(row);
            }
        }
    }
}
