/*
 * Holds fixed lookup tables from server enum values to the SDK model enums, filled once in the
 * static initializer. EnrollmentManager's enrollWithClaims reads addressTypes and
 * registrationIdTypes.
 */
package app.enrollment;

import com.briredex.authentication.sdk.facade.model.AddressType;
import com.briredex.authentication.sdk.facade.model.RegistrationIdType;
import com.briredex.mcloud.types.basic.NotificationChannel;
import com.briredex.mcloud.types.basic.RegistrationType;
import com.briredex.mcloud.types.data.authenticate.ClientAuthenticationMethod;

import java.util.HashMap;
import java.util.Map;

public class TypeMappings {
    /**
     * The value type is named in full because the imported server enum has the same simple name,
     * ClientAuthenticationMethod.
     */
    public static final Map<ClientAuthenticationMethod, com.briredex.authentication.sdk.facade.model.ClientAuthenticationMethod> clientAuthMethods;
    /**
     * Looking up a channel that is not a key gives null.
     */
    public static final Map<NotificationChannel, AddressType> addressTypes;
    /**
     * Looking up a registration type that is not a key gives null.
     */
    public static final Map<RegistrationType, RegistrationIdType> registrationIdTypes;

    static {
        // Maps CAM_BIO to FINGERPRINT, CAM_PIN to PASSCODE and CAM_KEY to ACCEPT. These are plain
        // HashMaps; only the field references are final.
        clientAuthMethods = new HashMap<>();
        clientAuthMethods.put(ClientAuthenticationMethod.CAM_BIO, com.briredex.authentication.sdk.facade.model.ClientAuthenticationMethod.FINGERPRINT);
        clientAuthMethods.put(ClientAuthenticationMethod.CAM_PIN, com.briredex.authentication.sdk.facade.model.ClientAuthenticationMethod.PASSCODE);
        clientAuthMethods.put(ClientAuthenticationMethod.CAM_KEY, com.briredex.authentication.sdk.facade.model.ClientAuthenticationMethod.ACCEPT);

        // Each of CHAT, PUSH, EMAIL and SMS maps to the AddressType of the same name.
        addressTypes = new HashMap<>();
        addressTypes.put(NotificationChannel.CHAT, AddressType.CHAT);
        addressTypes.put(NotificationChannel.PUSH, AddressType.PUSH);
        addressTypes.put(NotificationChannel.EMAIL, AddressType.EMAIL);
        addressTypes.put(NotificationChannel.SMS, AddressType.SMS);

        // Fifteen registration types, each mapped to the RegistrationIdType of the same name.
        registrationIdTypes = new HashMap<>();
        registrationIdTypes.put(RegistrationType.GID, RegistrationIdType.GID);
        registrationIdTypes.put(RegistrationType.NID, RegistrationIdType.NID);
        registrationIdTypes.put(RegistrationType.PID, RegistrationIdType.PID);
        registrationIdTypes.put(RegistrationType.PASSPORT, RegistrationIdType.PASSPORT);
        registrationIdTypes.put(RegistrationType.VAT, RegistrationIdType.VAT);
        registrationIdTypes.put(RegistrationType.SSN, RegistrationIdType.SSN);
        registrationIdTypes.put(RegistrationType.POSTAL, RegistrationIdType.POSTAL);
        registrationIdTypes.put(RegistrationType.PHONE, RegistrationIdType.PHONE);
        registrationIdTypes.put(RegistrationType.EMAIL, RegistrationIdType.EMAIL);
        registrationIdTypes.put(RegistrationType.WEB, RegistrationIdType.WEB);
        registrationIdTypes.put(RegistrationType.SOCIAL, RegistrationIdType.SOCIAL);
        registrationIdTypes.put(RegistrationType.LOGIN, RegistrationIdType.LOGIN);
        registrationIdTypes.put(RegistrationType.CBS_ID, RegistrationIdType.CBS_ID);
        registrationIdTypes.put(RegistrationType.CMS_ID, RegistrationIdType.CMS_ID);
        registrationIdTypes.put(RegistrationType.CONSUMER, RegistrationIdType.CONSUMER);
    }
}
