/*
 * A process-wide singleton that carries out the SDK interface by passing each call to one of
 * several enrollment, authentication, card and transaction services. initialize must run once,
 * with a context and a ServerProxy, before getInstance; otherwise getInstance throws
 * SDK_NOT_INITIALIZED. reset clears the instance so that initialize can run again. The constructor
 * builds every service around one shared set of objects: terminal preferences, key repository,
 * entropy stream, keystore cipher manager and proxy. All services therefore read and write the
 * same stores.
 */
package com.briredex.authentication.sdk.facade;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.Nullable;

import com.briredex.authentication.sdk.facade.core.error.SDKErrorType;
import com.briredex.authentication.sdk.facade.core.exception.InitializationException;
import com.briredex.authentication.sdk.facade.model.AuthenticationRequest;
import com.briredex.authentication.sdk.facade.model.CardInformation;
import com.briredex.authentication.sdk.facade.model.DeviceInfo;
import com.briredex.authentication.sdk.facade.model.EnrollData;
import com.briredex.authentication.sdk.facade.model.IPS;
import com.briredex.authentication.sdk.facade.model.RangeInfo;
import com.briredex.cloudpay.async.Future;

import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

import app.auth.AuthenticationManager;
import app.auth.EnrollmentFlow;
import app.auth.TransactionRequestService;
import app.auth.config.KeyHolder;
import app.auth.config.KeystoreCipherManager;
import app.auth.keystore.KeyDatabaseHelper;
import app.auth.keystore.KeyRepository;
import app.auth.keystore.TerminalPreferences;
import app.enrollment.AuthKeyEnrollment;
import app.enrollment.CardManager;
import app.enrollment.EnrollmentManager;
import app.enrollment.OtpEnrollment;
import app.enrollment.RegistrationFlow;

import crypto.EntropyInputStream;

import lombok.NonNull;

public class AuthenticationSDKImpl implements AuthenticationSDK {

    /**
     * The name of the private preferences file. It backs TerminalPreferences directly, or is
     * passed to migrate along with the default preferences.
     */
    private static final String USER_DAO_PREFERENCES = "auth.prefs";
    /**
     * The tag takes the interface's class name, not this class's; the callback classes use it for
     * their log lines too.
     */
    public static final String TAG = AuthenticationSDK.class.getName();
    /**
     * volatile so that getInstance, which reads without a lock, sees the object published by the
     * synchronized initialize.
     */
    private static volatile AuthenticationSDKImpl instance;

    private final EnrollmentManager enrollmentService;
    private final OtpEnrollment confirmService;
    private final AuthKeyEnrollment keysEnrollService;
    private final AuthenticationManager authenticationService;
    private final RegistrationFlow staticDataService;
    private final CardManager addCardService;
    private final TransactionRequestService transactionRequestService;
    private final EnrollmentFlow jwtEnrollmentProcessor;
    /**
     * Holds the bytes given to configureSmp. The same object is handed to EnrollmentManager, so
     * later configureSmp calls change what that manager holds.
     */
    private final KeyHolder storage;

    private AuthenticationSDKImpl(@NonNull Context context, ServerProxy proxy) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences custom = context.getSharedPreferences(USER_DAO_PREFERENCES, Context.MODE_PRIVATE);
        // When the default preferences are provisioned, migrate builds the TerminalPreferences
        // from both the default and the custom file. Otherwise a new instance wraps only the
        // custom file.
        TerminalPreferences terminalPreferences = TerminalPreferences.isProvisioned(preferences) ? TerminalPreferences.migrate(preferences, custom) : new TerminalPreferences(custom);

		// One entropy stream is created here and shared by the cipher manager and every service
		// below.
		EntropyInputStream smartInputStream = EntropyInputStream.createDefault();
		storage = new KeyHolder();
		// The single key repository, backed by a database helper on this context, is shared by the
		// services that take it.
		KeyRepository keystore = new KeyRepository(new KeyDatabaseHelper(context));
		KeystoreCipherManager keystoreCipher = new KeystoreCipherManager(smartInputStream, context);
		enrollmentService = new EnrollmentManager(keystore, terminalPreferences, proxy, smartInputStream, keystoreCipher, storage);
		confirmService = new OtpEnrollment(terminalPreferences, proxy, smartInputStream, keystoreCipher, keystore);
		keysEnrollService = new AuthKeyEnrollment(keystore, terminalPreferences, proxy, smartInputStream, keystoreCipher);

