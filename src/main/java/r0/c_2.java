package r0;

/** Called when the operation it was registered on is cancelled. */
public interface c_2 {
    void f();
}
