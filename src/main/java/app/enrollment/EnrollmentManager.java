/*
 * Drives the device side of enrollment against the server. enroll, enrollWithKeys and
 * getCardRanges first send a NOP handshake over a new EnrollmentChannel keyed by the SMP
 * RsaCipher, and only send their ENROLL request once the channel reports it is encrypted.
 * checkEnrollment, updateEnrollment, checkAppStatus and resign send their requests through an
 * EmptyPayloadCase instead. Each public method returns a FutureTask straight away, and a lambda
 * maps the EnrollmentResult into that task. Request identifiers come from deviceStore, which
 * enroll and enrollWithKeys write and resign clears.
 */
package app.enrollment;

import com.briredex.authentication.sdk.facade.AuthenticationSDKImpl;
import com.briredex.authentication.sdk.facade.HLog;
import com.briredex.authentication.sdk.facade.ServerProxy;
import com.briredex.authentication.sdk.facade.core.error.ReasonCode;
import com.briredex.authentication.sdk.facade.core.exception.AuthenticationException;
import com.briredex.authentication.sdk.facade.model.CardRange;
import com.briredex.authentication.sdk.facade.model.EnrollData;
import com.briredex.authentication.sdk.facade.model.NotificationData;
import com.briredex.authentication.sdk.facade.model.RangeInfo;
import com.briredex.cloudpay.async.Callback;
import com.briredex.cloudpay.async.Future;
import com.briredex.cloudpay.async.FutureTask;
import com.briredex.mcloud.types.basic.AppModuleType;
import com.briredex.mcloud.types.basic.DeviceAppId;
import com.briredex.mcloud.types.basic.LocatorId;
import com.briredex.mcloud.types.basic.LocatorIdType;
import com.briredex.mcloud.types.basic.PasswordHash;
import com.briredex.mcloud.types.basic.PasswordHashType;
import com.briredex.mcloud.types.basic.RegistrationType;
import com.briredex.mcloud.types.basic.RetCode;
import com.briredex.mcloud.types.basic.SecurityCounter;
import com.briredex.mcloud.types.common.AppModuleState;
import com.briredex.mcloud.types.common.DeviceInfo;
import com.briredex.mcloud.types.data.enrollment.EnrollmentClaim;
import com.briredex.mcloud.types.data.enrollment.EnrollmentClaimResponse;
import com.briredex.mcloud.types.data.enrollment.EnrollmentClaimType;
import com.briredex.mcloud.types.data.enrollment.EnrollmentEventType;
import com.briredex.mcloud.types.data.enrollment.EnrollmentRequest;
import com.briredex.mcloud.types.data.enrollment.EnrollmentResult;
import com.briredex.mcloud.types.data.enrollment.EnrollmentValueRange;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.auth.AppIdEncoder;
import app.auth.ErrorMapper;
import app.auth.PropsBuilder;
import app.auth.config.KeyHolder;
import app.auth.config.KeystoreCipherManager;
import app.auth.keystore.KeyRepository;
import app.auth.keystore.TerminalPreferences;
import app.auth.transport.EmptyPayloadCase;
import app.auth.transport.EnrollmentChannel;
import app.auth.transport.Payload;
import app.auth.transport.PayloadCodec;

import crypto.EntropyInputStream;
import crypto.RsaCipher;
import crypto.SecureWipe;

import app.auth.passcode.Passcode;

import app.auth.server.AuthFlow;
import app.auth.server.AuthFlowSpec;

/**
 * The superclass is written in full because this class has the same simple name, so a bare
 * EnrollmentManager here would refer to this class itself.
 */
public class EnrollmentManager extends app.auth.EnrollmentManager {
    /**
     * Entropy source passed to every PayloadCodec.sendRequest handshake.
     */
    private final EntropyInputStream handle;
    private final TerminalPreferences deviceStore;
    /**
     * Passed to PropsBuilder.buildProps together with a channel's plaintext to build the props
     * placed in EnrollData.
     */
    private final KeystoreCipherManager keyStore3;
    /**
     * Supplies the RsaCipher that keys each new EnrollmentChannel. A null key fails the calling
     * method with ERR_SMP before anything is sent.
     */
    private final KeyHolder smpKeyProvider;
    private final ServerProxy serverProxy;

