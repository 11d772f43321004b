package androidx.navigation;

/** Two int positions kept together (for example an item index and its result index). */
public final class g0_2 {
    public final int a;
    public final int b;

    public g0_2(int a, int b) {
        this.a = a;
        this.b = b;
    }
}
