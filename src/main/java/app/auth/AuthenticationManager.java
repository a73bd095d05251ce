/*
 * Runs the device side of transaction authentication: it approves or declines a request with a PIN
 * or biometric key, and it makes offline one-time passwords. Each online decision builds an
 * AuthenticatedData record from the request, serialises it to JSON and signs it, with an HMAC for
 * the PIN or an RSA signature for the biometric key. sendDecision then posts it through the
 * inherited send and completes a FutureTask from the returned code. An ERR_HSM reply runs a retry
 * that rebuilds profile keys with generateProfileKeys and repeats the decision; the shared
 * hsmRetried flag limits this to one recovery. Key material decrypted for a call is wiped or
 * closed in callbacks that run when its future completes.
 */
package app.auth;

import android.content.Context;

import com.briredex.authentication.sdk.facade.AuthenticationDataCallback;
import com.briredex.authentication.sdk.facade.AuthenticationSDKImpl;
import com.briredex.authentication.sdk.facade.Fingerprint;
import com.briredex.authentication.sdk.facade.HLog;
import com.briredex.authentication.sdk.facade.ServerProxy;
import com.briredex.authentication.sdk.facade.common.AbstractCrypto;
import com.briredex.authentication.sdk.facade.core.error.ReasonCode;
import com.briredex.authentication.sdk.facade.core.exception.AuthenticationException;
import com.briredex.authentication.sdk.facade.core.exception.IncorrectAuthenticationTryException;
import com.briredex.authentication.sdk.facade.core.exception.IncorrectTryException;
import com.briredex.authentication.sdk.facade.model.AuthenticationRequest;
import com.briredex.authentication.sdk.facade.model.DeviceInfo;
import com.briredex.authentication.sdk.facade.model.SecurityKey;
import com.briredex.authentication.sdk.facade.model.SecurityKeyType;
import com.briredex.authentication.sdk.facade.model.Transaction;
import com.briredex.authentication.sdk.service.exceptions.DeclineException;
import com.briredex.cloudpay.async.Callback;
import com.briredex.cloudpay.async.Future;
import com.briredex.cloudpay.async.FutureTask;
import com.briredex.mcloud.authenticate.ama.utils.OtpUtils;
import com.briredex.mcloud.authenticate.ama.utils.QrCodeOw3;
import com.briredex.mcloud.json.JsonOutput;
import com.briredex.mcloud.types.basic.Amount;
import com.briredex.mcloud.types.basic.LocatorId;
import com.briredex.mcloud.types.basic.LocatorIdType;
import com.briredex.mcloud.types.basic.RetCode;
import com.briredex.mcloud.types.data.authenticate.AuthTransactionType;
import com.briredex.mcloud.types.data.authenticate.AuthenticatedData;
import com.briredex.mcloud.types.data.authenticate.AuthenticationDecision;
import com.briredex.mcloud.types.data.authenticate.AuthenticationNotification;
import com.briredex.mcloud.types.data.authenticate.ClientAuthenticationMethod;
import com.briredex.mcloud.types.data.authenticate.DecisionAdvice;
import com.briredex.mcloud.types.data.authenticate.DecisionResult;
import com.briredex.mcloud.types.data.authenticate.MethodTries;
import com.briredex.mcloud.types.data.authenticate.SignatureAlgorithm;
import com.briredex.mcloud.types.data.authenticate.TransactionAuthData;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.auth.config.KeystoreCipherManager;
import app.auth.server.AuthFlow;
import app.auth.keystore.KeyRepository;
import app.auth.keystore.TerminalPreferences;
import app.auth.passcode.Passcode;
import app.auth.transport.EmptyPayloadCase;
import app.auth.transport.PayloadCodec;
import app.enrollment.EnrollmentFlow;
import crypto.CloseableList;
import crypto.EntropyInputStream;
import crypto.SecureWipe;

public class AuthenticationManager extends EnrollmentManager {

    /**
     * Built in the constructor from the same repository, preferences, proxy, entropy source and
     * cipher manager that the superclass receives, so enrolment during key recovery works on the
     * same stores.
     */
    private final EnrollmentFlow enrollmentFlow;
    /**
     * Needed by the fingerprint checks (canUseFingerprint and
     * Fingerprint.checkFingerprintCompatibility), which take a context.
     */
    private final Context context;
    /**
     * Source of every stored key this class reads (AUTH_PIN, AUTH_SEC, OTP_PIN, OTP_BIO, WB, SMP).
     * It is kept here as well as being passed to the superclass.
     */
    private final KeyRepository keyRepository;
    /**
     * Set to true the first time an ERR_HSM reply starts a recovery. Nothing in this class sets it
     * back to false, so any later ERR_HSM on this instance fails with KEYS_LOST_SYNC and runs no
     * retry. It is plain mutable state shared by every decision sent through this manager.
     */
    private boolean hsmRetried = false;
    /**
     * The counter that offline OTPs are generated with.
     */
    private static final int OTP_COUNTER = 6;

