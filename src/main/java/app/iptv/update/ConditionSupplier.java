/*
 * Answers a yes/no check from its target: for kind 0, whether a progress listener is not
 * cancelled; for any other kind, a boolean flag's value.
 */
package app.iptv.update;

import java.util.function.BooleanSupplier;

import app.onboarding.BooleanFlag;

public final class ConditionSupplier implements BooleanSupplier {
    public final Object target;
    public final int kind;
    public ConditionSupplier(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
    @Override
    public final boolean getAsBoolean() {
        // The target must match the kind, or the cast throws ClassCastException.
        switch (this.kind) {
            case 0:
                ProgressListener listener = (ProgressListener) this.target;
                return !listener.isCancelled();
            default:
                BooleanFlag booleanFlag = (BooleanFlag) this.target;
                return booleanFlag.value;
        }
    }
}
