/*
 * Turns an authentication push notification into the SDK's AuthenticationRequest. parseRequest
 * takes the "data" entry of a push payload map, decodes it from URL-safe Base64, parses the JSON
 * into a notification and passes it to buildRequest. buildRequest copies the session, timeout,
 * creation and transaction fields into SDK model objects. It maps the authentication methods
 * through TypeMappings and the card brand through IpsMapper.
 */
package app.auth;

import android.util.Base64;

import app.enrollment.TypeMappings;

import com.briredex.authentication.sdk.facade.model.Amount;
import com.briredex.authentication.sdk.facade.model.AuthenticationRequest;
import com.briredex.authentication.sdk.facade.model.ClientAuthenticationMethod;
import com.briredex.authentication.sdk.facade.model.IPS;
import com.briredex.authentication.sdk.facade.model.Transaction;
import com.briredex.mcloud.json.JsonSource;
import com.briredex.mcloud.types.data.authenticate.AuthenticationNotification;
import com.briredex.mcloud.types.data.authenticate.TransactionAuthData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class AuthRequestMapper {

    /**
     * The notification must hold transaction auth data with a type and a date-time, because both
     * are dereferenced without null checks. Only the amount may be absent, and then the
     * Transaction gets a null amount. qrcData may be null.
     */
    static AuthenticationRequest buildRequest(AuthenticationNotification n, byte[] qrcData) {
        List<ClientAuthenticationMethod> authTypes = mapAuthMethods(n);

        TransactionAuthData transactionData = n.getTransactionAuth();
        Amount amount = transactionData.getAmount() == null ? null : Amount.newBuilder()
                .value(transactionData.getAmount().getValue().longValue())
                .exp(transactionData.getAmount().getExp().shortValue())
                .currency(transactionData.getAmount().getCurr())
                .build();
        Transaction transactionDetails = Transaction.builder()
                .type(transactionData.getType().value())
                .id(transactionData.getId())
                .amount(amount)
                .merchantName(transactionData.getEntityName())
                .desc(transactionData.getSubject())
                .pam(transactionData.getPam())
                .pan(transactionData.getPan())
                .url(transactionData.getUrl())
                .dateTime(transactionData.getDateTime().getTimeInMillis())
                .build();
        // The transaction's own brand wins. The notification-level brand is used only when toIps
        // returns null, which happens only for a null transaction brand; an unrecognised
        // transaction brand yields UNKNOWN and stops the fallback.
        IPS transactionIPS = IpsMapper.toIps(transactionData.getBrand());
        if (transactionIPS == null) {
            transactionIPS = IpsMapper.toIps(n.getBrand());
        }
        AuthenticationRequest.Builder builder = AuthenticationRequest.builder()
                .sid(n.getSid())
                .timeout(n.getTimeout().intValue())
                .created(n.getCreated())
                .authenticationTypes(authTypes)
                .transaction(transactionDetails)
                .rawQRData(qrcData)
                .brand(transactionIPS)
                .requestorAppUrl(n.getRequestorAppUrl());
        if (qrcData != null)
            builder.rawQRData(qrcData);

        AuthenticationRequest request = builder.build();
        return request;
    }

    /**
     * Returns null when the map has no "data" key. Otherwise the value is decoded with the
     * URL-safe Base64 alphabet, where '-' and '_' take the place of '+' and '/'. Requests built on
     * this path never carry QR data.
     */
    public static AuthenticationRequest parseRequest(Map<String, String> pushData) {
        String rawData = pushData.get("data");
        if (null == rawData)
            return null;
        byte[] data = Base64.decode(rawData, Base64.URL_SAFE);

        AuthenticationNotification n = new AuthenticationNotification();
        n.mergeFrom(new JsonSource(data));
        return buildRequest(n, null);
    }

    /**
     * Method types with no entry in TypeMappings.clientAuthMethods are dropped without error, so
     * the list can be shorter than the notification's methods, or empty.
     */
    private static List<ClientAuthenticationMethod> mapAuthMethods(AuthenticationNotification auth) {
        List<ClientAuthenticationMethod> authTypes = new ArrayList<>();

        for (com.briredex.mcloud.types.data.authenticate
                .ClientAuthenticationMethod authType : auth.getMethods()) {
            ClientAuthenticationMethod mapEntry = TypeMappings.clientAuthMethods.get(authType);
            if (mapEntry != null)
                authTypes.add(mapEntry);
        }
        return authTypes;
    }
}