    /**
     * Creates new EnrollmentManager
     *
     * @param deviceStore - storage for device details
     * @param proxy       - router to send enrollment messages to server
     * @param handle      - entropy stream
     * @param keyStore2   - local key storage
     */
    public EnrollmentManager(KeyRepository entropyRepository, TerminalPreferences deviceStore, ServerProxy proxy,
                             EntropyInputStream handle, KeystoreCipherManager keyStore2, KeyHolder smpKeyProvider) {
        // The collaborators go to super and also into this class's own fields. resign uses the
        // inherited keyStore, not keyStore3.
        super(deviceStore, proxy, handle, keyStore2, entropyRepository);
        this.handle = handle;
        this.deviceStore = deviceStore;
        this.keyStore3 = keyStore2;
        this.smpKeyProvider = smpKeyProvider;
        this.serverProxy = proxy;
    }

    /**
     * Sends the card and push id claims over an initialized channel and wipes the card data afterwards.
     */
    private void enrollWithClaims(String cardRef, String pushId, FutureTask<EnrollData> result,
                                  final Passcode oneTimePasscode,
                                  final Passcode newPasscode,
                                  DeviceInfo deviceInfo, DeviceAppId deviceId, EnrollmentChannel enrollmentChannel) {
        // The card claim carries the one-time passcode, the new passcode (possibly null) and the
        // card reference. The PAN and CVC of its card entry are wiped after the send completes.
        EnrollmentClaimResponse cardClaim = EnrollmentHelper.cardClaim(
                oneTimePasscode, newPasscode, cardRef);
        EnrollmentClaimResponse pushClaim = EnrollmentHelper.pushIdClaim(pushId);
        List<EnrollmentClaimResponse> claims = new ArrayList<>(2);
        claims.add(cardClaim);
        claims.add(pushClaim);

        EnrollmentRequest request = EnrollmentHelper.newEnrollmentRequest()
                .setDeviceAppId(deviceId)
                .setDeviceInfo(deviceInfo)
                .setClaims(claims);
        // The lambda maps the server's EnrollmentResult to EnrollData. extractSessionId is given
        // result as well as the response.
        Future<EnrollData> enrollFuture = send(enrollmentChannel, AuthFlow.ENROLL, request, new EnrollmentResult(), response -> {
            EnrollData.Builder data = EnrollData.builder()
                    .sessionId(extractSessionId(response, result));
            if (EnrollmentHelper.hasClaim(response.getClaims(), EnrollmentClaimType.OTP)) {
                EnrollmentClaim claim = EnrollmentHelper.findClaim(response, EnrollmentClaimType.OTP);
                // Notification data and props are added only when the OTP claim has a
                // notification. An OTP claim without one yields EnrollData with just the session
                // id and, when a REG_ID claim is present, a registration id type.
                if (claim.getNotification() != null) {
                    NotificationData.Builder notificationData = NotificationData.builder()
                            .address(claim.getNotification().getAddress())
                            .type(TypeMappings.addressTypes.get(claim.getNotification().getChannel()));
                    // Counters are matched by type, and types other than these two are ignored.
                    // For example, counters OTP_TRIES=3 and RESEND_TRIES=2 set otpTries to 3 and
                    // resendTries to 2.
                    for (SecurityCounter counter : claim.getSecurity().getCounters()) {
                        if (counter.getType().equals(SecurityCounter.Type.OTP_TRIES)) {
                            notificationData.otpTries(counter.getValue());
                        } if (counter.getType().equals(SecurityCounter.Type.RESEND_TRIES)) {
                            notificationData.resendTries(counter.getValue());
                        }
                    }
                    data.props(PropsBuilder.buildProps(keyStore3, enrollmentChannel.getPlaintext()));
                    data.address(notificationData.build());
                }
            }
            if (EnrollmentHelper.hasClaim(response.getClaims(), EnrollmentClaimType.REG_ID)) {
                RegistrationType regType = EnrollmentHelper.findClaim(response, EnrollmentClaimType.REG_ID).getRegType();
                // A registration type that is not a key in TypeMappings.registrationIdTypes gives
                // a null registrationIdType.
                data.registrationIdType(TypeMappings.registrationIdTypes.get(regType));
            }
            return data.build();
        });
        // Two callbacks run on completion. The first passes the outcome on to result; the second
        // wipes the card's CVC and PAN whatever the outcome.
        enrollFuture.addCallback(TaskCallback.wrap(result));
        enrollFuture.addCallback((Callback<EnrollData>) (result1, error) -> {
            SecureWipe.wipe(cardClaim.getCardEntry().getCvc());
            SecureWipe.wipe(cardClaim.getCardEntry().getPan());
        });
    }

