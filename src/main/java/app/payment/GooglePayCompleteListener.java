/*
 * Handles the result of a Task<Boolean> readiness check on GooglePayActivity. true starts payment
 * with the activity's paymentMode, and false reports a FAILED response with a readiness message.
 * getResult(RuntimeException.class) throws any task failure as a RuntimeException, so every failed
 * task ends in the "Unknown Error Occurred." response.
 */
package app.payment;

import com.gocashfree.cashfreesdk.GooglePayActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class GooglePayCompleteListener implements OnCompleteListener<Boolean>
{
    public final GooglePayActivity activity;

    public GooglePayCompleteListener(GooglePayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Task<Boolean> task)
    {
        try
        {
            boolean result = task.getResult(RuntimeException.class);
            if (result)
            {
                activity.startPayment(activity.paymentMode);
            } else
            {
                String message = "Either you don't have gpay app or it has not been configure with your bank";
                activity.sendFailureResponse(message, false);
            }
        } catch (RuntimeException e)
        {
            activity.sendFailureResponse("Unknown Error Occurred.", false);
        }
    }
}
