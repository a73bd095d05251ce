/*
 * Static builders that turn SDK-side data into the mcloud enrollment types: device info,
 * device-app ids, security keys, card, OTP, registration-id, resend and push-id claims, and
 * enrollment requests. It also offers lookups over the claims in a server result. The PAN and CVC
 * held in Passcode objects are encoded by toUtf8Bytes into fresh byte arrays, and its intermediate
 * buffer is zeroed, so callers can clear the Passcodes afterwards without changing the claim.
 * Requests from newEnrollmentRequest carry the AMA, SMP and WBOX modules and the NEW_APP event;
 * the locator and session variants only add a single requester.
 */
package app.enrollment;

import com.briredex.authentication.sdk.facade.model.DeviceCapabilities;
import com.briredex.authentication.sdk.facade.model.RegistrationIdType;
import com.briredex.mcloud.types.basic.AndroidInfo;
import com.briredex.mcloud.types.basic.AppModuleType;
import com.briredex.mcloud.types.basic.AppPlatform;
import com.briredex.mcloud.types.basic.CardInfoRaw;
import com.briredex.mcloud.types.basic.DeviceAppId;
import com.briredex.mcloud.types.basic.DeviceCapability;
import com.briredex.mcloud.types.basic.DeviceId;
import com.briredex.mcloud.types.basic.LocatorId;
import com.briredex.mcloud.types.basic.LocatorIdType;
import com.briredex.mcloud.types.basic.PasswordHash;
import com.briredex.mcloud.types.basic.PasswordHashType;
import com.briredex.mcloud.types.basic.PushId;
import com.briredex.mcloud.types.basic.PushService;
import com.briredex.mcloud.types.basic.RegistrationId;
import com.briredex.mcloud.types.basic.RegistrationType;
import com.briredex.mcloud.types.basic.SecurityKey;
import com.briredex.mcloud.types.basic.SecurityKeyType;
import com.briredex.mcloud.types.common.AppModuleState;
import com.briredex.mcloud.types.common.DeviceInfo;
import com.briredex.mcloud.types.data.enrollment.EnrollmentClaim;
import com.briredex.mcloud.types.data.enrollment.EnrollmentClaimResponse;
import com.briredex.mcloud.types.data.enrollment.EnrollmentClaimType;
import com.briredex.mcloud.types.data.enrollment.EnrollmentEventType;
import com.briredex.mcloud.types.data.enrollment.EnrollmentRequest;
import com.briredex.mcloud.types.data.enrollment.EnrollmentResult;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.auth.AppIdEncoder;
import app.auth.passcode.Passcode;

public class EnrollmentHelper {

	/**
	 * Expiry and CVC are optional and are left unset when null. flatPan must be non-null because
	 * its chars are always encoded.
	 */
	static CardInfoRaw buildCardInfo(String exp, Passcode flatPan,
			Passcode flatCcv) {
		final CardInfoRaw cardInfoRaw = new CardInfoRaw();
		if (exp != null) {
			// The expiry is sent as UTF-8 bytes of the string as given, with no format check.
			cardInfoRaw.setExp(exp.getBytes(StandardCharsets.UTF_8));
		}
		if (flatCcv != null) {
			cardInfoRaw.setCvc(toUtf8Bytes(flatCcv.chars));
		}
		cardInfoRaw.setPan(toUtf8Bytes(flatPan.chars));
		return cardInfoRaw;
	}


	/**
	 * Uses the "dev" type; deviceAppIdWithType also falls back to "dev" when its type argument is
	 * null.
	 */
	public static DeviceAppId deviceAppId(String packageId, String aid, String appId) {
		return deviceAppIdWithType(packageId, aid, appId, "dev");
	}

	public static DeviceAppId deviceAppIdWithType(String packageId, String aid, String appId, String type) {
		// aid must be non-null. getBytes() without a charset encodes it with the platform default
		// charset.
		DeviceId deviceId = new DeviceId(AppPlatform.ANDROID, aid.getBytes());
		// The application id is encoded with AppIdEncoder, and the last constructor argument is
		// always null here.
		DeviceAppId deviceAppId = new DeviceAppId(deviceId, packageId, AppIdEncoder.encode(appId), type == null? "dev" : type, null);
		return deviceAppId ;
	}

	public static SecurityKey securityKey(SecurityKeyType securityKeyType, byte[] data) {
		// Each call tags the key with a new id from AppIdEncoder.newId(), so two keys built from
		// the same data still get different ids.
		return new SecurityKey()
			.setData(data)
			.setType(securityKeyType)
			.setId(AppIdEncoder.newId());
	}

	/**
	 * @return enrollment device info
	 */
	public static DeviceInfo toDeviceInfo(com.briredex.authentication.sdk.facade.model.DeviceInfo sdkInfo) {
		// Copies only the optional fields that are non-null, so missing ones keep the DeviceInfo
		// defaults. The Android info carries only the manufacturer, with every other slot null.
		DeviceInfo deviceInfo = new DeviceInfo();
		AndroidInfo androidInfo = new AndroidInfo(sdkInfo.getManufacturer(), null, null, null, null, null, null, null);
		if (sdkInfo.getModel() != null) {
			deviceInfo.setModel(sdkInfo.getModel());
		}
		if (sdkInfo.getOsVersion() != null) {
			deviceInfo.setOsVersion(sdkInfo.getOsVersion());
		}
		if (sdkInfo.getLocale() != null) {
			deviceInfo.setLocale(sdkInfo.getLocale());
		}
		if (sdkInfo.getTimeZone() != null) {
			deviceInfo.setTimeZone(sdkInfo.getTimeZone());
		}
		if (sdkInfo.getLocation() != null) {
			deviceInfo.setLocation(sdkInfo.getLocation());
		}
		deviceInfo.setAndroidInfo(androidInfo);
		// The capability set is built fresh on each call and always contains at least PUSH.
		Set<DeviceCapability> caps = new HashSet<>();
		// enable push, always
		caps.add(DeviceCapability.PUSH);
		// if the sdk info supports fingerprint authentication
		if (sdkInfo.getCapabilities() != null && sdkInfo.getCapabilities().contains(DeviceCapabilities.FINGERPRINT)) {
			// then we support fingerprint too
			caps.add(DeviceCapability.FINGERPRINT);
		}
		deviceInfo.setDeviceCaps(caps);
		return deviceInfo;
	}

