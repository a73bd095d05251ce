/*
 * Turns a failed server Result into an AuthenticationException, completes the given task
 * exceptionally with it, and also returns it. Server codes are translated through a fixed table,
 * and any code missing from the table becomes UNKNOWN_ERROR. Two codes are then refined using the
 * result's reason string.
 */
package app.auth;

import com.briredex.authentication.sdk.facade.AuthenticationSDKImpl;
import com.briredex.authentication.sdk.facade.HLog;
import com.briredex.authentication.sdk.facade.core.error.ReasonCode;
import com.briredex.authentication.sdk.facade.core.exception.AuthenticationException;
import com.briredex.cloudpay.async.FutureTask;
import com.briredex.mcloud.types.basic.RetCode;
import com.briredex.mcloud.types.common.Result;

import java.util.HashMap;
import java.util.Map;

public class ErrorMapper {

    /**
     * Several entries change the name or share a target: ERR_SECURITY and ERR_DECLINE both map to
     * ERR_DECLINE, ERR_BLOCKED maps to APP_BLOCKED, and ERR_TRIES maps to ERR_NO_TRIES.
     */
    private static final Map<RetCode, ReasonCode> codeMap = new HashMap<>();
    static {
        codeMap.put(RetCode.OK, ReasonCode.OK);
        codeMap.put(RetCode.ERR_CLIENT, ReasonCode.ERR_CLIENT);
        codeMap.put(RetCode.ERR_SESSION, ReasonCode.ERR_SESSION);
        codeMap.put(RetCode.ERR_DECLINE, ReasonCode.ERR_DECLINE);
        codeMap.put(RetCode.ERR_BLOCKED, ReasonCode.APP_BLOCKED);
        codeMap.put(RetCode.ERR_CARD, ReasonCode.ERR_CARD);
        codeMap.put(RetCode.ERR_TRIES, ReasonCode.ERR_NO_TRIES);
        codeMap.put(RetCode.ERR_NOT_FOUND, ReasonCode.ERR_NOT_FOUND);
        codeMap.put(RetCode.ERR_SECURITY, ReasonCode.ERR_DECLINE);
        codeMap.put(RetCode.ERR_ATTEMPT, ReasonCode.ERR_ATTEMPT);
        codeMap.put(RetCode.ERR_SAGA_STATUS, ReasonCode.ERR_SAGA_STATUS);
        codeMap.put(RetCode.ERR_DEVICES_LIMIT, ReasonCode.ERR_DEVICES_LIMIT);
        codeMap.put(RetCode.ERR_CCOM, ReasonCode.ERR_CCOM);
    }

    public static <T> Exception failTask(Result result, FutureTask<T> task) {
        HLog.d(AuthenticationSDKImpl.TAG, "Failed with result: " + result.getRc());

        ReasonCode code = null;
        String errorMsg = null;
        code = codeMap.get(result.getRc());
        if (code == null)
            code = ReasonCode.UNKNOWN_ERROR;
        // Unmapped codes get a message built from the raw code and description, "Unknown
        // error/Orig is <rc>/<description>". Mapped codes pass the server description through
        // unchanged.
        if (code == ReasonCode.UNKNOWN_ERROR) {
            errorMsg = String.format("Unknown error/Orig is %s/%s", result.getRc(), result.getDescription());
        } else
            errorMsg = result.getDescription();

        // The refinements run after the message is chosen, so the message stays the server
        // description. Example: ERR_NOT_FOUND with reason "NO_PHONE" becomes
        // ERR_NO_PHONE_REGISTERED.
        if (code == ReasonCode.ERR_NOT_FOUND && "NO_PHONE".equals(result.getReason())) {
            code = ReasonCode.ERR_NO_PHONE_REGISTERED;
        }
        if (code == ReasonCode.ERR_SAGA_STATUS && "COMPLETED".equals(result.getReason())) {
            code = ReasonCode.ERR_SAGA_ALREADY_COMPLETE;
        }
        AuthenticationException e = new AuthenticationException(code, errorMsg);

        task.setException(e);

        return e;
    }
}
