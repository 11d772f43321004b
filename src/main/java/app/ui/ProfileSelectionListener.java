/*
 * Handles a click on one row of a preset choice dialog; mode 0 serves the VOD player and any other
 * mode the TV player. A click moves the selection held in a shared one-element array and refreshes
 * the old and new rows. If the chosen key equals the current one, the dialog just closes.
 * Otherwise the key is saved to preferences, the label is updated, the callback runs, the dialog
 * closes and the player restarts.
 */
package app.ui;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.AppDialog;
import androidx.appcompat.app.AppCompatDialog;
import app.util.AppUtils;

import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class ProfileSelectionListener implements View.OnClickListener {
    public final RecyclerView.Adapter adapter;
    public final Object holder;
    public final int mode;
    public final int index;
    public final AppDialog dialog;
    public final SharedPreferences prefs;
    public final TextView labelView;
    public final Runnable callback;
    public final String currentValue;
    /**
     * Shared by the listeners of every row in the same dialog, so each one sees the index chosen
     * last.
     */
    public final int[] selectedIndex;

    public ProfileSelectionListener(RecyclerView.Adapter adapter, Object holder, int[] selectedIndex, int index, String currentValue, SharedPreferences prefs, TextView labelView, Runnable callback, AppDialog dialog, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.holder = holder;
        this.selectedIndex = selectedIndex;
        this.index = index;
        this.currentValue = currentValue;
        this.prefs = prefs;
        this.labelView = labelView;
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Runnable runnable = this.callback;
        TextView textView = this.labelView;
        SharedPreferences sharedPreferences = this.prefs;
        AppCompatDialog selectionDialog = this.dialog;
        String current = this.currentValue;
        int clickedIndex = this.index;
        int[] selection = this.selectedIndex;
        Object item = this.holder;
        RecyclerView.Adapter listAdapter = this.adapter;
        int selectedMode = this.mode;
        // The adapter is cast to ItemAdapter in both modes, and its activity field is cast to the
        // player class of the mode, so a mismatched pairing throws ClassCastException.
        ItemAdapter selectionListAdapter = (ItemAdapter) listAdapter;
        switch (selectedMode) {
            case 0: {
                String selectedKey = ((BufferPreset) item).key;
                // With the selection at 2 and a click on 5, rows 2 and 5 are refreshed and the
                // index becomes 5. Clicking the row already selected refreshes nothing.
                int previousIndex = selection[0];
                selection[0] = clickedIndex;
                if (previousIndex != clickedIndex) {
                    selectionListAdapter.notifyItemChanged(previousIndex);
                    selectionListAdapter.notifyItemChanged(clickedIndex);
                }
                // TextUtils.equals also treats two nulls as equal. Choosing the value already in
                // effect closes the dialog without saving or restarting.
                if (TextUtils.equals(current, selectedKey)) {
                    selectionDialog.dismiss();
                } else {
                    AppUtils.saveBufferPreset(sharedPreferences, "vod", selectedKey);
                    // The label is set from the value read back through getSanitizedPref, not from
                    // selectedKey, so it shows what that method returns for the stored preference.
                    String sanitizedPref = AppUtils.getSanitizedPref(sharedPreferences, "vod");
                    String[] forcedKeywords = VideoPlayerActivity.FORCED_KEYWORDS;
                    VideoPlayerActivity videoPlayerActivity = (VideoPlayerActivity) selectionListAdapter.activity;
                    videoPlayerActivity.updateBufferLabel(textView, sanitizedPref);
                    ((TaskRunnable2) runnable).run();
                    selectionDialog.dismiss();
                    // The restart comes last, so the new preference is already written when the
                    // player restarts.
                    videoPlayerActivity.restartPlayer("vod-buffer-profile-change");
                }
                break;
            }
            default: {
                String selectedKey = ((DisplayItem) item).key;
                int previousIndex = selection[0];
                selection[0] = clickedIndex;
                if (previousIndex != clickedIndex) {
                    selectionListAdapter.notifyItemChanged(previousIndex);
                    selectionListAdapter.notifyItemChanged(clickedIndex);
                }
                if (TextUtils.equals(current, selectedKey)) {
                    selectionDialog.dismiss();
                } else {
                    // Same flow as mode 0 but under the "tv" key. The callback must be a
                    // ClickRunnable here, and the TV player is reinitialized instead of restarted.
                    AppUtils.saveBufferPreset(sharedPreferences, "tv", selectedKey);
                    String sanitizedPref = AppUtils.getSanitizedPref(sharedPreferences, "tv");
                    int[] hiddenControlIds = VideoPlayerActivity_TV.hiddenControlIds;
                    VideoPlayerActivity_TV videoPlayerActivityTv = (VideoPlayerActivity_TV) selectionListAdapter.activity;
                    videoPlayerActivityTv.updateBufferLabel(textView, sanitizedPref);
                    ((ClickRunnable) runnable).run();
                    selectionDialog.dismiss();
                    videoPlayerActivityTv.reinitializePlayer();
                }
                break;
            }
        }
    }
}
