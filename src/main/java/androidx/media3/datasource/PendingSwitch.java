/*
 * Supplies whatever DataSourceBitmapLoader.createExecutorService returns, once per call to get.
 */
package androidx.media3.datasource;

import functions.Supplier;

public final class PendingSwitch implements Supplier {
    @Override // functions.Supplier
    public final Object get() {
        return DataSourceBitmapLoader.createExecutorService();
    }
}
