/*
 * Robolectric tests of whole payments: each test runs a GatewayServer on a free local port, points
 * OrderUrlProvider.gatewayUrl at it and uses a bare host activity that calls CFPaymentService as a
 * host app would. start() takes the intent the host launched and builds the payment screen from
 * it, await() polls until network replies have been handled, and result() reads what the screen
 * returned. SessionStore and the service are static or singleton, so their values carry from test
 * to test unless a test resets them.
 */
package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.gocashfree.cashfreesdk.CFPaymentService;
import com.gocashfree.cashfreesdk.CFUPIPaymentActivity;
import com.gocashfree.cashfreesdk.GooglePayActivity;
import com.gocashfree.cashfreesdk.R;
import com.google.android.apps.nbu.paisa.inapp.client.api.PaymentsClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.payment.api.OrderUrlProvider;
import app.payment.util.SessionStore;
import app.stubs.GatewayServer;

//A host activity paying through each screen against the stand-in gateway, and the JavaScript bridge
@RunWith(RobolectricTestRunner.class)
public class PaymentFlowTest {
    public final CFPaymentService service = CFPaymentService.getCFPaymentServiceInstance();
    public GatewayServer gateway;
    public Activity host;

    @Before
    public void startGateway() throws Exception {
        // Port 0 lets the system pick a free port; url() reports the one chosen.
        gateway = new GatewayServer(0);
        // Static, so every request the screens build from here on goes to this server.
        OrderUrlProvider.gatewayUrl = gateway.url();
        service.setConfirmOnExit(false);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    /**
     * Registers an activity in the given package with an ACTION_VIEW filter for the upi scheme, so
     * a query for a upi pay link finds it; the label set here is what its list row shows.
     */
    public static void installApp(String packageName, String label) {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName component = new ComponentName(packageName, "Pay");
        packageManager.addActivityIfNotPresent(component).applicationInfo.nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("upi");
        packageManager.addIntentFilterForActivity(component, filter);
    }

    //Starts the payment as a host app does and builds the screen that it asks for
    public <T extends Activity> T start(Class<T> screen, String orderId, String... orderAmount) {
        // Map.of is immutable, so it is copied to allow adding orderAmount; leaving the amount out
        // gives an order the gateway refuses.
        Map<String, String> params = new HashMap<>(Map.of("appId", "test-app", "orderId", orderId));
        if (orderAmount.length > 0) params.put("orderAmount", orderAmount[0]);
        if (screen == GooglePayActivity.class) service.gPayPayment(host, params, "host-token", "TEST");
        else service.upiPayment(host, params, "host-token", "TEST");
        // Takes the launch off the host's queue and checks that it used the service's request
        // code.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(CFPaymentService.REQ_CODE, started.requestCode);
        return Robolectric.buildActivity(screen, started.intent).setup().get();
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds, each a 20 ms real sleep so Volley's threads can deliver, then 500 ms
        // of main-looper time for posted and delayed work: about 10 s real and 250 s looper time
        // before the final assert fails.
        for (int n = 0; n < 500 && !done.getAsBoolean(); n++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertTrue(done.getAsBoolean());
    }

    public static Intent payWithFirstApp(CFUPIPaymentActivity screen) throws InterruptedException {
        LinearLayout list = screen.findViewById(R.id.upi_app_list);
        await(() -> list.getChildCount() > 0);
        // Clicks the top row, the highest-ranked app, and returns the intent that click started.
        list.getChildAt(0).performClick();
        return shadowOf(screen).getNextStartedActivityForResult().intent;
    }

    public static Intent result(Activity screen) throws InterruptedException {
        await(screen::isFinishing);
        // The screens return RESULT_OK for failures and cancels too, so callers check txStatus.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent();
    }

    public static void assertFailed(String txMsg, Activity screen) throws InterruptedException {
        Intent result = result(screen);
        assertEquals("FAILED", result.getStringExtra("txStatus"));
        assertEquals(txMsg, result.getStringExtra("txMsg"));
    }

    @Test
    public void upiPaidThroughTheFirstRankedApp() throws Exception {
        // Installed first yet expected last, so the order comes from ranking, not from install
        // order.
        installApp("com.example.unknownpay", "Unknown Pay");
        installApp("com.phonepe.app", "PhonePe");
        installApp(PaymentsClient.GOOGLE_PAY_PACKAGE, "Google Pay");
        CFUPIPaymentActivity screen = start(CFUPIPaymentActivity.class, "order-1", "250.00");
        LinearLayout list = screen.findViewById(R.id.upi_app_list);
        await(() -> list.getChildCount() == 3);
        String[] labels = {"Google Pay", "PhonePe", "Unknown Pay"};
        for (int n = 0; n < 3; n++) {
            assertEquals(labels[n], ((TextView) list.getChildAt(n).findViewById(android.R.id.text1)).getText().toString());
        }

        Intent app = payWithFirstApp(screen);
        assertEquals(PaymentsClient.GOOGLE_PAY_PACKAGE, app.getComponent().getPackageName());
        // The started app gets the gateway's pay link, whose tr is the session's transactionId and
        // whose am is the amount passed to start.
        Uri payLink = app.getData();
        assertEquals(SessionStore.getString("transactionId"), payLink.getQueryParameter("tr"));
        assertEquals("250.00", payLink.getQueryParameter("am"));

        // Set before the app returns, since the return starts the status check and otherwise the
        // order is still PENDING.
        gateway.setStatus("order-1", "SUCCESS");
        shadowOf(screen).receiveResult(app, Activity.RESULT_OK, null);
        Intent result = result(screen);
        assertEquals("SUCCESS", result.getStringExtra("txStatus"));
        assertEquals("order-1", result.getStringExtra("orderId"));
    }

    @Test
    public void upiStillPendingAfterFiveRetries() throws Exception {
        installApp("com.phonepe.app", "PhonePe");
        CFUPIPaymentActivity screen = start(CFUPIPaymentActivity.class, "order-2", "99");
        Intent app = payWithFirstApp(screen);
        // Nothing sets a status, so every check answers PENDING; the test expects at least 5 ×
        // 2500 = 12 500 ms of device uptime between the return and the result.
        long returned = SystemClock.uptimeMillis();
        shadowOf(screen).receiveResult(app, Activity.RESULT_OK, null);
        assertEquals("PENDING", result(screen).getStringExtra("txStatus"));
        assertTrue(SystemClock.uptimeMillis() - returned >= 5 * 2500);
    }

    @Test
    public void refusedOrderFailsWithTheGatewaysMessage() throws Exception {
        // No amount is passed, so the gateway refuses the order; its message comes back as txMsg
        // and a toast says the payment failed.
        assertFailed("orderAmount is missing", start(CFUPIPaymentActivity.class, "order-3"));
        assertEquals("Payment failed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreachableGatewayFails() throws Exception {
        // Stopped before the screen starts, so the create request cannot connect at all.
        gateway.stop();
        assertFailed("Unable to process request.", start(CFUPIPaymentActivity.class, "order-4", "10"));
    }

    @Test
    public void backPressedCancelsTheOrder() throws Exception {
        service.setConfirmOnExit(true);
        CFUPIPaymentActivity screen = start(CFUPIPaymentActivity.class, "order-5", "10");
        // Waits for the pay link so that the order exists before back is pressed.
        await(() -> SessionStore.getString("payLink") != null);
        screen.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Exiting payment", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // Confirming must end the screen as CANCELLED and also mark the order CANCELLED at the
        // gateway.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("CANCELLED", result(screen).getStringExtra("txStatus"));
        assertEquals("CANCELLED", gateway.order("order-5").get("txStatus"));

        service.setConfirmOnExit(false);
        CFUPIPaymentActivity second = start(CFUPIPaymentActivity.class, "order-6", "10");
        await(() -> SessionStore.getString("payLink") != null);
        // With confirmOnExit off, back cancels at once without a dialog.
        second.onBackPressed();
        assertEquals("CANCELLED", result(second).getStringExtra("txStatus"));
        assertEquals("CANCELLED", gateway.order("order-6").get("txStatus"));

        CFUPIPaymentActivity phonePe = start(CFUPIPaymentActivity.class, "order-9", "10");
        await(() -> SessionStore.getString("payLink") != null);
        // Switched after creation, so only the back handling sees PHONEPE; for this order only the
        // screen's result is checked.
        phonePe.paymentMode = OrderUrlProvider.PaymentMode.PHONEPE;
        phonePe.onBackPressed();
        assertEquals("CANCELLED", result(phonePe).getStringExtra("txStatus"));
    }

    @Test
    public void googlePayFailsWithoutItsApp() throws Exception {
        // No Google Pay app is registered, so the readiness check fails and the screen ends with
        // this message.
        assertFailed("Either you don't have gpay app or it has not been configure with your bank", start(GooglePayActivity.class, "order-7", "10"));
    }

    @Test
    public void paidThroughGooglePay() throws Exception {
        installApp(PaymentsClient.GOOGLE_PAY_PACKAGE, "Google Pay");
        GooglePayActivity screen = start(GooglePayActivity.class, "order-8", "120.50");
        // peek leaves the launch queued, so the next line can still take it.
        await(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        Intent googlePay = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(PaymentsClient.GOOGLE_PAY_PACKAGE, googlePay.getPackage());
        JSONObject request = new JSONObject(googlePay.getStringExtra(PaymentsClient.EXTRA_PAYMENT_DATA_REQUEST));
        assertEquals("120.50", request.getJSONObject("transactionInfo").getString("totalPrice"));
        assertEquals(SessionStore.getString("transactionId"), request.getJSONArray("allowedPaymentMethods")
                .getJSONObject(0).getJSONObject("parameters").getString("transactionReferenceId"));

        gateway.setStatus("order-8", "SUCCESS");
        shadowOf(screen).receiveResult(googlePay, Activity.RESULT_OK, null);
        assertEquals("SUCCESS", result(screen).getStringExtra("txStatus"));
    }

    @Test
    public void jsInterfaceHandsEveryKeyAsStringAndEmptyMapForMalformedJson() {
        List<Map<String, String>> received = new ArrayList<>();
        JsPaymentInterface jsInterface = new JsPaymentInterface(host, received::add);
        jsInterface.paymentResponse("{\"txStatus\":\"SUCCESS\",\"orderAmount\":10.5,\"paid\":true}");
        jsInterface.paymentResponse("{not json");
        assertEquals(List.of(Map.of("txStatus", "SUCCESS", "orderAmount", "10.5", "paid", "true"), Map.of()), received);
    }
}
