package app.ui;

/** Main-thread step of the search results adapter, one job per kind. */
public final class RepositoriesTask implements Runnable {
    public final AppRepositories repo;
    public final int kind;

    public RepositoriesTask(AppRepositories repo, int kind) {
        this.repo = repo;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                // A provider request ended: the loading state is recomputed (and the list refreshed).
                repo.refreshLoadingState();
                break;
            default:
                break;
        }
    }
}
