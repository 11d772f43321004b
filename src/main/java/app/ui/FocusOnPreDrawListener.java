package app.ui;

import android.view.View;
import android.view.ViewTreeObserver;

import android.widget.ListView;

import app.dialog.AppDialog;

/**
 * Listener pour focus sur l'élément courant d'une liste de dialogue.
 */
public final class FocusOnPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final ListView list;
    public final AppDialog dialog;
    public final int position;

    public FocusOnPreDrawListener(ListView list, AppDialog dialog, int position) {
        this.list = list;
        this.dialog = dialog;
        this.position = position;
    }

    @Override
    public final boolean onPreDraw() {
        ListView lv = list;
        // The listener removes itself, so it runs only for the first draw after it is added.
        ViewTreeObserver vto = lv.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.removeOnPreDrawListener(this);
        }
        
        if (!dialog.isShowing()) {
            // The list is made visible on every exit path, so it never stays hidden at alpha 0.
            lv.setAlpha(1.0f);
            return true;
        }

        // Force le focus sur l'élément à la position courante, sinon sur la liste.
        int visibleIndex = position - lv.getFirstVisiblePosition();
        View v = lv.getChildAt(visibleIndex);
        if (v != null) v.requestFocus(); else lv.requestFocus();
        
        // Révèle la liste
        lv.setAlpha(1.0f);
        return true;
    }
}
