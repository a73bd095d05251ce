/*
 * Sends a registration-ID claim for an existing enrollment session and completes a Void future
 * when the server accepts it. The request carries one claim and the session ID, goes over a
 * channel built from the enroll data, and that channel is closed once the task completes either
 * way.
 */
package app.enrollment;

import com.briredex.authentication.sdk.facade.ServerProxy;
import com.briredex.authentication.sdk.facade.core.error.ReasonCode;
import com.briredex.authentication.sdk.facade.model.EnrollData;
import com.briredex.cloudpay.async.Future;
import com.briredex.cloudpay.async.FutureTask;
import com.briredex.mcloud.types.basic.RetCode;
import com.briredex.mcloud.types.basic.SecurityCounter;
import com.briredex.mcloud.types.data.enrollment.EnrollmentClaimResponse;
import com.briredex.mcloud.types.data.enrollment.EnrollmentClaimType;
import com.briredex.mcloud.types.data.enrollment.EnrollmentRequest;
import com.briredex.mcloud.types.data.enrollment.EnrollmentResult;

import java.util.ArrayList;
import java.util.List;

import app.auth.EnrollmentManager;
import app.auth.ErrorMapper;
import app.auth.config.KeystoreCipherManager;
import app.auth.server.AuthFlow;
import app.auth.keystore.KeyRepository;
import app.auth.keystore.TerminalPreferences;
import app.auth.transport.EnrollmentChannel;
import crypto.EntropyInputStream;

public class RegistrationFlow extends EnrollmentManager {

	public RegistrationFlow(
			final TerminalPreferences terminalPrefs,
			final ServerProxy proxy,
			final EntropyInputStream random,
			final KeystoreCipherManager config,
			final KeyRepository keyRepository
	) {
		super(terminalPrefs, proxy, random, config, keyRepository);
	}

	public Future<Void> enrollRegistrationId(final EnrollData enrollData, final String regId) {
		final FutureTask<Void> task = async.task();

		runAsync(task, () -> {
			final List<EnrollmentClaimResponse> claims = new ArrayList<>(1);
			claims.add(EnrollmentHelper.regIdClaim(enrollData.getRegistrationIdType(), regId));

			final EnrollmentRequest rq = EnrollmentHelper.enrollmentRequestForSession(enrollData.getSessionId());
			rq.setClaims(claims);
			final EnrollmentChannel channel = buildEnrollRequest(enrollData);

			// Registered before sending so the channel is closed on success, failure or any
			// exception reported to the task.
			task.addCallback((ignore, ignore2) -> channel.close());

			this.<EnrollmentRequest, EnrollmentResult, Void>send(channel, AuthFlow.ENROLL, rq, new EnrollmentResult(), (rs) -> {
				// ERR_SESSION is checked before the generic non-OK branch so it reports remaining
				// REG_ID attempts with INVALID_REG_DATA instead of the mapped error; a REG_ID
				// claim echoed back in the response is treated the same way.
				if (rs.getResult().getRc() == RetCode.ERR_SESSION) {
					failWithRemainingTries(task, rs, EnrollmentClaimType.REG_ID, SecurityCounter.Type.ATTEMPTS, ReasonCode.INVALID_REG_DATA);
				} else if (EnrollmentHelper.hasClaim(rs.getClaims(), EnrollmentClaimType.REG_ID)) {
					failWithRemainingTries(task, rs, EnrollmentClaimType.REG_ID, SecurityCounter.Type.ATTEMPTS, ReasonCode.INVALID_REG_DATA);
				} else if (rs.getResult().getRc() != RetCode.OK) {
					ErrorMapper.failTask(rs.getResult(), task);
				}
				// An OK response without a REG_ID claim returns null, which TaskCallback sets as
				// the task's result.
				return null;
			}).addCallback(TaskCallback.wrap(task));
		});

		return task;
	}
}
