/*
 * Shared machinery for enrollment operations. It sends JSON request/response messages to the
 * server on a background executor and completes Futures through an Async bound to the main looper,
 * mapping failed server results to exceptions. It creates local key material: a 2048-bit RSA pair
 * whose public half goes into settings. The private half is encrypted under a fresh AES key, which
 * is itself RSA-encrypted with a caller-given public key and saved in the key repository. It also
 * validates card inputs, stores known cards as one comma-joined string, and builds a CryptoSession
 * from stored keys. Subclasses compose these protected steps into concrete flows.
 */
package app.auth;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import androidx.arch.core.util.Function;

import com.briredex.authentication.sdk.facade.AuthenticationSDKImpl;
import com.briredex.authentication.sdk.facade.Fingerprint;
import com.briredex.authentication.sdk.facade.HLog;
import com.briredex.authentication.sdk.facade.ServerProxy;
import com.briredex.authentication.sdk.facade.core.error.ReasonCode;
import com.briredex.authentication.sdk.facade.core.exception.AuthenticationException;
import com.briredex.authentication.sdk.facade.core.exception.IncorrectTryException;
import com.briredex.authentication.sdk.facade.model.EnrollData;
import com.briredex.authentication.sdk.facade.model.IPS;
import com.briredex.authentication.sdk.facade.model.SecurityKey;
import com.briredex.authentication.sdk.facade.model.SecurityKeyType;
import com.briredex.cloudpay.async.Async;
import com.briredex.cloudpay.async.Future;
import com.briredex.cloudpay.async.FutureTask;
import com.briredex.mcloud.json.JsonIoMessage;
import com.briredex.mcloud.json.JsonOutput;
import com.briredex.mcloud.types.basic.CardInfo;
import com.briredex.mcloud.types.basic.LocatorId;
import com.briredex.mcloud.types.basic.LocatorIdType;
import com.briredex.mcloud.types.basic.RetCode;
import com.briredex.mcloud.types.basic.SecurityCounter;
import com.briredex.mcloud.types.common.Result;
import com.briredex.mcloud.types.data.enrollment.EnrollmentClaim;
import com.briredex.mcloud.types.data.enrollment.EnrollmentClaimType;
import com.briredex.mcloud.types.data.enrollment.EnrollmentRequest;
import com.briredex.mcloud.types.data.enrollment.EnrollmentResult;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

import app.auth.config.KeystoreCipherManager;
import app.auth.keystore.KeyRepository;
import app.auth.keystore.TerminalPreferences;
import app.auth.server.AuthFlow;
import app.auth.server.ServerClient;
import app.auth.transport.CryptoSession;
import app.auth.transport.EnrollmentChannel;
import app.auth.transport.PayloadCodec;
import app.enrollment.SerialExecutor;

import crypto.ByteBlockCipher;
import crypto.CloseableList;
import crypto.CryptoBlock;
import crypto.EntropyInputStream;
import crypto.ExtendableDigest;
import crypto.RecordStore;

/**
 * Manager for performing enroll-related operations
 */
public class EnrollmentManager {

    /**
     * Used only by buildEnrollRequest, to build the enrollment channel from EnrollData properties.
     */
    private final KeystoreCipherManager keyProvider;
    protected final KeyRepository keyStore;
    protected final ServerClient serverClient;
    protected final Executor mainExecutor;
    /**
     * Built by SerialExecutor.serialExecutor over the shared AsyncTask pool. Every sendWithHeader
     * and runAsync body is submitted here.
     */
    protected final Executor backgroundExecutor;
    protected final Async async;
    protected final TerminalPreferences settings;

    public EnrollmentManager(TerminalPreferences settings,
                             ServerProxy proxy,
                             EntropyInputStream entropy,
                             KeystoreCipherManager keyProvider,
                             KeyRepository keyStore) {
        this.keyProvider = keyProvider;
        this.keyStore = keyStore;
        this.serverClient = new ServerClient(proxy, entropy);
        this.mainExecutor = (new Handler(Looper.getMainLooper()))::post;
        this.backgroundExecutor = SerialExecutor.serialExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        this.async = new Async(mainExecutor);
        this.settings = settings;
    }

    protected static IPS cardIps(CardInfo info) {
        return IpsMapper.toIps(info.getBrand());
    }

