/*
 * Reports progress for one page of a content import to AppIntroActivity on the UI thread, labelled
 * live, series or films by mode. The page value is what is shown as progress, while index alone
 * decides whether this is the final page.
 */
package app.onboarding;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;

/** Posts the progress of one fetched page of a content type on the UI thread. */
public final class ContentPageTask implements Runnable {
    public final GroupItem sync;
    public final int page;
    public final int index; // compared with the last page to flag completion
    public final int pageCount;
    public final int mode; // 0 = live, 1 = series, other = films

    public ContentPageTask(GroupItem sync, int page, int pageCount, int index, int mode) {
        this.mode = mode;
        this.sync = sync;
        this.page = page;
        this.pageCount = pageCount;
        this.index = index;
    }

    @Override
    public final void run() {
        // The three branches differ only in the label passed; any mode other than 0 or 1 is
        // reported as films.
        switch (mode) {
            case 0: {
                int pageCount = this.pageCount;
                // With pageCount 5, only index 4 gives isLast true; a pageCount of 0 never matches
                // a non-negative index.
                boolean isLast = index == pageCount - 1;
                AppIntroActivity.updateLoadingProgress(sync.activity, "live", this.page, pageCount, isLast);
                return;
            }
            case 1: {
                int pageCount = this.pageCount;
                boolean isLast = index == pageCount - 1;
                AppIntroActivity.updateLoadingProgress(sync.activity, "series", this.page, pageCount, isLast);
                return;
            }
            default: {
                int pageCount = this.pageCount;
                boolean isLast = index == pageCount - 1;
                AppIntroActivity.updateLoadingProgress(sync.activity, "films", this.page, pageCount, isLast);
                return;
            }
        }
    }
}
