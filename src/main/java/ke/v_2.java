package ke;

/** A request sent once; its outcome goes to the callback given to C. */
public interface v_2 {
    /** Sends the request in the background; the callback gets the body or the failure. */
    void C(Callback callback);

    /** Cancels the request. */
    void cancel();

    /** Outcome of a request. */
    interface Callback {
        void onResponse(v_2 call, Object body);

        void onFailure(v_2 call, Throwable error);
    }
}
