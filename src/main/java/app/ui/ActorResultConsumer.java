/*
 * Success path of the actor details load. accept may run on any thread, drops any value that is
 * not a TmdbPersonDetails, and posts a new instance carrying it to the main thread. There, run
 * writes each field into the activity's views, and showRow hides a row whose value is empty.
 */
package app.ui;

import android.text.TextUtils;
import android.view.View;

import com.albevo.wave_iptv.ActorDetailsActivity;

import app.tmdb.TmdbPersonDetails;

import java.util.Locale;
import java.util.function.Consumer;

/**
 * The actor's TMDB details arrived (kind 1): on the main thread the name, biography, birthday,
 * other name and popularity are shown (rows without a value are hidden), and the profile picture
 * is loaded when the page has none yet.
 */
public final class ActorResultConsumer implements Consumer<Object>, Runnable {
    public final ActorDetailsActivity activity;
    public final int kind;
    public final TmdbPersonDetails details;

    public ActorResultConsumer(ActorDetailsActivity activity, int kind) {
        this(activity, kind, null);
    }

    public ActorResultConsumer(ActorDetailsActivity activity, int kind, TmdbPersonDetails details) {
        this.activity = activity;
        this.kind = kind;
        this.details = details;
    }

    @Override
    public void accept(Object value) {
        if (value instanceof TmdbPersonDetails) {
            activity.runOnUiThread(new ActorResultConsumer(activity, kind, (TmdbPersonDetails) value));
        }
    }

    @Override
    public void run() {
        ActorDetailsActivity a = activity;
        TmdbPersonDetails d = details;
        if (d == null || a.isFinishing() || a.isDestroyed()) return;
        // An empty name keeps the name the page already shows.
        if (!TextUtils.isEmpty(d.name) && a.nameText != null) a.nameText.setText(d.name);
        boolean hasBio = !TextUtils.isEmpty(d.biography);
        if (a.bioText != null) {
            a.bioText.setText(hasBio ? d.biography : "");
            a.bioText.setVisibility(hasBio ? View.VISIBLE : View.GONE);
        }
        if (a.bioLabel != null) a.bioLabel.setVisibility(hasBio ? View.VISIBLE : View.GONE);
        showRow(a.birthdayRow, a.birthdayText, d.birthday);
        showRow(a.alsoKnownAsRow, a.alsoKnownAsText, d.alsoKnownAs);
        // Locale.US keeps the decimal point on every device locale; for example, 7.86 is shown as
        // "7.9".
        showRow(a.popularityRow, a.popularityText,
                d.popularity != null ? String.format(Locale.US, "%.1f", d.popularity) : null);
        // The page's own picture wins. The TMDB URL is stored before loading, so a later result
        // with a picture does not load it again.
        if (TextUtils.isEmpty(a.profileUrl) && !TextUtils.isEmpty(d.profileUrl)) {
            a.profileUrl = d.profileUrl;
            a.loadProfileImage(d.profileUrl);
        }
    }

    /**
     * A null or empty value clears the text and sets the row GONE. Either view may be null and is
     * then skipped.
     */
    public static void showRow(View row, android.widget.TextView text, String value) {
        boolean show = !TextUtils.isEmpty(value);
        if (text != null) text.setText(show ? value : "");
        if (row != null) row.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
