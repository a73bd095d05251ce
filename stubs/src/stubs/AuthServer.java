package stubs;

import com.briredex.mcloud.ama.types.ama.data.AmaProfileRs;
import com.briredex.mcloud.ama.types.ama.data.OnlinePersoData;
import com.briredex.mcloud.ama.types.ama.data.QrPersoData;
import com.briredex.mcloud.json.JsonIoMessage;
import com.briredex.mcloud.json.JsonOutput;
import com.briredex.mcloud.json.JsonSource;
import com.briredex.mcloud.types.basic.AppModuleType;
import com.briredex.mcloud.types.basic.CardInfo;
import com.briredex.mcloud.types.basic.Ips;
import com.briredex.mcloud.types.basic.LocatorId;
import com.briredex.mcloud.types.basic.LocatorIdType;
import com.briredex.mcloud.types.basic.RetCode;
import com.briredex.mcloud.types.basic.SecurityCounter;
import com.briredex.mcloud.types.basic.SecurityKey;
import com.briredex.mcloud.types.basic.SecurityKeyType;
import com.briredex.mcloud.types.common.AppModuleProfile;
import com.briredex.mcloud.types.common.NotificationAddress;
import com.briredex.mcloud.types.common.Result;
import com.briredex.mcloud.types.common.SecurityInfo;
import com.briredex.mcloud.types.data.authenticate.AuthTransactionType;
import com.briredex.mcloud.types.data.authenticate.AuthenticatedData;
import com.briredex.mcloud.types.data.authenticate.AuthenticationBeginRequest;
import com.briredex.mcloud.types.data.authenticate.AuthenticationBeginResult;
import com.briredex.mcloud.types.data.authenticate.AuthenticationDecision;
import com.briredex.mcloud.types.data.authenticate.AuthenticationNotification;
import com.briredex.mcloud.types.data.authenticate.ClientAuthenticationMethod;
import com.briredex.mcloud.types.data.authenticate.DecisionAdvice;
import com.briredex.mcloud.types.data.authenticate.DecisionResult;
import com.briredex.mcloud.types.data.authenticate.MethodTries;
import com.briredex.mcloud.types.data.authenticate.TransactionAuthData;
import com.briredex.mcloud.types.data.enrollment.EncryptedKey;
import com.briredex.mcloud.types.data.enrollment.EnrollmentClaim;
import com.briredex.mcloud.types.data.enrollment.EnrollmentClaimResponse;
import com.briredex.mcloud.types.data.enrollment.EnrollmentClaimType;
import com.briredex.mcloud.types.data.enrollment.EnrollmentEventType;
import com.briredex.mcloud.types.data.enrollment.EnrollmentRequest;
import com.briredex.mcloud.types.data.enrollment.EnrollmentResult;
import com.briredex.mcloud.types.data.enrollment.EnrollmentValueRange;
import com.briredex.mcloud.types.data.enrollment.SecProfileRs;
import com.briredex.mcloud.types.basic.NotificationChannel;

import http.ByteBuffer2;
import http.Http;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import app.auth.AppIdEncoder;

/**
 * Stand-in for the authentication backend, which can't be had here. It is not the real service:
 * it keeps everything in memory and answers each SDK flow from what the request carries, so the
 * SDK's own code runs end to end. It listens on 127.0.0.1 for HTTP/1.1 POSTs over TLS 1.2 with a
 * client certificate (key material in stubs/keys), opens and seals messages with ServerCodec, and
 * "sends" the enrolment OTP by printing it to its log, as an SMS would. push() is the FCM
 * stand-in: it creates a pending payment and returns the push the app would receive.
 * Start it on its own with: mvn test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.AuthServer
 */
public class AuthServer {
    static final int TRIES = 3;
    private final SecureRandom random = new SecureRandom();
    private final ServerCodec codec;
    private final SSLServerSocket socket;
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, App> apps = new HashMap<>();
    /** Apps in the order they enrolled. */
    private final List<App> enrolled = new ArrayList<>();
    private final Map<String, AuthenticationNotification> pending = new HashMap<>();
    /** The last OTP "sent" by SMS. */
    public volatile String lastOtp;
    /** The push id the last push went to. */
    public volatile String lastPushId;
    /** Decisions received: "APPROVE" or "DECLINE" with the transaction's sid, in order. */
    public final List<String> decisions = Collections.synchronizedList(new ArrayList<>());