    /**
     * Converts the chars with String.getBytes(), which uses the platform default charset, and
     * returns the 32-byte SHA-256 digest. Returns null if SHA-256 is unavailable.
     */
    private byte[] sha256(char[] chars) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(new String(chars).getBytes());
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Builds the salt from aid, the stored instance id and a third slot given null, which
     * String.format writes as the word null. For aid A1 and instance id X, the hashed text is "A1
     * X null". Callers treat a null bio as failure.
     */
    private String deviceBio(final com.briredex.authentication.sdk.facade.model.DeviceInfo deviceInfo) {
        return AppIdEncoder.encode(sha256(String.format("%s %s %s", deviceInfo.getAid(),
                deviceStore.getInstId(), null).toCharArray()));
    }

    /**
     * Checks device enrollment status
     *
     * @param DeviceInfo - device information
     * @return successful future if the backend returns OK, or exception otherwise
     */
    public Future<Void> checkEnrollment(com.briredex.authentication.sdk.facade.model.DeviceInfo DeviceInfo) {
        FutureTask<Void> result = async.task();

        runAsync(result, () -> {
            // The device app id and the APP_ID requester both use the instance id already held in
            // deviceStore; this method never writes it.
            DeviceInfo deviceInfo = EnrollmentHelper.toDeviceInfo(DeviceInfo);
            DeviceAppId deviceId = EnrollmentHelper.deviceAppId(DeviceInfo.getPackageId(), DeviceInfo.getAid(), deviceStore.getInstId());
            LocatorId requester = new LocatorId().setIdType(LocatorIdType.APP_ID).setId(AppIdEncoder.encode(deviceStore.getInstId()));
            EnrollmentRequest request = new EnrollmentRequest()
                    .setRequester(Collections.singletonList(requester))
                    .setEvent(EnrollmentEventType.CHECK)
                    .setDeviceAppId(deviceId)
                    .setDeviceInfo(deviceInfo)
                    .setModules(Collections.singletonList(new AppModuleState(AppModuleType.AMA)));
            // A non-OK return code fails result through ErrorMapper. OK stores the returned cards
            // with saveCards, and the mapper's null becomes the completed value.
            Future<Void> future = send(new EmptyPayloadCase(), AuthFlow.ENROLL, request, new EnrollmentResult(), response -> {
                if (response.getResult().getRc() != RetCode.OK) {
                    ErrorMapper.failTask(response.getResult(), result);
                } else {
                    saveCards(response.getCards());
                }
                return null;
            });
            future.addCallback(TaskCallback.wrap(result));
        });

        return result;
    }

