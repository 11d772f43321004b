package a3;

/** Work that can be cancelled. */
public interface t_2 {
    void cancel();
}
