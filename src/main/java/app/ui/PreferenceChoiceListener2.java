/*
 * Handles a choice in a preferences dialog. The item at the clicked index is stored under a key
 * picked by mode, and the summary TextView is refreshed with a label for it. Mode 0 stores the
 * default search filter, and mode 1 stores the startup screen and also marks that row checked in
 * the dialog's list. Any other mode stores the time format, which is written to a second
 * preferences file too.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.albevo.wave_iptv.PreferencesFragment;

import app.util.AppUtils;
import app.dialog.AppDialog;

public final class PreferenceChoiceListener2 implements DialogInterface.OnClickListener {
    public final int mode;

    public final String[] items;
    public final PreferencesFragment fragment;
    public final SharedPreferences prefs;
    public final TextView summaryView;

    public PreferenceChoiceListener2(PreferencesFragment fragment, String[] items, SharedPreferences prefs, TextView summaryView, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.items = items;
        this.prefs = prefs;
        this.summaryView = summaryView;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                PreferencesFragment preferencesFragment = this.fragment;
                preferencesFragment.getClass();
                String[] strArr = this.items;
                // which indexes items directly, so it must be a valid row index; for example,
                // which 2 with three items stores items[2].
                String str = strArr[which];
                this.prefs.edit().putString("default_search_filter", str).apply();
                // The summary shows the fragment's label for the value, not the raw stored string.
                String strSearchFilterLabel = preferencesFragment.searchFilterLabel(str);
                this.summaryView.setText(strSearchFilterLabel);
                return;
            case 1:
                PreferencesFragment preferencesFragment2 = this.fragment;
                String[] strArr2 = this.items;
                String str2 = strArr2[which];
                this.prefs.edit().putString("startup_screen", str2).apply();
                ((AppDialog) dialog).controller.listView.setItemChecked(which, true);
                String strStartupScreenLabel = preferencesFragment2.startupScreenLabel(str2);
                this.summaryView.setText(strStartupScreenLabel);
                return;
            default:
                PreferencesFragment preferencesFragment3 = this.fragment;
                preferencesFragment3.getClass();
                String[] strArr3 = this.items;
                String str3 = strArr3[which];
                this.prefs.edit().putString("time_format_preference", str3).apply();
                Context context = preferencesFragment3.requireContext();
                if (context != null) {
                    // The same key and value also go into the IPTVPrefs file, so both files hold
                    // the time format choice.
                    context.getSharedPreferences("IPTVPrefs", 0).edit().putString("time_format_preference", str3).apply();
                }
                // Unlike the other modes, this label is recomputed from the context after both
                // writes rather than built from str.
                String timeFormatLabel = AppUtils.getTimeFormatLabel(preferencesFragment3.requireContext());
                this.summaryView.setText(timeFormatLabel);
                return;
        }
    }
}
