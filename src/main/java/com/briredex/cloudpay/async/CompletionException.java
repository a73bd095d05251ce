/*
 * Unchecked wrapper whose cause is the real failure; Async.get and FutureTask.setException strip
 * it before reporting.
 */
package com.briredex.cloudpay.async;

public class CompletionException extends RuntimeException {

    public CompletionException() {
    }

    public CompletionException(String message) {
        super(message);
    }

    public CompletionException(String message, Throwable cause) {
        super(message, cause);
    }

    public CompletionException(Throwable cause) {
        super(cause);
    }

}
