package androidx.leanback.app;

/** A flag with a value: a = the flag, b = the value it goes with. */
public final class l_2 {
    public final boolean a;
    public final Object b;

    public l_2(boolean a, Object b) {
        this.a = a;
        this.b = b;
    }
}
