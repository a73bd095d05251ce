/*
 * Builds and sends a device enrollment request, turns the server's answer into an
 * AuthenticationProfile, and later derives and persists the working keys that profile carries.
 * enroll assembles the claims, the optional device identity and, for a forced re-enrollment, the
 * AMA, SMP and WBOX module requests, then completes its future from the response handler.
 * deriveAndStoreKeys takes such a profile plus an RSA key pair whose private key unwraps the
 * server-encrypted keys. It combines those keys with a PIN or biometric secret and saves them
 * through the KeyRepository. Temporary key buffers are registered with a CloseableList that is
 * closed when derivation ends.
 */
package app.enrollment;

import com.briredex.authentication.sdk.facade.AuthenticationSDKImpl;
import com.briredex.authentication.sdk.facade.HLog;
import com.briredex.authentication.sdk.facade.ServerProxy;
import com.briredex.authentication.sdk.facade.core.error.ReasonCode;
import com.briredex.authentication.sdk.facade.core.exception.AuthenticationException;
import com.briredex.authentication.sdk.facade.model.DeviceInfo;
import com.briredex.authentication.sdk.facade.model.SecurityKey;
import com.briredex.cloudpay.async.Future;
import com.briredex.cloudpay.async.FutureTask;
import com.briredex.mcloud.ama.types.ama.data.AmaProfileRq;
import com.briredex.mcloud.ama.types.ama.data.AmaProfileRs;
import com.briredex.mcloud.ama.types.ama.data.OnlinePersoData;
import com.briredex.mcloud.ama.types.ama.data.OnlineProfileRq;
import com.briredex.mcloud.ama.types.ama.data.QrProfileRq;
import com.briredex.mcloud.json.JsonOutput;
import com.briredex.mcloud.json.JsonSource;
import com.briredex.mcloud.types.basic.AppModuleType;
import com.briredex.mcloud.types.basic.DeviceAppId;
import com.briredex.mcloud.types.basic.LocatorId;
import com.briredex.mcloud.types.basic.RetCode;
import com.briredex.mcloud.types.basic.SecurityKeyType;
import com.briredex.mcloud.types.common.AppModuleProfile;
import com.briredex.mcloud.types.common.AppModuleState;
import com.briredex.mcloud.types.common.SecurityInfo;
import com.briredex.mcloud.types.data.enrollment.EncryptedKey;
import com.briredex.mcloud.types.data.enrollment.EnrollmentClaimResponse;
import com.briredex.mcloud.types.data.enrollment.EnrollmentClaimType;
import com.briredex.mcloud.types.data.enrollment.EnrollmentEventType;
import com.briredex.mcloud.types.data.enrollment.EnrollmentRequest;
import com.briredex.mcloud.types.data.enrollment.EnrollmentResult;
import com.briredex.mcloud.types.data.enrollment.SecProfileRq;
import com.briredex.mcloud.types.data.enrollment.SecProfileRs;

import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.auth.AppIdEncoder;
import app.auth.AuthenticationProfile;
import app.auth.EnrollmentManager;
import app.auth.ErrorMapper;
import app.auth.KeyCombiner;
import app.auth.config.KeystoreCipherManager;
import app.auth.server.AuthFlow;
import app.auth.keystore.KeyRepository;
import app.auth.keystore.TerminalPreferences;
import app.auth.passcode.Passcode;
import app.auth.transport.PayloadCodec;
import crypto.ByteBlockCipher;
import crypto.CloseableList;
import crypto.CryptoBlock;
import crypto.EntropyInputStream;
import crypto.ExtendableDigest;
import crypto.RecordStore;

/**
 * Keeps its own reference to the same KeyRepository handed to the superclass, so keys loaded and
 * saved here go through that one repository.
 */
public class EnrollmentFlow extends EnrollmentManager {
	private final KeyRepository keyRepository;

	public EnrollmentFlow(
			final KeyRepository keyRepository,
			final TerminalPreferences terminalPrefs,
			final ServerProxy proxy,
			final EntropyInputStream random,
			final KeystoreCipherManager config
		) {
		super(terminalPrefs, proxy, random, config, keyRepository);
		this.keyRepository = keyRepository;
	}

