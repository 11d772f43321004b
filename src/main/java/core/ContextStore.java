package core;

import android.content.Context;

/** A context kept for later use; kind says which owner keeps it. */
public final class ContextStore {
    public final Context context;
    public final int kind;

    public ContextStore(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }
}
