/*
 * Each payment test first runs the enrolment chain enroll, sendotp and passcode, because later
 * actions depend on the state the SDK keeps from it. The server object supplies the OTP it sent
 * and logs each approve or decline with its session id. Fingerprint actions return null at once
 * and report later through host.results, so tests note the list size first and read what came
 * after. The SDK is reset before and after every test because its state outlives a single test.
 */
package com.talrivio;

import static com.talrivio.PluginTest.args;
import static org.junit.Assert.*;

import com.briredex.authentication.sdk.facade.AuthenticationSDKImpl;
import example.HostExample;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.AuthServer;

/** Every plugin action end to end, from the plugin's start in its host, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class PluginJobsTest {

    private static final String DIALOG = "{\"pan_last\":\"1111\",\"maxAttempts\":3,\"dialogTitle\":\"Fingerprint\",\"dialogMessage\":\"Confirm\","
            + "\"dialogHint\":\"Touch\",\"cancelButtonTxt\":\"Cancel\",\"showCloseButton\":true}";
    private HostExample host;
    private AuthServer server;

    @Before
    public void start() throws Exception {
        AuthenticationSDKImpl.reset();
        server = HostExample.server();
        host = new HostExample();
    }

    @After
    public void stop() {
        AuthenticationSDKImpl.reset();
    }

    private String exec(String action, String json) throws Exception {
        // No arguments sends an empty array; otherwise args wraps the object as a one-element
        // array.
        return host.exec(action, json == null ? new JSONArray() : args(json));
    }

    private static final String OK = "OK {\"status\":true}";

    private void enrolCard(String pan) throws Exception {
        assertEquals(OK, exec("enroll", "{\"fcmId\":\"fcm-1\",\"pan\":\"" + pan + "\",\"expired\":\"1228\",\"cvv\":\"123\",\"pan_last\":\"1111\"}"));
    }

    private void enrolWithPasscode() throws Exception {
        enrolCard("5555555555554444");
        // The server keeps the OTP it sent for this enrolment, and sending it back confirms the
        // card.
        assertEquals(OK, exec("sendotp", "{\"code\":\"" + server.lastOtp + "\"}"));
        assertEquals(OK, exec("passcode", "{\"passcode\":\"1357\"}"));
    }

    /** The results sent after index from, for the fingerprint steps whose SDK result comes apart from the dialog's. */
    private List<String> since(int from) {
        return host.results.subList(from, host.results.size());
    }

    @Test
    public void enrolmentSteps() throws Exception {
        assertEquals("OK {\"init\":\"yes\",\"publickey\":\"\"}", exec("init", null));
        enrolCard("4111111111111111");
        String first = server.lastOtp;
        assertEquals(OK, exec("newotp", null));
        assertNotEquals(first, server.lastOtp);
        // An error result is "Error " followed by JSON. The wrong code spends one of three tries,
        // leaving 2.
        JSONObject wrong = new JSONObject(exec("sendotp", "{\"code\":\"x" + server.lastOtp + "\"}").substring("Error ".length()));
        assertEquals("INVALID_OTP", wrong.getString("status"));
        assertEquals(2, wrong.getInt("tries"));
        assertEquals(OK, exec("sendotp", "{\"code\":\"" + server.lastOtp + "\"}"));
        assertEquals(OK, exec("passcode", "{\"passcode\":\"1357\"}"));
        int before = host.results.size();
        // bio answers nothing at once. touch(true) has the sensor accept, and the outcome is
        // appended to host.results.
        assertNull(exec("bio", DIALOG));
        host.touch(true);
        if (!since(before).contains(OK)) {
            // The dialog's cancel can come before the SDK's result, which is then still on its way.
            host.settle(host.results.size());
        }
        assertTrue(since(before).toString(), since(before).contains(OK));
        assertEquals(OK, exec("userdata", null));
    }

    @Test
    public void otpOutOfTries() throws Exception {
        enrolCard("4111111111111111");
        exec("sendotp", "{\"code\":\"bad\"}");
        exec("sendotp", "{\"code\":\"bad\"}");
        // The third wrong code uses up the last try, so the status turns from INVALID_OTP to
        // ERR_NO_TRIES.
        JSONObject last = new JSONObject(exec("sendotp", "{\"code\":\"bad\"}").substring("Error ".length()));
        assertEquals("ERR_NO_TRIES", last.getString("status"));
    }

    @Test
    public void paymentApprovalDeclineAndRedirect() throws Exception {
        enrolWithPasscode();
        int before = host.results.size();
        exec("bio", DIALOG);
        host.touch(true);
        String push = server.push("Example Shop", 1250, "EUR");
        String shown = exec("initnotify", "{\"request\":\"" + push + "\"}");
        // The pushed request shows the merchant and the enrolled card masked to its first six and
        // last four digits.
        assertTrue(shown, shown.contains("\"merchant\":\"Example Shop\"") && shown.contains("\"pan\":\"555555******4444\""));
        // A wrong passcode is refused with ERR_ATTEMPT and leaves the request open for the right
        // one.
        JSONObject wrong = new JSONObject(exec("passverify", "{\"pass\":\"2468\",\"pan_last\":\"1111\"}").substring("Error ".length()));
        assertEquals("ERR_ATTEMPT", wrong.getString("status"));
        assertEquals(OK, exec("passverify", "{\"pass\":\"1357\",\"pan_last\":\"1111\"}"));
        // The server logs each decision as "APPROVE " or "DECLINE " followed by the session id.
        String sid = server.decisions.get(server.decisions.size() - 1);
        assertTrue(sid, sid.startsWith("APPROVE "));

        before = host.results.size();
        assertNull(exec("bioverify", DIALOG));
        host.touch(true);
        assertTrue(since(before).toString(), since(before).contains(OK));
        // Approving again by fingerprint sends the same session id, and every logged entry is an
        // approve or a decline.
        assertEquals(sid, server.decisions.get(server.decisions.size() - 1));
        assertEquals(server.decisions.size(), server.decisions.stream().filter(d -> d.startsWith("APPROVE") || d.startsWith("DECLINE")).count());

        assertEquals(OK, exec("decline", null));
        // Declining afterwards reuses that session id.
        assertEquals("DECLINE " + sid.substring("APPROVE ".length()), server.decisions.get(server.decisions.size() - 1));
        assertTrue(exec("redirect", null).startsWith("OK {\"status\":true,\"backUrl\""));
    }

    @Test
    public void aFingerprintApprovalTheBackendRefusesIsAnError() throws Exception {
        enrolWithPasscode();
        exec("bio", DIALOG);
        host.touch(true);
        String push = server.push("Example Shop", 1250, "EUR");
        exec("initnotify", "{\"request\":\"" + push + "\"}");
        // Three wrong passcodes use up the tries, so the backend refuses the fingerprint approval
        // that follows.
        for (int i = 0; i < 3; i++) {
            exec("passverify", "{\"pass\":\"2468\",\"pan_last\":\"1111\"}");
        }
        int before = host.results.size();
        assertNull(exec("bioverify", DIALOG));
        host.touch(true);
        // Two results arrive in this order: the SDK's refusal with its reason code, then the
        // dialog's own generic error.
        assertEquals(List.of("Error \"desc=null;reasoncode=ERR_NO_TRIES\"", "Error \"Error\""), since(before));
    }

    @Test
    public void resignEndsTheEnrolment() throws Exception {
        enrolWithPasscode();
        assertEquals(OK, exec("resign", "{\"pan_last\":\"1111\"}"));
        // After resign the enrolment is gone, so a second resign finds nothing.
        assertTrue(exec("resign", "{\"pan_last\":\"1111\"}").contains("reasoncode=ERR_NOT_FOUND"));
    }
}
