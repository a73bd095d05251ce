package com.cordova.plugin.android.fingerprintauth;

import com.talrivio.d3secure;

/**
 * The fingerprint dialog's settings, shared by the d3secure plugin and its dialog: the package
 * whose resources the dialog looks up by name, and the texts and limits of the current prompt.
 */
public class FingerprintAuth {
    public static String packageName;
    public static boolean mDisableBackup;
    public static int mMaxAttempts;
    public static String mDialogTitle;
    public static String mDialogMessage;
    public static String mDialogHint;
    public static String mCancelButtonTxt;
    public static boolean mShowCloseButton;

    /** Sets the prompt that the next dialog shows. */
    public void setParams(int maxAttempts, String dialogTitle, String dialogMessage, String dialogHint,
                          String cancelButtonTxt, Boolean showCloseButton) {
        mMaxAttempts = maxAttempts;
        mDialogTitle = dialogTitle;
        mDialogMessage = dialogMessage;
        mDialogHint = dialogHint;
        mCancelButtonTxt = cancelButtonTxt;
        mShowCloseButton = showCloseButton;
    }

    /** Reports a dialog error to the plugin's caller. */
    public static void onError(CharSequence errorMessage) {
        d3secure.onError();
    }
}
