package app.auth;

/** Main-thread report of a PIN save: kind 1 saved, kind 0 not saved (no hash). A null reporter is skipped. */
public final class PinCallbackTask implements Runnable {
    public final ErrorReporter reporter;
    public final int kind;

    public PinCallbackTask(ErrorReporter reporter, int kind) {
        this.reporter = reporter;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (reporter != null) {
            reporter.report(null, kind == 1);
        }
    }
}
