/*
 * Bridges a web layer's JavaScript actions to a card authentication SDK through Cordova: card
 * enrollment, OTP confirmation and resend, passcode and fingerprint enrollment, then handling of a
 * push-delivered authentication request by passcode, fingerprint, decline or redirect. execute
 * picks a handler by action name. Most handlers call the SDK asynchronously, and the SDK callbacks
 * answer JavaScript through callbackDone on the static callback context stored by the latest
 * execute. Two fields carry state between calls: mEnrollData, set by a successful enroll and read
 * by the OTP, resend, passcode, fingerprint-enroll and user-data steps, and notification, set by
 * initnotify and read by passverify, bioverify, decline and redirect. The fingerprint steps show a
 * dialog and park a callback object in a static field. FingerprintUiHelperBuilder binds that
 * object to the dialog's views, and the static onCancel, onProceed and onError report the dialog's
 * outcome.
 */
package com.talrivio;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.CancellationSignal;
import android.provider.Settings;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.cordova.plugin.android.fingerprintauth.FingerprintAuth;
import com.briredex.authentication.sdk.facade.AuthenticationCallback;
import com.briredex.authentication.sdk.facade.AuthenticationConfirmCallback;
import com.briredex.authentication.sdk.facade.AuthenticationDataCallback;
import com.briredex.authentication.sdk.facade.AuthenticationSDKImpl;
import com.briredex.authentication.sdk.facade.fingerprint.AuthFingerprintCallback;
import com.briredex.authentication.sdk.facade.fingerprint.EnrollFingerprintCallback;
import com.briredex.authentication.sdk.facade.model.Amount;
import com.briredex.authentication.sdk.facade.model.AuthenticationRequest;
import com.briredex.authentication.sdk.facade.model.DeviceInfo;
import com.briredex.authentication.sdk.facade.model.EnrollData;
import com.briredex.authentication.sdk.facade.model.Transaction;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import javax.crypto.Cipher;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One plugin instance serves every action, but the callback context and both fingerprint callbacks
 * are static. Because mcallback is replaced on each execute, an SDK answer that arrives after a
 * newer action has started is delivered to that newer action's callback context.
 */
public class d3secure extends CordovaPlugin {

    private static final String LOG_TAG = "CordovaPlugind3secure";
    /**
     * Action names compared with execute's action argument. Each matched name selects exactly one
     * handler branch.
     */
    private static final String INIT = "init";
    private static final String ENROLL = "enroll";
    private static final String NEWOTP = "newotp";
    private static final String SENDOTP = "sendotp";
    private static final String BIO = "bio";
    private static final String PASSCODE = "passcode";
    private static final String RESIGN = "resign";
    private static final String INITNOTIFY = "initnotify";
    /**
     * Fragment tag used when the fingerprint dialog is shown by enrollFingerprint and bioVerify.
     */
    private static final String DIALOG_FRAGMENT_TAG = "FpAuthDialog";
    private static final String REQUEST_READ_PERMISSION = "requestReadPermission";
    private static final String HAS_READ_PERMISSION = "hasReadPermission";
    private static final String PASSVERIFY = "passverify";
    private static final String DECLINE = "decline";
    private static final String REDIRECT = "redirect";
    private static final String USERDATA = "userdata";
    private static final String BIOVERIFY = "bioverify";

