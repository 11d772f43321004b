package app.auth;

import ui.RedeemResult;

/** State of the access-code redeem shown by SubscriptionActivity: 1 idle, 2 loading, 3 success, 4 failure (with its error). */
public final class RedeemEvent {
    public final int state;
    public final RedeemResult error;

    public RedeemEvent(int state, RedeemResult error) {
        this.state = state;
        this.error = error;
    }
}
