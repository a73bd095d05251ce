package app.auth.transport;

import crypto.CloseableResource;

/**
 * A decoded message that SealedPayload may hold and closes with itself.
 */
interface MessageBase extends CloseableResource {
}
