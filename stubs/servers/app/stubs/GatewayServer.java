// Stand-in for the payment gateway, which can't be had here. It creates orders, answers status checks
// and marks dropped orders. An order stays PENDING, unpaid, until a test's own call sets its status.
package app.stubs;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static java.nio.charset.StandardCharsets.UTF_8;

public class GatewayServer extends StubServer {
    //Orders by transactionId
    private final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();

    public GatewayServer(int port) throws IOException {
        super(port);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Payment gateway stand-in at " + new GatewayServer(Integer.parseInt(args[0])).url());
    }

    public Map<String, String> order(String orderId) {
        return orders.values().stream().filter(order -> order.get("orderId").equals(orderId)).findFirst().get();
    }

    //Only a test's own call pays or fails an order
    public void setStatus(String orderId, String txStatus) {
        Map<String, String> order = order(orderId);
        order.put("txStatus", txStatus);
        order.put("txMsg", "Transaction " + txStatus);
    }

    @Override
    protected Object answer(String path, Map<String, String> form) {
        if (path.endsWith("processpayment") || path.endsWith("upi-submit")) return create(form);
        Map<String, String> order = orders.get(String.valueOf(form.get("transactionId")));
        if (order == null || !order.get("jwtToken").equals(form.get("token"))) {
            return Map.of("status", "ERROR", "txStatus", "FAILED", "txMsg", "Unknown transaction");
        }
        if (path.endsWith("droppedUserStatus")) {
            order.put("txStatus", "CANCELLED");
            return Map.of("status", "OK");
        }
        Map<String, String> reply = new HashMap<>();
        for (String key : new String[]{"txStatus", "orderId", "orderAmount", "referenceId", "txMsg", "paymentMode"}) {
            reply.put(key, order.get(key));
        }
        return reply;
    }

    private Map<String, String> create(Map<String, String> form) {
        for (String field : new String[]{"appId", "orderId", "orderAmount", "token"}) {
            if (form.getOrDefault(field, "").isEmpty()) return Map.of("status", "ERROR", "message", field + " is missing");
        }
        if (!form.get("orderAmount").matches("\\d*\\.?\\d+") || Double.parseDouble(form.get("orderAmount")) <= 0) {
            return Map.of("status", "ERROR", "message", "orderAmount must be a positive number");
        }
        Map<String, String> order = new HashMap<>(form);
        String transactionId = UUID.randomUUID().toString();
        order.put("transactionId", transactionId);
        order.put("jwtToken", UUID.randomUUID().toString());
        order.put("referenceId", String.valueOf(orders.size() + 1));
        order.put("txStatus", "PENDING");
        order.put("txMsg", "Awaiting payment");
        String payLink = "upi://pay?pa=" + encode(form.get("appId") + "@upi") + "&pn=" + encode(form.get("appId"))
                + "&tr=" + transactionId + "&am=" + encode(form.get("orderAmount"))
                + "&cu=" + encode(form.getOrDefault("orderCurrency", "INR"))
                + "&tn=" + encode(form.getOrDefault("orderNote", "Order " + form.get("orderId")));
        orders.put(transactionId, order);
        return Map.of("status", "OK", "transactionId", transactionId, "jwtToken", order.get("jwtToken"), "payLink", payLink);
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, UTF_8).replace("+", "%20");
    }
}
