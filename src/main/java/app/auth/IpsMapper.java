/*
 * Maps the server's card-brand enum to the SDK's IPS value: null stays null, MC, VISA and LOCAL
 * map directly, and any other brand becomes UNKNOWN.
 */
package app.auth;

import com.briredex.authentication.sdk.facade.model.IPS;
import com.briredex.mcloud.types.basic.Ips;

class IpsMapper {
	static IPS toIps(Ips ips) {
		if (ips == null)
			return null;
		switch (ips) {
		case MC:
			return IPS.MASTERCARD;
		case VISA:
			return IPS.VISA;
		case LOCAL:
			return IPS.LOCAL;
		default:
			return IPS.UNKNOWN;
		}
	}
}
