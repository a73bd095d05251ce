/*
 * Manages the cards enrolled for this app. The cards are stored in settings as comma-separated
 * Base64 strings of serialized JSON card records. findCard, getPans and getCardInformation each
 * decode that string afresh through loadCards, so they share no cached state and always see the
 * latest saved value. enrollCard validates its input and builds a PAN/CVC claim on the calling
 * thread. It then sends an ADD_CARD enrollment request through runAsync and passes the card list
 * from a successful response to saveCards. The returned task is tied to the send result through
 * TaskCallback.wrap.
 */
package app.enrollment;

import android.util.Base64;

import com.briredex.authentication.sdk.facade.ServerProxy;
import com.briredex.authentication.sdk.facade.model.CardInformation;
import com.briredex.authentication.sdk.facade.model.DeviceInfo;
import com.briredex.authentication.sdk.facade.model.IPS;
import com.briredex.cloudpay.async.Callback;
import com.briredex.cloudpay.async.Future;
import com.briredex.cloudpay.async.FutureTask;
import com.briredex.mcloud.json.JsonSource;
import com.briredex.mcloud.types.basic.AppModuleType;
import com.briredex.mcloud.types.basic.CardInfo;
import com.briredex.mcloud.types.basic.DeviceAppId;
import com.briredex.mcloud.types.basic.LocatorId;
import com.briredex.mcloud.types.basic.LocatorIdType;
import com.briredex.mcloud.types.basic.RetCode;
import com.briredex.mcloud.types.common.AppModuleState;
import com.briredex.mcloud.types.data.enrollment.EnrollmentClaimResponse;
import com.briredex.mcloud.types.data.enrollment.EnrollmentClaimType;
import com.briredex.mcloud.types.data.enrollment.EnrollmentEventType;
import com.briredex.mcloud.types.data.enrollment.EnrollmentRequest;
import com.briredex.mcloud.types.data.enrollment.EnrollmentResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.auth.AppIdEncoder;
import app.auth.EnrollmentManager;
import app.auth.ErrorMapper;
import app.auth.config.KeystoreCipherManager;
import app.auth.keystore.KeyRepository;
import app.auth.keystore.TerminalPreferences;
import crypto.EntropyInputStream;
import app.auth.passcode.Passcode;
import app.auth.server.AuthFlow;

/**
 * Keeps no fields of its own; settings, async, runAsync, send, createCryptoSession, cardIps and
 * saveCards all come from EnrollmentManager.
 */
public class CardManager extends EnrollmentManager {

    public CardManager(KeyRepository keyRepository, TerminalPreferences terminalPreferences,
                       ServerProxy serverProxy, EntropyInputStream entropyInputStream,
                       KeystoreCipherManager keystoreManager) {
        // The keyRepository parameter comes first here but is passed last to the superclass, so
        // the argument order differs between the two constructors.
        super(terminalPreferences, serverProxy, entropyInputStream, keystoreManager, keyRepository);
    }

    /**
     * Takes the last four characters of the trimmed PAN, or returns null when the PAN is null or
     * has fewer than four characters after trimming; for example " 12345678 " gives "5678". No
     * check is made that these characters are digits.
     */
    private static String lastFour(String pan) {
        if (pan == null) {
            return null;
        }
        // Trimming first keeps surrounding whitespace from being counted among the last four
        // characters.
        pan = pan.trim();
        if (pan.length() < 4) {
            return null;
        }
        return pan.substring(pan.length() - 4);
    }

    /**
     * Splits the stored string on commas, Base64-decodes each piece and parses it as JSON into a
     * CardInfo, keeping the stored order. A null or empty string yields Collections.emptyList(),
     * which is immutable, so callers must copy it before adding to it.
     */
    private List<CardInfo> loadCards() {
        String enrolledCards = settings.getCards();
        if (enrolledCards == null || enrolledCards.length() == 0) {
            return Collections.<CardInfo>emptyList();
        }
        String[] split = enrolledCards.split(",");
        List<CardInfo> cardInfos = new ArrayList<>();
        for (String encodedCard : split) {
            // Base64.decode throws IllegalArgumentException on badly formed input, and nothing
            // here catches it, so it reaches every caller of loadCards.
            byte[] serializedCard = Base64.decode(encodedCard, Base64.DEFAULT);
            cardInfos.add(new CardInfo(new JsonSource(serializedCard)));
        }
        return cardInfos;
    }

    /**
     * Resolves a PAN, which may be only a suffix, to the IPS of exactly one stored card. Returns
     * null when no card matches, when several cards stay ambiguous, or when the input is unusable.
     * Cards are first filtered by their last four digits and then narrowed one leading character
     * at a time.
     */
    public IPS findCard(String pan) {
        final String last4 = lastFour(pan);
        if (last4 == null) {
            return null;
        }
        final List<CardInfo> cards = loadCards();
        final List<CardInfo> matchingCard = new ArrayList<>(cards.size());
        for (final CardInfo candidate : cards) {
            if (last4.equals(lastFour(candidate.getPan()))) {
                matchingCard.add(candidate);
            }
        }
        // No stored card shares the last four digits, or the input was null or too short, which
        // already returned null above.
        if (matchingCard.isEmpty()) {
            return null;
        }
        //we now have only those cards whose last 4 digits match, but there may be more than one
        //such candidate, so we try to match any leading non-last4 digits
        pan = pan.trim();
        // Counts the characters before the last four, which are the only ones compared in the
        // loop; for input "12345678" that is 4, so positions 0 to 3 are checked.
        final int prefixLength = pan.length() - 4;
        // The loop stops as soon as a single candidate is left, so characters past that point,
        // including non-digits, are never examined.
        for (int i = 0; i < prefixLength && matchingCard.size() > 1; i++) {
            final char expected = pan.charAt(i);
            // A non-digit at a position that still has to be compared rejects the whole lookup
            // rather than being skipped.
            if (expected < '0' || expected > '9') {
                return null;
            }
            // Walking the list from the end means remove(c) only shifts entries that have already
            // been checked.
            for (int c = matchingCard.size() - 1; c >= 0; c--) {
                // Position i of the stored PAN, counted from its start, is compared with position
                // i of the input, so the input has to be a leading-aligned prefix plus the last
                // four.
                if (matchingCard.get(c).getPan().charAt(i) != expected) {
                    matchingCard.remove(c);
                }
            }
        }
        // For example, if two stored cards end in 5678 and the input is "5678", prefixLength is 0,
        // the loop never runs, two candidates remain and the result is null.
        return matchingCard.size() != 1 ? null : EnrollmentManager.cardIps(matchingCard.get(0));
    }

