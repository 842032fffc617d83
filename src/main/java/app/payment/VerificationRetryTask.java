package app.payment;

@SuppressWarnings({"FieldCanBeLocal", "ConstantConditions"})
public class VerificationRetryTask implements Runnable {
    public final BasePaymentActivity listener;
    public VerificationRetryTask(BasePaymentActivity context ) {
        listener = context;
    }

    @Override
    public void run() {
        listener.verifyPayment();
    }
}
