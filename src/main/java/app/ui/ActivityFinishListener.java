package app.ui;

/** An activity whose own finish() the EPG assignment screens rely on to return their result. */
public interface ActivityFinishListener {
    void finish();
}
