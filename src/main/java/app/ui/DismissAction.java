/*
 * Popup dismiss listener that gives focus back to the view the popup was opened from, with the
 * target type chosen by action code. Codes 0 to 3 cast the target to EpgFragment, FilmsAdapter,
 * MyWaveFragment or FilmHistoryAdapter. Any other code treats it as a Kotlin Function0 and invokes
 * it. The target must match its code, or the cast throws ClassCastException.
 */
package app.ui;

import android.view.View;
import android.widget.PopupWindow;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.MyWaveFragment;

import app.history.FilmHistoryAdapter;
import kotlin.jvm.functions.Function0;

public final class DismissAction implements PopupWindow.OnDismissListener {
    public final int action;
    public final Object target;

    public DismissAction(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onDismiss() {
        switch (this.action) {
            // Besides restoring focus, the EPG case clears the fragment's popup and anchor
            // references, so the next menu starts from null.
            case 0:
                EpgFragment fragment = (EpgFragment) this.target;
                View menuAnchor = fragment.menuAnchorView;
                if (menuAnchor != null) {
                    menuAnchor.requestFocus();
                }
                fragment.contextMenuPopup = null;
                fragment.menuAnchorView = null;
                return;
            case 1:
                View sectionAnchor = ((FilmsAdapter) this.target).anchorView;
                if (sectionAnchor != null) {
                    sectionAnchor.requestFocus();
                }
                return;
            case 2:
                MyWaveFragment fragment2 = (MyWaveFragment) this.target;
                // The pending update is applied before focus is restored, whether or not an anchor
                // exists.
                fragment2.applyPendingUpdate();
                View anchor = fragment2.optionsAnchor;
                if (anchor != null) {
                    anchor.requestFocus();
                    return;
                }
                return;
            case 3:
                View historyAnchor = ((FilmHistoryAdapter) this.target).anchorView;
                if (historyAnchor != null) {
                    historyAnchor.requestFocus();
                }
                return;
            default:
                // A null callback is allowed and does nothing.
                Function0 onDismiss = (Function0) this.target;
                if (onDismiss != null) {
                    onDismiss.invoke();
                    return;
                }
                return;
        }
    }
}
