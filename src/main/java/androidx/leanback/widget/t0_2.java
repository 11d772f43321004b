package androidx.leanback.widget;

/** How an item aligns in its grid: the offset from its start edge, in percent of its size. */
public final class t0_2 {
    public float a = 50f;
}