		authenticationService = new AuthenticationManager(context, keystore, terminalPreferences, proxy, smartInputStream, keystoreCipher);
		staticDataService = new RegistrationFlow(terminalPreferences, proxy, smartInputStream, keystoreCipher, keystore);
		addCardService = new CardManager(keystore, terminalPreferences, proxy, smartInputStream, keystoreCipher);
		transactionRequestService = new TransactionRequestService(terminalPreferences, proxy, smartInputStream, keystoreCipher, keystore);

		// The JWT enrollment flow is built from the enrollment and key-enrollment services, so it
		// must be constructed after them.
		jwtEnrollmentProcessor = new EnrollmentFlow(enrollmentService, keysEnrollService);
	}

    @NonNull
    public static AuthenticationSDK getInstance() {
        // Fails with InitializationException if initialize has not run yet or reset has cleared
        // the instance.
        if (instance == null) {
            throw new InitializationException(SDKErrorType.SDK_NOT_INITIALIZED);
        }

        return instance;
    }

    /**
     * Initializes the instance of the SDK.
     *
     * @param context  application context
     * @param httpHelper a class to establish the connection with the backend
     * @throws InitializationException
     */
    public static synchronized void initialize(Context context, ServerProxy httpHelper) {
        // A second initialize without reset throws SDK_ALREADY_INITIALIZED instead of replacing
        // the running instance.
        if (instance != null) {
            throw new InitializationException(SDKErrorType.SDK_ALREADY_INITIALIZED);
        }
        // Only the context is checked; a null httpHelper is passed on to every service unchanged.
        if (context == null) {
            throw new InitializationException(SDKErrorType.INVALID_INPUT_FOR_APPLICATION_CONTEXT);
        }

        // Construction runs under the class lock, so concurrent initialize calls cannot both
        // create an instance.
        instance = new AuthenticationSDKImpl(context, httpHelper);
    }

    public static Boolean isInitialized() {
        return instance != null;
    }

    public static synchronized void reset() {
        // This only clears the reference. Nothing is closed, and callers still holding the old
        // object keep using its services.
        instance = null;
    }

	@Override
	public Future<Void> addCard(char[] pan, String expiryDate, char[] cvv2, DeviceInfo deviceInfo) {
		return addCardService.enrollCard(pan, expiryDate, cvv2, deviceInfo);
	}

	@Override
	public Future<Void> authenticate(AuthenticationRequest authenticationRequest) {
		// With neither a cipher nor a passcode, the request goes to approveUnsupported.
		return authenticationService.approveUnsupported(authenticationRequest);
	}

	@Override
    public Future<Void> authenticate(AuthenticationRequest authenticationRequest, Cipher cipher, DeviceInfo deviceInfo) {
		// The manager takes deviceInfo before cipher, the reverse of this method's parameter
		// order.
		return authenticationService.authenticateWithBioCipher(authenticationRequest, deviceInfo, cipher);
    }

    @Override
    public Future<Void> authenticate(AuthenticationRequest authenticationRequest, char[] passcode, DeviceInfo deviceInfo) {
        return authenticationService.authenticateWithPin(authenticationRequest, deviceInfo, passcode);
    }

    @Override
    public void configureSmp(byte[] smpBytes) {
        // This runs synchronously and returns nothing; it only updates the shared KeyHolder.
        storage.setKey(smpBytes);
    }

    @Override
    public Future<Void> authenticateBioFailed(AuthenticationRequest request, DeviceInfo deviceInfo) {
        // A failed biometric attempt is handed to registerDevice with the same request and device
        // info.
        return authenticationService.registerDevice(request, deviceInfo);
    }

	@Override
    public Future<String> authenticateOffline(AuthenticationRequest authenticationRequest, Cipher cipher, DeviceInfo deviceInfo) {
        // Unlike authenticate, the offline variants produce a Future of the OTP string rather than
        // Void.
        return authenticationService.generateBioOtp(authenticationRequest, deviceInfo, cipher);
    }

    @Override
    public Future<String> authenticateOffline(AuthenticationRequest authenticationRequest, char[] passcode, DeviceInfo deviceInfo) {
        return authenticationService.generatePinOtp(authenticationRequest, deviceInfo, passcode);
    }

	@Override
	public Future<Void> bio(@NonNull EnrollData enrollData, @NonNull byte[] bioPublicKey) {
		return keysEnrollService.registerPublicKey(enrollData, bioPublicKey);
	}

	/**
	 * Check whether the application was registered on backend.
	 */
	@Override
	public Future<Void> checkApplicationStatus(DeviceInfo deviceInfo) {
		// checkApplicationStatus and checkState use different EnrollmentManager methods:
		// checkAppStatus and checkEnrollment.
		return enrollmentService.checkAppStatus(deviceInfo);
	}

	@Override
    public Future<Void> checkState(DeviceInfo deviceInfo) {
        return enrollmentService.checkEnrollment(deviceInfo);
    }

	@Override
    public Future<RangeInfo> collectRangesInfo(@NonNull DeviceInfo deviceInfo) {
        return enrollmentService.getCardRanges(deviceInfo);
    }

	@Override
    public Future<Void> decline(AuthenticationRequest authenticationRequest) {
        return authenticationService.decline(authenticationRequest);
    }

    @Override
    public Future<EnrollData> enroll(@NonNull char[] pan, String cardExpDate, char[] cvv, @NonNull DeviceInfo deviceInfo, @Nullable String pushToken) {
		// The EnrollData returned here is the input that passcode, otp, bio, resendCode and
		// userStaticData all take later.
		return enrollmentService.enrollWithKeys(pan, cardExpDate, cvv, deviceInfo, pushToken);
    }

    @Override
    public Future<Void> enrollWithJwt(DeviceInfo deviceInfo, String jws, String id, char[] password, byte[] bio) {
        // There are no lombok checks on this override, so null arguments reach the flow as given.
        return jwtEnrollmentProcessor.enrollWithJwt(deviceInfo, jws, id, password, bio);
    }

    @Override
    public Future<AuthenticationRequest> getTransaction(String transactionId, DeviceInfo deviceInfo) {
	    return transactionRequestService.getTransaction(transactionId, deviceInfo);
    }
    
	@Override
	public IPS getBrand(String pan) {
		// The card brand comes from CardManager.findCard; this runs synchronously, with no server
		// round trip through a Future.
		return addCardService.findCard(pan);
	}

	@Override
	public List<String> getCards() {
		// This returns the list straight from CardManager, synchronously.
		return addCardService.getPans();
	}

    @Override
    public List<CardInformation> getCardsInfo() {
        return addCardService.getCardInformation();
    }

    @Override
    public Future<Void> otp(@NonNull EnrollData enrollData, @NonNull char[] otp) {
        // The OTP confirmation and resendCode both go through the same OtpEnrollment service.
        return confirmService.enrollWithOtp(enrollData, otp);
    }

    @Override
    public Future<Void> passcode(@NonNull EnrollData enrollData, @NonNull char[] passcode) {
        // passcode and bio both use AuthKeyEnrollment: this one generates a key and enrolls it
        // with the passcode.
        return keysEnrollService.generateKeyAndEnroll(enrollData, passcode);
    }

    @SuppressLint("CheckResult")
	@Override
	public AuthenticationRequest processRemoteNotification(Map<String, String> pushMessage) {
		// The push payload is parsed synchronously into a request; nothing is sent here.
		return authenticationService.parseAuthenticationRequest(pushMessage);
	}

    @Override
    public AuthenticationRequest readQR(byte[] qrBytes) {
        // The QR bytes are decoded synchronously into a request, which is then given to
        // authenticate, authenticateOffline or decline.
        return authenticationService.decodeQrAuthRequest(qrBytes);
    }

    @Override
    public Future<Void> resendCode(EnrollData enrollData) {
        return confirmService.resendOtp(enrollData);
    }

    @Override
    public Future<Void> resign(DeviceInfo deviceInfo) {
        return enrollmentService.resign(deviceInfo);
    }

    @Override
    public Future<Void> updateFCM(String token, DeviceInfo deviceInfo) {
        // The new push token is sent through the enrollment manager's updateEnrollment.
        return enrollmentService.updateEnrollment(token, deviceInfo);
    }

    @Override
    public Future<Void> userStaticData(EnrollData enrollData, String userStaticData) {
        // The user attributes string is sent through RegistrationFlow.enrollRegistrationId
        // together with the enrollment data.
        return staticDataService.enrollRegistrationId(enrollData, userStaticData);
    }
}