    /**
     * Enrolls the current device and creates new local client session.
     *
     * @param DeviceInfo     - device information
     * @param passcodeAuth   - password for further enrollment session
     * @param pushId - Push ID
     * @return future with the enrollment data, or exception otherwise
     */
    public Future<EnrollData> enroll(com.briredex.authentication.sdk.facade.model.DeviceInfo DeviceInfo, String passcodeAuth, String pushId) {
        FutureTask<EnrollData> result = async.task();
        runAsync(result, () -> {
            // Without the SMP key nothing is sent or stored.
            RsaCipher proxyCipher = smpKeyProvider.getKey();
            if (proxyCipher == null) {
                result.setException(new AuthenticationException(ReasonCode.ERR_SMP, "SMP Key is not set"));
                return;
            }

            // A fresh random instance id is made for this enrollment and written to deviceStore
            // only after the handshake leaves the channel encrypted.
            String instanceId = AppIdEncoder.encode(AppIdEncoder.newRandomId());
            String deviceId = DeviceInfo.getAid();
            String packageId = DeviceInfo.getPackageId();

            EnrollmentChannel channel = new EnrollmentChannel(proxyCipher);
            // Every path after this point closes the channel when result completes.
            result.addCallback((Callback<EnrollData>) (result1, error) -> {
                channel.close();
            });
            // The handshake sends the ASCII bytes of NOP under a header built from the new ids.
            Payload payload = new Payload(buildHeader(deviceId, instanceId, packageId), "NOP".getBytes(StandardCharsets.US_ASCII));
            PayloadCodec.sendRequest(handle, new AuthFlowSpec(AuthFlow.NOP, serverProxy), channel, payload, (p, error) -> {
                // An error fails result, but the encryption check below still runs and leaves the
                // callback when the channel is not encrypted.
                if (error != null) {
                    HLog.d(AuthenticationSDKImpl.TAG, "Failed to initialize session", error);
                    result.setException(error);
                }
                if (!channel.isEncrypted()) {
                    result.setException(new AuthenticationException(ReasonCode.ERR_SMP, "Failed to initialize session"));
                    return;
                }
                // deviceBio reads the instance id from deviceStore, so the new one is stored first.
                deviceStore.setInstId(instanceId);
                String bio = deviceBio(DeviceInfo);
                // If this fails, the new instance id is already stored but the salt, device id and
                // package id are not.
                if (bio == null) {
                    result.setException(new AuthenticationException(ReasonCode.ERR_CLIENT, "Failed to create device bio"));
                    return;
                }
                deviceStore.setSalt(bio);
                deviceStore.setDeviceId(deviceId);
                deviceStore.setPackageId(packageId);
                DeviceAppId deviceAppId = EnrollmentHelper.deviceAppId(packageId, deviceId, instanceId);
                List<EnrollmentClaimResponse> claims = new ArrayList<>(2);
                // The IAM claim carries passcodeAuth as a PasswordHash of type NONE, next to the
                // push id claim.
                claims.add(new EnrollmentClaimResponse()
                        .setType(EnrollmentClaimType.IAM)
                        .setPassword(new PasswordHash(PasswordHashType.NONE, passcodeAuth)));
                claims.add(EnrollmentHelper.pushIdClaim(pushId));
                EnrollmentRequest request = EnrollmentHelper.newEnrollmentRequest()
                        .setDeviceAppId(deviceAppId)
                        .setDeviceInfo(EnrollmentHelper.toDeviceInfo(DeviceInfo))
                        .setClaims(claims);

                sendWithHeader(channel, buildHeader(deviceId, instanceId, packageId), AuthFlow.ENROLL, request, new EnrollmentResult(), response -> {
                    // The first call lets extractSessionId work on result. If result is then done,
                    // the mapper returns null; otherwise the session id is read again for
                    // EnrollData.
                    extractSessionId(response, result);
                    if (result.isDone()) {
                        return null;
                    }
                    EnrollData.Builder data = EnrollData.builder()
                            .sessionId(extractSessionId(response, result))
                            .props(PropsBuilder.buildProps(keyStore3, channel.getPlaintext()));
                    return data.build();
                }).addCallback(TaskCallback.wrap(result));
            });
        });
        return result;
    }

