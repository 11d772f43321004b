package ui;

import app.lookup.AccessCodeError;

/** Outcome of an access-code redeem: the error (null on success), the backend message, success. */
public final class RedeemResult {
    public final AccessCodeError first;
    public final Object second;
    public final boolean success;

    public RedeemResult(AccessCodeError error, Object message, boolean success) {
        this.first = error;
        this.second = message;
        this.success = success;
    }
}
