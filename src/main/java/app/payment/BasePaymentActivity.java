/*
 * Base for the payment screens. It copies String intent extras into SessionStore, creates orders
 * and checks payment status through one Volley queue per screen, and turns every outcome into a
 * response map. startPayment posts the order request, and orderCreateListener saves the
 * transaction id and token before handing the JSON to the subclass's onOrderCreated. verifyPayment
 * posts a status check, and verificationListener re-schedules it through VerificationRetryTask
 * while the status is not final. Success, failure and cancellation all end in onPaymentResponse,
 * which clears SessionStore and passes the map to CFPaymentService. Shared state is the lazily
 * created requestQueue, the current progressDialog, retryCount, paymentMode and the
 * API_CALL_IN_PROGRESS flag.
 */
package app.payment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.gocashfree.cashfreesdk.CFPaymentService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import app.payment.api.CancelOrderRequest;
import app.payment.api.CancelUrlProvider;
import app.payment.api.CreateOrderRequest;
import app.payment.api.OrderUrlProvider;
import app.payment.api.OrderUrlProvider.PaymentMode;
import app.payment.api.StatusCheckRequest;
import app.payment.api.StatusUrlProvider;
import app.payment.util.ActivityTracker;
import app.payment.util.SessionStore;

public abstract class BasePaymentActivity extends AppCompatActivity {
    /**
     * Uses the runtime class, so each subclass logs under its own name.
     */
    public final String logTag = getClass().getName();
    //objects common to all activity
    public PaymentMode paymentMode;


    //If any progress dialog needs to be shown
    public ProgressDialog progressDialog;
    /**
     * Set true in showProgressDialog and false by the dialog's dismiss listener. verifyPayment
     * reads it so it does not open a second dialog over one already showing.
     */
    public boolean progressShowing;

    /**
     * Counts status re-checks. Nothing in this class resets it, so the limit of five covers the
     * whole life of the activity.
     */
    public int retryCount;
    public RequestQueue requestQueue; //one per screen, stopped when it is destroyed