    /**
     * Updates the backend with the new push id.
     *
     * @param pushId     - New Push ID
     * @param DeviceInfo - Device information
     * @return success or exception
     */
    public Future<Void> updateEnrollment(String pushId, com.briredex.authentication.sdk.facade.model.DeviceInfo DeviceInfo) {
        FutureTask<Void> result = async.task();
        runAsync(result, () -> {
            DeviceInfo deviceInfo = EnrollmentHelper.toDeviceInfo(DeviceInfo);
            DeviceAppId deviceId = EnrollmentHelper.deviceAppId(DeviceInfo.getPackageId(), DeviceInfo.getAid(), deviceStore.getInstId());
            LocatorId requester = new LocatorId().setIdType(LocatorIdType.APP_ID).setId(AppIdEncoder.encode(deviceStore.getInstId()));

            EnrollmentClaimResponse pushClaim = EnrollmentHelper.pushIdClaim(pushId);
            List<EnrollmentClaimResponse> claims = new ArrayList<>(1);
            claims.add(pushClaim);

            EnrollmentRequest request = new EnrollmentRequest()
                    .setRequester(Collections.singletonList(requester))
                    .setEvent(EnrollmentEventType.UPDATE)
                    .setDeviceAppId(deviceId)
                    .setDeviceInfo(deviceInfo)
                    .setModules(Collections.singletonList(new AppModuleState(AppModuleType.AMA)))
                    .setClaims(claims);

            // The request uses event UPDATE with only the push id claim. The mapper returns null
            // once extractSessionId has seen the response.
            Future<Void> future = send(new EmptyPayloadCase(), AuthFlow.ENROLL, request, new EnrollmentResult(), response -> {
                extractSessionId(response, result);
                return null;
            });
            future.addCallback(TaskCallback.wrap(result));
        });
        return result;
    }

    /**
     * Enrolls the device with a card and passcodes
     *
     * @param oneTimePasscode     - one time passcode for OTP authentication
     * @param cardRef        - card entity to be validated
     * @param newPasscode - new passcode to be set
     * @param DeviceInfo     - device identificator
     * @param pushId - Push ID
     * @return pending future with the enrollment data, or exception otherwise
     */
    public Future<EnrollData> enrollWithKeys(char[] oneTimePasscode, String cardRef, char[] newPasscode,
                                             com.briredex.authentication.sdk.facade.model.DeviceInfo DeviceInfo, String pushId) {
        // These three writes to deviceStore happen on the caller's thread before the inputs are
        // validated, so they take effect even when validation fails.
        this.deviceStore.setInstId(AppIdEncoder.encode(AppIdEncoder.newRandomId()));
        this.deviceStore.setDeviceId(DeviceInfo.getAid());
        this.deviceStore.setPackageId(DeviceInfo.getPackageId());

        FutureTask<EnrollData> result = async.task();
        // validateInputs receives result. On false, result is returned as it is and nothing is
        // sent.
        if (!validateInputs(oneTimePasscode, cardRef, newPasscode, pushId, result)) return result;

        // Wrap char[] in Passcode
        final Passcode oneTimePasscodeObj = new Passcode(oneTimePasscode);
        // newPasscode is optional: a null array gives a null object, which the cleanup callback
        // skips.
        final Passcode newPasscodeObj = newPasscode != null ? new Passcode(newPasscode) : null;

        // deviceBio reads the instance id stored above, so the salt is derived from the new id.
        String bio = deviceBio(DeviceInfo);
        if (bio == null) {
            result.setException(new AuthenticationException(ReasonCode.ERR_CLIENT, "Failed to create device bio"));
            return result;
        }
        deviceStore.setSalt(bio);
        DeviceInfo deviceInfo = EnrollmentHelper.toDeviceInfo(DeviceInfo);
        // Unlike the other requests, this device app id also carries the app version.
        DeviceAppId deviceId = EnrollmentHelper
                .deviceAppIdWithType(DeviceInfo.getPackageId(), DeviceInfo.getAid(), deviceStore.getInstId(), DeviceInfo.getAppVersion());
        runAsync(result, () -> {
            RsaCipher proxyCipher = smpKeyProvider.getKey();
            if (proxyCipher == null) {
                result.setException(new AuthenticationException(ReasonCode.ERR_SMP, "SMP Key is not set"));
                return;
            }
            EnrollmentChannel channel = new EnrollmentChannel(proxyCipher);

            // Cleanup runs when result completes. It closes the channel and clears both passcodes.
            result.addCallback((Callback<EnrollData>) (result1, error) -> {
                channel.close();
                if (newPasscodeObj != null) newPasscodeObj.clear();
                oneTimePasscodeObj.clear();
            });

            // This is the same NOP handshake as in enroll, but it uses defaultHeader. "NOP" has
            // the same bytes in UTF-8 and in ASCII.
            Payload payload = new Payload(defaultHeader(), "NOP".getBytes(StandardCharsets.UTF_8));
            PayloadCodec.sendRequest(handle, new AuthFlowSpec(AuthFlow.NOP, serverProxy), channel, payload, (p, error) -> {
                // Here an error is only logged. Whether result fails depends only on whether the
                // channel became encrypted.
                if (error != null) {
                    HLog.d(AuthenticationSDKImpl.TAG, "Failed to initialize session", error);
                }
                if (!channel.isEncrypted()) {
                    result.setException(new AuthenticationException(ReasonCode.ERR_SMP, "Failed to initialize session"));
                } else {
                    enrollWithClaims(cardRef, pushId, result, oneTimePasscodeObj, newPasscodeObj, deviceInfo, deviceId, channel);
                }
            });
        });
        return result;
    }