	/**
	 * Returns the last claim of the given type, or null when none matches. Every claim in the
	 * result must have a non-null type, because equals is called on it.
	 */
	static EnrollmentClaim findClaim(EnrollmentResult enrollmentResult, EnrollmentClaimType claimType) {
		EnrollmentClaim claim = null;
		for (EnrollmentClaim eachClaim : enrollmentResult.getClaims()) {
			if (eachClaim.getType().equals(claimType)) {
				claim = eachClaim;
			}
		}
		return claim;
	}

	/**
	 * Looks up the type in reverse through TypeMappings.registrationIdTypes. If several keys map
	 * to the same value, the last one in iteration order wins; if none does, the registration type
	 * is left null.
	 */
	static EnrollmentClaimResponse regIdClaim(RegistrationIdType type, String id) {
		RegistrationType regType = null;
		for (Map.Entry<RegistrationType, RegistrationIdType> entry : TypeMappings.registrationIdTypes.entrySet()) {
			if (entry.getValue().equals(type)) {
				regType = entry.getKey();
			}
		}
		return new EnrollmentClaimResponse()
				.setType(EnrollmentClaimType.REG_ID)
				.setRegId(new RegistrationId()
						.setType(regType)
						.setIds(Collections.singletonList(id)));
	}

	/**
	 * Sends the OTP as a PasswordHash of type NONE whose data is the UTF-8 bytes of the OTP
	 * characters, with a null second argument.
	 */
	static EnrollmentClaimResponse otpClaim(Passcode flatOtp) {
		return new EnrollmentClaimResponse()
				.setType(EnrollmentClaimType.OTP)
				.setPassword(new PasswordHash(
						PasswordHashType.NONE, null, new String(flatOtp.chars).getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Builds the same PAN_CVC claim that CardManager.enrollCard builds inline.
	 */
	static EnrollmentClaimResponse cardClaim(Passcode flatPan, Passcode flatCcv, String exp) {
		return new EnrollmentClaimResponse()
				.setType(EnrollmentClaimType.PAN_CVC)
				.setCardEntry(buildCardInfo(exp, flatPan, flatCcv));
	}

	/**
	 * The module list is a mutable ArrayList holding exactly AMA, SMP and WBOX in that order.
	 */
	static EnrollmentRequest newEnrollmentRequest() {
		final List<AppModuleState> modules = new ArrayList<>(3);
		modules.add(new AppModuleState(AppModuleType.AMA));
		modules.add(new AppModuleState(AppModuleType.SMP));
		modules.add(new AppModuleState(AppModuleType.WBOX));
		return new EnrollmentRequest()
				.setModules(modules)
				.setEvent(EnrollmentEventType.NEW_APP);
	}

	static EnrollmentRequest enrollmentRequestFor(LocatorId locator) {
		return newEnrollmentRequest().setRequester(Collections.singletonList(locator));
	}

	/**
	 * Builds a SESSION locator from the session id after encoding it with AppIdEncoder.
	 */
	static EnrollmentRequest enrollmentRequestForSession(String sessionId) {
		return enrollmentRequestFor(new LocatorId(LocatorIdType.SESSION, AppIdEncoder.encode(sessionId)));
	}

	/**
	 * Compares types by identity and scans the whole list without stopping early. It is true if
	 * any claim matches and false for an empty list.
	 */
	static boolean hasClaim(List<EnrollmentClaim> claims, EnrollmentClaimType claimType) {
		boolean hasClaim = false;
		for (EnrollmentClaim claim : claims) {
			if (claim.getType() == claimType) {
				hasClaim = true;
			}
		}
		return hasClaim;
	}

	/**
	 * StandardCharsets.UTF_8.encode may return a buffer whose backing array is longer than its
	 * content, so only position through limit is copied. For example, "123" gives a 3-byte array.
	 * The backing array is then zeroed so the encoded secret does not stay behind in it.
	 */
	private static byte[] toUtf8Bytes(final char[] chars) {
		CharBuffer charBuffer = CharBuffer.wrap(chars);
		ByteBuffer bytes = StandardCharsets.UTF_8.encode(charBuffer);
		final byte[] array = Arrays.copyOfRange(bytes.array(), bytes.position(), bytes.limit());
		Arrays.fill(bytes.array(), (byte)0);
		return array;
	}

	/**
	 * An OTP-type claim with the resend flag set and no password, which asks for a new OTP rather
	 * than submitting one.
	 */
	static EnrollmentClaimResponse resendClaim() {
		return new EnrollmentClaimResponse()
				.setType(EnrollmentClaimType.OTP)
				.setResend(true);
	}


	static EnrollmentClaimResponse pushIdClaim(String pushId) {
		// The push id is always tagged with the FCM service.
		var pushIdObject = new PushId(PushService.FCM, pushId);
		return new EnrollmentClaimResponse()
				.setType(EnrollmentClaimType.PUSH_ID)
				.setPushId(pushIdObject);
	}
}
