/*
 * A Runnable whose mode picks one step run for PreferencesFragment. The steps close the restore
 * dialog and restart into SplashActivity after a successful restore, or report a failed one.
 * Others refresh premium headers or focus, relaunch the app and end the process, or open a backup
 * file picker with fallbacks. The last loads all users and checks whether any has parental control
 * active. Steps that touch views or the context mostly check isAdded first. The user check hands
 * its result to a TaskRunnable on the UI thread.
 */
package app.ui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.SplashActivity;
import com.albevo.wave_iptv.entity.UserEntity;

import app.auth.EpisodeDaoImpl;
import app.util.AppUtils;
import app.dialog.AlertDialogBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Background and UI steps of PreferencesFragment (restore result, restart, backup picker, user check).
 */
public final class PreferencesTask implements Runnable {
    public final int mode;
    public final PreferencesFragment fragment;

    public PreferencesTask(PreferencesFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                PreferencesFragment preferencesFragment = this.fragment;
                Dialog dialog = preferencesFragment.restoreDialog;
                // The restore dialog may already be gone, so it is dismissed only when it is set
                // and still showing.
                if (dialog != null && dialog.isShowing()) {
                    preferencesFragment.restoreDialog.dismiss();
                }
                AppUtils.makeToast(preferencesFragment.requireContext(), R.string.restore_success_simple, 1).show();
                Intent intent = new Intent(preferencesFragment.requireContext(), SplashActivity.class);
                intent.addFlags(268468224);
                preferencesFragment.startActivity(intent);
                // finishAffinity closes this activity and the ones below it in its task, leaving
                // only the newly started SplashActivity.
                preferencesFragment.requireActivity().finishAffinity();
                return;
            case 1:
                PreferencesFragment preferencesFragment2 = this.fragment;
                Dialog dialog2 = preferencesFragment2.restoreDialog;
                if (dialog2 != null && dialog2.isShowing()) {
                    preferencesFragment2.restoreDialog.dismiss();
                }
                AppUtils.makeToast(preferencesFragment2.requireContext(), R.string.restore_failed, 1).show();
                return;
            case 2:
                PreferencesFragment preferencesFragment3 = this.fragment;
                // delayedTask is cleared in both branches, so the fragment stops holding this
                // runnable; the dialog and header work runs only while the fragment is attached.
                if (preferencesFragment3.isAdded()) {
                    preferencesFragment3.dismissPendingDialog();
                    preferencesFragment3.refreshPremiumHeaders();
                    preferencesFragment3.delayedTask = null;
                    return;
                } else {
                    preferencesFragment3.delayedTask = null;
                    return;
                }
            case 3:
                Fragment fragment = this.fragment;
                // requireContext throws on a detached fragment, so attachment is checked before
                // the launch intent is looked up.
                if (fragment.isAdded() && fragment.getActivity() != null) {
                    Intent launchIntentForPackage = fragment.requireContext().getPackageManager().getLaunchIntentForPackage(fragment.requireContext().getPackageName());
                    if (launchIntentForPackage != null) {
                        launchIntentForPackage.addFlags(335544320);
                        fragment.startActivity(launchIntentForPackage);
                        if (fragment.getActivity() != null) {
                            fragment.getActivity().finish();
                        }
                        // System.exit ends the process right after the launch intent has been
                        // started, so the app's in-memory state does not carry over.
                        System.exit(0);
                        return;
                    }
                    return;
                }
                return;
            case 4:
                this.fragment.restoreFocusAfterRefresh();
                return;
            case 5:
                this.fragment.refreshPremiumHeaders();
                return;
            case 6:
                PreferencesFragment preferencesFragment4 = this.fragment;
                try {
                    preferencesFragment4.openDocumentLauncher.launch(PreferencesFragment.MIME_TYPES);
                    return;
                } catch (ActivityNotFoundException e) {
                    Log.w("PreferencesFragment", "Document picker unavailable", e);
                    try {
                        preferencesFragment4.createDocumentLauncher.launch("*/*");
                        return;
                    } catch (ActivityNotFoundException e2) {
                        Log.w("PreferencesFragment", "GetContent picker unavailable", e2);
                        if (preferencesFragment4.isAdded()) {
                            // Last resort: list local backups and let the user pick one by file
                            // name. names[i] is the name of backups.get(i), so the chosen index
                            // maps straight back to its File.
                            ArrayList backups = AppUtils.listLocalBackups(preferencesFragment4.requireContext());
                            if (!backups.isEmpty()) {
                                String[] names = new String[backups.size()];
                                for (int i = 0; i < backups.size(); i++) {
                                    names[i] = ((File) backups.get(i)).getName();
                                }
                                AlertDialogBuilder createDialogBuilder = preferencesFragment4.createDialogBuilder();
                                createDialogBuilder.setTitle(R.string.restore_pick_local_backup_title);
                                createDialogBuilder.setItems(names, new androidx.media3.ui.o_2(preferencesFragment4, backups, 11));
                                PreferencesFragment.showDialog(createDialogBuilder.setNegativeButton(android.R.string.cancel, null), null);
                                return;
                            }
                        }
                        // With no backups, or a detached fragment, a toast names the folder to put
                        // backups in. That is the backups folder under the external files dir, or
                        // the internal files dir when getExternalFilesDir returns null.
                        Context context = preferencesFragment4.getContext();
                        if (context != null) {
                            File externalFilesDir = context.getExternalFilesDir(null);
                            AppUtils.makeToast(context, preferencesFragment4.getString(R.string.restore_no_picker_available, externalFilesDir != null ? new File(externalFilesDir, "backups").getAbsolutePath() : context.getFilesDir().getAbsolutePath()), 1).show();
                            return;
                        }
                        return;
                    }
                }
            case 7:
                Fragment fragment2 = this.fragment;
                new ArrayList<>();
                // hasMatch turns true at the first non-null user whose parental control is active,
                // and the loop stops there.
                boolean hasMatch = false;
                ArrayList arrayList;
                try {
                    arrayList = AppDatabase.getInstance(fragment2.requireContext()).userDao().getAllUsers();
                    EpisodeDaoImpl episodeDao = EpisodeDaoImpl.getInstance(fragment2.requireContext());
                    Iterator it = arrayList.iterator();
                    while (it.hasNext()) {
                        UserEntity userEntity = (UserEntity) it.next();
                        if (userEntity != null && episodeDao.isParentalActive(userEntity.getUserId())) {
                            hasMatch = true;
                            break;
                        }
                    }
                } catch (Exception e) {
                    // Any failure yields an empty user list; hasMatch keeps whatever value it had
                    // before the exception.
                    arrayList = new ArrayList<>();
                }
                if (fragment2.isAdded()) {
                    // The result reaches the UI thread only while the fragment is still attached;
                    // otherwise it is dropped.
                    fragment2.requireActivity().runOnUiThread(new TaskRunnable(fragment2, arrayList, hasMatch, 11));
                    return;
                }
                return;
            default:
                this.fragment.refreshPremiumHeaders();
                return;
        }
    }
}