    /**
     * Check device enrollment status
     *
     * @param DeviceInfo - device information
     * @return successful future if the backend returns OK, or exception otherwise
     */
    public Future<Void> checkAppStatus(com.briredex.authentication.sdk.facade.model.DeviceInfo DeviceInfo) {
        FutureTask<Void> result = async.task();

        runAsync(result, () -> {
            DeviceInfo deviceInfo = EnrollmentHelper.toDeviceInfo(DeviceInfo);
            DeviceAppId deviceId = EnrollmentHelper.deviceAppId(DeviceInfo.getPackageId(), DeviceInfo.getAid(), deviceStore.getInstId());
            LocatorId requester = new LocatorId().setIdType(LocatorIdType.APP_ID).setId(AppIdEncoder.encode(deviceStore.getInstId()));
            EnrollmentRequest request = new EnrollmentRequest()
                    .setRequester(Collections.singletonList(requester))
                    .setEvent(EnrollmentEventType.CHECK_APP_STATUS)
                    .setDeviceAppId(deviceId)
                    .setDeviceInfo(deviceInfo);

            // Unlike checkEnrollment, an OK response completes result without saving cards, and
            // the request carries no module list.
            Future<Void> future = send(new EmptyPayloadCase(), AuthFlow.ENROLL, request, new EnrollmentResult(), response -> {
                if (response.getResult().getRc() != RetCode.OK) {
                    ErrorMapper.failTask(response.getResult(), result);
                }
                return null;
            });
            future.addCallback(TaskCallback.wrap(result));
        });

        return result;
    }

