package com.briredex.authentication.sdk.facade;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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

/**
 * Obtained from AuthenticationSDKImpl.getInstance() after initialize. Most calls return a Future
 * and report through it. readQR, processRemoteNotification, getBrand, getCards and getCardsInfo
 * return directly, and configureSmp returns nothing.
 */
public interface AuthenticationSDK {

    /**
     * Register Authentication User on backend side with Bio primary key + password
     * @param cardPan - card primary account number
     * @param cardExpDate - card expire date
     * @param cvv - card cvv (3 digit code from card back side)
     * @param deviceInfo - app and device related parameters
     * @param pushToken - push token
     * @return - EnrollData - string with user id and OTP delivery channel
     */
    Future<EnrollData> enroll(@NonNull char[] cardPan, String cardExpDate, char[] cvv, DeviceInfo deviceInfo, @Nullable String pushToken);

    /**
     * Sends to server iAuth public key and user defined password (flow Bio + Password)
     * @param enrollData - string with user id and OTP delivery channel
     * @param passcode - password
     * @return service call status
     */
    Future<Void> passcode(EnrollData enrollData, char[] passcode);

    /**
     * Confirm Authentication User registration on backend side with iAuth public key + password
     * @param enrollData - string with user id and OTP delivery channel
     * @param otpCode - OTP from SMS or PUSH
     */
    Future<Void> otp(EnrollData enrollData, char[] otpCode);

    /**
     * Method allows to create service provider public key (flow Bio + Password)
     * @param enrollData - string with user id and OTP delivery channel
     * @param bioPublicKey - bio public key bytes
     */
    Future<Void> bio(EnrollData enrollData, byte[] bioPublicKey);

    /**
     * Check whether the application was registered on backend.
     * @param deviceInfo - app and device related parameters
     */
    Future<Void> checkState(DeviceInfo deviceInfo);

    /**
     * Check whether the application was registered on Authentication Service backend.
     * @param deviceInfo - app and device related parameters
     * @return - status of the service call
     */
    Future<Void> checkApplicationStatus(DeviceInfo deviceInfo);

    /**
     * Function requests application ranges info
     * @return future with the ranges info
     */
    Future<RangeInfo> collectRangesInfo(DeviceInfo deviceInfo);

    /**
     * Resend activation code
     * @param enrollData - json with user id and OTP delivery channel
     */
    Future<Void> resendCode(EnrollData enrollData);

    /**
     * Provides method to reset authentication user
     */
    Future<Void> resign(DeviceInfo deviceInfo);

    /**
     * Provides method to update a user's attributes
     */
    Future<Void> userStaticData(EnrollData enrollData, String userStaticData);

    /**
     * Process QR bytes
     * @param qrData - byte data from QR code
     * @return AuthenticationRequest
     */
    AuthenticationRequest readQR(byte[] qrData);

    /**
     * Perform a offline authentication with biometric
     * @param authenticationRequest parameters from a QR code
     * @param cipher BiometricPrompt.CryptoObject's cipher
     * @return OTP for the payment transaction
     */
    Future<String> authenticateOffline(@NonNull AuthenticationRequest authenticationRequest, Cipher cipher, DeviceInfo deviceInfo);

    /**
     * Perform a offline authentication with passcode
     * @param authenticationRequest parameters from a QR code
     * @param passcode passcode byte array
     * @return OTP for the payment transaction
     */
    Future<String> authenticateOffline(@NonNull AuthenticationRequest authenticationRequest, char[] passcode, DeviceInfo deviceInfo);

    /**
     * The implementation hands the bytes straight to KeyHolder.setKey on the calling thread. That
     * holder is shared only with the enrollment service.
     */
    void configureSmp(byte[] smpBytes);

    /**
     * Authentication in case transaction request was received via remote push
     * @param authenticationRequest parameters from a QR code
     * @param cipher BiometricPrompt.CryptoObject's cipher
     * @param deviceInfo - parameters of user's device
     * @return service call status
     */
    Future<Void> authenticate(@NonNull AuthenticationRequest authenticationRequest, Cipher cipher, DeviceInfo deviceInfo);

    /**
     * Flow of authentication with passcode (PIN) in case transaction request was received via remote push
     * @param authenticationRequest - parameters from a QR code
     * @param passcode - passcode byte array
     * @param deviceInfo - parameters of user's device
     * @return service call status
     */
    Future<Void> authenticate(@NonNull AuthenticationRequest authenticationRequest, char[] passcode, DeviceInfo deviceInfo);

    /**
     * Authentication without a cipher or passcode.
     * @param authenticationRequest - parameters from a QR code
     * @return - service call status
     */
    Future<Void> authenticate(@NonNull AuthenticationRequest authenticationRequest);

    /**
     * Opposite to <code>#authenticate</code>.
     * @param authenticationRequest - parameters from a QR code
     * @return - service call status
     */
    Future<Void> decline(@NonNull AuthenticationRequest authenticationRequest);

    /**
     * Processes RemoteMessages from Remote Notifications
     * @param remotePush the Remote Message received
     */
    AuthenticationRequest processRemoteNotification(@NonNull Map<String, String> remotePush);

    /**
     * Updates Client' Firebase Cloud Messaging Token when <code>FirebaseMessagingService#onNewToken</code> is called
     * @param token
     * @return future that is completed when the update was successful
     */
    Future<Void> updateFCM(String token, DeviceInfo deviceInfo);

	/**
	 * Returns the brand of the card
	 * @param pan to test
	 */
	IPS getBrand(String pan);


	/**
	 * Handles the request after biometric authentication failed
	 * @param request parameters of the authentication request
	 * @param deviceInfo parameters of user's device
	 * @return service call status
	 */
    Future<Void> authenticateBioFailed(AuthenticationRequest request, DeviceInfo deviceInfo);

    /**
     * Returns list of enrolled cards
     */
    List<String> getCards();

    /**
     * Returns list of enrolled cards info
     */
    List<CardInformation> getCardsInfo();

    /**
     * Takes the same card inputs as enroll. There is no push token, and it yields no EnrollData,
     * only completion.
     */
    Future<Void> addCard(char[] pan, String expiryDate, char[] cvv2, DeviceInfo deviceInfo);

    /**
     * Single-call enrollment backed by the enrollment and key services. id, password and bio are
     * required together here, whereas the stepwise flow supplies them through passcode and bio.
     */
    Future<Void> enrollWithJwt(DeviceInfo deviceInfo, @NonNull String jws, @NonNull String id, @NonNull char[] password, @NonNull byte[] bio);

    /**
     * Yields the same AuthenticationRequest type that readQR and processRemoteNotification return,
     * so the result can go to authenticate or decline.
     */
    Future<AuthenticationRequest> getTransaction(String transactionId, DeviceInfo deviceInfo);
}
