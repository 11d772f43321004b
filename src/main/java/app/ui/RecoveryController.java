package app.ui;

/** Pending recovery of the guide: the uptime (ms) it runs at and the controller that postpones it. */
public final class RecoveryController {
    public long deadline;
    public Object timeoutController;
}
