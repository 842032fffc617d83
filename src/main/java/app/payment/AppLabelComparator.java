/*
 * Sorts resolved app activities by the rank that the owning CFUPIPaymentActivity keeps in appRanks
 * for each app's upper-cased label. Apps with a rank come before apps without one. Among ranked
 * apps, the smaller rank value comes first.
 */
package app.payment;

import android.content.pm.ResolveInfo;

import com.gocashfree.cashfreesdk.CFUPIPaymentActivity;

import java.util.Comparator;

@SuppressWarnings("ConstantConditions")
public class AppLabelComparator implements Comparator<ResolveInfo>
{

    public final CFUPIPaymentActivity activity;

    public AppLabelComparator(CFUPIPaymentActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public int compare(ResolveInfo o1, ResolveInfo o2)
    {
        // Labels are upper-cased before lookup, so a label "Foo" only matches the appRanks key
        // "FOO".
        String app1LabelString = activity.getPackageManager().getApplicationLabel(o1.activityInfo.applicationInfo).toString().toUpperCase();
        String app2LabelString = activity.getPackageManager().getApplicationLabel(o2.activityInfo.applicationInfo).toString().toUpperCase();
        // At least one label has no rank. A ranked o1 gives -1 and a ranked o2 gives 1, so the
        // ranked app sorts first. Two unranked apps compare equal.
        if (!(activity.appRanks.containsKey(app1LabelString) && activity.appRanks.containsKey(app2LabelString)))
        {
            if (!activity.appRanks.containsKey(app1LabelString))
            {
                if (activity.appRanks.containsKey(app2LabelString)) return 1;
                else return 0;
            } else return -1;
        } else
        {
            // Both apps are ranked. For example, ranks 1 and 3 give -1, so the app with rank 1
            // sorts first.
            if (activity.appRanks.get(app1LabelString) < activity.appRanks.get(app2LabelString)) return -1;
            else if (activity.appRanks.get(app1LabelString) > activity.appRanks.get(app2LabelString)) return 1;
            else return 0;
        }
    }
}
