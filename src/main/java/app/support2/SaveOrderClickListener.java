/*
 * Saves the order chosen in a section-ordering dialog. The click collects each item's sectionKey
 * in list order, dropping unchecked items when the flag is set. It writes the list through
 * k1_2.putSectionOrder under one of three preference keys picked by kind, then refreshes the
 * fragment and dismisses the dialog. When only checked items count and none are checked, it shows
 * a toast and leaves the dialog open, so nothing is saved.
 */
package app.support2;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import androidx.leanback.widget.k1_2;

import app.util.AppUtils;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.mywave.MyWaveSettingsFragment;

import app.dialog.AppDialog;

import java.util.ArrayList;
import java.util.Iterator;

public final class SaveOrderClickListener implements View.OnClickListener {
    public final Context context;
    public final MyWaveSettingsFragment fragment;
    public final ArrayList sources;
    public final boolean flag;
    public final int kind;
    public final DialogInterface dialog;

    public SaveOrderClickListener(MyWaveSettingsFragment fragment, ArrayList sources, boolean flag, Context context, int kind, DialogInterface dialog) {
        this.fragment = fragment;
        this.sources = sources;
        this.flag = flag;
        this.context = context;
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        MyWaveSettingsFragment fragment = this.fragment;
        fragment.getClass();

        ArrayList keys = new ArrayList<>();
        Iterator iterator = sources.iterator();
        // With the flag set, items A(checked), B(unchecked), C(checked) yield keys [A, C]; with it
        // clear they yield [A, B, C] in list order.
        boolean checkedOnly = this.flag;

        while (iterator.hasNext()) {
            MyWaveSectionItem item =
                    (MyWaveSectionItem) iterator.next();

            if (checkedOnly && !item.checked) continue;

            keys.add(item.sectionKey);
        }

        if (checkedOnly && keys.isEmpty()) {
            String message = fragment.getString(R.string.prefs_my_wave_hero_sources_empty);
            Toast t = AppUtils.makeToast(context, message, Toast.LENGTH_SHORT);
            t.show();
        } else {

            // Kind 2 saves hero sources, 0 saves the movie order, and any other value saves the TV
            // order.
            int kind = this.kind;
            if (kind == 2) {

                Context c = fragment.requireContext();
                android.content.SharedPreferences.Editor e = fragment.prefs.edit();
                // Each branch opens its own editor, writes once and applies; only the key string
                // differs.
                k1_2.putSectionOrder(c, e, "my_wave_hero_sources", keys);
                e.apply();

            } else if (kind == 0) {

                Context c = fragment.requireContext();
                android.content.SharedPreferences.Editor e = fragment.prefs.edit();
                k1_2.putSectionOrder(c, e, "my_wave_movie_section_order", keys);
                e.apply();

            } else {

                Context c = fragment.requireContext();
                android.content.SharedPreferences.Editor e = fragment.prefs.edit();
                k1_2.putSectionOrder(c, e, "my_wave_tv_section_order", keys);
                e.apply();
            }

            // Refresh and dismiss happen only on the save path; the empty-selection path above
            // skips both.
            fragment.refreshData();
            ((AppDialog) dialog).dismiss();
        }
    }
}
