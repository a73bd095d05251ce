package app.auth;

import com.briredex.mcloud.ama.types.ama.data.AmaProfileRs;
import com.briredex.mcloud.types.data.enrollment.SecProfileRs;

/**
 * The module profiles the server returns for an enrolled app: AMA, and SMP and WBOX when sent.
 */
public class AuthenticationProfile {
    private final AmaProfileRs amaProfile;
    private final SecProfileRs smpProfile;
    private final SecProfileRs wboxProfile;

    public AuthenticationProfile(AmaProfileRs amaProfile, SecProfileRs smpProfile, SecProfileRs wboxProfile) {
        this.amaProfile = amaProfile;
        this.smpProfile = smpProfile;
        this.wboxProfile = wboxProfile;
    }

    public AmaProfileRs getAmaProfile() {
        return amaProfile;
    }

    public SecProfileRs getSmpProfile() {
        return smpProfile;
    }

    public SecProfileRs getWboxProfile() {
        return wboxProfile;
    }
}
