package app.ui;

/**
 * An activity whose own finish() the EPG assignment screens rely on to return their result; it
 * hosts their channel list (an AssignmentListHost), whose rows open the channel editor.
 */
public interface ActivityFinishListener extends AssignmentListHost {
    void finish();
}
