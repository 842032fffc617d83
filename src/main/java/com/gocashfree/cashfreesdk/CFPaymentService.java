/*
 * Singleton entry point a host activity calls to pay: upiPayment or gPayPayment copies the params
 * into intent extras, adds the token, records the stage and starts the chosen screen for a result
 * under REQ_CODE. A screen hands its outcome back through onCFResponseReceived, which turns the
 * response map into the result intent. The stage is static and confirmOnExit lives on the one
 * instance, so every screen shares both and each keeps the last value set.
 */
package com.gocashfree.cashfreesdk;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;

public class CFPaymentService {
    public static final int REQ_CODE = 9919;

    private static final CFPaymentService instance = new CFPaymentService();
    private static String stage;
    private boolean confirmOnExit;

    public static CFPaymentService getCFPaymentServiceInstance() {
        return instance;
    }

    public static String getStage() {
        return stage;
    }

    public boolean getConfirmOnExit() {
        return confirmOnExit;
    }

    public void setConfirmOnExit(boolean confirmOnExit) {
        this.confirmOnExit = confirmOnExit;
    }

    //The response reaches the host's onActivityResult under REQ_CODE
    public void upiPayment(Activity context, Map<String, String> params, String token, String stage) {
        startPayment(context, CFUPIPaymentActivity.class, params, token, stage);
    }

    public void gPayPayment(Activity context, Map<String, String> params, String token, String stage) {
        startPayment(context, GooglePayActivity.class, params, token, stage);
    }

    private void startPayment(Activity context, Class<? extends Activity> screen, Map<String, String> params, String token, String stage) {
        CFPaymentService.stage = stage;
        Intent intent = new Intent(context, screen);
        for (Map.Entry<String, String> param : params.entrySet()) {
            intent.putExtra(param.getKey(), param.getValue());
        }
        // Put after the loop, so a param also named token is replaced by the token argument.
        intent.putExtra("token", token);
        context.startActivityForResult(intent, REQ_CODE);
    }

    public void onCFResponseReceived(Activity activity, Map<String, String> responseMap) {
        Intent data = new Intent();
        for (Map.Entry<String, String> entry : responseMap.entrySet()) {
            data.putExtra(entry.getKey(), entry.getValue());
        }
        // The result code is always RESULT_OK; success, failure or cancellation shows only in
        // extras such as txStatus.
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
