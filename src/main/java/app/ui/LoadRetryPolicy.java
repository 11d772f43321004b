package app.ui;

import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;

/**
 * Politique de chargement avec au moins 5 nouvelles tentatives.
 */
public final class LoadRetryPolicy extends DefaultLoadErrorHandlingPolicy {
    /**
     * This applies to every data type and replaces the default count with 5.
     */
    @Override
    public final int getMinimumLoadableRetryCount(int dataType) {
        return 5;
    }
}
