package p5;

/** A pair of values handed to a UI step: a is the first (status or key), b the second (the produced value, e.g. the backup file). */
public final class g_2 {
    public final Object a;
    public final Object b;

    public g_2(Object a, Object b) {
        this.a = a;
        this.b = b;
    }
}
