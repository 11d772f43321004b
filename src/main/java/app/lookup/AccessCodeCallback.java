/*
 * Receives the outcome of an access-code check: a failure result or a summary.
 */
package app.lookup;

import androidx.leanback.widget.c0_2;
import app.ui.ResultWrapper;

public interface AccessCodeCallback {
    void onVerifyResult(ResultWrapper result);

    void onPremiumSummary(c0_2 summary);
}