	/**
	 * Saves three keys: SMP holds the RSA-decrypted SMP working key after it passes through a
	 * RecordStore keyed by the WBOX working key, WB holds the WBOX key data as received, and
	 * MASTER holds the lmk buffer. If data has no WBOX_WK entry, findKey returns null and getData
	 * throws, which deriveAndStoreKeys turns into a failed task.
	 */
	private void storeWboxKeys(final KeyPair keys, final CloseableList connection, final SecProfileRs data, final EncryptedKey smpWkEnc)
			throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
		final byte[] smpWk = decryptKey(keys, smpWkEnc);
		final EncryptedKey wboxWkEnc = findKey(data.getKeys(), SecurityKeyType.WBOX_WK);

		final ExtendableDigest smpCipher = new ByteBlockCipher(wboxWkEnc.getData()).ecb().stream();
		final RecordStore store = new RecordStore(EntropyInputStream.createDefault());
		// Zero-filled 16-byte buffer given to the store through WriteRawOp; its contents after
		// apply are what gets saved as the MASTER key.
		final byte[] lmk = new byte[16];
		final CryptoBlock smpStorageIv = store.createView(-1513492675, 0);

		// Runs the decrypted key through the record store; the result is read back from record -1229803959
		store.apply(
				new RecordStore.WriteRawOp(lmk),
				new RecordStore.PutOp(-1513492675, RecordStore.EMPTY, smpCipher),
				new RecordStore.EncryptOp(smpStorageIv, smpWk),
				new RecordStore.PutOp(-1229803959, RecordStore.EMPTY, smpStorageIv)
		);

		final byte[] wboxWk = store.getRecordBytes(-1229803959);

		// Both plaintext buffers are registered with the caller's list, which closes them at the
		// end of deriveAndStoreKeys, after the saves below.
		connection.trackBytes(smpWk);
		connection.trackBytes(wboxWk);

		final SecurityKey smpKey = SecurityKey.builder()
				.data(wboxWk)
				.type(com.briredex.authentication.sdk.facade.model.SecurityKeyType.SMP)
				.replenishDate(smpWkEnc.getReplenish())
				.expireDate(smpWkEnc.getExp())
				.build();

		final SecurityKey wboxKey = SecurityKey.builder()
				.data(wboxWkEnc.getData())
				.type(com.briredex.authentication.sdk.facade.model.SecurityKeyType.WB)
				.replenishDate(wboxWkEnc.getReplenish())
				.expireDate(wboxWkEnc.getExp())
				.build();

		final SecurityKey masterKey = SecurityKey.builder()
				.data(lmk)
				.type(com.briredex.authentication.sdk.facade.model.SecurityKeyType.MASTER)
				.build();