    /**
     * The terminal preferences, proxy, entropy stream, cipher manager and key repository go to the
     * superclass, which supplies async, settings, send and createCryptoSession used below.
     */
    public AuthenticationManager(Context context, KeyRepository keyRepository, TerminalPreferences terminalPreferences,
                                 ServerProxy proxy, EntropyInputStream entropyInputStream, KeystoreCipherManager keystoreCipherManager) {
        super(terminalPreferences, proxy, entropyInputStream, keystoreCipherManager, keyRepository);
        this.keyRepository = keyRepository;
        this.context = context;
        this.enrollmentFlow = new EnrollmentFlow(keyRepository, terminalPreferences, proxy, entropyInputStream, keystoreCipherManager);
    }

    /**
     * Turns an ERR_ATTEMPT reply into an exception that carries the remaining tries. With no
     * per-method list it gives a plain IncorrectTryException holding only the overall count.
     * Otherwise it builds a map from method to tries left; if one method appears twice, the later
     * entry overwrites the earlier one.
     */
    private AuthenticationException createTryException(DecisionResult response) {
        if (response.getMethods() == null || response.getMethods().isEmpty()) {
            return new IncorrectTryException(ReasonCode.ERR_ATTEMPT, response.getResult().getDescription(), response.getTriesLeft());
        } else {
            HashMap<ClientAuthenticationMethod, Integer> map = new HashMap<>();
            for (MethodTries methodTries : response.getMethods()) {
                map.put(methodTries.getMethod(), methodTries.getTriesLeft());
            }
            return new IncorrectAuthenticationTryException(ReasonCode.ERR_ATTEMPT, response.getResult().getDescription(), response.getTriesLeft(), map);
        }
    }

    /**
     * Returns null when the mapper finds no authentication message in the raw key/value data.
     * Otherwise the request has FINGERPRINT removed when the device supports fingerprints but has
     * no key for it.
     */
    public AuthenticationRequest parseAuthenticationRequest(Map<String, String> dataRaw) {
        AuthenticationRequest authenticationRequest = AuthRequestMapper.parseRequest(dataRaw);
        if (authenticationRequest != null) {
            return removeFingerprintIfUnavailable(authenticationRequest);
        } else {
            HLog.d(AuthenticationSDKImpl.TAG, "No Authentication Message Found");
            return null;
        }
    }

    /**
     * Makes a fresh 2048-bit RSA key pair and uses its PKCS#8-encoded private key as the biometric
     * signing key for an approval sent over a new crypto session. Any failure, such as a missing
     * RSA provider, ends up in the returned future rather than being thrown.
     */
    public Future<Void> registerDevice(AuthenticationRequest authenticationRequest, DeviceInfo deviceInfo) {
        FutureTask future = async.task();
        try {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            gen.initialize(2048);
            KeyPair keyPair = gen.generateKeyPair();

            authenticateWithBio(authenticationRequest, future, deviceInfo, keyPair.getPrivate().getEncoded(), createCryptoSession());
        } catch (Exception e) {
            future.setException(e);
        }

        return future;
    }

    /**
     * Derives the HMAC key from the passcode characters, the settings salt and the stored AUTH_PIN
     * key data. A derivation failure completes the future at once and no network call is made. The
     * retry Runnable is handed to sendDecision and runs only on the first ERR_HSM. It re-enrols
     * profile keys with this passcode and then authenticates again on a new crypto session,
     * because the first packet may already be in use.
     */
    private Future<Void> authenticateWithPasscode(final PayloadCodec.Packet packet, final AuthenticationRequest authenticationRequest, final DeviceInfo deviceInfo, final Passcode passcode) {
        final FutureTask<Void> future = async.task();
        SecurityKey pin = keyRepository.loadKey(SecurityKeyType.AUTH_PIN);

        byte[] hmacKey;
        try {
            hmacKey = KeyCombiner.derive(passcode.chars, settings.getSalt(), pin.getData());
        } catch (Exception e) {
            future.setException(e);
            return future;
        }

        AuthenticatedData authenticatedData = buildAuthenticatedData(authenticationRequest, SignatureAlgorithm.HMAC_SHA_256, ClientAuthenticationMethod.CAM_PIN, AuthenticationDecision.APPROVE);
        final byte[] authenticatedDataBytes = JsonOutput.toString(authenticatedData).getBytes();

        Runnable retry = new Runnable() {
            @Override
            public void run() {
                // After key recovery the whole passcode approval is rebuilt. The HMAC key is
                // derived again from the newly stored AUTH_PIN key, so the retried decision is
                // signed with the recovered material.
                generateProfileKeys(packet, deviceInfo, passcode, null)
                        .addCallback(new AuthenticationDataCallback<Void>() {
                            @Override
                            public void onSuccess(Void result) {
                                HLog.d(AuthenticationSDKImpl.TAG, "Keys has been successfully recovered, execute passcode authentication again");
                                authenticateWithPasscode(createCryptoSession(), authenticationRequest, deviceInfo, passcode)
                                        .addCallback(new AuthenticationDataCallback<Void>() {
                                            @Override
                                            public void onSuccess(Void result) {
                                                future.set(null);//set response
                                            }

                                            @Override
                                            public void onDone(Void result, Throwable error) {
                                                // A wrong-PIN reply on the retried attempt is
                                                // forwarded as is, so the caller still sees the
                                                // tries-left information. Other outcomes are left to
                                                // the base callback.
                                                if (error instanceof IncorrectTryException) {
                                                    future.setException(error);
                                                } else {
                                                    super.onDone(result, error);
                                                }
                                            }

                                            @Override
                                            public void onFailure(ReasonCode reasonCode, String message) {
                                                super.onFailure(reasonCode, message);
                                                future.setException(new AuthenticationException(reasonCode, message));
                                            }
                                        });
                            }

                            @Override
                            public void onFailure(ReasonCode reasonCode, String message) {
                                super.onFailure(reasonCode, message);
                                future.setException(new Exception("Failed to recover keys: " + reasonCode + ": " + message));
                            }
                        });
            }
        };

        // computeHmac runs here, outside the try block above. An AuthenticationException it throws
        // therefore leaves this method instead of completing the future.
        sendDecision(packet, future,
                createDecisionAdvice(authenticatedDataBytes, computeHmac(hmacKey, authenticatedDataBytes)),
                retry);
        return future;
    }

