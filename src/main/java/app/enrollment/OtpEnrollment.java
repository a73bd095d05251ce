/*
 * Submits or resends the OTP for an enrollment session that already exists, identified by the
 * session id in EnrollData. enrollWithOtp sends one OTP claim and turns the server's return code
 * and any remaining OTP claim into the result of the returned future. resendOtp sends a resend
 * claim through enrollDevice. Both build their request and EnrollmentChannel inside runAsync, then
 * register callbacks so the channel is closed once their future completes.
 */
package app.enrollment;

import com.briredex.authentication.sdk.facade.ServerProxy;
import com.briredex.authentication.sdk.facade.core.error.ReasonCode;
import com.briredex.authentication.sdk.facade.model.EnrollData;
import com.briredex.cloudpay.async.Callback;
import com.briredex.cloudpay.async.Future;
import com.briredex.cloudpay.async.FutureTask;
import com.briredex.mcloud.types.basic.RetCode;
import com.briredex.mcloud.types.basic.SecurityCounter;
import com.briredex.mcloud.types.data.enrollment.EnrollmentClaimResponse;
import com.briredex.mcloud.types.data.enrollment.EnrollmentClaimType;
import com.briredex.mcloud.types.data.enrollment.EnrollmentRequest;
import com.briredex.mcloud.types.data.enrollment.EnrollmentResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.auth.EnrollmentManager;
import app.auth.ErrorMapper;
import app.auth.config.KeystoreCipherManager;
import app.auth.keystore.KeyRepository;
import app.auth.keystore.TerminalPreferences;
import app.auth.transport.EnrollmentChannel;
import crypto.EntropyInputStream;
import app.auth.passcode.Passcode;
import app.auth.server.AuthFlow;

public class OtpEnrollment extends EnrollmentManager {

	public OtpEnrollment(TerminalPreferences terminalPreferences,
			ServerProxy serverProxy, EntropyInputStream entropyInputStream,
			KeystoreCipherManager keystoreManager, KeyRepository keyRepository) {
		super(terminalPreferences, serverProxy, entropyInputStream,
				keystoreManager, keyRepository);
	}

	public Future<Void> enrollWithOtp(final EnrollData enrollData,
			final char[] otp) {
		final FutureTask<Void> otpFuture = async.task();
		// Wraps the caller's array, which is cleared when the future completes on either success
		// or error.
		final Passcode flatOtp = new Passcode(otp);
		// This callback is registered before any async work starts, so clearing does not depend on
		// the request ever being sent.
		otpFuture.addCallback((Callback<Void>) (value, error) -> flatOtp.clear());
		runAsync(otpFuture, new ThrowingRunnable() {
			public void run() {
				final EnrollmentRequest enrollmentRequest = EnrollmentHelper
						.enrollmentRequestForSession(enrollData.getSessionId());
				final EnrollmentClaimResponse otpClaim = EnrollmentHelper
						.otpClaim(flatOtp);
				List<EnrollmentClaimResponse> claims = new ArrayList<>(1);
				claims.add(otpClaim);
				enrollmentRequest.setClaims(claims);
				// The channel is created per call and closed by the callback below when the future
				// finishes.
				final EnrollmentChannel enrollSession = buildEnrollRequest(enrollData);
				otpFuture.addCallback((Callback<Void>) (value, error) -> enrollSession.close());
				OtpEnrollment.this.<EnrollmentRequest, EnrollmentResult, Void>send(enrollSession, AuthFlow.ENROLL, enrollmentRequest, new EnrollmentResult(),
						enrollmentResult -> {
							// ERR_SESSION is reported as an invalid OTP together with the OTP
							// tries the server has left.
							if (enrollmentResult.getResult().getRc() == RetCode.ERR_SESSION) {
								failWithRemainingTries(
										otpFuture,
										enrollmentResult,
										EnrollmentClaimType.OTP,
										SecurityCounter.Type.OTP_TRIES,
										ReasonCode.INVALID_OTP);
								return null;
							} else if (EnrollmentHelper.hasClaim(enrollmentResult.getClaims(),
									EnrollmentClaimType.OTP)
									&& enrollmentResult.getResult().getRc() != RetCode.ERR_TRIES) {
								// Reached when the code is not ERR_SESSION but the server still
								// asks for an OTP claim. The one exception is ERR_TRIES, which
								// falls through to the generic failure below.
								failWithRemainingTries(
										otpFuture,
										enrollmentResult,
										EnrollmentClaimType.OTP,
										SecurityCounter.Type.OTP_TRIES,
										ReasonCode.INVALID_OTP);
								return null;
							} else if (enrollmentResult.getResult().getRc() != RetCode.OK) {
								// Any other non-OK code, including ERR_TRIES that comes with an
								// OTP claim, is mapped by ErrorMapper.
								ErrorMapper.failTask(enrollmentResult.getResult(), otpFuture);
								return null;
							}
							// An OK code with no OTP claim still pending leaves the future to
							// complete successfully through TaskCallback.wrap.
							return null;
						}).addCallback(TaskCallback.wrap(otpFuture));
			}
		});
		return otpFuture;
	}

	public Future<Void> resendOtp(final EnrollData enrollData) {
		final FutureTask<Void> resendFuture = async.task();
		runAsync(resendFuture, new ThrowingRunnable() {
			public void run() {
				final EnrollmentRequest enrollmentRequest = EnrollmentHelper
						.enrollmentRequestForSession(enrollData.getSessionId());
				EnrollmentClaimResponse resend = EnrollmentHelper
						.resendClaim();
				enrollmentRequest.setClaims(Collections.singletonList(resend));
				final EnrollmentChannel enrollSession = buildEnrollRequest(enrollData);
				resendFuture.addCallback((Callback<Void>) (value, error) -> enrollSession.close());
				// Delegates to the inherited enrollDevice with the session id, then ties its
				// result to resendFuture.
				enrollDevice(enrollSession, resendFuture,
						enrollData.getSessionId(), enrollmentRequest)
						.addCallback(TaskCallback.wrap(resendFuture));
			}
		});
		return resendFuture;
	}
}
