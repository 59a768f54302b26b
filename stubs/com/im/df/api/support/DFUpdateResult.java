/* Stand-in for the host's result of one row update: successful, or failed with its exception. */
package com.im.df.api.support;

public final class DFUpdateResult {
    private final Exception exception;

    /** A null exception makes a successful result. */
    public DFUpdateResult(Exception exception) {
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Exception getException() {
        return exception;
    }
}
