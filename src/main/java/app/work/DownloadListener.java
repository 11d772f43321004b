package app.work;

import workmodel.DownloadResult;

/** Told when a download finished. */
public interface DownloadListener {
    void onDownloadResult(DownloadResult result);
}