		keyRepository.saveKey(smpKey);
		keyRepository.saveKey(wboxKey);
		keyRepository.saveKey(masterKey);
	}

	/**
	 * Creates a new RSA/ECB/PKCS1Padding cipher on each call and decrypts with the private half of
	 * keys; a key wrapped for another public key fails with a BadPaddingException.
	 */
	private byte[] decryptKey(final KeyPair keys, final EncryptedKey encryptedWk)
			throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
		return cipher.doFinal(encryptedWk.getData());
	}

	/**
	 * Returns the task at once while the request is built and sent inside runAsync; isForceEnroll
	 * selects the UPDATE event and the module requests, otherwise the event is NEW_APP.
	 */
	public Future<AuthenticationProfile> enroll(
			final PayloadCodec.Packet packet,
			final PublicKey pk,
			final LocatorId userId,
			final DeviceInfo deviceInfo,
			final byte[] bioPk,
			final boolean isForceEnroll
	) {
		final FutureTask<AuthenticationProfile> task = async.task();

		runAsync(task, () -> {
			// The encoded public key always goes first, as a KEN_PK key inside an ENC_PK claim.
			final com.briredex.mcloud.types.basic.SecurityKey pkPack = EnrollmentHelper.securityKey(SecurityKeyType.KEN_PK, pk.getEncoded());
			final EnrollmentClaimResponse pKeyClaim = new EnrollmentClaimResponse(EnrollmentClaimType.ENC_PK);
			final SecurityInfo info = new SecurityInfo();
			info.getKeys().add(pkPack);
			pKeyClaim.setSecurity(info);
			final EnrollmentRequest rq = EnrollmentHelper.enrollmentRequestFor(userId);
			// A mutable ArrayList is used because a BIO_PK claim may be appended later through
			// rq.getClaims(), giving one or two claims.
			final List<EnrollmentClaimResponse> claimSet = new ArrayList<>(1);
			claimSet.add(pKeyClaim);
			rq.setClaims(claimSet);
			rq.setEvent(isForceEnroll ? EnrollmentEventType.UPDATE : EnrollmentEventType.NEW_APP);

			if (bioPk != null) {
				final com.briredex.mcloud.types.basic.SecurityKey bioKey = EnrollmentHelper.securityKey(SecurityKeyType.AUTH_PK, bioPk);
				final EnrollmentClaimResponse bioPkClaim = new EnrollmentClaimResponse()
						.setType(EnrollmentClaimType.BIO_PK)
						.setSecurity(new SecurityInfo().setKeys(Collections.singletonList(bioKey)));
				rq.getClaims().add(bioPkClaim);
			}

			// Device identity and the app ID, which also uses the installation ID from settings,
			// are set only when deviceInfo is supplied.
			if (deviceInfo != null) {
				final com.briredex.mcloud.types.common.DeviceInfo deviceInfo2 = EnrollmentHelper.toDeviceInfo(deviceInfo);
				final DeviceAppId id = EnrollmentHelper.deviceAppId(deviceInfo.getPackageId(), deviceInfo.getAid(), settings.getInstId());

				rq.setDeviceInfo(deviceInfo2);
				rq.setDeviceAppId(id);
			}
			// A forced enrollment asks the server to return all three module profiles, with SMP
			// and WBOX each requesting their working key; each request is serialized to JSON bytes
			// as module data.
			if (isForceEnroll) {
				final AppModuleState amaProfile = new AppModuleState(AppModuleType.AMA);

				AmaProfileRq amaRq = new AmaProfileRq();
				amaRq.setOnline(new OnlineProfileRq(0, true));
				amaRq.setQr(new QrProfileRq(0, true, true));

				AppModuleState smpProfile = new AppModuleState(AppModuleType.SMP);

				SecProfileRq smpRq = new SecProfileRq();
				smpRq.setUpdateKeys(Collections.singleton(SecurityKeyType.SMP_WK));

				AppModuleState wboxProfile = new AppModuleState(AppModuleType.WBOX);

				SecProfileRq wboxRq = new SecProfileRq();
				wboxRq.setUpdateKeys(Collections.singleton(SecurityKeyType.WBOX_WK));

				amaProfile.setData(JsonOutput.toBytes(amaRq));
				smpProfile.setData(JsonOutput.toBytes(smpRq));
				wboxProfile.setData(JsonOutput.toBytes(wboxRq));

				final List<AppModuleState> profileSet = new ArrayList<>(3);

				profileSet.add(amaProfile);
				profileSet.add(smpProfile);
				profileSet.add(wboxProfile);

				rq.setModules(profileSet);
			}

			// The handler's return value reaches task through TaskCallback; on the error paths it
			// sets the exception first and then returns null.
			send(packet, AuthFlow.ENROLL, rq, new EnrollmentResult(), (rs) -> {
				try {
					if (rs.getResult().getRc() != RetCode.OK) {
						ErrorMapper.failTask(rs.getResult(), task);
					} else if (!rs.getClaims().isEmpty()) {
						// Any claim still listed in the response means the server expects more
						// enrollment steps, so the task fails.
						Objects.toString(rs.getClaims());
						task.setException(
								new AuthenticationException(ReasonCode.INTERNAL_ERROR, "Registration not finished. Did you forget call all methods?"));
					} else {
						SecProfileRs dataRs = null;
						SecProfileRs wboxDataRs = null;
						AmaProfileRs amaProfile = null;

						// Module profiles are matched by type; a later profile of the same type
						// replaces an earlier one, and SMP or WBOX may stay null.
						for (final AppModuleProfile profile : rs.getProfiles()) {
							if (profile.getType().equals(AppModuleType.AMA)) {
								amaProfile = new AmaProfileRs(new JsonSource(profile.getData()));
							}

							if (profile.getType().equals(AppModuleType.SMP)) {
								dataRs = new SecProfileRs(new JsonSource(profile.getData()));
							}

							if (profile.getType().equals(AppModuleType.WBOX)) {
								wboxDataRs = new SecProfileRs(new JsonSource(profile.getData()));
							}

						}

						// Cards are saved before the AMA check, so they are persisted even when
						// the task then fails for a missing AMA profile.
						saveCards(rs.getCards());

						if (amaProfile != null) {
							return new AuthenticationProfile(amaProfile, dataRs, wboxDataRs);
						} else {
							task.setException(new AuthenticationException(ReasonCode.INTERNAL_ERROR, "No AuthenticationProfile found"));
						}
					}
				} catch (Exception e) {
					// Any parsing or saving failure becomes INTERNAL_ERROR with the exception's
					// cause in the message.
					task.setException(new AuthenticationException(ReasonCode.INTERNAL_ERROR, "Handled Exception: " + e.getCause()));
				}
				return null;
			}).addCallback(TaskCallback.wrap(task));

		});

		return task;
	}

	/**
	 * Linear scan returning the first key whose type matches, or null when keys is null or nothing
	 * matches.
	 */
	public EncryptedKey findKey(final Collection<EncryptedKey> keys, final SecurityKeyType type) {
		if (keys == null) {
			return null;
		}
		for (final EncryptedKey key : keys) {
			if (key.getType() == type) {
				return key;
			}
		}
		return null;
	}

	/**
	 * Returns true only when every step succeeds and at least one offline QR key exists; every
	 * false return has first set an exception on task, while a true return leaves the task
	 * uncompleted for the caller.
	 */
	public <T> boolean deriveAndStoreKeys(
				final AuthenticationProfile profileData,
				final FutureTask<T> task,
				final Passcode bioKey,
				final byte[] pkBio,
				final KeyPair newKeys
		) {
		// try-with-resources closes bytesPool on every exit, including the early returns and the
		// catch.
		try (CloseableList bytesPool = new CloseableList()) {
			final byte[] pinBioKey;
			// The secret comes from the passcode combined with the stored salt. Otherwise pkBio
			// RSA-decrypts the stored PIN_BIO key's lmk into an AES key, which CBC-decrypts the
			// stored data with the stored IV. With neither input the task fails.
			if (bioKey != null) {
				pinBioKey = KeyCombiner.combine(bioKey.chars, settings.getSalt());
			} else if (pkBio != null) {
				SecurityKey key = keyRepository.loadKey(com.briredex.authentication.sdk.facade.model.SecurityKeyType.PIN_BIO);
				byte[] rawPinBioKey = decryptRsa(pkBio, key.getLmk());
				bytesPool.trackBytes(rawPinBioKey);

				final SecretKeySpec bioPinSpec = new SecretKeySpec(rawPinBioKey, "AES");
				final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
				cipher.init(Cipher.DECRYPT_MODE, bioPinSpec, new IvParameterSpec(key.getIv()));
				pinBioKey = cipher.doFinal(key.getData());

			} else {
				task.setException(new AuthenticationException(ReasonCode.INTERNAL_ERROR, "Neither pin nor bio update"));
				return false;
			}
			final SecProfileRs smpData = profileData.getSmpProfile();
			final SecProfileRs wboxData = profileData.getWboxProfile();
			// Working keys are stored only when both SMP and WBOX profiles are present; if either
			// is missing this step is skipped, while both present without SMP_WK fails the task.
			if (smpData != null && wboxData != null) {
				final EncryptedKey smpWkEnc = findKey(smpData.getKeys(), SecurityKeyType.SMP_WK);
				if (smpWkEnc != null) {
					storeWboxKeys(newKeys, bytesPool, wboxData, smpWkEnc);
				} else {
					task.setException(new AuthenticationException(ReasonCode.INTERNAL_ERROR, "No MSK Key found"));
					return false;
				}
			}

			final AmaProfileRs amaData = profileData.getAmaProfile();
			final OnlinePersoData data = amaData.getOnline();

			if (pinBioKey != null) {
				// The PIN/bio key is re-stored encrypted under the encoded phone number only when
				// a phone number is set.
				if (settings.getPhoneNumber().length() > 0) {
					final byte[] phoneNumber = AppIdEncoder.encode(settings.getPhoneNumber());
					storeEncryptedKey(bytesPool, pinBioKey, phoneNumber, com.briredex.authentication.sdk.facade.model.SecurityKeyType.PIN_BIO);
					bytesPool.trackBytes(pinBioKey);
				}

				// The online MAC PIN key is required whenever a PIN/bio secret exists; AUTH_PIN
				// stores that secret combined with the RSA-decrypted server key.
				final EncryptedKey pinAuthKey = data.getMacPinKey();
				if (pinAuthKey != null) {
					final byte[] payKey = decryptKey(newKeys, pinAuthKey);
					bytesPool.trackBytes(payKey);
					final byte[] combinedPinKey = KeyCombiner.combine(pinBioKey, payKey);
					bytesPool.trackBytes(combinedPinKey);
					final SecurityKey key = SecurityKey.builder()
							.data(combinedPinKey)
							.type(com.briredex.authentication.sdk.facade.model.SecurityKeyType.AUTH_PIN)
							.replenishDate(pinAuthKey.getReplenish())
							.expireDate(pinAuthKey.getExp())
							.build();

					keyRepository.saveKey(key);

				} else {
					task.setException(new AuthenticationException(ReasonCode.INTERNAL_ERROR, "No authenticationKey found for passcode enrollment"));
					return false;
				}
			}

			final EncryptedKey offlinePinKey = amaData.getQr().getOtpPinKey();
			final EncryptedKey offlineBioKey = amaData.getQr().getOtpBioKey();

			// For example, with only an OTP bio key present, OTP_PIN is skipped, OTP_BIO is saved
			// and true is returned; with neither QR key the task fails.
			if (offlineBioKey != null || offlinePinKey != null) {
				if (pinBioKey != null && offlinePinKey != null) {
					final byte[] payKey = decryptKey(newKeys, offlinePinKey);
					bytesPool.trackBytes(payKey);
					final byte[] combPinKey = KeyCombiner.combine(pinBioKey, payKey);
					bytesPool.trackBytes(combPinKey);

					final SecurityKey pinKey = SecurityKey.builder()
							.data(combPinKey)
							.type(com.briredex.authentication.sdk.facade.model.SecurityKeyType.OTP_PIN)
							.replenishDate(offlinePinKey.getReplenish())
							.expireDate(offlinePinKey.getExp())
							.build();

					keyRepository.saveKey(pinKey);
				}
				if (offlineBioKey != null) {
					final byte[] bioKeyBytes = decryptKey(newKeys, offlineBioKey);
					// The OTP bio key is saved in the form returned by encryptForServer, not as
					// the decrypted bytes, unlike OTP_PIN.
					final byte[] encryptedBioKey = encryptForServer(bioKeyBytes);
					bytesPool.trackBytes(bioKeyBytes);
					bytesPool.trackBytes(encryptedBioKey);
					final SecurityKey key = SecurityKey.builder()
							.data(encryptedBioKey)
							.type(com.briredex.authentication.sdk.facade.model.SecurityKeyType.OTP_BIO)
							.replenishDate(offlineBioKey.getReplenish())
							.expireDate(offlineBioKey.getExp())
							.build();

					keyRepository.saveKey(key);
				}
				return true;
			} else {
				task.setException(new AuthenticationException(ReasonCode.INTERNAL_ERROR, "No keys found for offline authentication profile"));
				return false;
			}
		} catch (Exception e) {
			// Logs the exception and fails the task with its cause in the message.
			HLog.d(AuthenticationSDKImpl.TAG, "Handled exception", e);
			task.setException(
					new AuthenticationException(ReasonCode.INTERNAL_ERROR, "Failed due: " + e.getCause())
			);
			return false;
		}
	}

}
