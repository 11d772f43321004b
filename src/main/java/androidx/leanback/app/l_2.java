package androidx.leanback.app;

/** A flag and a value returned together (valid + reason, loaded + items, ...). */
public final class l_2 {
    public final boolean a;
    public final Object b;

    public l_2(boolean a, Object b) {
        this.a = a;
        this.b = b;
    }
}
