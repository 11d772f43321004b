/*
 * Reports the preferences backup state in a status TextView, and mode chooses the action. Mode 0
 * shows the generic error string; mode 1 shows the failure string and also a toast. Any other mode
 * loads the backup selection and counts tables and distinct elements. It then posts either a
 * TextViewUpdater with the summary or a mode 0 instance to the UI thread. The counting mode sends
 * its view changes through runOnUiThread, so it can run off the main thread.
 */
package app.ui;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.PreferencesFragment;

import app.util.AppUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class PreferencesBackupRunnable implements Runnable {
    public final int                 mode;
    public final PreferencesFragment fragment;
    public final TextView            statusView;

    public PreferencesBackupRunnable(PreferencesFragment a, TextView b, int m) {
        mode       =            m;
        fragment   = a;
        statusView = b;
    }

    @Override
    public void run() {
        switch(mode){
            case 0:String err=fragment.getString(R.string.prefs_backup_error);
                   statusView.setText(err);
                   break;
            case 1:Fragment activity=fragment;
                   TextView error   =statusView;
                   if (error!=null) {
                       activity.getClass();
                       error.setText(R.string.prefs_backup_failure);
                   }
                   // The toast is shown even when statusView is null; requireContext throws if the
                   // fragment is detached.
                   AppUtils.makeToastFromResource(activity.requireContext(), R.string.prefs_backup_failure, 1).show();
                   break;
            default:TextView info =statusView;
                   PreferencesFragment owner=fragment;
                   androidx.leanback.app.l_2 tables;
                   try {
                       tables=AppUtils.loadBackupSelection(owner.requireContext());
                   } catch (Exception loadError) {
                       // isAdded is checked first because requireActivity throws for a detached
                       // fragment.
                       if (owner.isAdded()) {
                           owner.requireActivity().runOnUiThread(new PreferencesBackupRunnable(owner,info,0));
                       }
                       break;
                   }
                   HashMap tablesByName=(HashMap) tables.b;
                   try {
                       // Elements are counted across all tables without duplicates: tables holding
                       // {x,y} and {y,z} give 2 tables and 3 elements.
                       int tableCount=new HashSet<>(tablesByName.keySet()).size();
                       HashSet elms=new HashSet<>();

                       for (Object s : tablesByName.values()) {
                           elms.addAll((Set)s);
                       }
                       int elmCount=elms.size();
                       String imageText;
                       if (tables.a) {
                           imageText=owner.getString(R.string.prefs_backup_yes);
                       } else {
                           imageText=owner.getString(R.string.prefs_backup_no);
                       }
                       String label=owner.getString(R.string.prefs_backup_tables_value_v2,tableCount,elmCount,imageText);
                       if (owner.isAdded()) {
                           owner.requireActivity().runOnUiThread(new TextViewUpdater(info,label,0));
                       }
                   } catch (Exception e) {
                       if (owner.isAdded()) {
                           owner.requireActivity().runOnUiThread(new PreferencesBackupRunnable(owner,info,0));
                       }
                   }
        }
    }
}