    //Shared error listener for order creation and payment verification requests
    public Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            progressDialog.dismiss();
            clearApiCallInProgress();
            sendFailureResponse("Unable to process request.", false);
        }
    };
    //Handles the payment verification response, retrying while the status is still pending
    public Response.Listener<String> verificationListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            Log.d(logTag, "On Response payment verification" + response);
            clearApiCallInProgress();
            Map<String, String> responseMap = new HashMap<>();
            try {
                JSONObject json = new JSONObject(response);
                // Any other txStatus, such as a pending one, triggers another check while fewer
                // than five re-checks have run. Five re-checks 2500 ms apart add about 12.5 s. A
                // missing txStatus makes json.get throw, which ends in the failure path below.
                if (!json.get("txStatus").equals("SUCCESS") &&
                        !json.get("txStatus").equals("FAILURE") &&
                        !json.get("txStatus").equals("FAILED") &&
                        retryCount < 5) //retrying 5 times
                {
                    retryCount++;
                    Log.d(logTag, "paymentVerification retryCount : " + retryCount);
                    // The Handler binds to the calling thread's looper. Volley delivers responses
                    // on the main thread, so the retry also runs there.
                    new Handler().postDelayed(new VerificationRetryTask(BasePaymentActivity.this), 2500);
                } else {
                    // Reached on a final status or after the fifth re-check. In the second case a
                    // still-pending status is passed on unchanged.
                    Iterator<String> iter = json.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        if (key != null) {
                            responseMap.put(key, json.get(key) == null ? "" : json.get(key).toString());
                        }
                    }
                    progressDialog.dismiss();
                    onPaymentResponse(responseMap);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(logTag, "onResponse(): Error in verification response JSON");
                // A response that is not valid JSON is reported as FAILED without a visible
                // message.
                sendFailureResponse("Error in payment verification", false);
            }
        }
    };

    public Response.Listener<String> orderCreateListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            Log.d(logTag, "Order Create Resp: " + response);
            // Keeps the flag set after the order is created. Only the verification listener and
            // the shared error listener clear it.
            markApiCallInProgress();
            progressDialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(response);
                // getString throws if transactionId, jwtToken or message is missing. The catch
                // below turns that into a failure with a visible message.
                if (jsonObject.get("status").equals("OK")) {
                    Log.d(logTag, "Order created successfully");
                    SessionStore.putString("transactionId", jsonObject.getString("transactionId"));
                    SessionStore.putString("token", jsonObject.getString("jwtToken"));
                    SessionStore.putBoolean("PAYMENT_IN_PROGRESS", true); //A payment is in progress
                    // The subclass continues the payment from here. A JSONException it throws is
                    // also caught below.
                    onOrderCreated(jsonObject); //let the implementing activity handle it
                } else {
                    Log.d(logTag, "Order creation failed");
                    sendFailureResponse(jsonObject.getString("message"), true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                sendFailureResponse("Unable to process this request", true);
            }
        }
    };


    /**
     * Both onCreate overloads call readExtras, so extras are stored whichever one the system uses.
     * The PersistableBundle form is used only for activities that persist across reboots.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        readExtras();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readExtras();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The activity stays registered with ActivityTracker only between onStart and onStop.
        ActivityTracker.getInstance().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ActivityTracker.getInstance().unregister(this);
        // Dismissing here also resets progressShowing through the dismiss listener.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers, so no more requests from this screen are processed.
        if (requestQueue != null) requestQueue.stop();
    }


    //Cancels the order at the server end (UPI modes) and reports a cancelled response
    public void cancelOrder() {
        showProgressDialog("", "Please wait...");
        CancelUrlProvider urlProvider = new CancelUrlProvider();
        String stage = CFPaymentService.getStage();

        // The cancel succeeds: the dialog is dismissed, the session is cleared and a CANCELLED
        // response is reported.
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(logTag, response);
                progressDialog.dismiss();
                SessionStore.clear(getApplicationContext());
                sendCancelledResponse();
            }
        };

        // This listener only dismisses and logs. A failed cancel sends no response to the caller
        // and leaves the session in place.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.d(logTag, error.getMessage() != null ? error.getMessage() : "volley error");
            }
        };

        String url = urlProvider.getBaseUrl(stage);
        // PHONEPE and AMAZONPAY make no server call. The success listener runs at once with a
        // placeholder string. Other modes post to "<base>billpay/upi/droppedUserStatus" in the
        // TEST stage and to "<base>upi/droppedUserStatus" otherwise.
        switch (paymentMode) {
            case PHONEPE:
            case AMAZONPAY:
                responseListener.onResponse("no dropped-user call for " + paymentMode); //cancel on this side
                return;
            default:
                url = url + (stage.equals("TEST") ? "billpay/" : "") + "upi/droppedUserStatus";
                break;
        }
        CancelOrderRequest request = new CancelOrderRequest(urlProvider, Request.Method.POST, url, responseListener, errorListener);
        try {
            Log.i("CancelOrderApi", "Request body: " + new String(request.getBody()));
        } catch (AuthFailureError e) {
            // body not available for logging; the request is still sent
        }
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        // The cached entry is dropped and caching is turned off, so no stored response is reused.
        // The policy uses a 20 s timeout and up to 5 retries. A multiplier of 1 keeps every
        // timeout at 20 s.
        requestQueue.getCache().remove(url);
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 5, 1.0F));
        requestQueue.add(request);
    }


    //use to initialize all the objects present in extras bundle
    public void readExtras() {
        // Only String-valued extras are copied. If extras exist but lack orderCurrency, it
        // defaults to "INR". With no extras, nothing is stored.
        Bundle extras = getIntent().getExtras();
        Log.d(logTag, "Getting values from extras bundle");
        if (extras != null && !extras.isEmpty()) {
            for (String key : extras.keySet()) {
                if (extras.getString(key) != null) {
                    Log.d(logTag, key + " : " + extras.getString(key));
                    SessionStore.putString(key, extras.getString(key));
                }
            }
            if (!extras.containsKey("orderCurrency")) {
                SessionStore.putString("orderCurrency", "INR");
            }
        }
    }

    /**
     * Stored as the string "true". clearApiCallInProgress removes the key instead of writing
     * false.
     */
    public final void markApiCallInProgress() {
        SessionStore.putString("API_CALL_IN_PROGRESS", "true");
    }

    public void clearApiCallInProgress() {
        SessionStore.remove("API_CALL_IN_PROGRESS");
    }

    public void verifyPayment() {
        Log.d(logTag, "verifying Payment ....");
        markApiCallInProgress();
        if (!progressShowing) //not showing the `checking` dialog if one is already shown
            showProgressDialog("Checking", "Please wait while we confirm your payment...");

        StatusUrlProvider urlProvider = new StatusUrlProvider();
        String stage = CFPaymentService.getStage();
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);

        String baseUrl = urlProvider.getBaseUrl(stage);
        String url;
        // In the TEST stage, "billpay" is followed by the path's leading slash. The default mode
        // gives "<base>billpay/upi/checkStatusPayRequest", and other stages give
        // "<base>/upi/checkStatusPayRequest".
        switch (paymentMode) {
            case AMAZONPAY:
                url = baseUrl + (stage.equals("TEST") ? "billpay" : "") + "/amazonpayment/checkstatus";
                break;
            case PHONEPE:
                url = baseUrl + (stage.equals("TEST") ? "billpay" : "") + "/phonepepayment/checkstatus";
                break;
            default:
                url = baseUrl + (stage.equals("TEST") ? "billpay" : "") + "/upi/checkStatusPayRequest";
        }
        StatusCheckRequest request = new StatusCheckRequest(urlProvider, Request.Method.POST, url, verificationListener, errorListener, paymentMode);
        request.setShouldCache(false);
        // Volley does no retries here. Pending statuses are retried by verificationListener, and a
        // network error goes straight to errorListener.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
        requestQueue.add(request);
    }

    /**
     * Called after transactionId, token and PAYMENT_IN_PROGRESS are stored in SessionStore.
     */
    public abstract void onOrderCreated(JSONObject orderCreateResponse) throws JSONException;

    /**
     * The cancelled map holds only txStatus.
     */
    public void sendCancelledResponse() {
        Log.d(logTag, "message = Unable to process payment.");
        Map<String, String> responseMap = new HashMap<>();
        responseMap.put("txStatus", "CANCELLED");
        onPaymentResponse(responseMap);
    }

    /**
     * When showMessage is true, the user sees the general text "Payment failed.", not the given
     * message. The message itself goes only into txMsg.
     */
    public void sendFailureResponse(String message, boolean showMessage) {
        Map<String, String> responseMap = new HashMap<>();
        responseMap.put("txMsg", message);
        responseMap.put("txStatus", "FAILED");
        Log.d(logTag, "failureResponse = " + message);
        if (showMessage) {
            SessionStore.showMessage(this, "Payment failed.");
        }
        onPaymentResponse(responseMap);
    }

    public void showProgressDialog(String title, String message) {
        // Each call replaces the field, so the listeners always dismiss the most recent dialog.
        // Because it is not cancelable, back presses and outside touches cannot close it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressShowing = true;
        progressDialog.setCancelable(false);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                progressShowing = false;
            }
        });
        progressDialog.show();
    }

    @Override
    public void onBackPressed() {
        // If the service asks for confirmation, "Yes" cancels the order and "No" only closes the
        // alert.
        boolean confirmExit = CFPaymentService.getCFPaymentServiceInstance().getConfirmOnExit();
        if (confirmExit) {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Exiting payment")
                    .setMessage("Are you sure you want to exit payment?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d(logTag, "onBackPressed");
                            cancelOrder();
                        }
                    })
                    .setNegativeButton("No", null)
                    .show();
        } else {
            Log.d(logTag, "onBackPressed");
            cancelOrder();
        }
    }

    /**
     * Every outcome ends here. The session is cleared before the map is handed on.
     */
    public void onPaymentResponse(Map<String, String> responseMap) {
        SessionStore.clear(getApplicationContext());
        CFPaymentService.getCFPaymentServiceInstance().onCFResponseReceived(this, responseMap);
    }

    /**
     * requireNonNull throws when there is no action bar, and the catch skips the up button. An
     * orientation of 0 gives portrait, and any other value gives landscape.
     */
    public static void setActivityOrientation(AppCompatActivity appCompatActivity, int orientation) {
        try {
            Objects.requireNonNull(appCompatActivity.getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) //the action bar may be missing
        {
            Log.d(appCompatActivity.getClass().getName(), "Action bar not available");
        }
        if (orientation == 0)
            appCompatActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            appCompatActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Uses the paymentMode parameter for the URL and the request. verifyPayment and cancelOrder
     * read the field instead.
     */
    public void startPayment(PaymentMode paymentMode) {
        showProgressDialog("Initiating Payment", "Please wait...");
        markApiCallInProgress();
        OrderUrlProvider urlProvider = new OrderUrlProvider();
        String stage = CFPaymentService.getStage();
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);

        String url;
        String baseUrl = urlProvider.getBaseUrl(stage);
        switch (paymentMode) {
            case PHONEPE:
                url = baseUrl + (stage.equals("TEST") ? "billpay" : "") + "/phonepepayment/processpayment";
                break;
            case AMAZONPAY:
                url = baseUrl + (stage.equals("TEST") ? "billpay" : "") + "/amazonpayment/processpayment";
                break;
            default:
                // The default mode gives "<base>billpay/checkout/post/upi-submit" in TEST and
                // "<base>checkout/post/upi-submit" otherwise.
                url = baseUrl + (stage.equals("TEST") ? "billpay/" : "") + "checkout/post/upi-submit";
                break;
        }
        CreateOrderRequest request = new CreateOrderRequest(urlProvider, Request.Method.POST, url, orderCreateListener, errorListener, this, paymentMode);
        try {
            Log.i("CreateOrderApi", "Request body: " + new String(request.getBody()));
        } catch (AuthFailureError e) {
            // body not available for logging; the request is still sent
        }
        requestQueue.getCache().remove(url);
        request.setShouldCache(false);
        // With zero retries, a timed-out order request is not sent again. It goes to errorListener
        // as a failure.
        request.setRetryPolicy(
                new DefaultRetryPolicy(
                        20000,
                        0,
                        1.0F));
        requestQueue.add(request);
    }

}