    /**
     * Re-enrols the device and returns a future that completes once new keys are derived and
     * stored. It always creates a new 2048-bit RSA profile key pair and an APP_ID locator from the
     * encoded installation id. When a fingerprint can be used, a new biometric key pair goes
     * through enrollKeys, and the result replaces the bioKey argument and supplies the public key
     * sent to the server. Otherwise bioKey passes through unchanged and no biometric public key is
     * sent.
     */
    private Future<Void> generateProfileKeys(PayloadCodec.Packet packet, DeviceInfo deviceInfo, Passcode passcode, byte[] bioKey) {

        KeyPairGenerator gen = null;
        try {
            // A missing RSA provider is reported through a failed future, so callers only ever
            // deal with futures and never with this checked exception.
            gen = KeyPairGenerator.getInstance("RSA");
        } catch (NoSuchAlgorithmException e) {
            FutureTask<Void> future = async.task();
            future.setException(new AuthenticationException(ReasonCode.INTERNAL_ERROR, "Internal error: " + e.getMessage()));
            return future;
        }

        gen.initialize(2048);
        KeyPair keyPair = gen.generateKeyPair();
        LocatorId locatorId = new LocatorId().setIdType(LocatorIdType.APP_ID).setId(AppIdEncoder.encode(settings.getInstId()));

        byte[] bioPublic = null;
        FutureTask<Void> task = async.task();
        if (canUseFingerprint(context)) {
            // CloseableList holds buffers that enrollKeys allocates and closes them when this
            // block exits. Only the encoded keys copied out of the result are kept.
            try (CloseableList allocated = new CloseableList()) {
                KeyPair bioKeyPair = AbstractCrypto.generateBiometricKeyPair();
                if (bioKeyPair != null) {
                    KeyPair keys = enrollKeys(bioKeyPair.getPublic().getEncoded(), allocated);
                    bioKey = keys.getPrivate().getEncoded();
                    bioPublic = keys.getPublic().getEncoded();
                }
            } catch (Exception e) {
                task.setException(e);
                return task;
            }
        }

        // Copied to a final local so the anonymous callback can capture the bioKey that is in
        // effect after the fingerprint step.
        final byte[] pk = bioKey;

        enrollmentFlow.enroll(packet, keyPair.getPublic(), locatorId, deviceInfo, bioPublic, true)
                .addCallback(new AuthenticationDataCallback<AuthenticationProfile>() {
                    @Override
                    public void onSuccess(AuthenticationProfile keyStorage) {
                        // The profile returned by enrolment, the passcode, the biometric private
                        // key and the profile key pair are handed to deriveAndStoreKeys, which
                        // also receives the task. A false return fails the task with
                        // INTERNAL_ERROR.
                        if (enrollmentFlow.deriveAndStoreKeys(keyStorage, task, passcode, pk, keyPair)) {
                            task.set(null);
                        } else {
                            task.setException(new AuthenticationException(ReasonCode.INTERNAL_ERROR, "Failed to process profile"));
                        }
                    }

                    @Override
                    public void onFailure(ReasonCode reasonCode, String message) {
                        task.setException(new AuthenticationException(reasonCode, message));
                    }
                });

        return task;
    }

