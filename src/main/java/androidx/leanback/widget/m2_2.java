package androidx.leanback.widget;

/** One axis of a grid's window: its size `i` and the padding at its low (`j`) and high (`k`) ends. */
public final class m2_2 {
    public int i;
    public int j;
    public int k;

    /** Sets size and paddings. */
    public void a(int size, int paddingLow, int paddingHigh) {
        this.i = size;
        this.j = paddingLow;
        this.k = paddingHigh;
    }
}