    /**
     * Gets info about available card ranges
     *
     * @param DeviceInfo - device information
     * @return future with the card ranges, or exception otherwise
     */
    public Future<RangeInfo> getCardRanges(com.briredex.authentication.sdk.facade.model.DeviceInfo DeviceInfo) {
        FutureTask<RangeInfo> result = async.task();
        // The stored instance id is read on the caller's thread, before runAsync.
        String currentInstId = deviceStore.getInstId();
        runAsync(result, () -> {
            RsaCipher proxyCipher = smpKeyProvider.getKey();
            if (proxyCipher == null) {
                result.setException(new AuthenticationException(ReasonCode.ERR_SMP, "SMP Key is not set"));
                return;
            }
            // An empty stored id is replaced by a fresh random id for this request only; the new
            // id is not written to deviceStore. A stored id X is reused as X.
            String instanceId = currentInstId.equals("") ? AppIdEncoder.encode(AppIdEncoder.newRandomId()): currentInstId;
            String deviceId = DeviceInfo.getAid();
            String packageId = DeviceInfo.getPackageId();

            EnrollmentChannel channel = new EnrollmentChannel(proxyCipher);
            result.addCallback((Callback<RangeInfo>) (result1, error) -> {
                channel.close();
            });
            Payload payload = new Payload(buildHeader(deviceId, instanceId, packageId), "NOP".getBytes(StandardCharsets.US_ASCII));
            PayloadCodec.sendRequest(handle, new AuthFlowSpec(AuthFlow.NOP, serverProxy), channel, payload, (p, error) -> {
                if (error != null) {
                    HLog.d(AuthenticationSDKImpl.TAG, "Failed to initialize session", error);
                    result.setException(error);
                }
                if (!channel.isEncrypted()) {
                    result.setException(new AuthenticationException(ReasonCode.ERR_SMP, "Failed to initialize session"));
                    return;
                }
                DeviceInfo deviceInfo = EnrollmentHelper.toDeviceInfo(DeviceInfo);
                DeviceAppId deviceAppId = EnrollmentHelper.deviceAppId(packageId, deviceId, instanceId);
                EnrollmentRequest request = EnrollmentHelper.newEnrollmentRequest()
                        .setDeviceAppId(deviceAppId)
                        .setDeviceInfo(deviceInfo);

                sendWithHeader(channel, buildHeader(deviceId, instanceId, packageId), AuthFlow.ENROLL, request, new EnrollmentResult(), response -> {
                    extractSessionId(response, result);
                    if (result.isDone()) {
                        return null;
                    }
                    // With no PAN_CVC claim the result is a default RangeInfo. With one, each
                    // server range becomes a CardRange with the same min and max strings, in the
                    // same order.
                    if (EnrollmentHelper.hasClaim(response.getClaims(), EnrollmentClaimType.PAN_CVC)) {
                        EnrollmentClaim claim = EnrollmentHelper.findClaim(response, EnrollmentClaimType.PAN_CVC);
                        ArrayList<CardRange> ranges = new ArrayList<>(claim.getRanges().size());
                        for (EnrollmentValueRange enrollmentRange : claim.getRanges()) {
                            String min = enrollmentRange.getMin();
                            String max = enrollmentRange.getMax();
                            ranges.add(new CardRange(min, max));
                        }
                        return new RangeInfo(ranges);
                    }
                    return new RangeInfo();
                }).addCallback(TaskCallback.wrap(result));
            });
        });
        return result;
    }


    /**
     * Sends a RESIGN event and clears the local data
     *
     * @param DeviceInfo - info to be sent to backend
     * @return success or exception
     */
    public Future<Void> resign(com.briredex.authentication.sdk.facade.model.DeviceInfo DeviceInfo) {
        FutureTask<Void> result = async.task();
        runAsync(result, () -> {
            DeviceInfo deviceInfo = EnrollmentHelper.toDeviceInfo(DeviceInfo);
            // The ids are read from deviceStore here, before the response handler clears it.
            DeviceAppId deviceId = EnrollmentHelper.deviceAppId(DeviceInfo.getPackageId(), DeviceInfo.getAid(), deviceStore.getInstId());
            LocatorId requester = new LocatorId().setIdType(LocatorIdType.APP_ID).setId(AppIdEncoder.encode(deviceStore.getInstId()));
            EnrollmentRequest request = new EnrollmentRequest()
                    .setEvent(EnrollmentEventType.RESIGN)
                    .setDeviceAppId(deviceId)
                    .setDeviceInfo(deviceInfo)
                    .setRequester(Collections.singletonList(requester));

            Future<Void> future = send(new EmptyPayloadCase(), AuthFlow.ENROLL, request, new EnrollmentResult(), response -> {
                // The local device data and the inherited keyStore table are wiped as soon as a
                // response is mapped, before extractSessionId looks at it.
                this.deviceStore.clear();
                keyStore.recreateTable();
                extractSessionId(response, result);
                return null;
            });
            future.addCallback(TaskCallback.wrap(result));
        });
        return result;
    }
}