    /** An enrolment in progress, by session id. */
    static final class Session {
        final String instance;
        String otp;
        int otpTries = TRIES;
        int resendTries = TRIES;
        boolean bio;

        Session(String instance) {
            this.instance = instance;
        }
    }

    /** An enrolled app instance and the keys issued to it. */
    static final class App {
        byte[] macPinKey;
        byte[] otpPinKey;
        byte[] otpBioKey;
        PublicKey authPk;
        int tries = TRIES;
        boolean resigned;
        String pushId;
        final List<CardInfo> cards = new ArrayList<>();
    }

    public AuthServer(int port, String keys) throws Exception {
        codec = new ServerCodec(Files.readAllBytes(Paths.get(keys, "smp_private_key.der")));
        char[] password = "d3secure-server".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(Paths.get(keys, "server.p12").toFile())) {
            store.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(store, password);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
        tmf.init(store);
        SSLContext tls = SSLContext.getInstance("TLSv1.2");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), random);
        socket = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket(port, 16, InetAddress.getLoopbackAddress());
        socket.setNeedClientAuth(true);
        Thread accept = new Thread(this::serve, "auth-server");
        accept.setDaemon(true);
        accept.start();
        System.out.println("[server] listening on https://localhost:" + socket.getLocalPort());
    }

    public static void main(String[] args) throws Exception {
        new AuthServer(args.length > 0 ? Integer.parseInt(args[0]) : 8443, args.length > 1 ? args[1] : "stubs/keys");
        Thread.currentThread().join();
    }

    public void close() throws Exception {
        socket.close();
    }

    private void serve() {
        while (!socket.isClosed()) {
            try {
                SSLSocket client = (SSLSocket) socket.accept();
                new Thread(() -> answer(client)).start();
            } catch (Exception e) {
                if (!socket.isClosed()) {
                    System.out.println("[server] " + e);
                }
            }
        }
    }

    private void answer(SSLSocket client) {
        try (SSLSocket s = client) {
            InputStream in = s.getInputStream();
            ByteBuffer2 buf = new ByteBuffer2();
            Http.HttpRequest request = null;
            while (request == null || buf.readableBytes() < request.getContentLength()) {
                buf.ensureCapacity(1);
                int n = in.read(buf.data, buf.writePos, buf.spaceLeft());
                if (n < 0) {
                    return;
                }
                buf.writePos += n;
                if (request == null) {
                    request = Http.HttpRequest.parse(buf);
                }
            }
            byte[] body = Arrays.copyOfRange(buf.data, buf.readPos, buf.readPos + request.getContentLength());
            Http.HttpResponse response;
            byte[] reply;
            ByteBuffer2 out = new ByteBuffer2();
            try {
                reply = handle(request.uri.substring(request.uri.lastIndexOf('/') + 1), body);
                out.appendString("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: " + reply.length + "\r\n\r\n");
                out.appendBytes(reply);
            } catch (Exception e) {
                e.printStackTrace(System.out);
                out.appendString("HTTP/1.1 500 Server Error\r\nX-Error-Message: " + e + "\r\nContent-Length: 0\r\n\r\n");
            }
            OutputStream os = s.getOutputStream();
            os.write(out.data, 0, out.writePos);
            os.flush();
        } catch (Exception e) {
            System.out.println("[server] " + e);
        }
    }

    synchronized byte[] handle(String flow, byte[] wire) throws Exception {
        ServerCodec.Request request = codec.open(wire);
        String instance = ServerCodec.instance(request.header);
        String json = new String(request.body, StandardCharsets.UTF_8);
        System.out.println("[server] " + flow + " (packet " + request.mode + "): " + json);
        JsonIoMessage reply;
        switch (flow) {
            case "nop":
                return codec.seal(request, request.body);
            case "enroll":
                reply = enroll(instance, new EnrollmentRequest(new JsonSource(json)));
                break;
            default:
                reply = json.contains("\"appUrl\"") ? begin(new AuthenticationBeginRequest(new JsonSource(json)))
                        : decide(instance, new DecisionAdvice(new JsonSource(json)));
        }
        System.out.println("[server] reply: " + JsonOutput.toString(reply));
        return codec.seal(request, JsonOutput.toBytes(reply));
    }

    private static Result result(RetCode rc) {
        return new Result().setRc(rc);
    }

    private static EnrollmentClaimResponse claim(EnrollmentRequest request, EnrollmentClaimType type) {
        for (EnrollmentClaimResponse claim : request.getClaims()) {
            if (claim.getType() == type) {
                return claim;
            }
        }
        return null;
    }

    private byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    private EnrollmentResult withSession(EnrollmentResult result, String sessionId) {
        return result.setRequester(Collections.singletonList(new LocatorId(LocatorIdType.SESSION, AppIdEncoder.decode(sessionId))));
    }

    private EnrollmentClaim otpClaim(Session session) {
        return new EnrollmentClaim().setType(EnrollmentClaimType.OTP)
                .setNotification(new NotificationAddress().setChannel(NotificationChannel.SMS).setAddress("+359 88 *** **12"))
                .setSecurity(new SecurityInfo().setCounters(Arrays.asList(
                        new SecurityCounter().setType(SecurityCounter.Type.OTP_TRIES).setValue((long) session.otpTries),
                        new SecurityCounter().setType(SecurityCounter.Type.RESEND_TRIES).setValue((long) session.resendTries))));
    }

    private void sendOtp(Session session) {
        session.otp = String.format("%06d", random.nextInt(1_000_000));
        lastOtp = session.otp;
        System.out.println("[server] SMS to +359 88 *** **12: your code is " + session.otp);
    }

    private static CardInfo card(String pan) {
        String masked = pan.substring(0, 6) + "*".repeat(pan.length() - 10) + pan.substring(pan.length() - 4);
        return new CardInfo().setPan(masked).setBrand(pan.startsWith("4") ? Ips.VISA : pan.startsWith("5") ? Ips.MC : Ips.LOCAL);
    }

    private EnrollmentResult enroll(String instance, EnrollmentRequest request) throws Exception {
        App app = apps.get(instance);
        EnrollmentEventType event = request.getEvent();
        if (event == EnrollmentEventType.RESIGN || event == EnrollmentEventType.CHECK || event == EnrollmentEventType.CHECK_APP_STATUS
                || event == EnrollmentEventType.ADD_CARD || event == EnrollmentEventType.UPDATE && claim(request, EnrollmentClaimType.ENC_PK) == null) {
            if (app == null || app.resigned) {
                return new EnrollmentResult().setResult(result(RetCode.ERR_NOT_FOUND));
            }
            if (event == EnrollmentEventType.RESIGN) {
                app.resigned = true;
            } else if (event == EnrollmentEventType.UPDATE) {
                app.pushId = claim(request, EnrollmentClaimType.PUSH_ID).getPushId().getId();
            } else if (event == EnrollmentEventType.ADD_CARD) {
                app.cards.add(card(new String(claim(request, EnrollmentClaimType.PAN_CVC).getCardEntry().getPan(), StandardCharsets.UTF_8)));
            }
            return new EnrollmentResult().setResult(result(RetCode.OK)).setCards(app.cards);
        }
        if (event == EnrollmentEventType.UPDATE) {
            return profiles(instance, app, claim(request, EnrollmentClaimType.ENC_PK), app.authPk != null);
        }
        LocatorId requester = request.getRequester().isEmpty() ? null : request.getRequester().get(0);
        if (requester == null) {
            return newApp(instance, request);
        }
        String sessionId = AppIdEncoder.encode(requester.getId());
        Session session = sessions.get(sessionId);
        if (session == null) {
            return new EnrollmentResult().setResult(result(RetCode.ERR_SESSION));
        }
        app = apps.computeIfAbsent(session.instance, i -> new App());
        EnrollmentClaimResponse otp = claim(request, EnrollmentClaimType.OTP);
        if (otp != null && Boolean.TRUE.equals(otp.getResend())) {
            if (session.resendTries == 0) {
                return new EnrollmentResult().setResult(result(RetCode.ERR_TRIES));
            }
            session.resendTries--;
            sendOtp(session);
            return withSession(new EnrollmentResult().setResult(result(RetCode.OK)), sessionId);
        }
        if (otp != null) {
            if (session.otpTries == 0) {
                return new EnrollmentResult().setResult(result(RetCode.ERR_TRIES));
            }
            if (!session.otp.equals(new String(otp.getPassword().getHash(), StandardCharsets.UTF_8))) {
                session.otpTries--;
                return new EnrollmentResult().setResult(result(session.otpTries == 0 ? RetCode.ERR_TRIES : RetCode.ERR_ATTEMPT))
                        .setClaims(Collections.singletonList(otpClaim(session)));
            }
            return new EnrollmentResult().setResult(result(RetCode.OK));
        }
        EnrollmentClaimResponse bio = claim(request, EnrollmentClaimType.BIO_PK);
        if (bio != null) {
            app.authPk = KeyFactory.getInstance("RSA", "SunRsaSign").generatePublic(new X509EncodedKeySpec(bio.getSecurity().getKeys().get(0).getData()));
            session.bio = true;
            return withSession(new EnrollmentResult().setResult(result(RetCode.OK)), sessionId);
        }
        EnrollmentClaimResponse encPk = claim(request, EnrollmentClaimType.ENC_PK);
        if (encPk != null) {
            return profiles(session.instance, app, encPk, session.bio);
        }
        // REG_ID: the user data is taken as it is.
        return withSession(new EnrollmentResult().setResult(result(RetCode.OK)), sessionId);
    }

    /** A new app: a card enrolment (OTP by SMS), a JWT enrolment, or a request for the card ranges. */
    private EnrollmentResult newApp(String instance, EnrollmentRequest request) {
        EnrollmentClaimResponse card = claim(request, EnrollmentClaimType.PAN_CVC);
        EnrollmentClaimResponse iam = claim(request, EnrollmentClaimType.IAM);
        if (card == null && iam == null) {
            return new EnrollmentResult().setResult(result(RetCode.OK)).setClaims(Collections.singletonList(new EnrollmentClaim()
                    .setType(EnrollmentClaimType.PAN_CVC).setRanges(Arrays.asList(
                            new EnrollmentValueRange("4000000000000000", "4999999999999999", null, true, Ips.VISA),
                            new EnrollmentValueRange("5100000000000000", "5599999999999999", null, true, Ips.MC)))));
        }
        String sessionId = AppIdEncoder.encode(randomBytes(16));
        Session session = new Session(instance);
        sessions.put(sessionId, session);
        App app = new App();
        apps.put(instance, app);
        enrolled.add(app);
        app.pushId = claim(request, EnrollmentClaimType.PUSH_ID).getPushId().getId();
        EnrollmentResult result = withSession(new EnrollmentResult().setResult(result(RetCode.OK)), sessionId);
        if (card != null) {
            app.cards.add(card(new String(card.getCardEntry().getPan(), StandardCharsets.UTF_8)));
            sendOtp(session);
            result.setClaims(Collections.singletonList(otpClaim(session)));
        } else {
            session.otp = "";
        }
        return result;
    }

    private EncryptedKey issue(SecurityKeyType type, byte[] key, PublicKey encPk) throws Exception {
        if (encPk != null) {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
            rsa.init(Cipher.ENCRYPT_MODE, encPk);
            key = rsa.doFinal(key);
        }
        Calendar replenish = Calendar.getInstance();
        replenish.add(Calendar.DAY_OF_YEAR, 30);
        Calendar exp = Calendar.getInstance();
        exp.add(Calendar.DAY_OF_YEAR, 365);
        return new EncryptedKey().setType(type).setData(key).setReplenish(replenish).setExp(exp);
    }

    /** The passcode step: module profiles whose keys are encrypted under the app's ENC_PK. */
    private EnrollmentResult profiles(String instance, App app, EnrollmentClaimResponse encPk, boolean bio) throws Exception {
        PublicKey kenPk = KeyFactory.getInstance("RSA", "SunRsaSign").generatePublic(new X509EncodedKeySpec(encPk.getSecurity().getKeys().get(0).getData()));
        app.macPinKey = randomBytes(32);
        app.otpPinKey = randomBytes(32);
        app.otpBioKey = bio ? randomBytes(32) : null;
        byte[] smpWk = randomBytes(16);
        AmaProfileRs ama = new AmaProfileRs().setOnline(new OnlinePersoData().setMacPinKey(issue(SecurityKeyType.MAC_WK, app.macPinKey, kenPk)))
                .setQr(new QrPersoData(1, issue(SecurityKeyType.OTP_PIN_WK, app.otpPinKey, kenPk),
                        bio ? issue(SecurityKeyType.OTP_BIO_WK, app.otpBioKey, kenPk) : null));
        SecProfileRs smp = new SecProfileRs().setKeys(Collections.singletonList(issue(SecurityKeyType.SMP_WK, smpWk, kenPk)));
        SecProfileRs wbox = new SecProfileRs().setKeys(Collections.singletonList(issue(SecurityKeyType.WBOX_WK, randomBytes(17 + 512), null)));
        codec.setWorkingKey(instance, smpWk);
        return new EnrollmentResult().setResult(result(RetCode.OK)).setProfiles(Arrays.asList(
                new AppModuleProfile().setType(AppModuleType.AMA).setData(JsonOutput.toBytes(ama)),
                new AppModuleProfile().setType(AppModuleType.SMP).setData(JsonOutput.toBytes(smp)),
                new AppModuleProfile().setType(AppModuleType.WBOX).setData(JsonOutput.toBytes(wbox))));
    }

    /**
     * The FCM stand-in: a pending payment of amount (minor units) with the card of the most recently
     * enrolled app that has not resigned, and the push data that app receives.
     */
    public synchronized String push(String merchant, long amount, String currency) {
        App app = null;
        for (App a : enrolled) {
            if (!a.resigned) {
                app = a;
            }
        }
        CardInfo card = app == null || app.cards.isEmpty() ? new CardInfo() : app.cards.get(0);
        lastPushId = app == null ? null : app.pushId;
        byte[] sid = randomBytes(16);
        TransactionAuthData transaction = new TransactionAuthData(AuthTransactionType.PAYMENT, randomBytes(8),
                new com.briredex.mcloud.types.basic.Amount(amount, currency, (short) 2), "Order " + (1000 + random.nextInt(9000)),
                merchant, card.getPan(), null, Calendar.getInstance(), "https://shop.example/return", null, null, null, card.getBrand());
        AuthenticationNotification push = new AuthenticationNotification().setSid(sid).setCreated(System.currentTimeMillis()).setTimeout(300)
                .setMethods(Arrays.asList(ClientAuthenticationMethod.CAM_PIN, ClientAuthenticationMethod.CAM_BIO))
                .setTransactionAuth(transaction).setRequestorAppUrl("https://shop.example/return");
        pending.put(AppIdEncoder.encode(sid), push);
        pending.put(AppIdEncoder.encode(transaction.getId()), push);
        String data = Base64.getUrlEncoder().withoutPadding().encodeToString(JsonOutput.toBytes(push));
        System.out.println("[server] push to " + lastPushId + " (transaction " + AppIdEncoder.encode(transaction.getId()) + "): data=" + data);
        return "data=" + data;
    }

    private AuthenticationBeginResult begin(AuthenticationBeginRequest request) {
        AuthenticationNotification push = pending.get(request.getAppUrl());
        return new AuthenticationBeginResult(result(push == null ? RetCode.ERR_NOT_FOUND : RetCode.OK), push);
    }

    /** Checks an approval (PIN MAC or fingerprint signature) or records a decline. */
    private DecisionResult decide(String instance, DecisionAdvice advice) throws Exception {
        AuthenticatedData data = new AuthenticatedData(new JsonSource(advice.getAuthData()));
        App app = apps.get(instance);
        if (app == null || data.getSid() == null || !pending.containsKey(AppIdEncoder.encode(data.getSid()))) {
            return new DecisionResult().setResult(result(RetCode.ERR_NOT_FOUND));
        }
        if (data.getDecision() == AuthenticationDecision.DECLINE) {
            decisions.add("DECLINE " + AppIdEncoder.encode(data.getSid()));
            return new DecisionResult().setResult(result(RetCode.OK));
        }
        if (app.tries == 0) {
            return new DecisionResult().setResult(result(RetCode.ERR_TRIES)).setTriesLeft(0);
        }
        boolean valid;
        if (data.getMethod() == ClientAuthenticationMethod.CAM_PIN) {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(app.macPinKey, "HmacSHA256"));
            valid = MessageDigest.isEqual(mac.doFinal(advice.getAuthData()), advice.getSignature());
        } else {
            Signature signature = Signature.getInstance("SHA256withRSA", "SunRsaSign");
            signature.initVerify(app.authPk);
            signature.update(advice.getAuthData());
            valid = signature.verify(advice.getSignature());
        }
        if (!valid) {
            app.tries--;
            return new DecisionResult().setResult(result(app.tries == 0 ? RetCode.ERR_TRIES : RetCode.ERR_ATTEMPT)).setTriesLeft(app.tries)
                    .setMethods(Collections.singletonList(new MethodTries().setMethod(data.getMethod()).setTriesLeft(app.tries)));
        }
        app.tries = TRIES;
        decisions.add("APPROVE " + AppIdEncoder.encode(data.getSid()));
        return new DecisionResult().setResult(result(RetCode.OK));
    }
}
