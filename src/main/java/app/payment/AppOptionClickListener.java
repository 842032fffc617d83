/*
 * Click handler for one app option in the outer activity's app list. It builds an ACTION_VIEW
 * intent from the stored "payLink" URI and aims it at the chosen app's exact activity. It then
 * records that app's package and the in-progress flag in SessionStore and launches the intent for
 * a result.
 */
package app.payment;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.gocashfree.cashfreesdk.CFUPIPaymentActivity;

import app.payment.util.SessionStore;

public class AppOptionClickListener implements View.OnClickListener
{
    public final ResolveInfo resolveInfo;
    public final CFUPIPaymentActivity.UpiAppList appList;


    public AppOptionClickListener(CFUPIPaymentActivity.UpiAppList appList, ResolveInfo resolveInfo) {
        this.appList = appList;
        this.resolveInfo = resolveInfo;
    }


    @Override
    public void onClick(View v)
    {
        Intent upiAppIntent = new Intent();
        upiAppIntent.setAction(Intent.ACTION_VIEW);
        upiAppIntent.setData(Uri.parse(SessionStore.getString("payLink")));
        // Naming the exact package and activity sends the link straight to the app the user
        // tapped, not to any app that accepts the URI.
        upiAppIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
        SessionStore.putString("selectedApp", resolveInfo.activityInfo.packageName);

        Log.d(CFUPIPaymentActivity.TAG, "Selected app package: " + appList.outer.getPackageManager().getApplicationLabel(resolveInfo.activityInfo.applicationInfo).toString());
        SessionStore.putBoolean("PAYMENT_IN_PROGRESS", true);
        // Both SessionStore values are written before the launch, so they are already stored when
        // the outer activity receives the result under request code 1.
        appList.outer.startActivityForResult(upiAppIntent, 1);
    }
}
