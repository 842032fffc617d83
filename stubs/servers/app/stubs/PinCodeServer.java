// Stand-in for the PIN-code lookup server, which can't be had here: it looks PIN codes up in a small
// table of real Indian PIN codes.
package app.stubs;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class PinCodeServer extends StubServer {
    private static final Map<String, Map<String, String>> PLACES = Map.of(
            "110001", Map.of("pincode", "110001", "district", "New Delhi", "state", "Delhi"),
            "400001", Map.of("pincode", "400001", "district", "Mumbai", "state", "Maharashtra"),
            "560001", Map.of("pincode", "560001", "district", "Bengaluru", "state", "Karnataka"),
            "600001", Map.of("pincode", "600001", "district", "Chennai", "state", "Tamil Nadu"));

    public PinCodeServer(int port) throws IOException {
        super(port);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("PIN-code server stand-in at " + new PinCodeServer(Integer.parseInt(args[0])).url());
    }

    @Override
    protected Object answer(String path, Map<String, String> form) {
        if (!path.endsWith("/api/getPincodesData")) return null;
        String pincode = String.valueOf(form.get("pincode"));
        if (!PLACES.containsKey(pincode)) {
            String message = pincode.matches("[1-9][0-9]{5}") ? "No places found for PIN code " : "Malformed PIN code ";
            return Map.of("status", false, "message", message + pincode, "data", List.of());
        }
        return Map.of("status", true, "message", "Places found", "data", List.of(PLACES.get(pincode)));
    }
}
