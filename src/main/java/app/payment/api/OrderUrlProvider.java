package app.payment.api;

public class OrderUrlProvider {
    public enum PaymentMode { PHONEPE, AMAZONPAY, UPI, GOOGLE_PAY }

    //The payment gateway's address, without a trailing slash; a host app or test points it elsewhere
    public static String gatewayUrl = "http://localhost:8080";

    public String getBaseUrl(String stage) {
        return gatewayUrl + "/";
    }
}
