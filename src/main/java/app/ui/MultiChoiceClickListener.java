package app.ui;

import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

import android.app.AlertDialog;

import com.albevo.wave_iptv.MyWaveFragment;

import java.util.List;

/**
 * Row click of the My Wave chooser list: ignored before the deadline (0 = none, so a key press
 * that opened the dialog cannot pick a row at once) and after a first pick; otherwise the dialog
 * closes and the callback gets the chosen row.
 */
public final class MultiChoiceClickListener implements AdapterView.OnItemClickListener {
    public final long deadline;
    public final AlertDialog dialog;
    public final MyWaveFragment fragment;
    public final ResultCallback3 callback;
    public final List<?> items;
    public final boolean[] handled;

    public MultiChoiceClickListener(long deadline, AlertDialog dialog, MyWaveFragment fragment, ResultCallback3 callback,
                                    List<?> items, boolean[] handled) {
        this.deadline = deadline;
        this.dialog = dialog;
        this.fragment = fragment;
        this.callback = callback;
        this.items = items;
        this.handled = handled;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (deadline > 0L && SystemClock.uptimeMillis() < deadline) return;
        if (handled != null && handled.length > 0 && handled[0]) return;
        if (position < 0 || position >= items.size()) return;
        if (handled != null && handled.length > 0) handled[0] = true;
        dialog.dismiss();
        if (callback != null && fragment.isAdded()) {
            callback.onResult(items.get(position));
        }
    }
}
