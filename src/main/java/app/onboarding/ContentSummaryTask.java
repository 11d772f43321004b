/*
 * Ends onboarding in one of two ways chosen by mode. Mode 0 builds a non-cancellable dialog
 * listing how many films, series and channels were imported, wires its OK button and schedules a
 * follow-up three seconds later. Any other mode closes the intro screen and opens the next one,
 * chosen by whether any films were imported. Both read the same ContentCounts, so its values must
 * be filled before the task runs.
 */
package app.onboarding;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.MainActivity2;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import app.dialog.AppDialog;
import app.dialog.DialogBuilder;
import app.ui.DispatchRunnable2;

/** Shows the content summary dialog (mode 0) or navigates to the main screen (other modes). */
public final class ContentSummaryTask implements Runnable {
    public final AppIntroActivity activity;
    public final ContentCounts counts;
    public final int mode; // 0 = show summary dialog, other = navigate

    public ContentSummaryTask(AppIntroActivity activity, ContentCounts counts, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.counts = counts;
    }

    @Override
    public final void run() {
        ContentCounts counts = this.counts;
        AppIntroActivity activity = this.activity;
        switch (mode) {
            case 0: {
                View view = LayoutInflater.from(activity).inflate(R.layout.dialog_content_summary, null);
                DialogBuilder builder = new DialogBuilder(activity);
                builder.setView(view);
                // Set before create() so the dialog is built non-cancellable, which keeps it open
                // against back presses and outside taps.
                builder.params.cancelable = false;
                AppDialog dialog = builder.create();
                TextView filmsCount = (TextView) view.findViewById(R.id.tvFilmsCount);
                TextView seriesCount = (TextView) view.findViewById(R.id.tvSeriesCount);
                TextView channelsCount = (TextView) view.findViewById(R.id.tvChannelsCount);
                LinearLayout filmsStats = (LinearLayout) view.findViewById(R.id.llFilmsStats);
                LinearLayout seriesStats = (LinearLayout) view.findViewById(R.id.llSeriesStats);
                LinearLayout channelsStats = (LinearLayout) view.findViewById(R.id.llChannelsStats);
                Button okButton = (Button) view.findViewById(R.id.btnSummaryOk);
                // A row is made visible only for a positive count, and the label is singular for
                // exactly one and plural above: films 1 gives "1 " plus the singular string, films
                // 12 gives "12 " plus the plural one. Rows with a zero count keep whatever
                // visibility the layout gives them.
                if (counts.films > 0) {
                    filmsStats.setVisibility(View.VISIBLE);
                    String label = activity.getString(counts.films > 1 ? R.string.content_films_plural
                            : R.string.content_films_singular);
                    filmsCount.setText(counts.films + " " + label);
                }
                if (counts.series > 0) {
                    seriesStats.setVisibility(View.VISIBLE);
                    String label = activity.getString(counts.series > 1 ? R.string.content_series_plural
                            : R.string.content_series_singular);
                    seriesCount.setText(counts.series + " " + label);
                }
                if (counts.channels > 0) {
                    channelsStats.setVisibility(View.VISIBLE);
                    String label = activity.getString(counts.channels > 1 ? R.string.content_channels_plural
                            : R.string.content_channels_singular);
                    channelsCount.setText(counts.channels + " " + label);
                }
                // The listener receives both the activity and the dialog, with mode 4.
                okButton.setOnClickListener(new IntroClickListener(activity, dialog, 4));
                dialog.show();
                Log.d("AppIntroActivity", "Content summary dialog shown");
                // Posted to the main looper, so this runs on the UI thread 3000 ms after the
                // dialog is shown.
                new Handler(Looper.getMainLooper()).postDelayed(new DispatchRunnable2(activity, dialog, 21), 3000L);
                return;
            }
            default: {
                Log.d("AppIntroActivity", "Navigation UI thread - d\u00e9but");
                activity.analyticsTracker.flush();
                // A films count of zero or less opens MainActivity2 with navigateTo set to "epg";
                // any positive count opens FilmsActivity. For example, films 0 with channels 300
                // still goes to the "epg" target.
                if (counts.films <= 0) {
                    Log.d("AppIntroActivity", "Navigation vers MainActivity2 (EPG) - aucun film d\u00e9tect\u00e9");
                    activity.analyticsTracker.flush();
                    Intent intent = new Intent(activity, MainActivity2.class);
                    intent.putExtra("navigateTo", "epg");
                    activity.startActivity(intent);
                    // finish() follows startActivity so the intro leaves the back stack, and
                    // overridePendingTransition right after applies the fade to this switch in
                    // place of the default animation.
                    activity.finish();
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } else {
                    Log.d("AppIntroActivity", "Navigation vers FilmsActivity - contenu VOD disponible");
                    activity.analyticsTracker.flush();
                    activity.startActivity(new Intent(activity, FilmsActivity.class));
                    activity.finish();
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
                Log.d("AppIntroActivity", "Navigation UI thread - intent lanc\u00e9 et finish() appel\u00e9");
                return;
            }
        }
    }
}
