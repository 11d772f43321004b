package androidx.navigation;

/** Two int positions kept together (for example an item index and its result index). */
public final class IntPair {
    public final int a;
    public final int b;

    public IntPair(int a, int b) {
        this.a = a;
        this.b = b;
    }
}
