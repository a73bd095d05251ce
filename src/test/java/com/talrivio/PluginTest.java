/*
 * Calls the plugin's actions through the host example and checks the strings it reports, the
 * activity it starts and the fingerprint dialog's views. Tests use what works without an
 * enrolment: reading a push request, opening its return URL, showing and cancelling the dialog,
 * and failing steps that need one. push and args are shared with PluginJobsTest.
 */
package com.talrivio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.briredex.authentication.sdk.facade.AuthenticationSDKImpl;
import com.briredex.authentication.sdk.facade.SdkLocalJobsTest;
import com.briredex.mcloud.json.JsonOutput;
import com.briredex.mcloud.types.data.authenticate.AuthenticationNotification;
import com.briredex.mcloud.types.data.authenticate.ClientAuthenticationMethod;
import example.HostExample;
import java.util.Arrays;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The d3secure plugin as Cordova calls it, in the host example; no server is running. */
@RunWith(RobolectricTestRunner.class)
public class PluginTest {

    private HostExample host;

    @Before
    public void start() {
        // The SDK is reset on both sides so that state left by one test does not carry into the
        // next.
        AuthenticationSDKImpl.reset();
        host = new HostExample();
    }

    @After
    public void stop() {
        AuthenticationSDKImpl.reset();
    }

    static JSONArray args(String json) throws Exception {
        // Wraps one JSON object as the single element of an argument array.
        return new JSONArray("[" + json + "]");
    }

    static String push() {
        // Offers both passcode and fingerprint methods and carries the return URL that redirect
        // later opens.
        AuthenticationNotification push = new AuthenticationNotification().setSid(new byte[] {7, 7}).setCreated(1L).setTimeout(60)
                .setMethods(Arrays.asList(ClientAuthenticationMethod.CAM_PIN, ClientAuthenticationMethod.CAM_BIO))
                .setTransactionAuth(SdkLocalJobsTest.transaction()).setRequestorAppUrl("https://shop.example/back");
        // The request text is "data=" followed by the notification's JSON in URL-safe Base64 with
        // no line breaks or padding.
        return "data=" + Base64.encodeToString(JsonOutput.toBytes(push), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    private static final String DIALOG = "{\"pan_last\":\"1111\",\"maxAttempts\":3,\"dialogTitle\":\"Confirm\",\"dialogMessage\":\"Touch the sensor\","
            + "\"dialogHint\":\"Waiting\",\"cancelButtonTxt\":\"No\",\"showCloseButton\":true}";

    @Test
    public void initnotifyReportsThePushRequestAndRefusesAMalformedOne() throws Exception {
        String result = host.exec("initnotify", args("{\"request\":\"" + push() + "\"}"));
        assertTrue(result, result.startsWith("OK "));
        // The report shows the amount as decimal text and the card masked to its first six and
        // last four digits.
        assertTrue(result, result.contains("\"merchant\":\"Example Shop\"") && result.contains("\"amount\":\"12.50\"")
                && result.contains("\"currency\":\"EUR\"") && result.contains("\"pan\":\"411111******1111\""));
        // Text after data= that is not valid encoded JSON, and a request without data= at all, are
        // both reported as Error.
        assertTrue(host.exec("initnotify", args("{\"request\":\"data=!!notjson\"}")).startsWith("Error "));
        assertTrue(host.exec("initnotify", args("{\"request\":\"nodata\"}")).startsWith("Error "));
    }

    @Test
    public void redirectOpensTheRequestorUrl() throws Exception {
        host.exec("initnotify", args("{\"request\":\"" + push() + "\"}"));
        String result = host.exec("redirect", new JSONArray());
        assertEquals("OK {\"status\":true,\"backUrl\":\"https:\\/\\/shop.example\\/back\"}", result);
        // Robolectric's shadow records the intent the activity started, which must open the URL as
        // a browsable link.
        Intent opened = shadowOf(host.activity).getNextStartedActivity();
        assertEquals("https://shop.example/back", opened.getDataString());
        assertTrue(opened.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    private View dialog() {
        // The fingerprint dialog is looked up by the fragment tag it is shown under.
        DialogFragment fragment = (DialogFragment) host.activity.getFragmentManager().findFragmentByTag("FpAuthDialog");
        return fragment.getView();
    }

    private View view(View root, String name) {
        // Ids are resolved by resource name at run time, so the test needs no reference to
        // generated id constants.
        return root.findViewById(host.activity.getResources().getIdentifier(name, "id", host.activity.getPackageName()));
    }

    /** Native graphics measures text as a device does, so a button squeezed too narrow for its text shows. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bioDialogShowsItsPromptAndCancelReportsIt() throws Exception {
        assertNull(host.exec("bio", args(DIALOG)));
        View dialog = dialog();
        // Title and status text come from the dialogTitle and dialogHint arguments.
        assertEquals("Confirm", ((TextView) view(dialog, "fingerprint_auth_dialog_title")).getText().toString());
        assertEquals("Waiting", ((TextView) view(dialog, "fingerprint_status")).getText().toString());
        assertNotNull(((ImageView) view(dialog, "fingerprint_icon")).getDrawable());
        assertEquals(View.VISIBLE, view(dialog, "closeDialog").getVisibility());
        for (String button : new String[] {"cancel_button", "second_dialog_button", "closeDialog"}) {
            TextView shown = (TextView) view(dialog, button);
            // Each button must have room and keep its text on a single line.
            assertTrue(button, shown.getWidth() > 0 && shown.getLineCount() == 1);
        }
        int before = host.results.size();
        view(dialog, "cancel_button").performClick();
        // The cancel is reported after the click, so the host is left to settle before the result
        // is read at index before.
        host.settle(before);
        assertEquals("Error \"FINGERPRINT_CANCEL\"", host.results.get(before));
    }

    @Test
    public void bioverifyDialogOpensForTheNotificationAndCloseReportsCancel() throws Exception {
        host.exec("initnotify", args("{\"request\":\"" + push() + "\"}"));
        // bioverify opens the same dialog for the stored notification, and closing it reports the
        // same cancel as the cancel button.
        assertNull(host.exec("bioverify", args(DIALOG)));
        int before = host.results.size();
        view(dialog(), "closeDialog").performClick();
        host.settle(before);
        assertEquals("Error \"FINGERPRINT_CANCEL\"", host.results.get(before));
    }

    @Test
    public void stepsBeforeEnrollReportTheirFailure() throws Exception {
        String result = host.exec("sendotp", args("{\"code\":\"123456\"}"));
        // Without an enrolment the SDK's OTP step throws, and its message comes back inside the
        // error text.
        assertTrue(result, result.startsWith("Error \"AuthenticationSDKImpl.otp Exception"));
        assertTrue(host.exec("passverify", args("{\"pass\":\"1357\",\"pan_last\":\"1111\"}")).startsWith("Error "));
    }
}
