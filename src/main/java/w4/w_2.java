package w4;

/** A loaded resource: its value and the release of what it holds. */
public interface w_2<Z> {
    /** The value this resource holds. */
    Z get();

    /** Releases what the resource holds; get() must not be called afterwards. */
    void a();
}