    /**
     * Derives the offline PIN key in the same way as the online HMAC key, from the PIN, the salt
     * and the stored OTP_PIN key data. It then makes the OTP from the raw QR bytes with the first
     * three and last two removed: a 20-byte QR payload gives bytes 3 to 17, which is 15 bytes. The
     * derived key is tracked so it is released when the try block ends, and any failure completes
     * the future with UNKNOWN_ERROR.
     */
    private Future<String> generateOtpFromPin(char[] pin, SecurityKey encryptedKey, AuthenticationRequest authenticationRequest) {
        FutureTask<String> future = async.task();

        try (CloseableList allocated = new CloseableList()) {
            byte[] key = KeyCombiner.derive(pin, settings.getSalt(), encryptedKey.getData());
            allocated.trackBytes(key);
            future.set(OtpUtils.generateOTP(key, OTP_COUNTER, Arrays.copyOfRange(
                    authenticationRequest.getRawQRData(),
                    3,
                    authenticationRequest.getRawQRData().length - 2
            ), false));
        } catch (Exception e) {
            future.setException(new AuthenticationException(ReasonCode.UNKNOWN_ERROR, "Failed generate otp: " + e.getCause()));
        }
        return future;
    }

    /**
     * All decision paths share this record. The server gets the session id, the algorithm and
     * method used, the decision, the current time in whole seconds, a counter fixed at 1, the
     * other methods still open to the user, and the transaction details.
     */
    private AuthenticatedData buildAuthenticatedData(AuthenticationRequest authenticationRequest,
                                                     SignatureAlgorithm signatureAlgorithm,
                                                     ClientAuthenticationMethod method,
                                                     AuthenticationDecision decision) {
        TransactionAuthData data = buildTransactionAuthData(authenticationRequest);
        return new AuthenticatedData()
                .setSid(authenticationRequest.getSid())
                .setAlg(signatureAlgorithm)
                .setMethod(method)
                .setDecision(decision)
                .setTs(System.currentTimeMillis() / 1000)
                .setCounter(1)
                .setAltMethods(getAltMethods(method))
                .setData(data);
    }

    /**
     * Lists the user-facing methods other than the one in use: CAM_PIN gives {CAM_BIO}, CAM_BIO
     * gives {CAM_PIN}, and CAM_KEY gives both.
     */
    private Set<ClientAuthenticationMethod> getAltMethods(ClientAuthenticationMethod method) {
        HashSet<ClientAuthenticationMethod> methods = new HashSet<>(2);
        if (method != ClientAuthenticationMethod.CAM_PIN)
            methods.add(ClientAuthenticationMethod.CAM_PIN);
        if (method != ClientAuthenticationMethod.CAM_BIO)
            methods.add(ClientAuthenticationMethod.CAM_BIO);
        return methods;
    }

    /**
     * Signs the approval JSON with SHA256withRSA, using bioKey parsed as a PKCS#8 RSA private key,
     * and sends it over packet. Parse or signing errors become INTERNAL_ERROR on the caller's
     * future. On the first ERR_HSM the retry re-enrols keys and calls this method again with the
     * same future, key and packet. The hsmRetried flag then stops a second loop.
     */
    private void authenticateWithBio(final AuthenticationRequest authenticationRequest,
                                     final FutureTask<Void> future,
                                     final DeviceInfo deviceInfo,
                                     final byte[] bioKey,
                                     final PayloadCodec.Packet packet) {
        try {
            AuthenticatedData authenticatedData = buildAuthenticatedData(authenticationRequest, SignatureAlgorithm.RSA_PKCS_256, ClientAuthenticationMethod.CAM_BIO, AuthenticationDecision.APPROVE);
            byte[] authDataBytes = JsonOutput.toString(authenticatedData).getBytes();
            KeyFactory kf = KeyFactory.getInstance("RSA");
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(bioKey);
            PrivateKey key = kf.generatePrivate(keySpec);
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(key);
            signature.update(authDataBytes);
            Runnable retry = new Runnable() {
                @Override
                public void run() {
                    generateProfileKeys(packet, deviceInfo, null, bioKey).addCallback(new AuthenticationDataCallback<Void>() {
                        @Override
                        public void onSuccess(Void result) {
                            HLog.d(AuthenticationSDKImpl.TAG, "Keys has been successfully recovered, execute bio authentication again");
                            authenticateWithBio(authenticationRequest, future, deviceInfo, bioKey, packet);
                        }

                        @Override
                        public void onFailure(ReasonCode reasonCode, String message) {
                            super.onFailure(reasonCode, message);
                            future.setException(new Exception("Failed to recover keys: " + reasonCode + ": " + message));
                        }
                    });
                }
            };

            sendDecision(packet, future, createDecisionAdvice(authDataBytes, signature.sign()), retry);
        } catch (Exception e) {
            future.setException(new AuthenticationException(ReasonCode.INTERNAL_ERROR, "Internal error: " + e.getMessage()));
        }
    }

