/*
 * Starts a PinCodeServer on a free port, points AppConstants.baseUrlPinCode at it and looks up one
 * known and one unknown PIN code through DataInterfacePinCode, blocking on the first result of
 * each call.
 */
package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.teldevik.onboardinglib.appvitals.AppConstants;
import com.teldevik.onboardinglib.interfaces.DataInterfacePinCode;
import com.teldevik.onboardinglib.models.PinCodeResult;

import org.junit.Test;

import app.stubs.PinCodeServer;

public class PinCodeLookupTest {
    @Test
    public void knownPinGivesItsPlacesAndUnknownPinAMessage() throws Exception {
        PinCodeServer server = new PinCodeServer(0);
        // The added slash keeps the base URL ending in a slash, like its default.
        AppConstants.baseUrlPinCode = server.url() + "/";
        PinCodeResult known = DataInterfacePinCode.Companion.create().getPinCodeData("560001").blockingFirst();
        assertTrue(known.getStatus());
        assertEquals("Bengaluru", known.getData().get(0).getDistrict());
        assertEquals("Karnataka", known.getData().get(0).getState());

        PinCodeResult unknown = DataInterfacePinCode.Companion.create().getPinCodeData("999999").blockingFirst();
        assertFalse(unknown.getStatus());
        assertEquals("No places found for PIN code 999999", unknown.getMessage());
        // An unknown PIN gives status false with an empty, not null, data list.
        assertTrue(unknown.getData().isEmpty());
        server.stop();
    }
}
