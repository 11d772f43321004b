package app.work;

import workmodel.DownloadResult;

/** One download: its work runs, then the listener gets the result named by the token. */
public final class DownloadTask implements Runnable {
    public final DownloadToken token;
    public final Runnable work;
    public final DownloadListener listener;

    public DownloadTask(DownloadToken token, Runnable work, DownloadListener listener) {
        this.token = token;
        this.work = work;
        this.listener = listener;
    }

    @Override
    public void run() {
        work.run();
        if (listener != null) listener.onDownloadResult(new DownloadResult(token.id));
    }
}