    /**
     * Decrypts the stored OTP_BIO key data with decryptRsa, using the decoded SMP key. It then
     * makes an OTP from the same trimmed QR slice that the PIN path uses, but passes true as the
     * last flag. The slice is taken before the try block, so an exception from copyOfRange is not
     * turned into a failed future here.
     */
    private void generateOfflinePin(AuthenticationRequest authenticationRequest, byte[] smpKey, FutureTask<String> future) {
        SecurityKey encryptedKey = keyRepository.loadKey(SecurityKeyType.OTP_BIO);
        int otpLength = OTP_COUNTER;
        byte[] otpSalt = Arrays.copyOfRange(authenticationRequest.getRawQRData(),
                3,
                authenticationRequest.getRawQRData().length - 2);
        try (CloseableList allocated = new CloseableList()) {
            byte[] key = decryptRsa(smpKey, encryptedKey.getData());
            allocated.trackBytes(key);
            future.set(OtpUtils.generateOTP(key, otpLength, otpSalt, true));
        } catch (Exception e) {
            future.setException(new AuthenticationException(ReasonCode.INTERNAL_ERROR, "Failed to generate offline pin"));
        }
    }

    /**
     * Posts the decision to the AUTH flow and maps the reply code. OK completes the task.
     * ERR_ATTEMPT fails it with the tries left. Any other code goes through ErrorMapper. ERR_HSM
     * runs retryTask once, but if a recovery has already happened on this instance it fails with
     * KEYS_LOST_SYNC; with no retryTask it is handled like other errors. For example, decline
     * passes null, so its first ERR_HSM is mapped by ErrorMapper.
     */
    private void sendDecision(final PayloadCodec.Packet packet,
                              final FutureTask<Void> task,
                              final DecisionAdvice request,
                              final Runnable retryTask) {
        send(packet, AuthFlow.AUTH, request, new DecisionResult(), result -> {
            RetCode retCode = result.getResult().getRc();
            switch (retCode) {
                case OK: {
                    task.set(null);
                    break;
                }

                case ERR_ATTEMPT: {
                    AuthenticationException exception = createTryException(result);
                    task.setException(exception);
                    break;
                }
                case ERR_HSM: {
                    if (hsmRetried) {
                        HLog.d(AuthenticationSDKImpl.TAG, "Received ERR_HSM again, error loop suspected, cannot recover connection. Fallback with exception");
                        task.setException(new AuthenticationException(ReasonCode.KEYS_LOST_SYNC, "Security keys lost sync"));
                        break;
                    }
                    if (retryTask != null) {
                        HLog.d(AuthenticationSDKImpl.TAG, "Got ERR_HSM - keys might lost sync with backend. Trying to recover.");
                        hsmRetried = true;
                        retryTask.run();
                    } else {
                        ErrorMapper.failTask(result.getResult(), task);
                    }
                    break;
                }
                default: {
                    ErrorMapper.failTask(result.getResult(), task);
                    break;
                }
            }
            return null;
        });
    }

    /**
     * Drops FINGERPRINT only when the device supports fingerprints but holds no key for them. On a
     * device without support the method is left in the list. The removal goes through the
     * request's own getter, so the request passed in is changed and then returned.
     */
    private AuthenticationRequest removeFingerprintIfUnavailable(AuthenticationRequest authRequest) {
        List<com.briredex.authentication.sdk.facade.model.ClientAuthenticationMethod> methods = authRequest.getClientAuthenticationMethods();
        if (methods.contains(com.briredex.authentication.sdk.facade.model.ClientAuthenticationMethod.FINGERPRINT)) {
            if (Fingerprint.checkFingerprintCompatibility(context)) {
                if (!Fingerprint.isKeyAvailable()) {
                    authRequest.getClientAuthenticationMethods().remove(com.briredex.authentication.sdk.facade.model.ClientAuthenticationMethod.FINGERPRINT);
                }
            }
        }
        return authRequest;
    }

    /**
     * Always returns a future already failed with INTERNAL_ERROR. No decision is sent to the
     * server.
     */
    public Future<Void> approveUnsupported(final AuthenticationRequest authenticationRequest) {
        AuthenticatedData authenticatedData = buildAuthenticatedData(authenticationRequest, SignatureAlgorithm.NONE, ClientAuthenticationMethod.CAM_KEY, AuthenticationDecision.APPROVE);

        byte[] authenticatedDataBytes = JsonOutput.toString(authenticatedData).getBytes();

        DecisionAdvice advice = new DecisionAdvice()
                .setAuthData(authenticatedDataBytes)
                .setAttempt(Boolean.TRUE);
        FutureTask task = async.task();
        task.setException(new AuthenticationException(ReasonCode.INTERNAL_ERROR, "Unavailable in this version"));
        return task;
    }

