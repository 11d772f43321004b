package disposal;

/** A scheduled piece of work that can be cancelled. */
public interface Handle {
    void dispose();

    boolean isDisposed();
}
