/*
 * Runs one of many small actions on an AppIntroActivity, chosen by the integer mode given at
 * construction, so that each action can be posted to a thread or handed to a dialog as a plain
 * Runnable. Modes 0 to 13 each cover one step: UI tweaks to the intro buttons, leaving for
 * FilmsActivity, restoring a backup, starting a remote activation import, fading out the loading
 * overlay and showing error feedback. Any other mode counts playlists in the database and records
 * the result in shared preferences. Every case reads or writes the activity's own fields, so the
 * activity holds all shared state. Cases 0, 7 and 9 first check isFinishing and isDestroyed, so a
 * late run does nothing to a screen that is closing.
 */
package app.onboarding;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment;

import app.ui.ClickRunnable;
import app.util.AppUtils;
import app.data.dao.FadeOutListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

public final class AppIntroTask implements Runnable {
    public final AppIntroActivity activity;
    /**
     * Picks the branch in run(); any value outside 0 to 13 falls through to the playlist-count
     * check in default.
     */
    public final int mode;

    public AppIntroTask(AppIntroActivity appIntroActivity, int i) {
        this.mode = i;
        this.activity = appIntroActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int foundBackups = 0;
        AppIntroActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                Pattern pattern = AppIntroActivity.HTTP_STATUS_PATTERN;
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    activity.updateRemoteActivationMacText();
                    return;
                }
                return;
            case 1:
                Pattern pattern2 = AppIntroActivity.HTTP_STATUS_PATTERN;
                // Intro completion is reported before leaving. overridePendingTransition is called
                // after startActivity and finish, so the fade replaces the default exit animation.
                activity.analyticsTracker.onIntroFinished();
                Intent intent = new Intent(activity, FilmsActivity.class);
                activity.startActivity(intent);
                activity.finish();
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                return;
            case 2:
                // The connection menu slide may not exist yet; when it is null, nothing happens.
                ConnectionMenuSlideFragment fragment = activity.connectionMenuFragment;
                if (fragment != null) {
                    fragment.showCloudSyncSection();
                    return;
                }
                return;
            case 3:
                Pattern pattern3 = AppIntroActivity.HTTP_STATUS_PATTERN;
                activity.getClass();
                // Restore tries three routes in order. First the content launcher with the
                // accepted MIME types. If no app handles that, a GET_CONTENT picker, but only when
                // the package manager reports one. Last, an in-app list of backup files.
                try {
                    activity.contentLauncherHolder.launch(AppIntroActivity.ACCEPTED_MIME_TYPES);
                    return;
                } catch (ActivityNotFoundException exception) {
                    Log.w("AppIntroActivity", "[RESTORE] Document picker unavailable", exception);
                    // This intent is used only to probe whether some app can open a file through
                    // GET_CONTENT; the real launch goes through documentLauncherHolder.
                    Intent fallbackIntent = new Intent("android.intent.action.GET_CONTENT");
                    fallbackIntent.setType("*/*");
                    fallbackIntent.addCategory("android.intent.category.OPENABLE");
                    PackageManager pm = activity.getPackageManager();
                    boolean pickerAvailable = false;
                    if (pm != null) {
                        try {
                            // If the query throws, resolveActivity is tried as a second check. A
                            // null package manager leaves pickerAvailable false, so the flow goes
                            // straight to the backup list.
                            pickerAvailable = !pm.queryIntentActivities(fallbackIntent, 65536).isEmpty();
                        } catch (Exception e) {
                            pickerAvailable = fallbackIntent.resolveActivity(pm) != null;
                        }
                    }
                    boolean contentLaunched = false;
                    if (pickerAvailable) {
                        try {
                            activity.documentLauncherHolder.launch("*/*");
                            contentLaunched = true;
                        } catch (ActivityNotFoundException exception2) {
                            Log.w("AppIntroActivity", "[RESTORE] GetContent picker unavailable", exception2);
                        }
                    }
                    if (!contentLaunched) {
                        activity.getExternalFilesDir(null);
                        // foundBackups doubles as the loop index, so after the loop it equals
                        // backups.size(). It stays 0 only when the list is empty; with 3 backups
                        // it ends at 3, the chooser is posted and no toast appears.
                        ArrayList backups = AppUtils.listBackupFiles(activity);
                        if (!backups.isEmpty()) {
                            // backupNames is filled index for index with backups, so entry i names
                            // the File at position i.
                            String[] backupNames = new String[backups.size()];
                            foundBackups = 0;
                            while (foundBackups < backups.size()) {
                                backupNames[foundBackups] = ((File) backups.get(foundBackups)).getName();
                                foundBackups++;
                            }
                            activity.runOnUiThread(new ClickRunnable(activity, backupNames, backups, 18));
                        }
                        if (foundBackups == 0) {
                            File backupsDir = activity.getExternalFilesDir(null);
                            // The toast shows where backups are looked for: the backups folder
                            // under the external files directory, or the internal files directory
                            // when getExternalFilesDir returns null.
                            String path = backupsDir != null ? new File(backupsDir, "backups").getAbsolutePath() : activity.getFilesDir().getAbsolutePath();
                            AppUtils.makeToast(activity, activity.getString(R.string.restore_no_picker_available, path), Toast.LENGTH_LONG).show();
                            return;
                        }
                        return;
                    }
                    return;
                }
            case 4:
                Pattern pattern4 = AppIntroActivity.HTTP_STATUS_PATTERN;
                // findViewById returns null when the current layout has no such button, so each
                // button case checks for it before styling.
                View nextButton = activity.findViewById(com.github.appintro.R.id.next);
                if (nextButton != null) {
                    nextButton.setBackgroundTintList(ColorStateList.valueOf(activity.getResources().getColor(R.color.colorAccent)));
                    // The next button gets the accent tint and becomes focusable, including in
                    // touch mode, so key navigation can land on it.
                    nextButton.setFocusable(true);
                    nextButton.setFocusableInTouchMode(true);
                    return;
                }
                return;
            case 5:
                Pattern pattern5 = AppIntroActivity.HTTP_STATUS_PATTERN;
                View doneButton = activity.findViewById(com.github.appintro.R.id.done);
                if (doneButton != null) {
                    doneButton.setBackgroundTintList(ColorStateList.valueOf(activity.getResources().getColor(R.color.colorAccent)));
                    doneButton.setFocusable(true);
                    doneButton.setFocusableInTouchMode(true);
                    // The done button gets the same styling as next but is then hidden.
                    doneButton.setVisibility(View.GONE);
                    return;
                }
                return;
            case 6:
                Pattern pattern6 = AppIntroActivity.HTTP_STATUS_PATTERN;
                View skipButton = activity.findViewById(com.github.appintro.R.id.skip);
                if (skipButton != null) {
                    skipButton.setVisibility(View.GONE);
                    return;
                }
                return;
            case 7:
                Pattern pattern7 = AppIntroActivity.HTTP_STATUS_PATTERN;
                // On this premium-required result, the loading dialog is closed before the premium
                // dialog opens, and the cloud sync section shows the not-premium error.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    activity.dismissLoadingDialog();
                    activity.showPremiumRequiredDialog();
                    ConnectionMenuSlideFragment fragment2 = activity.connectionMenuFragment;
                    if (fragment2 != null) {
                        fragment2.showCloudSyncStatus(activity.getString(R.string.cloud_sync_error_not_premium), false);
                    }
                    // pendingCloudSyncTimeout is cleared on both paths, so the reference is
                    // dropped even when the activity is already going away.
                    activity.pendingCloudSyncTimeout = null;
                    return;
                }
                activity.pendingCloudSyncTimeout = null;
                return;
            case 8:
                Pattern pattern8 = AppIntroActivity.HTTP_STATUS_PATTERN;
                // The loading modal is hidden before the restore-failed toast, so the message is
                // not shown under it.
                activity.hideLoadingModal();
                AppUtils.makeToastFromResource(activity, R.string.restore_failed, Toast.LENGTH_LONG).show();
                return;
            case 9:
                Pattern pattern9 = AppIntroActivity.HTTP_STATUS_PATTERN;
                AppIntroActivity context = this.activity;
                if (context.isFinishing() || context.isDestroyed()) return;
                try {
                    // The source type picks the import path. A trimmed, lower-cased type that
                    // contains "xtream", or is exactly "id" or "credentials", selects Xtream;
                    // anything else, including null, stays m3u. For example, " Xtream-Codes "
                    // becomes "xtream-codes" and selects Xtream.
                    String rawType = context.remoteActivationSourceType;
                    String importType = "m3u";
                    if (rawType != null) {
                        String normalizedType = rawType.trim().toLowerCase(Locale.ROOT);
                        if (normalizedType.contains("xtream") || "id".equals(normalizedType) || "credentials".equals(normalizedType)) {
                            importType = "xtream";
                        }
                    }
                    String epgUrl = AppIntroActivity.trimToNull(context.remoteActivationEpgUrl);
                    // Xtream needs a server URL, username and password that are all non-empty.
                    // Otherwise a failure ack is sent and nothing is imported.
                    if ("xtream".equals(importType)) {
                        if (!TextUtils.isEmpty(context.remoteActivationServerUrl) && !TextUtils.isEmpty(context.remoteActivationUsername) && !TextUtils.isEmpty(context.remoteActivationPassword)) {
                            Log.d("AppIntroActivity", "Remote activation import started (xtream)");
                            context.processXtreamConnection(context.remoteActivationServerUrl, context.remoteActivationUsername, context.remoteActivationPassword, epgUrl, false);
                            return;
                        }
                        Log.w("AppIntroActivity", "Remote activation payload invalid for xtream import");
                        context.sendRemoteActivationAck("Missing Xtream credentials in remote payload.", false);
                        return;
                    } else if (!TextUtils.isEmpty(context.remoteActivationM3uUrl)) {
                        Log.d("AppIntroActivity", "Remote activation import started (m3u)");
                        context.processUrlConnection(context.remoteActivationM3uUrl, epgUrl);
                        return;
                    } else if (!TextUtils.isEmpty(context.remoteActivationServerUrl) && !TextUtils.isEmpty(context.remoteActivationUsername) && !TextUtils.isEmpty(context.remoteActivationPassword)) {
                        Log.d("AppIntroActivity", "Remote activation import started (xtream fallback)");
                        context.processXtreamConnection(context.remoteActivationServerUrl, context.remoteActivationUsername, context.remoteActivationPassword, epgUrl, false);
                        return;
                    } else {
                        Log.w("AppIntroActivity", "Remote activation payload is incomplete, unable to auto-import.");
                        context.sendRemoteActivationAck("Remote payload is incomplete.", false);
                        return;
                    }
                } catch (Exception e2) {
                    Log.e("AppIntroActivity", "Unable to start remote activation import from intent", e2);
                    context.sendRemoteActivationAck(e2.getMessage(), false);
                    return;
                }
            case 10:
                // The fade runs only when the overlay exists and is VISIBLE (0); a hidden or gone
                // overlay returns at once.
                if (activity.loadingOverlayView == null || activity.loadingOverlayView.getVisibility() != 0) {
                    return;
                }
                // An earlier transition is cancelled so that two animators never drive the same
                // properties at once.
                if (activity.transitionAnimator != null) {
                    activity.transitionAnimator.cancel();
                }

                // The overlay fades from alpha 1 to 0 in 200 ms. When the placeholder exists, it
                // shrinks to 0.98 on both axes over the same 200 ms, and all animators play
                // together.
                ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(activity.loadingOverlayView, View.ALPHA, 1.0f, 0.0f);
                alphaAnim.setDuration(200);

                ObjectAnimator scaleXAnim = null;
                if (activity.placeholderView != null) {
                    scaleXAnim = ObjectAnimator.ofFloat(activity.placeholderView, View.SCALE_X, 1.0f, 0.98f);
                }

                ObjectAnimator scaleYAnim = null;
                if (activity.placeholderView != null) {
                    scaleYAnim = ObjectAnimator.ofFloat(activity.placeholderView, View.SCALE_Y, 1.0f, 0.98f);
                }

                AnimatorSet mainAnim = new AnimatorSet();
                ArrayList<Animator> animList = new ArrayList<>();
                animList.add(alphaAnim);
                if (scaleXAnim != null) { scaleXAnim.setDuration(200); animList.add(scaleXAnim); }
                if (scaleYAnim != null) { scaleYAnim.setDuration(200); animList.add(scaleYAnim); }

                mainAnim.playTogether(animList);
                // The work at the end of the animation is handed to FadeOutListener, which
                // receives the activity.
                mainAnim.addListener(new FadeOutListener(activity, 14));
                mainAnim.start();
                return;
            case 11:
                Pattern pattern10 = AppIntroActivity.HTTP_STATUS_PATTERN;
                activity.getClass();
                Log.d("AppIntroActivity", "========== QR ERROR DIALOG OK CLICKED ==========");
                // The OK click on the QR error only logs and resets the QR code state.
                activity.resetQrCodeState();
                return;
            case 12:
                Pattern pattern11 = AppIntroActivity.HTTP_STATUS_PATTERN;
                activity.getClass();
                // Any exception from building or showing the toast is swallowed, so this runnable
                // never throws.
                try {
                    AppUtils.makeToast(activity, activity.getString(R.string.toast_epg_custom_url_failed), Toast.LENGTH_LONG).show();
                    return;
                } catch (Exception e3) {
                    return;
                }
            case 13:
                Pattern pattern12 = AppIntroActivity.HTTP_STATUS_PATTERN;
                activity.performDeferredAction();
                return;
            default:
                // The default mode writes a check timestamp on every successful count.
                // database_populated is only ever set to true, never cleared. With a count of 0,
                // only the timestamp is written.
                try {
                    AppDatabase database = AppDatabase.getInstance(activity);
                    int playlistCount = database.getPlaylistDao().countPlaylists();
                    boolean hasPlaylists = playlistCount > 0;
                    SharedPreferences prefs = activity.getSharedPreferences("wave_onboarding", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putLong("database_last_check", System.currentTimeMillis());
                    if (hasPlaylists) {
                        editor.putBoolean("database_populated", true);
                    }
                    editor.apply();
                    if (hasPlaylists) {
                        Log.d("OnboardingPreferences", "Database check (async): playlists found=" + playlistCount);
                        return;
                    }
                    Log.d("OnboardingPreferences", "Database check (async): database still empty");
                    return;
                } catch (Exception ex) {
                    Log.w("OnboardingPreferences", "Async playlist count failed", ex);
                    return;
                }
        }
    }
}