    /**
     * Fails straight away with SID_NOT_FOUND when the session id is null or empty, because the
     * server needs it to match the decline. The decline uses CAM_KEY, goes out with no signature
     * over an EmptyPayloadCase packet, and has no key-recovery retry.
     */
    public Future<Void> decline(final AuthenticationRequest authenticationRequest) {
        FutureTask<Void> future = async.task();

        if (authenticationRequest.getSid() == null || authenticationRequest.getSid().length == 0) {
            HLog.d("AuthenticationService", "Decline failed execute because in AuthenticationRequest not found sid");
            return async.failedFuture(new DeclineException(DeclineException.TYPE.SID_NOT_FOUND));
        }

        AuthenticatedData authenticatedData = buildAuthenticatedData(authenticationRequest,
                SignatureAlgorithm.HMAC_SHA_256,
                ClientAuthenticationMethod.CAM_KEY,
                AuthenticationDecision.DECLINE);
        byte[] authenticatedDataBytes = JsonOutput.toString(authenticatedData).getBytes();

        DecisionAdvice advice = createDecisionAdvice(authenticatedDataBytes, null);
        sendDecision(new EmptyPayloadCase(), future, advice, null);

        return future;
    }

    /**
     * The supplied cipher decrypts the AUTH_SEC key's LMK into an AES key. That key then decrypts
     * the stored key data with AES-CBC and the stored IV, and the result is the RSA private key
     * used for signing. The AES key is tracked and released when the try block ends. The decrypted
     * signing key and the crypto session are only wiped and closed when the future completes,
     * because the asynchronous steps still use them after this method returns.
     */
    public Future<Void> authenticateWithBioCipher(final AuthenticationRequest authenticationRequest, final DeviceInfo deviceInfo, Cipher cipher) {
        final FutureTask<Void> future = async.task();

        try (CloseableList allocated = new CloseableList()) {
            SecurityKey securityKey = keyRepository.loadKey(SecurityKeyType.AUTH_SEC);
            if (securityKey == null) {
                future.setException(new AuthenticationException(ReasonCode.INTERNAL_ERROR, "Auth key not found"));
                return future;
            }
            byte[] aesKey = cipher.doFinal(securityKey.getLmk());
            allocated.trackBytes(aesKey);
            SecretKeySpec sks = new SecretKeySpec(aesKey, "AES");
            Cipher aesCipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            aesCipher.init(Cipher.DECRYPT_MODE, sks, new IvParameterSpec(securityKey.getIv()));
            final byte[] bioKey = aesCipher.doFinal(securityKey.getData());
            final PayloadCodec.Packet packet = createCryptoSession();

            future.addCallback(new Callback<Void>() {
                @Override
                public void onDone(Void result, Throwable error) {
                    //free memory when future done
                    SecureWipe.wipe(bioKey);
                    packet.close();
                }
            });

            // When replenishment is due, keys are re-enrolled before signing, and a re-enrolment
            // failure fails the whole authentication. Because isReplenishRequired also returns
            // true whenever a fingerprint can be used, this path is taken on every
            // fingerprint-capable device.
            if (isReplenishRequired()) {
                HLog.d(AuthenticationSDKImpl.TAG, "Replenish required!");
                generateProfileKeys(packet, deviceInfo, null, bioKey)
                        .addCallback(new AuthenticationDataCallback<Void>() {
                            @Override
                            public void onSuccess(Void result) {
                                super.onSuccess(result);

                                authenticateWithBio(authenticationRequest, future, deviceInfo, bioKey, packet);
                            }

                            @Override
                            public void onFailure(ReasonCode reasonCode, String message) {
                                future.setException(new AuthenticationException(reasonCode, message));
                            }
                        });

            } else {
                authenticateWithBio(authenticationRequest, future, deviceInfo, bioKey, packet);
            }
        } catch (Exception e) {
            future.setException(new AuthenticationException(ReasonCode.INTERNAL_ERROR, "Internal error: " + e.getMessage()));
        }

        return future;
    }

