/*
 * Binds one favorite-channel row in a RecyclerView. The constructor looks up the child views once,
 * makes the row the focus target instead of its children, and builds a time formatter from the
 * app's time pattern. bindProgram then fills in the logo, name, current program title, time range
 * and progress bar from a FavoriteChannelItem on every bind. Text size and font are reapplied on
 * each bind. The click and long-click handlers are replaced each time with ones tied to the item's
 * channel. The formatter and the StringBuilder belong to the holder and are reused across binds.
 */
package app.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;
import com.bumptech.glide.Glide;
import com.albevo.wave_iptv.ChaineTVEntity;

import app.util.AppUtils;
import app.util.LiveStatus;
import app.util.TextSize;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * ViewHolder for a favorite channel and its current program.
 */
public final class ChannelViewHolder2 extends RecyclerView.ViewHolder {
    public final ImageView logoView;
    public final TextView nameView;
    public final TextView titleView;
    public final TextView timeView;
    public final ProgressBar progressView;
    public final View contentView;
    /**
     * Built once per holder from the pattern AppUtils returns for the view's context; its time
     * zone is reset to the device default on each bind.
     */
    public final SimpleDateFormat timeFormat;
    /**
     * Scratch buffer for the "start - end" text; it is cleared before every use so earlier binds
     * leave nothing behind.
     */
    public final StringBuilder timeBuilder = new StringBuilder(16);

    /**
     * Crée un ViewHolder affichant le logo et le nom du canal, le programme
     * en cours et son horaire.
     *
     * @param view la vue de l'élément
     */
    public ChannelViewHolder2(View view) {
        super(view);
        logoView = view.findViewById(R.id.favoriteChannelLogo);
        nameView = view.findViewById(R.id.favoriteChannelName);
        titleView = view.findViewById(R.id.favoriteProgramTitle);
        timeView = view.findViewById(R.id.favoriteProgramTime);
        progressView = view.findViewById(R.id.favoriteProgramProgress);
        contentView = view.findViewById(R.id.favoriteItemContent);

        // The layout may not contain this view, so it is configured only when found; duplicating
        // the parent's state lets it draw the row's focused or selected look.
        if (contentView != null) {
            contentView.setDuplicateParentStateEnabled(true);
        }
        // Blocking descendant focus keeps D-pad focus on the row itself, so child views never take
        // focus away from the row's focus and key listeners.
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }
        // The name and title views are also made non-focusable in both normal and touch mode.
        nameView.setFocusable(false);
        nameView.setFocusableInTouchMode(false);
        titleView.setFocusable(false);
        titleView.setFocusableInTouchMode(false);

        timeFormat = new SimpleDateFormat(AppUtils.getTimePattern(view.getContext()), Locale.getDefault());
        // Focus and key handling are attached once per holder, unlike the click handlers, which
        // are replaced in bindProgram.
        view.setOnFocusChangeListener(new FocusListener(this, 8));
        view.setOnKeyListener(new ItemKeyListener(view, 0));
    }

    /**
     * Lie un favori (canal et programme en cours) à la vue.
     */
    public void bindProgram(FavoriteChannelItem item, ListHost listHost, Activity activity) {
        ChaineTVEntity chaine = item.ch;
        SimpleDateFormat timeFormatInstance = timeFormat;
        // The default zone is read again on every bind, so a later bind uses the device's current
        // zone.
        timeFormatInstance.setTimeZone(TimeZone.getDefault());
        final TextSize appUiTextSize = AppUtils.getUiTextSize(activity);

        // Each text view gets the shared UI text size with its own configuration index: 2 for the
        // name, 3 for the title, 4 for the time.
        AppUtils.applyTextSizeWithConfig(nameView, appUiTextSize, 2);
        AppUtils.applyTextSizeWithConfig(titleView, appUiTextSize, 3);
        AppUtils.applyTextSizeWithConfig(timeView, appUiTextSize, 4);
        AppUtils.applyFontFamily(nameView);
        AppUtils.applyFontFamily(titleView);
        AppUtils.applyFontFamily(timeView);


        nameView.setText(chaine.getDisplayName());
        String logoUrl = chaine.logoUrl;
        // With no logo URL, any pending Glide load on this recycled ImageView is cleared before
        // the placeholder is shown, so an earlier channel's logo cannot appear here later.
        if (logoUrl == null || logoUrl.isEmpty()) {
            Glide.with(activity).clear(logoView);
            logoView.setImageResource(R.drawable.programguide_icon_placeholder);
        } else {
            Glide.with(activity)
                    .load(logoUrl)
                    .placeholder(R.drawable.programguide_icon_placeholder)
                    .error(R.drawable.programguide_icon_placeholder)
                    .into(logoView);
        }



        // "now" is the item's program start time; it feeds both LiveStatus and the first half of
        // the displayed range.
        long now = item.startTime;
        long endTime = item.endTime;
        String unavailable = itemView.getContext().getString(R.string.text_information_non_disponible);

        LiveStatus status = LiveStatus.of(activity, now, endTime);
        // A null title falls back to the unavailable string, and the check below turns that string
        // into the program-unavailable label; a real title equal to that string is treated the
        // same way.
        String titleText = (item.title != null) ? item.title : unavailable;
        if (titleText.equals(itemView.getContext().getString(R.string.text_information_non_disponible))) {
            titleView.setText(itemView.getContext().getString(R.string.btn_programme_indisponible));
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setText(titleText);
            titleView.setVisibility(View.VISIBLE);
        }

        // With a valid status the range is built as start, " - ", end, for example "20:00 - 21:30"
        // with an HH:mm pattern; otherwise a fixed string resource is shown.
        if (status != null && status.isValid()) {
            timeBuilder.setLength(0);
            String timeStart = AppUtils.formatTime(activity, now, timeFormatInstance);
            String timeEnd = AppUtils.formatTime(activity, endTime, timeFormatInstance);
            String timeStr = timeBuilder.append(timeStart).append(" - ").append(timeEnd).toString();
            timeView.setText(timeStr);
            timeView.setVisibility(View.VISIBLE);
        } else {
            timeView.setText(itemView.getContext().getString(R.string.text__1));
            timeView.setVisibility(View.VISIBLE);
        }

        // The bar is shown only for a valid status that is on air, and that progress is also
        // stored in item.progress. Otherwise it is reset to 0 and set to GONE, so a recycled row
        // never shows stale progress.
        if (status != null && status.isValid()) {
            if (status.isOnAir) {
                int progress = status.progress;
                item.progress = progress;
                progressView.setVisibility(View.VISIBLE);
                progressView.setProgress(progress);
            } else {
                progressView.setProgress(0);
                progressView.setVisibility(View.GONE);
            }
        } else {
            progressView.setProgress(0);
            progressView.setVisibility(View.GONE);
        }

        // Selection is cleared, and the click and long-click listeners are rebuilt for this
        // channel, so a recycled holder cannot act on the previous channel.
        itemView.setSelected(false);
        itemView.setOnClickListener(new ClickDispatcher(listHost, chaine, 14));
        itemView.setOnLongClickListener(new LongClickDispatcher(this, listHost, chaine, 0));

    }
}