    /**
     * Returns "" for a null or empty list. Otherwise the entries are joined with commas and no
     * trailing separator, e.g. ["a","b","c"] gives "a,b,c". The Base64 alphabet has no comma, so a
     * comma always marks an entry boundary.
     */
    private static String joinCardIds(List<String> encodedIds) {
        if (encodedIds == null || encodedIds.size() <= 0)
            return "";

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < encodedIds.size(); i++) {
            sb.append(encodedIds.get(i));
            if (i != encodedIds.size() - 1)
                sb.append(",");
        }
        return sb.toString();
    }

    private KeyPair generateRsaKeyPair() throws NoSuchAlgorithmException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    /**
     * Sends req under AuthFlow.ENROLL with the default header. A non-OK server result is reported
     * by failing taskResult through extractSessionId. The returned Future tracks only the exchange
     * and completes with null once the response has been handled.
     */
    protected Future<Void> enrollDevice(PayloadCodec.Packet packet,
                                        FutureTask<Void> taskResult,
                                        String path,
                                        EnrollmentRequest req) {
        EnrollmentResult resp = new EnrollmentResult();
        return send(packet, AuthFlow.ENROLL, req, resp, (r) -> {
            extractSessionId(r, taskResult);
            return null;
        });
    }

    /**
     * Rebuilds the header from settings on every call through defaultHeader.
     */
    public <Req extends JsonIoMessage, Resp extends JsonIoMessage, T> Future<T> send(
            PayloadCodec.Packet payload,
            AuthFlow flow,
            Req request,
            Resp response,
            Function<Resp, T> onSuccess) {
        return sendWithHeader(payload, defaultHeader(), flow, request, response, onSuccess);
    }

    /**
     * Runs the exchange on backgroundExecutor; serverClient fills the supplied response, which
     * onSuccess then turns into the task's value. A transport exception fails the task as-is. A
     * null reply becomes COMMUNICATION_PROBLEM, and an exception from onSuccess fails the task
     * unchanged. A synchronous throw from serverClient.send becomes INTERNAL_ERROR.
     */
    public <Req extends JsonIoMessage, Resp extends JsonIoMessage, T> Future<T> sendWithHeader(
            PayloadCodec.Packet payload,
            PayloadCodec.RequestHeader header,
            AuthFlow flow,
            Req request,
            Resp response,
            Function<Resp, T> onSuccess) {

        final FutureTask<T> task = async.<T> task();
        backgroundExecutor.execute(() -> {
            try {
                serverClient.send(payload, header, flow, request, response, (r, exception) -> {
                    if (exception != null) {
                        HLog.d(AuthenticationSDKImpl.TAG, "Handled exception on action " + flow, exception);
                        task.setException(exception);
                        return;
                    }
                    if (r == null) {
                        exception = new AuthenticationException(ReasonCode.COMMUNICATION_PROBLEM,
                                "Communication problem");
                    }else {
                        try {
                            // onSuccess reads the caller's response instance, not the callback
                            // argument r; a throw here falls through to the setException below.
                            task.set(onSuccess.apply(response));
                            return;
                        } catch(Exception e) {
                            exception = e;
                        }
                    }
                    task.setException(exception);
                });
            } catch (Exception e) {
                // Reached only when serverClient.send throws before calling back; the message
                // carries the cause of that exception.
                HLog.d(AuthenticationSDKImpl.TAG, "Handle error on "+flow, e);
                task.setException(
                        new AuthenticationException(ReasonCode.INTERNAL_ERROR,
                                "Failed due: " + e.getCause()));
            }
        });
        return task;
    }

    /**
     * Returns null in two cases: the result is not OK, after ErrorMapper has failed taskResult; or
     * no requester locator has type SESSION. Otherwise it returns the first SESSION id, encoded
     * with AppIdEncoder. An OK result leaves taskResult untouched.
     */
    protected <T> String extractSessionId(EnrollmentResult response, FutureTask<T> taskResult) {
        String sessionId = null;

        Result rc = response.getResult();
        if (rc.getRc() != RetCode.OK) {
            ErrorMapper.failTask(response.getResult(), taskResult);
        } else {
            for (LocatorId locatorId : response.getRequester()) {
                if (locatorId.getIdType().equals(LocatorIdType.SESSION)) {
                    sessionId = AppIdEncoder.encode(locatorId.getId());
                    break;
                }
            }
        }
        return sessionId;
    }

    /**
     * key must be an X.509-encoded RSA public key; it encrypts the AES key that protects the new
     * private key, which is stored as AUTH_SEC. The public half is written to settings first, so
     * if storeEncryptedKey throws, settings already holds the new public key.
     */
    protected KeyPair enrollKeys(byte[] key, CloseableList unmodifiableOpts) throws Exception {
        KeyPair rsaKeyPair = generateRsaKeyPair();
        String pubKey = AppIdEncoder.encode(rsaKeyPair.getPublic().getEncoded());
        settings.setPubBio(pubKey);
        storeEncryptedKey(unmodifiableOpts, rsaKeyPair.getPrivate().getEncoded(), key,
                          SecurityKeyType.AUTH_SEC);
        return rsaKeyPair;
    }

    protected PayloadCodec.RequestHeader defaultHeader() {
        return buildHeader(settings.getDeviceId(),
                           settings.getInstId(),
                           settings.getPackageId());
    }

    /**
     * deviceId and instId must be in AppIdEncoder's text form, since they are decoded to bytes
     * before they go into the header. defaultHeader passes settings.getPackageId() as the third
     * argument, which is stored as a string.
     */
    protected PayloadCodec.RequestHeader buildHeader(String deviceId, String instId, String password) {
        PayloadCodec.RequestHeader header = new PayloadCodec.RequestHeader();
        header.setVersion(5);
        header.putBytes(4, AppIdEncoder.decode(deviceId));
        header.putBytes(9, AppIdEncoder.decode(instId));
        header.putInt(11, 0);
        header.putString(12, password);
        return header;
    }

    protected EnrollmentChannel buildEnrollRequest(EnrollData data) {
        return EnrollRequestBuilder.of(keyProvider, data.getProps()).build();
    }

    /**
     * ERR_CLIENT and ERR_SESSION are mapped through ErrorMapper. Every other code becomes an
     * IncorrectTryException carrying the supplied code and a tries count. The count is the last
     * counter of counterType found in any claim of claimType, or 0 if there is none. Example: a
     * single matching claim whose counterType counters read 2 then 1 gives remainingTries 1.
     */
    protected void failWithRemainingTries(FutureTask<Void> taskResult,
                                          EnrollmentResult response,
                                          EnrollmentClaimType claimType,
                                          SecurityCounter.Type counterType,
                                          ReasonCode code) {

        Result rc = response.getResult();
        if (rc.getRc().equals(RetCode.ERR_CLIENT) || rc.getRc().equals(RetCode.ERR_SESSION)) {
            ErrorMapper.failTask(response.getResult(), taskResult);
            return;
        }

        int remainingTries = 0;
        for (EnrollmentClaim resClaim : response.getClaims()) {
            if (resClaim.getType().equals(claimType)) {
                for (SecurityCounter counter : resClaim.getSecurity().getCounters()) {
                    if (counter.getType().equals(counterType)) {
                        remainingTries = counter.getValue().intValue();
                    }
                }
            }
        }
        taskResult.setException(new IncorrectTryException(code, "Invalid data", remainingTries));
    }

    /**
     * Only failures reach taskResult here; code must complete taskResult itself on success, or the
     * future never finishes.
     */
    protected <T> void runAsync(FutureTask<T> taskResult, ThrowingRunnable code) {
        backgroundExecutor.execute(() -> {
            try {
                code.run();
            } catch(Exception e) {
                taskResult.setException(e);
            }
        });
    }

    /**
     * Encryption in two layers: a fresh 256-bit AES key encrypts encoded in CBC mode with a random
     * IV, and that AES key is RSA-OAEP encrypted with key to form lmk. The ciphertext, IV and lmk
     * are saved together as one SecurityKey of keyType. The same three arrays are registered with
     * toCloseList through trackBytes.
     */
    protected void storeEncryptedKey(CloseableList toCloseList,
                                     byte[] encoded,
                                     byte[] key, SecurityKeyType keyType) throws Exception {
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        keyGenerator.init(256);
        SecretKey aesKey = keyGenerator.generateKey();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        SecureRandom random = new SecureRandom();
        // AES has a 16-byte block, so the IV is 16 random bytes.
        byte[] iv = new byte[cipher.getBlockSize()];
        random.nextBytes(iv);
        cipher.init(Cipher.ENCRYPT_MODE, aesKey, new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(encoded);
        byte[] lmk = encryptRsa(aesKey.getEncoded(), key);
        toCloseList.trackBytes(iv);
        toCloseList.trackBytes(encrypted);
        toCloseList.trackBytes(lmk);
        SecurityKey sk = SecurityKey.builder()
                .data(encrypted)
                .type(keyType)
                .iv(iv)
                .lmk(lmk)
                .build();
        keyStore.saveKey(sk);
    }

    /**
     * True only when all four hold: a public key is stored in settings (non-empty pubBio), the
     * device is compatible, the sensor reports READY, and Fingerprint.isKeyAvailable() returns
     * false. getPubBio must not return null.
     */
    protected boolean canUseFingerprint(Context context) {
        return settings.getPubBio().length() > 0 &&
                Fingerprint.checkFingerprintCompatibility(context) &&
                Fingerprint.checkSensorState(context) == Fingerprint.SensorState.READY &&
                !Fingerprint.isKeyAvailable();
    }

    /**
     * Checks run in order PAN, expiry, CVV, token, and only the first failure is reported. For
     * example, a 3-char PAN with a null token fails with INVALID_PAN_LENGTH alone. A null
     * expireDate or cvv passes, while a null pan fails. On failure exec is completed exceptionally
     * and false is returned.
     */
    protected <T> boolean validateInputs(char[] pan, String expireDate, char[] cvv, String token,
                                      FutureTask<T> exec) {
        AuthenticationException err = null;

        if (pan == null || pan.length < 4) {
            err = new AuthenticationException(ReasonCode.INVALID_PAN_LENGTH, "Invalid PAN Length");
        } else if (expireDate != null && expireDate.length() < 4) {
            err = new AuthenticationException(ReasonCode.INVALID_EXPIRED_DATE_FORMAT,
                                              "Invalid Expire Date Format");
        } else if (cvv != null && cvv.length != 3) {
            err = new AuthenticationException(ReasonCode.INVALID_CVV_LENGTH, "Invalid CVV length");
        } else if (null == token) {
            err = new AuthenticationException(ReasonCode.ERR_TOKEN, "Failed to get FCM Token");
        }

        if (err != null) {
            exec.setException(err);
            return false;
        }
        return true;
    }

    /**
     * Encrypts with the public key stored in settings by enrollKeys, so that key must exist before
     * this is called.
     */
    protected byte[] encryptForServer(byte[] input) throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        byte[] serverSecretData = encryptRsa(input, AppIdEncoder.decode(settings.getPubBio()));
        return serverSecretData;
    }

    /**
     * privateKey must be PKCS#8-encoded. The OAEP parameters match those in encryptRsa, so data
     * produced there can be decrypted with the matching private key.
     */
    protected byte[] decryptRsa(byte[] privateKey, byte[] data) throws Exception {
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PrivateKey pvtKey = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(privateKey));
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
        OAEPParameterSpec oaepParams =
                new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1,
                                      PSource.PSpecified.DEFAULT);
        cipher.init(Cipher.PRIVATE_KEY, pvtKey, oaepParams);
        return cipher.doFinal(data);
    }

    /**
     * An empty list returns early and keeps the previously stored cards string. Otherwise each
     * card is serialised to JSON, Base64-encoded, and all entries are joined into one string.
     */
    protected void saveCards(List<CardInfo> knownCards) {
        if (knownCards.size() == 0)
            return;

        List<String> encoded = new ArrayList<>();
        for (CardInfo card : knownCards) {
            byte[] serialized = JsonOutput.toBytes(card);
            encoded.add(Base64.encodeToString(serialized, Base64.DEFAULT));
        }
        String cards = joinCardIds(encoded);
        settings.setCards(cards);
    }

    /**
     * publicKey must be X.509 SubjectPublicKeyInfo bytes. RSA-OAEP with SHA-256 limits input to
     * keyBytes - 2*32 - 2. For a 2048-bit key that is 256 - 66 = 190 bytes, so the 32-byte AES key
     * from storeEncryptedKey fits.
     */
    protected byte[] encryptRsa(byte[] data, byte[] publicKey) throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        KeyFactory keyFactory;
        keyFactory = KeyFactory.getInstance("RSA");
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKey);
        RSAPublicKey publicRsa = (RSAPublicKey) keyFactory.generatePublic(keySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
        OAEPParameterSpec oaepParams =
                new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1,
                                      PSource.PSpecified.DEFAULT);
        cipher.init(Cipher.PUBLIC_KEY, publicRsa, oaepParams);
        return cipher.doFinal(data);
    }

    /**
     * Needs the WB, MASTER and SMP keys in keyStore. An ECB stream digest built from the WB key
     * data protects the master key record; a view of that record at offset 0 then protects the SMP
     * key record. The resulting RecordStore backs the returned CryptoSession.
     */
    protected CryptoSession createCryptoSession() {
        SecurityKey securityKey = keyStore.loadKey(SecurityKeyType.WB);
        ExtendableDigest keyMasterGenerator = new ByteBlockCipher(securityKey.getData())
                .ecb()
                .stream();

        // the master key is registered first; the SMP key is then bound to a view of that record
        RecordStore rs = new RecordStore(EntropyInputStream.createDefault());
        rs.put(-1513492675, keyStore.loadKey(SecurityKeyType.MASTER).getData(),
               keyMasterGenerator);

        byte[] smpKey = keyStore.loadKey(SecurityKeyType.SMP).getData();
        CryptoBlock cbcSmp = rs.createView(-1513492675, 0);

        rs.put(-1229803959, smpKey, cbcSmp);

        return new CryptoSession(rs);
    }

    /**
     * Lets runAsync bodies throw checked exceptions; runAsync routes them to the task.
     */
    public interface ThrowingRunnable {
        void run() throws Exception;
    }
}
