/*
 * Receives the player the user picked as a ResolveInfo, or notice that the choice was dismissed
 * without one.
 */
package app.util;

import android.content.pm.ResolveInfo;

public interface PlayerSelectionListener {
    void onPlayerSelected(ResolveInfo resolveInfo);

    void onPlayerDismissed();
}
