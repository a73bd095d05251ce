/*
 * Keeps wrapped enrollment props with the key-store cipher manager and, on build, decrypts them
 * into the session key an EnrollmentChannel is opened with.
 */
package app.auth;

import app.auth.config.KeystoreCipherManager;
import app.auth.transport.EnrollmentChannel;

/**
 * Reopens the enrollment channel whose session key PropsBuilder kept in props.
 */
final class EnrollRequestBuilder {
    private final KeystoreCipherManager cipherManager;
    private final byte[] props;

    private EnrollRequestBuilder(KeystoreCipherManager cipherManager, byte[] props) {
        this.cipherManager = cipherManager;
        this.props = props;
    }

    static EnrollRequestBuilder of(KeystoreCipherManager cipherManager, byte[] props) {
        return new EnrollRequestBuilder(cipherManager, props);
    }

    /**
     * Each call decrypts again and returns a new channel; props must come from
     * PropsBuilder.buildProps with the same cipher manager.
     */
    EnrollmentChannel build() {
        return new EnrollmentChannel(cipherManager.decrypt(props));
    }
}
