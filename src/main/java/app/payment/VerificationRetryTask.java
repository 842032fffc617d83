/*
 * Runnable that re-runs verifyPayment on the given activity when a delayed post fires.
 */
package app.payment;

public class VerificationRetryTask implements Runnable {
    public final BasePaymentActivity activity;
    public VerificationRetryTask(BasePaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.verifyPayment();
    }
}
