package androidx.leanback.widget;

/** Gives the alignment facet of an item (a t0_2), or null. */
public interface q_2 {
    Object a();
}
