/*
 * Sets up a dialog each time it is shown, in one of two ways chosen by kind. For the description
 * dialog (kind 4) it scrolls the text to the top and focuses the dialog surface. For the playlist
 * settings dialog it fits the window width to the screen and wires D-pad focus between the focus
 * views and two buttons. It also installs key listeners on them and posts an action for the first
 * top view on the scroll view.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import com.albevo.wave_iptv.PlaylistSettingsFragment;
import app.sync.StringUtils;
import app.dialog.AppDialog;

import java.util.ArrayList;
import java.util.Iterator;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final PlaylistSettingsFragment fragment;
    public final ScrollView scrollView;
    public final ArrayList topViews;
    public final ArrayList focusViews;
    public final Button firstButton;
    public final Button secondButton;

    public DialogShowListener(PlaylistSettingsFragment playlistSettingsFragment, ScrollView scrollView, ArrayList topViews, ArrayList focusViews, Button firstButton, Button secondButton) {
        this.fragment = playlistSettingsFragment;
        this.scrollView = scrollView;
        this.topViews = topViews;
        this.focusViews = focusViews;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        // The first constructor leaves kind at 0, so only the second constructor reaches this
        // branch; either view may be null here.
        if (kind == 4) {
            // Series details, episode description dialog: the text starts at its top and the
            // dialog surface takes the focus so the D-pad scrolls it.
            if (this.scrollView != null) this.scrollView.scrollTo(0, 0);
            if (surface != null) surface.requestFocus();
            return;
        }
        ScrollView scrollView = this.scrollView;
        ArrayList topViews = this.topViews;
        ArrayList focusViews = this.focusViews;
        // The cast needs the shown dialog to be an AppDialog, or it throws ClassCastException.
        Dialog appDialog = (AppDialog) dialogInterface;
        if (appDialog.getWindow() != null) {
            Context context = appDialog.getContext();
            int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
            int marginPx = PlaylistSettingsFragment.dpToPx(context, 16.0f);
            int maxWidthPx = PlaylistSettingsFragment.dpToPx(context, 760.0f);
            // E.g. a 1080px-wide screen where 16dp is 32px and 760dp is 1520px gives min(1520,
            // 1016) = 1016px, with wrapping height (-2). A screen no wider than both margins keeps
            // the window's size.
            int availableWidth = widthPixels - (marginPx * 2);
            if (availableWidth > 0) {
                appDialog.getWindow().setLayout(Math.min(maxWidthPx, availableWidth), -2);
            }
        }
        Button firstButton = this.firstButton;
        int firstButtonId = PlaylistSettingsFragment.ensureViewId(firstButton);
        Button secondButton = this.secondButton;
        firstButton.setNextFocusRightId(PlaylistSettingsFragment.ensureViewId(secondButton));
        secondButton.setNextFocusLeftId(firstButtonId);
        // Down from any focus view goes to the first button; null entries are skipped.
        Iterator it = focusViews.iterator();
        while (it.hasNext()) {
            View view = (View) it.next();
            if (view != null) {
                view.setNextFocusDownId(firstButtonId);
            }
        }
        // Both buttons' up target is the view StringUtils.getAt(1, focusViews) returns; a null
        // result leaves their up focus unset.
        View lastFocusView = focusViews.isEmpty() ? null : (View) StringUtils.getAt(1, focusViews);
        if (lastFocusView != null) {
            int lastFocusViewId = PlaylistSettingsFragment.ensureViewId(lastFocusView);
            firstButton.setNextFocusUpId(lastFocusViewId);
            secondButton.setNextFocusUpId(lastFocusViewId);
            UpKeyListener upKeyListener = new UpKeyListener(lastFocusView, 1);
            firstButton.setOnKeyListener(upKeyListener);
            secondButton.setOnKeyListener(upKeyListener);
        }
        // One listener is shared by all focus views and replaces any key listener they had, since
        // a view holds only one.
        ChannelKeyListener downKeyListener = new ChannelKeyListener(scrollView, firstButton, 11);
        Iterator focusIterator = focusViews.iterator();
        while (focusIterator.hasNext()) {
            View focusView = (View) focusIterator.next();
            if (focusView != null) {
                focusView.setOnKeyListener(downKeyListener);
            }
        }
        if (!topViews.isEmpty()) {
            // Posting defers the action until the scroll view's queue runs it, after this callback
            // returns.
            scrollView.post(new ViewActionRunnable((View) topViews.get(0), 6));
        }
    }

    /** Kind 4 (series details description dialog); 0 for the playlist settings dialog. */
    public int kind;
    /**
     * View focused in kind 4; the settings constructor leaves it null.
     */
    public android.view.View surface;

    public DialogShowListener(android.view.View surface, ScrollView scrollView, int kind) {
        this.fragment = null;
        this.scrollView = scrollView;
        this.topViews = null;
        this.focusViews = null;
        this.firstButton = null;
        this.secondButton = null;
        this.surface = surface;
        this.kind = kind;
    }
}
