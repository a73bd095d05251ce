package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.provider.Settings;

import com.talrivio.d3secure;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import stubs.AuthServer;

/**
 * The host example: does Cordova's part for the d3secure plugin on Robolectric's Android. It makes
 * an Activity, gives the device an ANDROID_ID, fingerprint hardware and a secure lock screen,
 * registers the AndroidKeyStore stand-in, creates the plugin and initializes it as Cordova's
 * PluginManager does, then runs the actions of a JSON script as cordova.exec would (action name
 * and JSON arguments), printing every PluginResult the plugin sends. A step {"touch": true}
 * touches the fingerprint sensor with an enrolled finger, {"touch": false} with an unknown one.
 * The stand-in backend (stubs.AuthServer) is started in this JVM on the port the plugin's settings
 * name; {"push": {"merchant": ..., "amount": ..., "currency": ...}} has its FCM stand-in create a
 * pending payment, and "$push" and "$otp" in later arguments stand for that push's request string
 * and the last OTP the backend sent by SMS.
 * Run it with: mvn test -Dtest=HostExample -Dscript=examples/enrol-and-pay.json
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    public final Activity activity;
    public final d3secure plugin;
    /** Every result the plugin sent, as "STATUS message". */
    public final List<String> results = new ArrayList<>();
    private int calls;
    private static AuthServer server;
    private String push = "";

    /** The stand-in backend, started once on the port of the plugin's server URL. */
    public static synchronized AuthServer server() throws Exception {
        if (server == null) {
            server = new AuthServer(8443, "stubs/keys");
        }
        return server;
    }

    public HostExample() {
        stubs.AndroidKeyStore.install();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        sensor().setIsHardwareDetected(true);
        sensor().setDefaultFingerprints(1);
        shadowOf(activity.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        shadowOf(activity.getPackageManager()).setSystemFeature("android.hardware.fingerprint", true);
        plugin = new d3secure();
        plugin.privateInitialize("d3secure", new CordovaInterfaceImpl(activity), null, new CordovaPreferences());
    }

    /** Robolectric's fingerprint hardware. */
    public ShadowFingerprintManager sensor() {
        return Shadow.extract(activity.getSystemService(FingerprintManager.class));
    }

    /** Runs one action as cordova.exec would and returns the first result it sends (null if none). */
    public String exec(String action, JSONArray args) throws Exception {
        int before = results.size();
        String id = "d3secure" + ++calls;
        CallbackContext callback = new CallbackContext(id, null) {
            @Override
            public void sendPluginResult(PluginResult result) {
                String line = PluginResult.StatusMessages[result.getStatus()] + " " + result.getMessage();
                System.out.println("[" + id + " " + action + "] " + line);
                results.add(line);
            }
        };
        // As Cordova's PluginManager.exec does: a JSON error or any other exception from execute
        // goes back to the caller as an error result.
        try {
            plugin.execute(action, args, callback);
        } catch (org.json.JSONException e) {
            callback.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
        } catch (Exception e) {
            callback.error(e.getMessage());
        }
        settle(before);
        return results.size() > before ? results.get(before) : null;
    }

    /**
     * Runs the main looper, with the SDK's background work, until a new result has arrived and no
     * other follows for a second, or 30 s pass.
     */
    public void settle(int resultsBefore) throws InterruptedException {
        int seen = resultsBefore, quiet = 0;
        for (int i = 0; i < 300 && (results.size() == resultsBefore || quiet < 10); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            quiet = results.size() == seen ? quiet + 1 : 0;
            seen = results.size();
        }
    }

    /** Touches the fingerprint sensor, with an enrolled finger or not, and waits for the result. */
    public void touch(boolean enrolledFinger) throws InterruptedException {
        int before = results.size();
        if (enrolledFinger) {
            sensor().authenticationSucceeds();
        } else {
            sensor().authenticationFails();
        }
        settle(before);
    }

    @Test
    public void run() throws Exception {
        server();
        String script = System.getProperty("script", "examples/enrol-and-pay.json");
        JSONArray steps = new JSONArray(new String(Files.readAllBytes(Paths.get(script)), StandardCharsets.UTF_8));
        for (int i = 0; i < steps.length(); i++) {
            JSONObject step = steps.getJSONObject(i);
            if (step.has("touch")) {
                touch(step.getBoolean("touch"));
            } else if (step.has("push")) {
                JSONObject payment = step.getJSONObject("push");
                push = server().push(payment.getString("merchant"), payment.getLong("amount"), payment.getString("currency"));
            } else {
                String args = step.has("args") ? step.getJSONArray("args").toString() : "[]";
                exec(step.getString("action"), new JSONArray(args.replace("$push", push).replace("$otp", String.valueOf(server().lastOtp))));
            }
        }
    }
}