    /**
     * The passcode wrapper and the crypto session are cleared and closed when the returned future
     * completes, whatever the outcome. A missing AUTH_PIN key fails the future before any session
     * is opened. A computeHmac exception raised during the passcode attempt is caught here and
     * reported as INTERNAL_ERROR.
     */
    public Future<Void> authenticateWithPin(final AuthenticationRequest authenticationRequest, final DeviceInfo deviceInfo, char[] pinCode) {
        final FutureTask<Void> future = async.task();
        final Passcode passcode = new Passcode(pinCode);
        future.addCallback(new Callback<Void>() {
            @Override
            public void onDone(Void result, Throwable error) {
                passcode.clear();
            }
        });

        try {
            final SecurityKey securityKey = keyRepository.loadKey(SecurityKeyType.AUTH_PIN);
            if (securityKey == null) {
                future.setException(new AuthenticationException(ReasonCode.INTERNAL_ERROR, "Auth key not found"));
                return future;
            }

            final PayloadCodec.Packet packet = createCryptoSession();
            future.addCallback(new Callback<Void>() {
                @Override
                public void onDone(Void result, Throwable error) {
                    packet.close();
                }
            });

            authenticateWithPasscode(packet, authenticationRequest, deviceInfo, passcode).addCallback(new AuthenticationDataCallback<Void>() {
                @Override
                public void onDone(Void result, Throwable error) {
                    // Wrong-PIN replies are forwarded as is so their tries-left data reaches the
                    // caller. Other outcomes go to the base callback.
                    if (error instanceof IncorrectTryException) {
                        future.setException(error);
                    } else {
                        super.onDone(result, error);
                    }
                }

                @Override
                public void onSuccess(Void result) {
                    // After a successful approval, keys are refreshed when the AUTH_PIN replenish
                    // date has passed or isReplenishRequired says so. The outer future is set in
                    // onDone whatever the refresh result, so a failed refresh only logs and never
                    // turns the approval into a failure.
                    if (Calendar.getInstance().after(securityKey.getReplenishDate()) || isReplenishRequired()) {
                        generateProfileKeys(packet, deviceInfo, passcode, null)
                                .addCallback(new AuthenticationDataCallback<Void>() {
                                    @Override
                                    public void onSuccess(Void result) {
                                        HLog.d(AuthenticationSDKImpl.TAG, "Successfully refreshed keys");
                                    }

                                    @Override
                                    public void onDone(Void result, Throwable error) {
                                        super.onDone(result, error);
                                        future.set(null);
                                    }

                                    @Override
                                    public void onFailure(ReasonCode reasonCode, String message) {
                                        HLog.d(AuthenticationSDKImpl.TAG, String.format("Failed to update keys: %s:%s", reasonCode, message));
                                    }
                                });
                    } else {
                        future.set(null);
                    }
                }

                @Override
                public void onFailure(ReasonCode reasonCode, String message) {
                    future.setException(new AuthenticationException(reasonCode, message));
                }
            });
        } catch (Exception e) {
            future.setException(new AuthenticationException(ReasonCode.INTERNAL_ERROR, "Internal error: " + e.getMessage()));
        }

        return future;
    }

    /**
     * Decrypts the AUTH_SEC key with the supplied cipher in the same way as the biometric
     * approval, and checks for the OTP_BIO key before any session is opened. The decoded key is
     * wiped and the session closed when the future completes. When replenishment is due it tries
     * to re-enrol first. If that fails, an OTP is still made from the existing keys unless the
     * offline key's expiry date has passed, in which case the caller gets ERR_KEY_EXPIRED.
     */
    public Future<String> generateBioOtp(final AuthenticationRequest authenticationRequest, final DeviceInfo deviceInfo, Cipher cipher) {
        final FutureTask<String> future = async.task();

        try (CloseableList allocated = new CloseableList()) {
            final SecurityKey smpKey = keyRepository.loadKey(SecurityKeyType.AUTH_SEC);
            if (smpKey == null) {
                future.setException(new AuthenticationException(ReasonCode.INTERNAL_ERROR, "SMP key not found"));
                return future;
            }
            byte[] aesKey = cipher.doFinal(smpKey.getLmk());
            allocated.trackBytes(aesKey);
            SecretKeySpec sks = new SecretKeySpec(aesKey, "AES");
            Cipher aesCipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            aesCipher.init(Cipher.DECRYPT_MODE, sks, new IvParameterSpec(smpKey.getIv()));
            final byte[] decodedSmpKey = aesCipher.doFinal(smpKey.getData());

            final SecurityKey offlineBioKey = keyRepository.loadKey(SecurityKeyType.OTP_BIO);
            if (offlineBioKey == null) {
                future.setException(new AuthenticationException(ReasonCode.INTERNAL_ERROR, "Bio Offline Key not found"));
                return future;
            }

            final PayloadCodec.Packet packet = createCryptoSession();

            future.addCallback(new Callback<String>() {
                @Override
                public void onDone(String result, Throwable error) {
                    packet.close();
                    //free memory when future done
                    SecureWipe.wipe(decodedSmpKey);
                }
            });

            if (Calendar.getInstance().after(offlineBioKey.getReplenishDate()) || isReplenishRequired()) {
                HLog.d(AuthenticationSDKImpl.TAG, "Replenish required!");
                generateProfileKeys(packet, deviceInfo, null, decodedSmpKey)
                        .addCallback(new AuthenticationDataCallback<Void>() {
                            @Override
                            public void onSuccess(Void result) {
                                super.onSuccess(result);

                                generateOfflinePin(authenticationRequest, decodedSmpKey, future);
                            }

                            @Override
                            public void onFailure(ReasonCode reasonCode, String message) {
                                if (offlineBioKey.getExpireDate().before(Calendar.getInstance())) {
                                    future.setException(new AuthenticationException(ReasonCode.ERR_KEY_EXPIRED, "key expired, enable internet to refresh"));
                                } else {
                                    generateOfflinePin(authenticationRequest, decodedSmpKey, future);
                                }
                            }
                        });
            } else {
                generateOfflinePin(authenticationRequest, decodedSmpKey, future);
            }

        } catch (Exception e) {
            future.setException(new AuthenticationException(ReasonCode.INTERNAL_ERROR, "Failed to decode SMP KEY: " + e.getMessage()));
        }

        return future;
    }

