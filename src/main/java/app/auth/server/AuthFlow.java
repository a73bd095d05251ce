package app.auth.server;

/**
 * The server flows a request is posted to, each with the uri it goes to under the server URL. The
 * first commit names no uris; these are plain ones chosen for this build (see README).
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