    /**
     * Overwritten by every report and by every exception path. It only ever holds the PluginResult
     * sent most recently.
     */
    public static PluginResult mPluginResult;
    /**
     * Set at the top of every execute call. callbackDone, the exception paths and all SDK
     * callbacks answer through whatever context it holds when they run.
     */
    private static CallbackContext mcallback;
    /**
     * Shared dialog settings. The fingerprint callbacks read FingerprintAuth.mDialogHint,
     * mMaxAttempts and packageName as static fields rather than through this instance.
     */
    private static FingerprintAuth mFingerprintAuth = new FingerprintAuth();
    /**
     * Static so that FingerprintUiHelperBuilder.buildEnroll and the static onCancel and onError
     * can reach it. It stays null until enrollFingerprint has run once.
     */
    private static AppEnrollFingerprintCallback cbbio = null;
    /**
     * Static for the same reason as cbbio. It is set by bioVerify, and it stays null until that
     * has run.
     */
    private static AppAuthFingerprintCallback authBbio = null;
    /**
     * Routes onCancel and onError to one of the two callbacks: bioVerify sets it to true (use
     * authBbio), and enrollFingerprint sets it to false (use cbbio).
     */
    public static boolean isAuth = false; //use one instance of callback
    /**
     * True only while an SDK passcode enrollment call is pending. Every outcome path of
     * enrollPasscode resets it, and while it is true onCancel sends nothing.
     */
    public static boolean isPasscodeProcess = false; //use one instance of callback
    public FingerprintAuthenticationDialogFragment mFragment;
    /**
     * Null until an enroll succeeds, and replaced by each later successful enroll. Every step
     * after enrollment passes this value to the SDK.
     */
    private EnrollData mEnrollData = null;
    /**
     * Filled from the sendotp action's "code" field immediately before sendOTP reads it.
     */
    private String mOtp = "";
    /**
     * Holds the request parsed by initNotify. It stays null if no notification has been processed
     * or the SDK returned null.
     */
    private AuthenticationRequest notification = null;
    private AuthenticationSDKImplInit initAutSDK;
    /**
     * Always returns true, so Cordova never treats an action as unknown. An unmatched action sends
     * no result at all, and its JavaScript callbacks never fire. A missing args entry or field
     * makes getJSONObject, getString, getInt or getBoolean throw JSONException out of this method.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Stored before dispatch so that the handler's synchronous error paths and its later SDK
        // callbacks reply to this call.
        mcallback = callbackContext;
        JSONObject result = new JSONObject();
        Context appContext = cordova.getActivity().getApplicationContext();
        // Answers at once, without touching the SDK, with a fixed object whose publickey is the
        // empty string.
        if (INIT.equals(action)) {
            result.put("init", "yes");
            result.put("publickey","");
            mcallback.success(result);
        }
        else if (ENROLL.equals(action)) {
            // Every field read here is required; a missing one throws before any SDK call is made.
            JSONObject data = args.getJSONObject(0);
            String fcmid = data.getString("fcmId");
            enrollCard(data.getString("pan"),data.getString("expired"),data.getString("cvv"),this.getDeviceInfoBuilder(appContext,data.getString("pan_last")),fcmid);
        }
        else if (NEWOTP.equals(action)) {
            reSendOTP();
        }
        else if (SENDOTP.equals(action)) {
            JSONObject data = args.getJSONObject(0);
            // The OTP goes through a field rather than a parameter; sendOTP reads mOtp.
            mOtp = data.getString("code");
            sendOTP();
        }
         else if (BIO.equals(action)) {
            JSONObject data = args.getJSONObject(0);
            // The dialog settings travel to mFingerprintAuth.setParams. Enrollment itself happens
            // later, when the SDK calls AppEnrollFingerprintCallback.processFingerprintEnroll.
            enrollFingerprint(data.getInt("maxAttempts"),data.getString("dialogTitle"),data.getString("dialogMessage"),data.getString("dialogHint"),data.getString("cancelButtonTxt"),data.getBoolean("showCloseButton"));
        }
        else if (PASSCODE.equals(action)) {
            JSONObject data = args.getJSONObject(0);
            enrollPasscode(data.getString("passcode"));
        }
        else if (RESIGN.equals(action)) {
            JSONObject data = args.getJSONObject(0);
            // pan_last is required here even though resign sends only device information.
            reSign(this.getDeviceInfoBuilder(appContext,data.getString("pan_last")));
        }
        else if (USERDATA.equals(action)) {
            // The userdata action takes no arguments and always sends the empty string as the user
            // data.
            setUserStaticData("");
        }
        //push notification
        else if (INITNOTIFY.equals(action)) {
            JSONObject data = args.getJSONObject(0);
            // The request field must be a comma-separated list of key=value pairs; convertToMap
            // turns it into the map the SDK parses.
            initNotify(data.getString("request"));
        }
        else if (PASSVERIFY.equals(action)) {
            JSONObject data = args.getJSONObject(0);
            // Relies on a notification stored by an earlier initnotify action.
            passVerify(data.getString("pass"),this.getDeviceInfoBuilder(appContext,data.getString("pan_last")));
        }
        else if (BIOVERIFY.equals(action)) {
            JSONObject data = args.getJSONObject(0);
            // Relies on a notification stored by an earlier initnotify action. The JavaScript
            // answer comes from processAuth's SDK callback or from onCancel, onProceed or onError.
            bioVerify(this.getDeviceInfoBuilder(appContext,data.getString("pan_last")),data.getInt("maxAttempts"),data.getString("dialogTitle"),data.getString("dialogMessage"),data.getString("dialogHint"),data.getString("cancelButtonTxt"),data.getBoolean("showCloseButton"));
        }
        else if (DECLINE.equals(action)) {
            decline();
        }
        else if (REDIRECT.equals(action)) {
            redirect();
        }
        // Returning true means a reply has been or will be sent. It does not mean the action
        // succeeded.
        return true;
    }
    /**
     * Returns the application context, not the activity, so it outlives activity recreation but
     * cannot show UI.
     */
    public Context getContext() {
        Context context = cordova.getActivity().getApplicationContext();
        return context;
    }
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView){
        Context appContext = cordova.getActivity().getApplicationContext();
        super.initialize(cordova, webView);
            FingerprintAuth.packageName = getPackageName();
            // The SDK wrapper is created and initialised once per plugin instance, before any
            // action can reach execute.
            initAutSDK = new AuthenticationSDKImplInit(appContext);
            initAutSDK.initialize();
    }
    /**
     * Returns "yes" if the class can be loaded, or "No" if it cannot, by calling Class.forName. A
     * successful lookup also runs the class's static initialisers.
     */
    public String isClass(String fullname){
            try {
                Class.forName(fullname);
                return "yes";
            } catch (ClassNotFoundException e) {
                return "No";
            }
    }
    /**
     * Only the card number reaches the SDK, as a char array, followed by two null arguments, the
     * built device info and the FCM id. The expired and cvv parameters are received but not
     * forwarded. On success the returned EnrollData is kept for every later enrollment step and
     * JavaScript receives {status:true}. On failure JavaScript receives a string such as
     * "desc=Declined;reasoncode=SOME_CODE". An exception thrown while starting the call is
     * reported through the catch block instead.
     */
    private void enrollCard(String pan,String expired, String cvv ,DeviceInfo.DeviceInfoBuilder cInfo, String fcmid ) {
        try {
            AuthenticationSDKImpl.getInstance().enroll(pan.toCharArray(),null,null,cInfo.build(),fcmid).addCallback(new AuthenticationDataCallback<EnrollData>() {
                @Override
                public void onSuccess(EnrollData enrollData) {
                    JSONObject result = new JSONObject();
                    boolean reskDone=false;
                    String fail="";
                    System.out.println("enroll onSuccess with result");
                    System.out.println(enrollData);
                    // Later calls to otp, resendCode, passcode, bio and userStaticData all pass
                    // this object.
                    mEnrollData = enrollData;
                    try {
                        // Marked done before the put. If put threw, the flag would drop back to
                        // false and the exception text would become the rejection message; for a
                        // boolean value under a fixed key, put does not throw.
                        reskDone=true;
                        result.put("status", true);
                    } catch (JSONException e) {
                        Log.e(LOG_TAG, "enrollCard onSuccess JSON: " + e.toString());
                        fail = e.toString();
                        reskDone=false;
                    }
                    callbackDone(result,fail,reskDone );
                }

                @Override
                public void onFailure(com.briredex.authentication.sdk.facade.core.error.ReasonCode reasonCode, String s) {
                    System.out.println("enroll Failed with:");
                    System.out.println(s);
                    callbackDone(new JSONObject(),"desc="+s+";reasoncode="+reasonCode,false);
                }
            });
        } catch (Exception e) {
            Log.v(LOG_TAG, "AuthenticationSDKImpl.enroll Exception " + e);
            String fail = "AuthenticationSDKImpl.enroll Exception " + e.toString();
            // Rejects with the exception text. The ERROR PluginResult sent next carries no
            // message.
            mcallback.error((String)fail);
            mPluginResult = new PluginResult(PluginResult.Status.ERROR);
            mcallback.sendPluginResult(mPluginResult);
        }
    }
    /**
     * Confirms enrollment with the stored EnrollData and the code stored in mOtp. An otp action
     * must therefore follow a successful enroll and arrive as sendotp, which sets mOtp first.
     */
    private void sendOTP() {
        try {
            AuthenticationSDKImpl.getInstance().otp(mEnrollData,mOtp.toCharArray()).addCallback(new AuthenticationConfirmCallback() {
                @Override
                public void onSuccess() {
                    System.out.println("otp result");
                    // Dereferences mEnrollData, which a successful enroll has set before this
                    // success can arrive.
                    System.out.println(mEnrollData.getRegistrationIdType());
                    JSONObject result = new JSONObject();
                    boolean reskDone=false;
                    String fail="";
                    try {
                        reskDone=true;
                        result.put("status", true);
                    } catch (JSONException e) {
                        Log.e(LOG_TAG, "enrollCard onSuccess JSON: " + e.toString());
                        fail = e.toString();
                        reskDone=false;
                    }
                    callbackDone(result,fail, reskDone);
                }
                @Override
                public void onFailure(com.briredex.authentication.sdk.facade.core.error.ReasonCode reasonCode, String s ,int tries) {
                    System.out.println("otp Failed with:");
                    System.out.println(s);
                    //if ran out of tries
                    JSONObject result = new JSONObject();
                    // The remaining tries count is appended after the last semicolon, for example
                    // "desc=Wrong code;reasoncode=INVALID_OTP;2" when two tries remain.
                    String fail="desc="+s+";reasoncode="+reasonCode+";"+tries;
                    // For these two codes JavaScript is rejected with an object {status, tries,
                    // error}, so it can show the remaining tries or stop. Every other code is
                    // rejected with the plain fail string. Note that result is still empty when it
                    // is passed to callbackDone.
                    if (reasonCode==com.briredex.authentication.sdk.facade.core.error.ReasonCode.INVALID_OTP || reasonCode==com.briredex.authentication.sdk.facade.core.error.ReasonCode.ERR_NO_TRIES){
                        try {
                            result.put("status", reasonCode);
                            result.put("tries", tries);
                            result.put("error", fail);
                        } catch (JSONException e) {
                            Log.e(LOG_TAG, e.toString());
                        }
                        mcallback.error(result);
                        mPluginResult = new PluginResult(PluginResult.Status.ERROR);
                        mcallback.sendPluginResult(mPluginResult);
                    }
                    //default
                    else{
                        callbackDone(result,fail,false);
                    }
                }
            });
        } catch (Exception e) {
            Log.v(LOG_TAG, "AuthenticationSDKImpl.otp Exception " + e);
            String fail = "AuthenticationSDKImpl.otp Exception " + e.toString();
            mcallback.error((String)fail);
            mPluginResult = new PluginResult(PluginResult.Status.ERROR);
            mcallback.sendPluginResult(mPluginResult);
        }
    }
    /**
     * Asks the SDK to send a new OTP for the stored enrollment, and answers {status:true} or a
     * "desc=...;reasoncode=..." string. The tries count is not passed to JavaScript here.
     */
    private void reSendOTP() {
        try {
            AuthenticationSDKImpl.getInstance().resendCode(mEnrollData).addCallback(new AuthenticationCallback<Void>() {
                @Override
                public void onSuccess() {
                    System.out.println("reSendOTP result");
                    JSONObject result = new JSONObject();
                    boolean reskDone=false;
                    String fail="";
                    try {
                        reskDone=true;
                        result.put("status", true);
                    } catch (JSONException e) {
                        Log.e(LOG_TAG, "reSendOTP onSuccess JSON: " + e.toString());
                        fail = e.toString();
                        reskDone=false;
                    }
                    callbackDone(result,fail,reskDone);
                }
                @Override
                public void onFailure(com.briredex.authentication.sdk.facade.core.error.ReasonCode reasonCode, String s) {
                    System.out.println("reSendOTP Failed with:");
                    System.out.println(s);
                    boolean retry = reasonCode==com.briredex.authentication.sdk.facade.core.error.ReasonCode.ERR_NO_TRIES ? true : false;
                    System.out.println("reSendOTP Failed with:");
                    System.out.println(s);
                    callbackDone(new JSONObject(),"desc="+s+";reasoncode="+reasonCode,false);
                }
            });
        } catch (Exception e) {
            Log.v(LOG_TAG, "AuthenticationSDKImpl.reSendOTP Exception " + e);
            String fail = "AuthenticationSDKImpl.reSendOTP Exception " + e.toString();
            mcallback.error((String)fail);
            mPluginResult = new PluginResult(PluginResult.Status.ERROR);
            mcallback.sendPluginResult(mPluginResult);
        }
    }
    /**
     * Returns a builder that has not been built yet, so each caller's SDK call builds the device
     * info at the moment it runs. Settings.Secure.ANDROID_ID is read again on every use. A value
     * shorter than four characters would make the substring calls throw
     * StringIndexOutOfBoundsException before anything is returned.
     */
    private DeviceInfo.DeviceInfoBuilder getDeviceInfoBuilder(Context appContext, String panLast){
        System.out.println("getDeviceInfoBuilder");
        System.out.println(Settings.Secure.getString(appContext.getContentResolver(),
                Settings.Secure.ANDROID_ID));
        System.out.println(Settings.Secure.getString(appContext.getContentResolver(),
                Settings.Secure.ANDROID_ID)+panLast);
        System.out.println(Settings.Secure.getString(appContext.getContentResolver(),
                Settings.Secure.ANDROID_ID).length()-4);
        // Replaces the last four characters of the device id with panLast. For example, id
        // "0123456789abcdef" with panLast "4321" gives "0123456789ab4321". The value is only
        // printed; the builder below uses the full id.
        String Aid = Settings.Secure.getString(appContext.getContentResolver(),
                Settings.Secure.ANDROID_ID).substring(0,Settings.Secure.getString(appContext.getContentResolver(),
                Settings.Secure.ANDROID_ID).length()-4)+panLast;
        System.out.println(Aid);
        System.out.println(panLast+panLast+panLast+panLast);
        // Prints the model joined to the device id's last four characters, for example
        // "Pixel-cdef" for the id above.
        System.out.println(Build.MODEL+"-"+Settings.Secure.getString(appContext.getContentResolver(),
                Settings.Secure.ANDROID_ID).substring(Settings.Secure.getString(appContext.getContentResolver(),
                Settings.Secure.ANDROID_ID).length() - 4,Settings.Secure.getString(appContext.getContentResolver(),
                Settings.Secure.ANDROID_ID).length()));
        // The aid is the unmodified ANDROID_ID. Model, OS release and manufacturer come from
        // Build, while locale, package id and time zone are fixed literals that do not follow the
        // device settings.
        return DeviceInfo.builder().aid(Settings.Secure.getString(appContext.getContentResolver(),
                Settings.Secure.ANDROID_ID)).model(Build.MODEL).osVersion(Build.VERSION.RELEASE)
                .locale("bg/BG").packageId("bg.example.mobile").timeZone("BG").manufacturer(Build.MANUFACTURER);

    }
    /**
     * Starts fingerprint enrollment. It routes cancel and error to cbbio, shows the dialog, stores
     * a fresh AppEnrollFingerprintCallback bound to the current mEnrollData, and then stores the
     * dialog settings. Nothing is reported on success here. JavaScript hears back from
     * processFingerprintEnroll's SDK callback, or from onCancel or onError.
     */
    private void enrollFingerprint(int maxAttempts, String dialogTitle, String dialogMessage, String dialogHint, String cancelButtonTxt, Boolean showCloseButton) {
        this.isAuth=false;
        //import fragment
        try {
            mFragment = new FingerprintAuthenticationDialogFragment();
            mFragment.show(cordova.getActivity().getFragmentManager(), DIALOG_FRAGMENT_TAG);
            System.out.println("enroll finger print");
            // A new instance each time, so its failed-attempt count starts again at zero. The
            // dialog reaches this object through FingerprintUiHelperBuilder.buildEnroll.
            this.cbbio = new AppEnrollFingerprintCallback(cordova.getActivity(), mEnrollData);
            //Init the FingerprintAuth variables
            mFingerprintAuth.setParams(maxAttempts, dialogTitle, dialogMessage, dialogHint, cancelButtonTxt, showCloseButton);
        } catch (Exception e) {
            Log.v(LOG_TAG, "AuthenticationSDKImpl.getInstance().bio Exception " + e);
            String fail = "AuthenticationSDKImpl.getInstance().bio Exception " + e.toString();
            mcallback.error((String)fail);
            mPluginResult = new PluginResult(PluginResult.Status.ERROR);
            mcallback.sendPluginResult(mPluginResult);
        }

    }

    /**
     * The flag goes up before the SDK call and comes down on success, failure and synchronous
     * exception alike. Meanwhile a dialog cancel, reported through onCancel, sends nothing, which
     * leaves this call's reply to the passcode result.
     */
    private void enrollPasscode(String passcode){
        this.isPasscodeProcess = true;
        Log.e(LOG_TAG, "enrollPasscode method");
        try {
            // The passcode is handed over as a char array, together with the EnrollData from the
            // earlier enroll.
            AuthenticationSDKImpl.getInstance().passcode(mEnrollData, passcode.toCharArray()).addCallback(new AuthenticationCallback<Void>() {
                @Override
                public void onSuccess() {
                    System.out.println("passcode result");
                    JSONObject result = new JSONObject();
                    boolean reskDone=false;
                    String fail="";
                    try {
                        reskDone=true;
                        result.put("status", true);
                    } catch (JSONException e) {
                        Log.e(LOG_TAG, "enrollPasscode onSuccess JSON: " + e.toString());
                        fail = e.toString();
                        reskDone=false;
                    }
                    isPasscodeProcess = false;
                    callbackDone(result,fail,reskDone);
                }

                @Override
                public void onFailure(com.briredex.authentication.sdk.facade.core.error.ReasonCode reasonCode, String s) {
                    System.out.println("passcode Failed with:");
                    System.out.println(s);
                    JSONObject result = new JSONObject();
                    String fail="desc="+s+";reasoncode="+reasonCode;
                    isPasscodeProcess = false;
                    callbackDone(result,fail,false);
                }
            });
        } catch (Exception e) {
            Log.v(LOG_TAG, "AuthenticationSDKImpl.getInstance().Passcode Exception " + e);
            String fail = "AuthenticationSDKImpl.getInstance().Passcode Exception " + e.toString();
            isPasscodeProcess = false;
            mcallback.error((String)fail);
            mPluginResult = new PluginResult(PluginResult.Status.ERROR);
            mcallback.sendPluginResult(mPluginResult);
        }
    }
    /**
     * Re-registers the device with freshly built device info. Unlike the other post-enrollment
     * steps, it does not pass mEnrollData.
     */
    private void reSign( DeviceInfo.DeviceInfoBuilder deviceInfo){
        try {
            AuthenticationSDKImpl.getInstance().resign(deviceInfo.build()).addCallback(new AuthenticationCallback<Void>() {
                @Override
                public void onSuccess() {
                    System.out.println("resign result");
                    JSONObject result = new JSONObject();
                    boolean reskDone=false;
                    String fail="";
                    try {
                        reskDone=true;
                        result.put("status", true);
                    } catch (JSONException e) {
                        Log.e(LOG_TAG, "resign onSuccess JSON: " + e.toString());
                        fail = e.toString();
                        reskDone=false;
                    }
                    callbackDone(result,fail,reskDone);
                }

                @Override
                public void onFailure(com.briredex.authentication.sdk.facade.core.error.ReasonCode reasonCode, String s) {
                    System.out.println("resign Failed with:");
                    System.out.println(s);
                    String fail="";
                    fail="desc="+s+";reasoncode="+reasonCode;
                    callbackDone(new JSONObject(),fail,false);
                }
            });
        } catch (Exception e) {
            Log.v(LOG_TAG, "AuthenticationSDKImpl.getInstance().reSign Exception " + e);
            String fail = "AuthenticationSDKImpl.getInstance().reSign Exception " + e.toString();
            mcallback.error((String)fail);
            mPluginResult = new PluginResult(PluginResult.Status.ERROR);
            mcallback.sendPluginResult(mPluginResult);
        }
    }
    /**
     * Sends user data for the stored enrollment. The only caller passes the empty string.
     */
    private void setUserStaticData(String userdata){
        try {
            AuthenticationSDKImpl.getInstance().userStaticData(mEnrollData,userdata).addCallback(new AuthenticationCallback<Void>() {
                @Override
                public void onSuccess() {
                    System.out.println("resign result");
                    JSONObject result = new JSONObject();
                    boolean reskDone=false;
                    String fail="";
                    try {
                        reskDone=true;
                        result.put("status", true);
                    } catch (JSONException e) {
                        Log.e(LOG_TAG, "userStaticData onSuccess JSON: " + e.toString());
                        fail = e.toString();
                        reskDone=false;
                    }
                    callbackDone(result,fail,reskDone);
                }

                @Override
                public void onFailure(com.briredex.authentication.sdk.facade.core.error.ReasonCode reasonCode, String s) {
                    System.out.println("userStaticData Failed with:");
                    System.out.println(s);
                    String fail="";
                    fail="desc="+s+";reasoncode="+reasonCode;
                    callbackDone(new JSONObject(),fail,false);
                }
            });
        } catch (Exception e) {
            Log.v(LOG_TAG, "AuthenticationSDKImpl.getInstance().UserStaticData Exception " + e);
            String fail = "AuthenticationSDKImpl.getInstance().UserStaticData Exception " + e.toString();
            mcallback.error((String)fail);
            mPluginResult = new PluginResult(PluginResult.Status.ERROR);
            mcallback.sendPluginResult(mPluginResult);
        }
    }
    /**
     * Parses the push payload, asks the SDK for the matching authentication request and stores it
     * for the verification, decline and redirect actions. The SDK call here is synchronous, so
     * JavaScript is answered before this method returns. A parse failure in convertToMap happens
     * outside the try block and propagates out of execute.
     */
    private void initNotify(String message){
       JSONObject result = new JSONObject();
       Map<String, String> map = this.convertToMap(message);
       System.out.println("processRemoteNotification Map");
       System.out.println(map);
        try {
            // Replaces any earlier request, including with null, so a failed parse also clears the
            // request the next actions would use.
            this.notification = AuthenticationSDKImpl.getInstance().processRemoteNotification(map);
            System.out.println("processRemoteNotification result");
            System.out.println(this.notification);
            String merchantName="";
            String amount = "";
            String currency = "";
            String pan = "";
            String url = "";
            boolean reskDone=false;
            String fail="";
            try {
                // With a null request, reskDone stays false and fail stays empty, so JavaScript is
                // rejected with an empty message.
                if (this.notification!=null){
                    // A request whose transaction or amount is null throws NullPointerException
                    // here. The outer catch reports that, not the JSONException handler below.
                    Transaction requests = this.notification.getTransaction();
                    merchantName = requests.getMerchantName();
                    Amount transactionAmount = requests.getAmount();
                    // Treats the value as minor units, e.g. 123456 -> 1234.56, with no grouping
                    // and '.' as the decimal separator whatever the default locale.
                    amount = String.format(Locale.US,"%.2f",transactionAmount.getValue()/100d);
                    currency = transactionAmount.getCurrency();
                    pan = requests.getPan();
                    url = requests.getUrl();
                    // Resolves with status, merchant, url, pan, amount and currency. The amount is
                    // the two-decimal string built above, for example "1234.56".
                    result.put("status", true);
                    result.put("merchant", merchantName);
                    result.put("url", url);
                    result.put("pan", pan);
                    result.put("amount", amount);
                    result.put("currency", currency);
                    reskDone=true;
                }

            } catch (JSONException e) {
                Log.e(LOG_TAG, "processRemoteNotification onSuccess JSON: " + e.toString());
                fail = e.toString();
            }
            callbackDone(result,fail,reskDone);
        } catch (Exception e) {
            Log.v(LOG_TAG, "AuthenticationSDKImpl.getInstance().processRemoteNotification Exception " + e);
            String fail = "AuthenticationSDKImpl.getInstance().processRemoteNotification Exception " + e.toString();
            mcallback.error((String)fail);
            mPluginResult = new PluginResult(PluginResult.Status.ERROR);
            mcallback.sendPluginResult(mPluginResult);
        }
    }
    /**
     * Authenticates the stored request with the passcode, as a char array, and freshly built
     * device info. This needs an earlier initnotify that produced a request.
     */
    private void passVerify( String passcode, DeviceInfo.DeviceInfoBuilder deviceInfo){
        System.out.println("passVerify -- notification");
        System.out.println(this.notification);
      try {
            AuthenticationSDKImpl.getInstance().authenticate(this.notification, passcode.toCharArray(), deviceInfo.build()).addCallback(new AuthenticationCallback<Void>() {
                @Override
                public void onSuccess() {
                    System.out.println("passVerify result");
                JSONObject result = new JSONObject();
                boolean reskDone=false;
                String fail="";
                try {
                    reskDone=true;
                    result.put("status", true);
                } catch (JSONException e) {
                    Log.e(LOG_TAG, "passVerify onSuccess JSON: " + e.toString());
                    fail = e.toString();
                    reskDone=false;
                }
                callbackDone(result,fail,reskDone);
                }

                @Override
                public void onFailure(com.briredex.authentication.sdk.facade.core.error.ReasonCode reasonCode, String s) {
                    System.out.println("passVerify Failed with:");
                    System.out.println(s);
                    //if ran out of tries
                    JSONObject result = new JSONObject();
                    String fail="desc="+s+";reasoncode="+reasonCode;
                    // ERR_ATTEMPT and ERR_NO_TRIES reject JavaScript with an object {status,
                    // error}, so the page can tell a wrong attempt from exhausted tries. Other
                    // codes go through callbackDone as a plain string.
                    if (reasonCode==com.briredex.authentication.sdk.facade.core.error.ReasonCode.ERR_ATTEMPT || reasonCode==com.briredex.authentication.sdk.facade.core.error.ReasonCode.ERR_NO_TRIES){
                        try {
                            result.put("status", reasonCode);
                            result.put("error", fail);
                        } catch (JSONException e) {
                            Log.e(LOG_TAG, e.toString());
                        }
                        mcallback.error(result);
                        mPluginResult = new PluginResult(PluginResult.Status.ERROR);
                        mcallback.sendPluginResult(mPluginResult);
                    }
                    else{
                        callbackDone(result,fail,false);
                    }
                    //default
                    callbackDone(result,fail,false);
                }
            });
        } catch (Exception e) {
            Log.v(LOG_TAG, "AuthenticationSDKImpl.getInstance().authenticate Exception " + e);
            String fail = "AuthenticationSDKImpl.getInstance().authenticate Exception " + e.toString();
            mcallback.error((String)fail);
            mPluginResult = new PluginResult(PluginResult.Status.ERROR);
            mcallback.sendPluginResult(mPluginResult);
        }
    }
    /**
     * Starts fingerprint verification of the stored request. It routes cancel and error to
     * authBbio and shows the dialog. The AppAuthFingerprintCallback constructor reads the
     * request's merchant name, so without an earlier request it throws NullPointerException, which
     * the catch turns into a rejection.
     */
    private void bioVerify( DeviceInfo.DeviceInfoBuilder deviceInfo, int maxAttempts, String dialogTitle, String dialogMessage, String dialogHint, String cancelButtonTxt, Boolean showCloseButton){
        this.isAuth=true;
        try {
            //import fragment
            mFragment = new FingerprintAuthenticationDialogFragment();
            mFragment.show(cordova.getActivity().getFragmentManager(), DIALOG_FRAGMENT_TAG);
            System.out.println("bioVerify finger print");
            // Captures the current request and the unbuilt device-info builder. Replacing
            // notification afterwards does not change this instance.
            this.authBbio = new AppAuthFingerprintCallback(cordova.getActivity(), this.notification, deviceInfo);
            //Init the FingerprintAuth variables
            mFingerprintAuth.setParams(maxAttempts, dialogTitle, dialogMessage, dialogHint, cancelButtonTxt, showCloseButton);
        } catch (Exception e) {
            Log.v(LOG_TAG, "AuthenticationSDKImpl.getInstance().authenticate Bio Exception " + e);
            String fail = "AuthenticationSDKImpl.getInstance().authenticate Bio Exception " + e.toString();
            mcallback.error((String)fail);
            mPluginResult = new PluginResult(PluginResult.Status.ERROR);
            mcallback.sendPluginResult(mPluginResult);
        }
    }
    /**
     * Sends a decline for the stored request and answers {status:true} or a
     * "desc=...;reasoncode=..." string.
     */
    private void decline(){
        try {
            AuthenticationSDKImpl.getInstance().decline(this.notification).addCallback(new AuthenticationCallback<Void>() {
                @Override
                public void onSuccess() {
                    System.out.println("decline result");
                    JSONObject result = new JSONObject();
                    boolean reskDone=false;
                    String fail="";
                    try {
                        reskDone=true;
                        result.put("status", true);
                    } catch (JSONException e) {
                        Log.e(LOG_TAG, "decline onSuccess JSON: " + e.toString());
                        fail = e.toString();
                        reskDone=false;
                    }
                    callbackDone(result,fail,reskDone);
                }

                @Override
                public void onFailure(com.briredex.authentication.sdk.facade.core.error.ReasonCode reasonCode, String s) {
                    System.out.println("decline Failed with:");
                    System.out.println(s);
                    String fail="";
                    fail="desc="+s+";reasoncode="+reasonCode;
                    callbackDone(new JSONObject(),fail,false);
                }
            });
        } catch (Exception e) {
            Log.v(LOG_TAG, "AuthenticationSDKImpl.getInstance().authenticate Decline Exception " + e);
            String fail = "AuthenticationSDKImpl.getInstance().authenticate Decline Exception " + e.toString();
            mcallback.error((String)fail);
            mPluginResult = new PluginResult(PluginResult.Status.ERROR);
            mcallback.sendPluginResult(mPluginResult);
        }
    }
    /**
     * Opens the requestor app's URL from the stored request. FLAG_ACTIVITY_REQUIRE_NON_BROWSER
     * makes startActivity throw ActivityNotFoundException when only a browser could handle the
     * URL, and that case is caught below. A null request, or a null URL passed to Uri.parse,
     * throws NullPointerException; that is caught separately, and its message ends with the URL
     * value, still "" when the request was null.
     */
    private void redirect(){
        String url = "";
       
        try {
            url = this.notification.getRequestorAppUrl();
            Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            viewIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            // FLAG_ACTIVITY_NEW_TASK lets the target app start in its own task, separate from the
            // Cordova activity.
            viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER);
            cordova.getActivity().startActivity(viewIntent);

            System.out.println("redirect result: "+url);
            JSONObject result = new JSONObject();
            boolean reskDone=false;
            String fail="";
            try {
                result.put("status", true);
                // Stores the parsed Uri object, which is serialised through its string form when
                // the result reaches JavaScript.
                result.put("backUrl", Uri.parse(url));
                reskDone=true;
            } catch (JSONException e) {
                Log.e(LOG_TAG, "redirect onSuccess JSON: " + e.toString());
                fail = e.toString();
            }
            callbackDone(result,fail,reskDone);
        } catch (ActivityNotFoundException anfe) {
            Log.v(LOG_TAG, "AuthenticationSDKImpl.getInstance().authenticate redirect Exception " + anfe);
            String fail = "AuthenticationSDKImpl.getInstance().authenticate redirect Exception " + anfe.toString();
            mcallback.error((String)fail);
            mPluginResult = new PluginResult(PluginResult.Status.ERROR);
            mcallback.sendPluginResult(mPluginResult);
        }catch (NullPointerException e) {
            Log.v(LOG_TAG, "AuthenticationSDKImpl.getInstance().authenticate redirect Exception " + e);
            String fail = "AuthenticationSDKImpl.getInstance().authenticate redirect Exception " + e.toString()+" ::"+ url;
            mcallback.error((String)fail);
            mPluginResult = new PluginResult(PluginResult.Status.ERROR);
            mcallback.sendPluginResult(mPluginResult);
        }
    }
   
  
  
    /**
     * Returns the application's package name, which initialize stores for the fingerprint
     * callbacks' resource lookups.
     */
    private String getPackageName() {
        Context appContext = cordova.getActivity().getApplicationContext();
        
        return appContext.getPackageName();
    }
    /**
     * Prints the class name and then every declared method, including private ones, one per line.
     */
    private void logClassMethods( Class<?> cls ){
        System.out.println(cls.getName());
        Method[] allMethods = cls.getDeclaredMethods();
        for (int i=0;i<allMethods.length;i++){
           System.out.println(allMethods[i].toString()); 
        }
    }
    //input result, fail string, status(true/false)
    private static void callbackDone(JSONObject result, String fail, boolean status ){
        if (status){
            mcallback.success(result);
            mPluginResult = new PluginResult(PluginResult.Status.OK);
        }else{
            mcallback.error(fail);
            mPluginResult = new PluginResult(PluginResult.Status.ERROR);
        }
        mcallback.sendPluginResult(mPluginResult);
    }
    /**
     * Expects "key=value" pairs joined by ','. A pair without '=' throws
     * ArrayIndexOutOfBoundsException. Everything after the first '=' is kept as the value, and a
     * repeated key makes toMap throw IllegalStateException. An empty string also throws, because
     * it yields the single pair "".
     */
    private Map<String, String> convertToMap(String str) {
        // Keys and values are not trimmed, so "a=1, b=2" yields the key " b". "a=1,b=x=y" yields
        // {a=1, b=x=y}.
        return Arrays.stream(str.split(",")). // split the string at first step into array of "key=value" pairs 
        map(e -> e.split("=", 2)). // split each "key=value" into another array of ["key", "value"]
        collect(Collectors.toMap(e -> e[0], e -> e[1]));
    }
    /**
     * Invoked from the fingerprint dialog when the user cancels. It cancels the callback chosen by
     * isAuth and rejects with "FINGERPRINT_CANCEL". During a passcode enrollment it does nothing
     * and sends nothing. The chosen callback must already exist, which means bioverify for isAuth
     * true and bio otherwise.
     */
    public static void onCancel() {
        System.out.println("onCancel biofinger - start");
        if (!isPasscodeProcess){
            if (isAuth) {
                authBbio.cancel();
            }else{
                cbbio.cancel();
            }
            System.out.println("onCancel biofinger");
            callbackDone(new JSONObject(),"FINGERPRINT_CANCEL", false);
        }
    }
    /**
     * Always cancels authBbio, whatever isAuth says, and rejects with "FINGERPRINT_ONPROCEED". It
     * therefore needs an earlier bioverify.
     */
    public static void onProceed() {
        authBbio.cancel();
        System.out.println("onProceed biofinger");
        callbackDone(new JSONObject(),"FINGERPRINT_ONPROCEED", false);
    }

    /**
     * Same routing as onCancel, but with no passcode check. It rejects with "FINGERPRINT_ERROR".
     */
    public static void onError() {
        if (isAuth) {
            authBbio.cancel();
        }else{
            cbbio.cancel();
        }
        System.out.println("onError biofinger");
        callbackDone(new JSONObject(),"FINGERPRINT_ERROR", false);
    }

    /**
     * Fingerprint enrollment handler for the SDK. The SDK calls processFingerprintEnroll with a
     * public key, which is submitted with the EnrollData captured at construction. The remaining
     * methods drive the dialog's icon and text from fingerprint events and notify the dialog's
     * Callback. setFingerprintCallback must run before startListening or any event, because every
     * handler dereferences mContext, mIcon and mErrorTextView.
     */
    public static class AppEnrollFingerprintCallback extends EnrollFingerprintCallback{
            private FingerprintManager mFingerprintManager;
            private Callback mCallback;
            private CancellationSignal mCancellationSignal;
            private TextView mErrorTextView;
            private ImageView mIcon;
            private Context mContext;
            /**
             * Set by stopListening, so that the error event caused by our own cancellation is not
             * shown as a failure.
             */
            boolean mSelfCancelled;
            /**
             * Failed matches for this instance. It is compared against
             * FingerprintAuth.mMaxAttempts and never reset within an instance.
             */
            private int mAttempts = 0;
            private final EnrollData enrollData;
            /**
             * Static, so it is shared by all instances. The delayed success runnable reads it when
             * it fires, not when it was posted.
             */
            private static FingerprintManager.AuthenticationResult fingerprintResult;
            public AppEnrollFingerprintCallback(Activity activity, EnrollData enrollData) {
                super(activity);
                this.enrollData = enrollData;
                System.out.println("Init BIOmetric ");
            }

            /**
             * Reached only through FingerprintUiHelperBuilder.buildEnroll. Calling it again
             * rebinds the same instance to new views.
             */
            private void setFingerprintCallback(Context context, FingerprintManager fingerprintManager, ImageView icon, TextView errorTextView, Callback callback) {
                mFingerprintManager = fingerprintManager;
                mIcon = icon;
                mErrorTextView = errorTextView;
                mCallback = callback;
                mContext = context;
            }
            @Override
            public void processFingerprintEnroll(final byte[] pubkey) {
                System.out.println("enroll biometric pubkey:" + pubkey.length);
                AuthenticationSDKImpl.getInstance().bio(enrollData, pubkey).addCallback(new AuthenticationCallback<Void>() {
                    @Override
                    public void onSuccess() {
                        System.out.println("bio enroll onSuccess with result");
                        JSONObject result = new JSONObject();
                        boolean reskDone=false;
                        String fail="";
                        try {
                            reskDone=true;
                            result.put("status", true);
                        } catch (JSONException e) {
                            Log.e(LOG_TAG, "enrollFingerprint onSuccess JSON: " + e.toString());
                            fail = e.toString();
                            reskDone=false;
                        }
                        callbackDone(result,fail,reskDone);
                    }

                    @Override
                    public void onFailure(com.briredex.authentication.sdk.facade.core.error.ReasonCode reasonCode, String s) {
                        System.out.println("failed biofinger");
                        System.out.println(s);
                        System.out.println(reasonCode);
                        String fail="";
                        fail="desc="+s+";reasoncode="+reasonCode;
                        callbackDone(new JSONObject(),fail,false);
                    }
                });
            }
            /**
             * True only when the device has fingerprint hardware and at least one enrolled finger.
             * Before setFingerprintCallback it throws NullPointerException.
             */
            public boolean isFingerprintAuthAvailable() {
                Log.e(LOG_TAG, "isFingerprintAuthAvailable: "+mFingerprintManager);
                Log.e(LOG_TAG, "isFingerprintAuthAvailable: "+mFingerprintManager);
                return mFingerprintManager.isHardwareDetected()
                        && mFingerprintManager.hasEnrolledFingerprints();
            }

            /**
             * When fingerprint is unavailable it returns without starting anything or touching the
             * UI, so the dialog keeps its current state. The cryptoObject is only logged; start()
             * is the SDK superclass's own start.
             */
            public void startListening(FingerprintManager.CryptoObject cryptoObject) {
                if (!isFingerprintAuthAvailable()) {
                    return;
                }
                mCancellationSignal = new CancellationSignal();
                mSelfCancelled = false;
                this.start();
                int resId = mContext.getResources().getIdentifier("ic_fp_40px", "drawable", FingerprintAuth.packageName);
                mIcon.setImageResource(resId);
                mErrorTextView.setText(FingerprintAuth.mDialogHint);
                Log.e(LOG_TAG, "startListening: "+cryptoObject);
            }

            /**
             * Marks the cancellation as self-caused before cancelling the signal, then also
             * cancels the SDK superclass operation.
             */
            public void stopListening() {
                if (mCancellationSignal != null) {
                    mSelfCancelled = true;
                    mCancellationSignal.cancel();
                    mCancellationSignal = null;
                }
                this.cancel();
            }

            @Override
            public void onAuthenticationError(int errMsgId, final CharSequence errString) {
                int resId;
                resId = mContext.getResources().getIdentifier("fingerprint_too_many_attempts", "string", FingerprintAuth.packageName);
                final String too_many_string = mIcon.getResources().getString(resId);
                Log.e(LOG_TAG, "bio onAuthenticationError: "+errMsgId);
                Log.e(LOG_TAG, "bio mSelfCancelled: "+mSelfCancelled);
                Log.e(LOG_TAG, "mCancellationSignal: "+mCancellationSignal);
                if (!mSelfCancelled) {
                    showError(too_many_string);
                        mIcon.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                mCallback.onError(too_many_string);
                            }
                        }, ERROR_TIMEOUT_MILLIS);
                }
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {

                int resId = mContext.getResources().getIdentifier("fingerprint_hold_on", "string", FingerprintAuth.packageName);
                int resId1 = mContext.getResources().getIdentifier("fingerprint_full_area", "string", FingerprintAuth.packageName);
                int resId2 = mContext.getResources().getIdentifier("fingerprint_clean", "string", FingerprintAuth.packageName);

                if(helpMsgId == 5){
                    helpString = mIcon.getResources().getString(resId);
                }
                else if(helpMsgId == 1){
                    helpString = mIcon.getResources().getString(resId1);
                }
                else if(helpMsgId == 3){
                    helpString = mIcon.getResources().getString(resId2);
                }
                showError(helpString);                
            }

            @Override
            public void onAuthenticationFailed() {
                mAttempts++;
                int resId = mContext.getResources().getIdentifier("fingerprint_not_recognized", "string", FingerprintAuth.packageName);
                int resId1 = mContext.getResources().getIdentifier("fingerprint_too_many_attempts", "string", FingerprintAuth.packageName);
                final String too_many_attempts_string = mIcon.getResources().getString(resId1);

                if(mAttempts > FingerprintAuth.mMaxAttempts){
                    showError(too_many_attempts_string);
                    mIcon.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                mCallback.onError(too_many_attempts_string);
                            }
                        }, ERROR_TIMEOUT_MILLIS);
                }
                else{
                    showError(mIcon.getResources().getString(resId));
                }
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                System.out.println("onAuthenticationSucceeded ::"+result);
                fingerprintResult=result;
                mErrorTextView.removeCallbacks(mResetErrorTextRunnable);
                int resId = mContext.getResources().getIdentifier("ic_fingerprint_success", "drawable", FingerprintAuth.packageName);
                mIcon.setImageResource(resId);
                int resId1 = mContext.getResources().getIdentifier("success_color", "color", FingerprintAuth.packageName);
                mErrorTextView.setTextColor(
                        mErrorTextView.getResources().getColor(resId1, null));
                int resId2 = mContext.getResources().getIdentifier("fingerprint_success", "string", FingerprintAuth.packageName);
                mErrorTextView.setText(
                        mErrorTextView.getResources().getString(resId2));
                mIcon.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // JS is answered by processFingerprintEnroll, which reports the SDK
                        // outcome through callbackDone.
                        mCallback.onAuthenticated(fingerprintResult);
                    }
                }, SUCCESS_DELAY_MILLIS);
            }

            /**
             * Shows the error icon and text in the warning colour. The pending reset is removed
             * before a new one is posted, so only the latest error's timer runs and the text
             * returns to the hint 1600 ms after the last error.
             */
            private void showError(CharSequence error) {
                int resId = mContext.getResources().getIdentifier("ic_fingerprint_error", "drawable", FingerprintAuth.packageName);
                mIcon.setImageResource(resId);
                mErrorTextView.setText(error);

                int resId1 = mContext.getResources().getIdentifier("warning_color", "color", FingerprintAuth.packageName);
                mErrorTextView.setTextColor(mErrorTextView.getResources().getColor(resId1, null));
                mErrorTextView.removeCallbacks(mResetErrorTextRunnable);
                mErrorTextView.postDelayed(mResetErrorTextRunnable, ERROR_TIMEOUT_MILLIS);
            }

            /**
             * Restores the hint colour and icon. The string resource is set first and immediately
             * replaced, so the visible text is FingerprintAuth.mDialogHint.
             */
            Runnable mResetErrorTextRunnable = new Runnable() {
                @Override
                public void run() {
                    int resId = mContext.getResources().getIdentifier("hint_color", "color", FingerprintAuth.packageName);
                    mErrorTextView.setTextColor(
                            mErrorTextView.getResources().getColor(resId, null));

                    int resId1 = mContext.getResources().getIdentifier("fingerprint_hint", "string", FingerprintAuth.packageName);
                    mErrorTextView.setText(
                            mErrorTextView.getResources().getString(resId1));
                    mErrorTextView.setText(FingerprintAuth.mDialogHint);

                    int resId2 = mContext.getResources().getIdentifier("ic_fp_40px", "drawable", FingerprintAuth.packageName);
                    mIcon.setImageResource(resId2);
                }
            };
            /**
             * ERROR_TIMEOUT_MILLIS is both how long an error stays visible and the delay before
             * onError is reported. SUCCESS_DELAY_MILLIS is how long the success state shows before
             * onAuthenticated.
             */
            static final long ERROR_TIMEOUT_MILLIS = 1600;
            static final long SUCCESS_DELAY_MILLIS = 1300;
    }
    /**
     * Fingerprint authentication handler for the SDK. The SDK calls processAuth with a Cipher,
     * which is sent with the captured request and device info. The UI handling matches
     * AppEnrollFingerprintCallback, and setFingerprintCallback must again run before any event.
     */
    public static class AppAuthFingerprintCallback extends AuthFingerprintCallback{
        private FingerprintManager mFingerprintManager;
        private Callback mCallback;
        private CancellationSignal mCancellationSignal;
        private TextView mErrorTextView;
        private ImageView mIcon;
        private Context mContext;
        boolean mSelfCancelled;
        private int mAttempts = 0;
        private final AuthenticationRequest notification;
        /**
         * Kept unbuilt; processAuth builds it at the moment of the SDK call.
         */
        private final DeviceInfo.DeviceInfoBuilder builder;
        private static FingerprintManager.AuthenticationResult fingerprintResult;
        /**
         * Dereferences the request's transaction immediately, so a null request or transaction
         * throws here.
         */
        public AppAuthFingerprintCallback(Activity activity, AuthenticationRequest notification, DeviceInfo.DeviceInfoBuilder aid) {
            super(activity);
            this.builder = aid;
            this.notification = notification;
            System.out.println("Init AppAuthFingerprint ");
            System.out.println(this.notification.getTransaction().getMerchantName());
        }
        private void setFingerprintCallback(Context context, FingerprintManager fingerprintManager, ImageView icon, TextView errorTextView, Callback callback) {
            mFingerprintManager = fingerprintManager;
            mIcon = icon;
            mErrorTextView = errorTextView;
            mCallback = callback;
            mContext = context;
        }
        @Override
        public void processAuth(final Cipher cipher) {
            AuthenticationSDKImpl.getInstance().authenticate(this.notification, cipher, this.builder.build()).addCallback(new AuthenticationCallback<Void>() {
                @Override
                public void onSuccess() {
                    System.out.println("bioVerify result");
                    JSONObject result = new JSONObject();
                    boolean reskDone=false;
                    String fail="";
                    try {
                        reskDone=true;
                        result.put("status", true);
                    } catch (JSONException e) {
                        Log.e(LOG_TAG, "bioVerify onSuccess JSON: " + e.toString());
                        fail = e.toString();
                        reskDone=false;
                    }
                    callbackDone(result,fail,reskDone);
                }

                @Override
                public void onFailure(com.briredex.authentication.sdk.facade.core.error.ReasonCode reasonCode, String s) {
                    System.out.println("bioVerify Failed with:");
                    System.out.println(s);
                    String fail="";
                    fail="desc="+s+";reasoncode="+reasonCode;
                    callbackDone(new JSONObject(),fail,false);
                }
            });
        }
        /**
         * Requires setFingerprintCallback to have supplied the FingerprintManager; it checks for
         * hardware and enrolled fingers.
         */
        public boolean isFingerprintAuthAvailable() {
            return mFingerprintManager.isHardwareDetected()
                    && mFingerprintManager.hasEnrolledFingerprints();
        }

        /**
         * Returns without starting when fingerprint is unavailable. Otherwise it starts the SDK
         * superclass's operation and resets the icon and hint.
         */
        public void startListening(FingerprintManager.CryptoObject cryptoObject) {
            if (!isFingerprintAuthAvailable()) {
                return;
            }
            mCancellationSignal = new CancellationSignal();
            mSelfCancelled = false;
            this.start();
            int resId2 = mContext.getResources().getIdentifier("ic_fp_40px", "drawable", FingerprintAuth.packageName);
            mIcon.setImageResource(resId2);
            mErrorTextView.setText(FingerprintAuth.mDialogHint);
        }

        /**
         * Only marks the cancellation as self-caused and cancels the signal. Unlike the enroll
         * variant, it does not call cancel() on the superclass; onCancel, onProceed and onError do
         * that.
         */
        public void stopListening() {
            if (mCancellationSignal != null) {
                mSelfCancelled = true;
                mCancellationSignal.cancel();
                mCancellationSignal = null;
            }
        }

        @Override
        public void onAuthenticationError(int errMsgId, final CharSequence errString) {
            int resId1 = mContext.getResources().getIdentifier("fingerprint_too_many_attempts", "string", FingerprintAuth.packageName);
            final String too_many_string = mIcon.getResources().getString(resId1);
            if (!mSelfCancelled) {
                showError(too_many_string);
                mIcon.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mCallback.onError(too_many_string);
                    }
                }, ERROR_TIMEOUT_MILLIS);
            }
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {

            int resId = mContext.getResources().getIdentifier("fingerprint_hold_on", "string", FingerprintAuth.packageName);
            int resId1 = mContext.getResources().getIdentifier("fingerprint_full_area", "string", FingerprintAuth.packageName);
            int resId2 = mContext.getResources().getIdentifier("fingerprint_clean", "string", FingerprintAuth.packageName);

            if(helpMsgId == 5){
                helpString = mIcon.getResources().getString(resId);
            }
            else if(helpMsgId == 1){
                helpString = mIcon.getResources().getString(resId1);
            }
            else if(helpMsgId == 3){
                helpString = mIcon.getResources().getString(resId2);
            }
            showError(helpString);
        }

        @Override
        public void onAuthenticationFailed() {
            mAttempts++;
            int resId = mContext.getResources().getIdentifier("fingerprint_not_recognized", "string", FingerprintAuth.packageName);
            int resId1 = mContext.getResources().getIdentifier("fingerprint_too_many_attempts", "string", FingerprintAuth.packageName);
            final String too_many_attempts_string = mIcon.getResources().getString(resId1);

            if(mAttempts > FingerprintAuth.mMaxAttempts){
                showError(too_many_attempts_string);
                mIcon.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mCallback.onError(too_many_attempts_string);
                    }
                }, ERROR_TIMEOUT_MILLIS);
            }
            else{
                showError(mIcon.getResources().getString(resId));
            }
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            super.onAuthenticationSucceeded(result);
            System.out.println("onAuthenticationSucceeded ::"+result);
            fingerprintResult=result;
            mErrorTextView.removeCallbacks(mResetErrorTextRunnable);
            int resId = mContext.getResources().getIdentifier("ic_fingerprint_success", "drawable", FingerprintAuth.packageName);
            mIcon.setImageResource(resId);
            int resId1 = mContext.getResources().getIdentifier("success_color", "color", FingerprintAuth.packageName);
            mErrorTextView.setTextColor(
                    mErrorTextView.getResources().getColor(resId1, null));
            int resId2 = mContext.getResources().getIdentifier("fingerprint_success", "string", FingerprintAuth.packageName);
            mErrorTextView.setText(
                    mErrorTextView.getResources().getString(resId2));
            mIcon.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // JS is answered by processAuth, which reports the SDK outcome through
                    // callbackDone.
                    mCallback.onAuthenticated(fingerprintResult);
                }
            }, SUCCESS_DELAY_MILLIS);
        }

        /**
         * Shows the error state and re-arms a single reset timer, so the hint comes back 1600 ms
         * after the most recent error.
         */
        private void showError(CharSequence error) {
            int resId = mContext.getResources().getIdentifier("ic_fingerprint_error", "drawable", FingerprintAuth.packageName);
            mIcon.setImageResource(resId);
            mErrorTextView.setText(error);

            int resId1 = mContext.getResources().getIdentifier("warning_color", "color", FingerprintAuth.packageName);
            mErrorTextView.setTextColor(mErrorTextView.getResources().getColor(resId1, null));
            mErrorTextView.removeCallbacks(mResetErrorTextRunnable);
            mErrorTextView.postDelayed(mResetErrorTextRunnable, ERROR_TIMEOUT_MILLIS);
        }

        /**
         * The visible hint after the reset is FingerprintAuth.mDialogHint, because it overwrites
         * the string resource set just before.
         */
        Runnable mResetErrorTextRunnable = new Runnable() {
            @Override
            public void run() {
                int resId = mContext.getResources().getIdentifier("hint_color", "color", FingerprintAuth.packageName);
                mErrorTextView.setTextColor(
                        mErrorTextView.getResources().getColor(resId, null));

                int resId1 = mContext.getResources().getIdentifier("fingerprint_hint", "string", FingerprintAuth.packageName);
                mErrorTextView.setText(
                        mErrorTextView.getResources().getString(resId1));
                mErrorTextView.setText(FingerprintAuth.mDialogHint);

                int resId2 = mContext.getResources().getIdentifier("ic_fp_40px", "drawable", FingerprintAuth.packageName);
                mIcon.setImageResource(resId2);
            }
        };
        static final long ERROR_TIMEOUT_MILLIS = 1600;
        static final long SUCCESS_DELAY_MILLIS = 1300;
    }
    /**
     * Used by the dialog to obtain the callback object the current fingerprint action stored.
     * buildAuth and buildEnroll bind the given views and Callback onto that same static instance
     * and return it. They throw NullPointerException when bioverify or bio, respectively, has not
     * run.
     */
    public static class FingerprintUiHelperBuilder {
    private final FingerprintManager mFingerPrintManager;
    private final Context mContext;
    
    /**
     * Constructor for {@link FingerprintUiHelperBuilder}.
     */
    public FingerprintUiHelperBuilder(Context context, FingerprintManager fingerPrintManager) {
        mFingerPrintManager = fingerPrintManager;
        mContext = context;
    }


    /**
     * Returns authBbio itself, not a copy, so a second call rebinds the views of the callback
     * already in use.
     */
    public AppAuthFingerprintCallback buildAuth(ImageView icon,
                                                            TextView errorTextView, Callback callback) {
        authBbio.setFingerprintCallback(mContext, mFingerPrintManager, icon, errorTextView, callback);
        return authBbio;
    }
    
    /**
     * Returns cbbio itself after binding, so the dialog and the SDK share one enrollment callback.
     */
    public AppEnrollFingerprintCallback buildEnroll(ImageView icon,
                                                            TextView errorTextView, Callback callback) {
        cbbio.setFingerprintCallback(mContext, mFingerPrintManager, icon, errorTextView, callback);
        return cbbio;
    }
}
    /**
     * Implemented by the fingerprint dialog. onAuthenticated arrives SUCCESS_DELAY_MILLIS after a
     * match, and onError arrives ERROR_TIMEOUT_MILLIS after an error or after too many failed
     * matches.
     */
    public interface Callback {

        void onAuthenticated(FingerprintManager.AuthenticationResult result);

        void onError(CharSequence erorMsg);
    }
}
