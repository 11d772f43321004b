/*
 * Handles focus changes on the films screen's side-menu buttons, showing the panel that matches
 * the focused button and updating label selection. Buttons, labels and panels are parallel arrays,
 * and focusFlags[0] is set and cleared along with the menu's expansion. A delayed task kept in the
 * activity's audioSink field is cancelled on every change. While focus handling is locked or
 * pending, the listener instead fixes or collapses the menu.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.media3.exoplayer.audio.i_2;

import com.albevo.wave_iptv.FilmsActivity;

public final class FilmsFocusListener implements View.OnFocusChangeListener {
    public final FilmsActivity activity;
    public final boolean[] focusFlags;
    public final TextView[] labels;
    public final View[] buttons;
    public final View[] panels;
    public final View anchorView;

    public FilmsFocusListener(FilmsActivity activity, boolean[] states, TextView[] labels,
            View focus, View[] btns, View[] panes) {
        this.activity = activity;
        this.focusFlags = states;
        this.labels = labels;
        this.anchorView = focus;
        this.buttons = btns;
        this.panels = panes;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        FilmsActivity a = this.activity;
        // Gaining focus under an active filter on the films type clears both the locked and
        // pending flags, so the normal branch below runs.
        if (a.isFiltered
                && hasFocus
                && "films".equalsIgnoreCase(a.contentType)) {
            a.focusLocked = false;
            a.focusPending = false;
        }
        // Drops any task still queued from an earlier focus loss, so only the latest change acts.
        Runnable r = a.audioSink;
        if (r != null) {
            a.mainHandler.removeCallbacks(r);
            a.audioSink = null;
        }
        if (!a.focusLocked && !a.focusPending) {
            i_2 t = new i_2(17, a, this.anchorView,
                    this.focusFlags, this.labels);
            // Focus gain runs the task at once; focus loss defers it by 50 ms, which lets a
            // following focus gain cancel it first.
            if (hasFocus) {
                t.run();
            } else {
                a.audioSink = t;
                a.mainHandler.postDelayed(t, 50L);
            }

            if (hasFocus) {
                v.setSelected(true);
                a.focusedView = v;
                // All three arrays must hold at least nine entries; a label stays selected only
                // while focusFlags[0] is set and its button has focus.
                for (int i = 0; i < 9; i++) {
                    if (this.panels[i] != null) {
                        this.panels[i].setVisibility(this.buttons[i] == v ? View.VISIBLE : View.GONE);
                    }
                    if (this.labels[i] != null) {
                        this.labels[i].setSelected(
                                this.focusFlags[0] && this.buttons[i] == v);
                    }
                }
            } else {
                v.setSelected(false);
                for (int i = 0; i < 9; i++) {
                    if (this.buttons[i] == v && this.labels[i] != null) {
                        this.labels[i].setSelected(false);
                        break;
                    }
                }
            }
        } else {
            // A pending state fixes the menu width and sets the flag; losing focus while not
            // locked collapses the menu and clears both the flag and menuExpanded.
            if (a.focusPending) {
                a.applyStaticMenuWidth();
                this.focusFlags[0] = true;
            }
            if (!hasFocus && !a.focusLocked) {
                a.animateSideMenu(false, this.labels, null);
                this.focusFlags[0] = false;
                a.menuExpanded = false;
            }
        }
    }
}
