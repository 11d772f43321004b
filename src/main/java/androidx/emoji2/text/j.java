package androidx.emoji2.text;

/** Loads the emoji metadata and reports the result to the given callback. */
public interface j {
    void c(android.support.v4.media.session.h_2 loaderCallback);
}
