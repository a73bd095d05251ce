package app.auth.server;

/**
 * The server flows a request is posted to, each with the uri it goes to under the server URL:
 * the NOP handshake, enrolment and authentication.
 */
public enum AuthFlow {
    NOP("nop"),
    ENROLL("enroll"),
    AUTH("auth");

    private final String uri;

    AuthFlow(String uri) {
        this.uri = uri;
    }

    public String uri() {
        return uri;
    }
}
