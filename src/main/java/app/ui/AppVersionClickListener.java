/*
 * Handles clicks on the app-version screen, and mode picks one of four actions: start an update
 * check, open this app's store listing, install or download an update, or open the unknown-sources
 * setting for this package. The check and the download run as tasks on the fragment's executor.
 * The listener itself only sets the fragment's shared flags (isChecking, downloadInProgress) and
 * disables the matching button, so repeated clicks do nothing while a flag stays set. Installing
 * needs readyToInstall and a download URL in updateInfo.extra, and an APK already on disk is
 * installed without being downloaded again.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.util.AppUtils;
import androidx.media3.exoplayer.audio.i_2;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.AppVersionFragment;

import java.io.File;

public class AppVersionClickListener implements View.OnClickListener {

    /**
     * Fragment whose flags, views, executor and update info every branch reads or changes.
     */
    public final AppVersionFragment fragment;

    /**
     * Selects the action: 0 runs the update check, 1 opens the store page, 2 installs or
     * downloads, and any other value opens the unknown-app-sources setting.
     */
    public final int mode;

    public AppVersionClickListener(AppVersionFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
                AppVersionFragment fragment0 = this.fragment;
                // The isChecking guard turns a second click during a check into a no-op. A
                // detached fragment (null context) is also skipped, since requireContext below
                // would throw for it.
                if (!fragment0.isChecking && fragment0.getContext() != null) {

                    fragment0.isChecking = true;
                    fragment0.checkButton.setEnabled(false);
                    fragment0.setStatus(fragment0.getString(R.string.app_version_checking));

                    // The progress reset to 0 happens only when no download is running, so a
                    // running download's progress is left as it is.
                    if (!fragment0.downloadInProgress) {
                        fragment0.showProgress(0, true, true);
                    }

                    // The background task gets the application context rather than the fragment's
                    // own, so it never holds the fragment's context.
                    Context appContext = fragment0.requireContext().getApplicationContext();
                    fragment0.executor.submit(new UiTaskRunnable(fragment0, appContext,0));
                }
                break;

            case 1:
                Fragment fragment1 = this.fragment;
                if (fragment1.getContext() == null) {
                    return;
                }

                String packageName = fragment1.requireContext().getPackageName();

                // The market: URI, pinned to the store app's package, opens the listing directly
                // in that app, and FLAG_ACTIVITY_NEW_TASK starts it as its own task.
                Uri marketUri = Uri.parse("market://details?id=" + packageName);
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                marketIntent.setPackage("com.android.vending");
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                try {
                    fragment1.startActivity(marketIntent);
                    return;
                } catch (ActivityNotFoundException e) {
                    // Play Store app missing: fall back to the web page below
                }

                // Reached only when no store app handled the market intent; the same package id
                // then goes to the web listing, which any browser can open.
                Uri webUri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
                Intent webIntent = new Intent(Intent.ACTION_VIEW, webUri);
                webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                try {
                    fragment1.startActivity(webIntent);
                } catch (ActivityNotFoundException e) {

                    // If no browser exists either, a short error toast is shown, but only while
                    // the fragment is still attached.
                    Context context = fragment1.getContext();
                    if (context != null) {
                        AppUtils.makeToastFromResource(context, R.string.app_version_error, Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case 2:
                AppVersionFragment fragment2 = this.fragment;
                // Three guards in order: a detached fragment, a download already running, or no
                // update marked ready. Each one silently ignores the click.
                if (fragment2.getContext() == null) return;
                if (fragment2.downloadInProgress) return;
                if (!fragment2.readyToInstall) return;

                // updateInfo.extra holds the download URL as a String. A missing info object or an
                // empty URL shows the error toast instead of starting anything.
                if (fragment2.updateInfo == null || TextUtils.isEmpty((String) fragment2.updateInfo.extra)) {
                    Context context2 = fragment2.getContext();
                    if (context2 != null) {
                        AppUtils.makeToastFromResource(context2, R.string.app_version_error, Toast.LENGTH_SHORT).show();
                    }
                    return;
                }

                File apkFile = fragment2.apkFile;
                // A previously downloaded APK that still exists is installed straight away, which
                // skips a second download.
                if (apkFile != null && apkFile.exists()) {
                    fragment2.installApk(fragment2.apkFile);
                } else {

                    // The flag and the button are set before the task is submitted, so a quick
                    // second click hits the downloadInProgress guard above.
                    fragment2.downloadInProgress = true;
                    fragment2.downloadButton.setEnabled(false);
                    fragment2.setStatus(fragment2.getString(R.string.app_version_download_progress, 0));
                    fragment2.showProgress(0, true, false);

                    Context appContext3 = fragment2.requireContext().getApplicationContext();
                    String downloadUrl = (String) fragment2.updateInfo.extra;
                    // The label names the downloaded version, and an empty or null label falls
                    // back to "latest".
                    String versionName = !TextUtils.isEmpty(fragment2.updateInfo.label) ? fragment2.updateInfo.label : "latest";

                    fragment2.executor.submit(new i_2(4, fragment2, appContext3, downloadUrl, versionName));
                }
                break;

            default:
                Fragment fragment3 = this.fragment;
                if (fragment3.getContext() == null) return;

                String pkg = fragment3.requireContext().getPackageName();
                try {
                    // Opens the per-app unknown-sources setting through a package: URI for this
                    // app. If no activity handles that intent, the same error toast is shown.
                    fragment3.startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + pkg)));
                } catch (ActivityNotFoundException e) {
                    Context context3 = fragment3.getContext();
                    if (context3 != null) {
                        AppUtils.makeToastFromResource(context3, R.string.app_version_error, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }
}