    /**
     * Fails with INTERNAL_ERROR when no OTP_PIN key is stored. Otherwise it returns the future
     * from generateOtpFromPin, with a callback that clears the Passcode wrapper once the OTP is
     * done.
     */
    public Future<String> generatePinOtp(final AuthenticationRequest authenticationRequest, final DeviceInfo deviceInfo, char[] pinCode) {
        final FutureTask<String> future = async.task();
        try {
            SecurityKey securityKey = keyRepository.loadKey(SecurityKeyType.OTP_PIN);
            if (securityKey == null) {
                future.setException(new AuthenticationException(ReasonCode.INTERNAL_ERROR, "PIN Offline Key not found"));
                return future;
            }

            final Passcode passcode = new Passcode(pinCode);
            return generateOtpFromPin(pinCode, securityKey, authenticationRequest).addCallback(new Callback<String>() {
                @Override
                public void onDone(String result, Throwable error) {
                    passcode.clear();
                }
            });
        } catch (Exception e) {
            future.setException(new AuthenticationException(ReasonCode.INTERNAL_ERROR, "Failed to generate offline pin"));
        }
        return future;
    }

    /**
     * Wraps any provider or key error in an unchecked AuthenticationException, so callers without
     * a surrounding try block let it escape instead of failing their future.
     */
    private byte[] computeHmac(byte[] key, byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data);
        } catch (Exception e) {
            throw new AuthenticationException(ReasonCode.INTERNAL_ERROR, "Cannot generate MAC: " + e.getMessage());
        }
    }

    /**
     * A null signature is allowed and is used by decline. The attempt flag is always TRUE.
     */
    private DecisionAdvice createDecisionAdvice(byte[] authenticatedDataBytes, byte[] signature) {
        return new DecisionAdvice()
                .setAuthData(authenticatedDataBytes)
                .setSignature(signature)
                .setAttempt(Boolean.TRUE);
    }

    /**
     * Copies the request's transaction into the server data type. The amount is set only when
     * present, and its value is cast to long. The date and time are read as epoch milliseconds
     * into a Calendar, and the type string is mapped through AuthTransactionType.fromValue.
     */
    private TransactionAuthData buildTransactionAuthData(AuthenticationRequest authenticationRequest) {
        Transaction transaction = authenticationRequest.getTransaction();
        Amount amount = null;
        if (transaction.getAmount() != null) {
            amount = new Amount()
                    .setValue((long) transaction.getAmount().getValue())
                    .setCurr(transaction.getAmount().getCurrency())
                    .setExp(transaction.getAmount().getExp());
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(transaction.getDateTime());

        return new TransactionAuthData()
                .setType(AuthTransactionType.fromValue(transaction.getType()))
                .setAmount(amount)
                .setDateTime(calendar)
                .setEntityName(transaction.getMerchantName())
                .setId(transaction.getId())
                .setPam(transaction.getPam())
                .setPan(transaction.getPan())
                .setSubject(transaction.getDesc())
                .setUrl(transaction.getUrl());
    }

    /**
     * Returns null when the QR payload cannot be decoded. Otherwise it builds a notification that
     * offers PIN and biometric authentication, with a creation time of now and a timeout of 0. The
     * raw QR bytes are passed on to the mapper along with it, and fingerprint is removed as in
     * parseAuthenticationRequest.
     */
    public AuthenticationRequest decodeQrAuthRequest(byte[] qrCodeData) {

        TransactionAuthData transactionAuthData = QrCodeOw3.decodeQrCode(qrCodeData);
        if (transactionAuthData == null) {
            return null;
        }

        final List<ClientAuthenticationMethod> supportedMethods = new ArrayList<>(2);
        supportedMethods.add(ClientAuthenticationMethod.CAM_PIN);
        supportedMethods.add(ClientAuthenticationMethod.CAM_BIO);

        AuthenticationNotification authNotification = new AuthenticationNotification()
                .setTransactionAuth(transactionAuthData)
                .setCreated(System.currentTimeMillis())
                .setTimeout(0)
                .setMethods(supportedMethods);

        AuthenticationRequest authenticationRequest = AuthRequestMapper.buildRequest(authNotification, qrCodeData);

        //Remove fingerprint if it not available
        return removeFingerprintIfUnavailable(authenticationRequest);

    }

    /**
     * True when either the WB or the SMP key's replenish date has passed, or whenever a
     * fingerprint can be used on this device. Both dates are read from the repository on each
     * call.
     */
    private boolean isReplenishRequired() {
        //check replenish canUseFingerprint(context)
        return Calendar.getInstance().after(keyRepository.loadKey(SecurityKeyType.WB).getReplenishDate()) ||
                Calendar.getInstance().after(keyRepository.loadKey(SecurityKeyType.SMP).getReplenishDate()) ||
                canUseFingerprint(context);
    }

}
