/*
 * Failed-attempt exception that adds a per-method map of counts, keyed by
 * ClientAuthenticationMethod, to the single tries count from IncorrectTryException.
 */
package com.briredex.authentication.sdk.facade.core.exception;

import com.briredex.authentication.sdk.facade.core.error.ReasonCode;
import com.briredex.mcloud.types.data.authenticate.ClientAuthenticationMethod;

import java.util.Map;

public class IncorrectAuthenticationTryException extends IncorrectTryException {
    private final Map<ClientAuthenticationMethod, Integer> triesMap;

    public IncorrectAuthenticationTryException(ReasonCode code,
                                               String desc,
                                               int tries,
                                               Map<ClientAuthenticationMethod, Integer> triesMap) {
        super(code, desc, tries);
        // The caller's map is kept as given, with no copy and no null check, so the caller's later
        // changes show through getAltTriesMap.
        this.triesMap = triesMap;
    }

    public Map<ClientAuthenticationMethod, Integer> getAltTriesMap() {
        return triesMap;
    }
}
