package com.talrivio;

import android.app.DialogFragment;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cordova.plugin.android.fingerprintauth.FingerprintAuth;

/**
 * A dialog which uses fingerprint APIs to authenticate the user, and falls back to password
 * authentication if fingerprint is not available.
 */
public class FingerprintAuthenticationDialogFragment extends DialogFragment
        implements d3secure.Callback {

    /**
     * Instance field; the dialog itself reads only the static FingerprintAuth settings.
     */
    private FingerprintAuth mFingerprintAuth = new FingerprintAuth();
    private Button mCancelButton;
    private Button mCloseButton;
    private Button mSecondDialogButton;
    private View mFingerprintContent;
    private static final String TAG = "FingerprintAuthDialog";

    private static final String DIALOG_FRAGMENT_TAG = "FpAuthDialog";
    private static final int REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS = 1;

    private d3secure.AppAuthFingerprintCallback mFingerprintUiHelperAuth;
    private d3secure.AppEnrollFingerprintCallback mFingerprintUiHelperEnroll;
    public d3secure.FingerprintUiHelperBuilder mFingerprintUiHelperBuilder;

    /**
     * Only FINGERPRINT makes onResume start the scanner. Once goToBackup moves to BACKUP, the
     * scanner is not restarted.
     */
    private Stage mStage = Stage.FINGERPRINT;

    private FingerprintManager.CryptoObject mCryptoObject;
    private KeyguardManager mKeyguardManager;

    /**
     * Passed to startListening in onResume, so it must be set before the dialog resumes.
     */
    public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
        mCryptoObject = cryptoObject;
    }

    public FingerprintManager.CryptoObject getCryptoObject(){
        return this.mCryptoObject;
    }

    /**
     * Sets up the dialog style and the fingerprint helpers.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // We have to keep the fragment instance
        this.setRetainInstance(true);

        // Dialog without a title
        this.setStyle(STYLE_NO_TITLE, android.R.style.Theme_Material_Light_Dialog);

        // The instance is retained, so onCreate runs once. These two objects survive view
        // rebuilds, and onCreateView and updateStage rely on them.
        mKeyguardManager = (KeyguardManager) getContext().getSystemService(Context.KEYGUARD_SERVICE);
        mFingerprintUiHelperBuilder = new d3secure.FingerprintUiHelperBuilder(getContext(),
                getContext().getSystemService(FingerprintManager.class));
    }

    /**
     * Create the dialog layout and show it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // let's start by getting all the options of the fragment
        Bundle bundle = this.getArguments();

        // disableBackup option, so we prevent go backup parts of the FIngerprint
        Log.d(TAG, "disableBackup: " + FingerprintAuth.mDisableBackup);

        // Resources are looked up by name in the plugin package
        View container_view = inflater.inflate(this.getResources().getIdentifier("fingerprint_dialog_container", "layout", FingerprintAuth.packageName),
                                     container, false);

        // set title
        TextView dialogTitle = (TextView)container_view.findViewById(getResources().getIdentifier("fingerprint_auth_dialog_title", "id", FingerprintAuth.packageName));
        // Each of these null checks keeps the layout's own text when no value was configured.
        if (FingerprintAuth.mDialogTitle != null) {
            dialogTitle.setText(FingerprintAuth.mDialogTitle);
        }

        // set message
        TextView dialogMessage = (TextView)container_view.findViewById(getResources().getIdentifier("fingerprint_description", "id", FingerprintAuth.packageName));
        if (FingerprintAuth.mDialogMessage != null) {
            dialogMessage.setText(FingerprintAuth.mDialogMessage);
        }

        // set Hint
        TextView hint = (TextView)container_view.findViewById(getResources().getIdentifier("fingerprint_status", "id", FingerprintAuth.packageName));
        if (FingerprintAuth.mDialogHint != null) {
            hint.setText(FingerprintAuth.mDialogHint);
        }

        // Set Cancel Button 
        mCancelButton = (Button)container_view.findViewById(getResources().getIdentifier("cancel_button", "id", FingerprintAuth.packageName ));
        if (FingerprintAuth.mCancelButtonTxt != null) {
           SpannableString spannableString = new SpannableString(FingerprintAuth.mCancelButtonTxt);
           // Underlines the whole label, from 0 to its length.
           spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
           mCancelButton.setText(spannableString);
        }

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The same button reports proceed in auth mode and cancel in enroll mode.
                // dismissAllowingStateLoss lets it close even after state was saved.
                if (d3secure.isAuth) {
                    d3secure.onProceed();
                } else {
                    d3secure.onCancel();
                }

                // dismiss
                dismissAllowingStateLoss();
             }
         });

        // Set close Button
        mCloseButton = (Button)container_view.findViewById(getResources().getIdentifier("closeDialog", "id", FingerprintAuth.packageName));
        // When hidden, the button is still wired, so the listener stays valid if it is shown
        // again.
        if (!FingerprintAuth.mShowCloseButton) {
            mCloseButton.setVisibility(View.GONE);
        }

        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // cancel
                d3secure.onCancel();

                // dismiss
                dismissAllowingStateLoss();
            }
        });

        // hide second button
        mSecondDialogButton = (Button)container_view.findViewById(getResources().getIdentifier("second_dialog_button", "id", FingerprintAuth.packageName));
        // Hiding this button does not stop backup. goToBackup still runs when fingerprint is
        // unavailable, and updateStage then reports "backup disabled".
        if (FingerprintAuth.mDisableBackup) {
            mSecondDialogButton.setVisibility(View.GONE);
        }

        mSecondDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // go backup
                goToBackup();
            }
        });

        mFingerprintContent = container_view.findViewById(getResources().getIdentifier("fingerprint_container", "id", FingerprintAuth.packageName));

        getResources().getIdentifier("new_fingerprint_enrolled_description", "id", FingerprintAuth.packageName);

        int drawableId = this.getResources().getIdentifier("fingerprint_icon", "id", FingerprintAuth.packageName);
        int statusRId = this.getResources().getIdentifier("fingerprint_status", "id", FingerprintAuth.packageName);

        // Build the helper for authentication or for enrollment
        if (d3secure.isAuth) {

            mFingerprintUiHelperAuth = mFingerprintUiHelperBuilder.buildAuth(
                    (ImageView) container_view.findViewById(drawableId),
                    (TextView) container_view.findViewById(statusRId),
                    this);

        } else {

            mFingerprintUiHelperEnroll = mFingerprintUiHelperBuilder.buildEnroll(
                    (ImageView) container_view.findViewById(drawableId),
                    (TextView) container_view.findViewById(statusRId),
                    this);
        }
        // Must run after mSecondDialogButton and mFingerprintContent are assigned, because
        // FINGERPRINT writes to both. mStage is retained, so a view rebuilt in BACKUP opens the
        // credential flow again here.
        updateStage();

        // If fingerprint authentication is not available, switch immediately to the backup
        // (password) screen.
        if (d3secure.isAuth) {

            // Runs after updateStage, so the FINGERPRINT setup is applied first and then replaced
            // by BACKUP.
            if (!mFingerprintUiHelperAuth.isFingerprintAuthAvailable()) {
            goToBackup();
            }
        } else {

            if (!mFingerprintUiHelperEnroll.isFingerprintAuthAvailable()) {
            goToBackup();
            }
        }

        return container_view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mStage == Stage.FINGERPRINT) {
            // startListening the fingerprint scanner in case it stopped.
            if (d3secure.isAuth) {
                mFingerprintUiHelperAuth.startListening(mCryptoObject);
            } else {
                mFingerprintUiHelperEnroll.startListening(mCryptoObject);
            }
        }
    }

    /**
     * Only stores the stage. The UI changes on the next updateStage and listening on the next
     * onResume.
     */
    public void setStage(Stage stage) {
        mStage = stage;
    }

    /**
     * Stops listening in authentication mode; in enrollment mode, during the fingerprint stage,
     * cancels and dismisses the dialog.
     */
    @Override
    public void onPause() {

        // In enroll mode, a pause during the fingerprint stage ends the flow with a cancel and a
        // dismiss. Opening the device credential screen does not.
        super.onPause();

        // stop listening only on auth. and try again if need be
        if (d3secure.isAuth) {
            mFingerprintUiHelperAuth.stopListening();
        } else if (mStage == Stage.FINGERPRINT) {
            d3secure.onCancel();
            dismissAllowingStateLoss();
        }
    }

    /**
     * Enum that represents the different states the dialog can be in
     */
    public enum Stage {
        FINGERPRINT,
        /**
         * Handled exactly like BACKUP in updateStage.
         */
        NEW_FINGERPRINT_ENROLLED,
        BACKUP
    }

    /**
     * Switches to backup (password) screen. This either can happen when fingerprint is not
     * available or the user chooses to use the password authentication method by pressing the
     * button.
     */
    private void goToBackup() {

        mStage = Stage.BACKUP;
        updateStage();  // BACKUP
    }

    private void updateStage() {

        int cancelmsg = this.getResources().getIdentifier("cancel", "string", FingerprintAuth.packageName);

        switch (mStage) {
            case FINGERPRINT:

                int backup = this.getResources().getIdentifier("use_backup", "string", FingerprintAuth.packageName);
                mSecondDialogButton.setText(backup);
                mFingerprintContent.setVisibility(View.VISIBLE);
                break;

            // Falls through to BACKUP.
            case NEW_FINGERPRINT_ENROLLED:

            case BACKUP:

                /**
                 * Show Authentication screen
                 */
                if (!mKeyguardManager.isKeyguardSecure()) {
                    // Show a message that the user hasn't set up a lock screen.
                    int errormsg = this.getResources().getIdentifier("secure_lock_screen_required", "string", FingerprintAuth.packageName);

                    // Without a secure lock screen there is no credential to confirm. Only a toast
                    // is shown, no callback fires, and the dialog stays open.
                    Toast.makeText(this.getContext(), this.getString(errormsg),
                            Toast.LENGTH_LONG).show();
                    return;
                }

                // in disableBackup this button should do nothing and we cancel pop up
                if (FingerprintAuth.mDisableBackup == true) {
                    // cancel
                    FingerprintAuth.onError("backup disabled");
                    // Reports through FingerprintAuth.onError but leaves the dialog open.
                    return;
                }

                showAuthenticationScreen();
                break;
        }
    }

    private void showAuthenticationScreen() {

        // Create the Confirm Credentials screen with the default title and description
        Intent intent = mKeyguardManager.createConfirmDeviceCredentialIntent(null, null);
        // The intent is null when no secure lock screen is set. Nothing opens then.
        if (intent != null) {
            startActivityForResult(intent, REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS);
        }
    }

    /**
     * Result of the device credential screen: cancels unless confirmed, then dismisses.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Other request codes are ignored. RESULT_OK makes no d3secure call here and only closes
        // the dialog.
        if (requestCode == REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS) {
            if (resultCode != getActivity().RESULT_OK) {
                // Challenge not completed
                d3secure.onCancel();
            }

            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onAuthenticated(FingerprintManager.AuthenticationResult result) {
        // The result is not forwarded; this only closes the dialog.
        dismissAllowingStateLoss();
    }

    @Override
    public void onError(CharSequence errmsg) {

        // The error is reported before dismissing.
        d3secure.onError();
        dismissAllowingStateLoss();
    }

    // Cancel catch
    @Override
    public void onCancel(DialogInterface dialog) {

        // Cancel
        super.onCancel(dialog);
        // Called for back press or touch outside. dismissAllowingStateLoss does not trigger it, so
        // the button paths do not cancel twice.
        d3secure.onCancel();
    }

    public void hideDialog() {
        // Closes without any d3secure callback.
        dismissAllowingStateLoss();
    }
}
