package w4;

/** A loaded image resource: get() gives its value, a() releases it once nobody uses it any more. */
public interface w_2<Z> {
    Z get();

    void a();
}
