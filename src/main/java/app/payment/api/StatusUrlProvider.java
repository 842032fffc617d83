package app.payment.api;

public class StatusUrlProvider extends CancelUrlProvider {
    //The status paths start with a slash, after "billpay" on TEST
    @Override
    public String getBaseUrl(String stage) {
        return stage.equals("TEST") ? gatewayUrl + "/" : gatewayUrl;
    }
}
