/*
 * Runnable that takes a key out of a films adapter's pendingKeys; every kind runs the same
 * removal, synchronized on pendingLock so it does not interleave with other code locking that
 * object.
 */
package app.ui;

/** Removes one key from the owner's cache while holding the owner's lock. */
public final class CacheRemoveTask implements Runnable {
    
    public final int kind;
    public final String key;
    public final FilmsAdapter owner;

    /**
     * Arguments come as adapter, key, kind; a key absent from pendingKeys leaves it unchanged.
     */
    public CacheRemoveTask(FilmsAdapter adapter, String str, int i) {
        this.kind = i;
        this.owner = adapter;
        this.key = str;
    }

    @Override
    public void run() {
        String key2;
        FilmsAdapter adapter;
        switch (this.kind) {
            case 0: adapter = this.owner;
            key2 = this.key;
            synchronized (adapter.pendingLock) {
                adapter.pendingKeys.remove(key2);
            }
            break;
            default:
                adapter = this.owner;
                key2 = this.key;
                synchronized (adapter.pendingLock) {
                    adapter.pendingKeys.remove(key2);
                }
                break;
        }
    }
}