    /**
     * Returns the task at once. If validateInputs rejects the input, the task is returned in
     * whatever state validateInputs left it and no request is sent.
     */
    public Future<Void> enrollCard(final char[] pan, final String exp, final char[] cvc, final DeviceInfo deviceInfo) {
        final FutureTask<Void> task = async.task();
        if (!validateInputs(pan, exp, cvc, "Fake", task)) {
            return task;
        }
        // The PAN and the optional CVC are wrapped as Passcodes so that their characters can be
        // cleared once the task finishes.
        final Passcode flatPan = new Passcode(pan);
        // A null CVC leads buildCardInfo to leave the CVC out of the card claim.
        final Passcode flatCcv = cvc != null ? new Passcode(cvc) : null;
        final com.briredex.mcloud.types.common.DeviceInfo mcloudDeviceInfo = EnrollmentHelper.toDeviceInfo(deviceInfo);
        // The device-app id gets the default "dev" type and is built from the installation id.
        final DeviceAppId deviceAppId = EnrollmentHelper.deviceAppId(deviceInfo.getPackageId(), deviceInfo.getAid(), settings.getInstId());
        final EnrollmentClaimResponse enrollClaim = new EnrollmentClaimResponse()
                .setType(EnrollmentClaimType.PAN_CVC)
                .setCardEntry(EnrollmentHelper.buildCardInfo(exp, flatPan, flatCcv));
        // Everything below runs inside runAsync; the claim and device info were built beforehand
        // on the caller's thread.
        runAsync(task, new ThrowingRunnable() {
            @Override
            public void run() {
                // Identifies the requester by the encoded installation id as an APP_ID locator.
                LocatorId requester = new LocatorId()
                        .setIdType(LocatorIdType.APP_ID)
                        .setId(AppIdEncoder.encode(settings.getInstId()));
                List<EnrollmentClaimResponse> enrollClaims = new ArrayList<>(1);
                enrollClaims.add(enrollClaim);
                final EnrollmentRequest enrollmentRequest = new EnrollmentRequest()
                        .setRequester(Collections.singletonList(requester))
                        .setEvent(EnrollmentEventType.ADD_CARD)
                        .setModules(Collections.singletonList(new AppModuleState(AppModuleType.AMA)))
                        .setDeviceAppId(deviceAppId)
                        .setDeviceInfo(mcloudDeviceInfo)
                        .setClaims(enrollClaims);
                // Clears the PAN and CVC characters when the task completes, on both success and
                // error. The claim already holds its own UTF-8 byte copies, so clearing here does
                // not change what is sent.
                task.addCallback((Callback<Void>) (value, error) -> {
                    flatPan.clear();
                    if (flatCcv != null) {
                        flatCcv.clear();
                    }
                });
                // Each enrollment uses a fresh crypto session from createCryptoSession().
                CardManager.this.<EnrollmentRequest, EnrollmentResult, Void>send(createCryptoSession(), AuthFlow.ENROLL, enrollmentRequest, new EnrollmentResult(), enrollmentResult -> {
                    // A non-OK return code fails the task through ErrorMapper, and nothing is
                    // saved in that case.
                    if (enrollmentResult.getResult().getRc() != RetCode.OK) {
                        ErrorMapper.failTask(enrollmentResult.getResult(), task);
                    } else {
                        saveCards(enrollmentResult.getCards());
                    }
                    // The handler's result type is Void, so it returns null whether or not it
                    // failed the task.
                    return null;
                }).addCallback(TaskCallback.wrap(task));
            }
        });
        return task;
    }

    /**
     * Returns the full stored PANs in stored order, or an empty list when no cards are stored.
     */
    public List<String> getPans() {
        final List<CardInfo> cards = loadCards();
        final List<String> pans = new ArrayList<>(cards.size());
        for (final CardInfo cardInfo : cards) {
            pans.add(cardInfo.getPan());
        }
        return pans;
    }

    /**
     * Maps each stored card to a CardInformation with PAN, expiry, label, the IPS from cardIps,
     * and art, keeping stored order.
     */
    public List<CardInformation> getCardInformation() {
        final List<CardInfo> cards = loadCards();
        final List<CardInformation> results = new ArrayList<>(cards.size());
        for (final CardInfo card : cards) {
            results.add(new CardInformation(
                    card.getPan(),
                    card.getExp(),
                    card.getLabel(),
                    cardIps(card),
                    card.getArt()
            ));
        }
        return results;
    }
}
