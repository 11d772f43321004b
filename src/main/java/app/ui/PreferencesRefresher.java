/*
 * Carries a captured set of preference values together with the views that show them, and writes
 * all of them to those views in one run. A second, sparse constructor builds an instance used only
 * as a GuideRefreshListener, which binds the time zone and catch-up labels again when the EPG time
 * zone changes. run relies on PreferencesFragment's static and instance binders. Only some views
 * are null-checked here; the others go straight to those helpers.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.albevo.wave_iptv.PreferencesFragment;

import app.util.MultiHelper;

/**
 * Applies a snapshot of preference values to the PreferencesFragment views.
 */
public final class PreferencesRefresher implements Runnable, app.util.GuideRefreshListener {

    public final PreferencesFragment fragment;

    /**
     * Each view field is paired with the value captured for it, and run applies each value only to
     * its own view.
     */
    public final ImageView primaryIcon;
    public final boolean primaryIconEnabled;
    public final ImageView secondaryIcon;

    public final boolean secondaryIconEnabled;
    public final TextView titleText;
    /**
     * Passed to bindEpgListCardSize together with titleText, not applied as a text colour here.
     */
    public final int textColor;
    public final SwitchCompat switchA;
    public final boolean switchAChecked;
    public final SwitchCompat switchB;

    public final boolean switchBChecked;
    public final TextView summaryText;
    public final String summary;
    public final SwitchCompat switchC;
    public final boolean switchCChecked;
    public final SwitchCompat switchD;
    public final boolean switchDChecked;
    public final SwitchCompat switchE;
    public final boolean switchEChecked;
    public final ImageView badgeIcon;
    public final boolean badgeVisible;
    public final TextView valueText;
    /**
     * Formatted through formatPercent and set as text; it is not resolved as a resource in this
     * class.
     */
    public final int valueResId;
    public final View dividerView;
    /**
     * Passed with dividerView to bindEpisodeAutoSkip.
     */
    public final MultiHelper detailsState;
    public final TextView captionText;
    public final ImageView captionIcon;
    public final TextView hintText;
    public final ImageView hintIcon;
    public final ImageView arrowIcon;
    /**
     * Drives both arrowIcon and the animated visibility of the three row views.
     */
    public final boolean arrowVisible;
    public final TextView labelText;
    public final int labelResId;
    public final TextView extraText;
    public final int extraResId;

    public final TextView footerText;
    public final int footerResId;
    /**
     * The three rows are shown or hidden together by setViewsVisibleAnimated.
     */
    public final View rowViewA;
    public final View rowViewB;
    public final View rowViewC;

    /**
     * The fragment's time-zone listener (kind 0): no snapshot, only onTimeZoneChanged is used.
     */
    public PreferencesRefresher(PreferencesFragment fragment, int kind) {
        // Every view is null and every value is false, 0 or null, and the kind argument is not
        // stored; this instance is used for onTimeZoneChanged.
        this(fragment, null, false, null, false, null, 0, null, false, null, false, null, null, null, false, null, false,
                null, false, null, false, null, 0, null, null, null, null, null, null, null, false, null, 0, null, 0, null, 0,
                null, null, null);
    }

    /** The EPG time zone changed: the time zone and catch-up labels are bound again on the main thread. */
    @Override
    public void onTimeZoneChanged() {
        // Posting to mainHandler moves the view work onto that handler's thread. isAdded is
        // checked inside the posted task because the fragment can be detached between posting and
        // running.
        fragment.mainHandler.post(() -> {
            if (fragment.isAdded()) {
                fragment.bindTimezoneLabel();
                fragment.bindCatchupOffset();
            }
        });
    }

    /**
     * Captures all views and values at once, so run applies one consistent snapshot; the final
     * fields never change afterwards.
     */
    public PreferencesRefresher(PreferencesFragment fragment, ImageView primaryIcon, boolean primaryIconEnabled, ImageView secondaryIcon, boolean secondaryIconEnabled, TextView titleText, int textColor, SwitchCompat switchA, boolean switchAChecked, SwitchCompat switchB, boolean switchBChecked, TextView summaryText, String summary, SwitchCompat switchC, boolean switchCChecked, SwitchCompat switchD, boolean switchDChecked, SwitchCompat switchE, boolean switchEChecked, ImageView badgeIcon, boolean badgeVisible, TextView valueText, int valueResId, View dividerView, MultiHelper detailsState, TextView captionText, ImageView captionIcon, TextView hintText, ImageView hintIcon, ImageView arrowIcon, boolean arrowVisible, TextView labelText, int labelResId, TextView extraText, int extraResId, TextView footerText, int footerResId, View rowViewA, View rowViewB, View rowViewC) {
        this.fragment = fragment;
        this.primaryIcon = primaryIcon;
        this.primaryIconEnabled = primaryIconEnabled;
        this.secondaryIcon = secondaryIcon;
        this.secondaryIconEnabled = secondaryIconEnabled;
        this.titleText = titleText;
        this.textColor = textColor;
        this.switchA = switchA;
        this.switchAChecked = switchAChecked;
        this.switchB = switchB;
        this.switchBChecked = switchBChecked;
        this.summaryText = summaryText;
        this.summary = summary;
        this.switchC = switchC;
        this.switchCChecked = switchCChecked;
        this.switchD = switchD;
        this.switchDChecked = switchDChecked;
        this.switchE = switchE;
        this.switchEChecked = switchEChecked;
        this.badgeIcon = badgeIcon;
        this.badgeVisible = badgeVisible;
        this.valueText = valueText;
        this.valueResId = valueResId;
        this.dividerView = dividerView;
        this.detailsState = detailsState;
        this.captionText = captionText;
        this.captionIcon = captionIcon;
        this.hintText = hintText;
        this.hintIcon = hintIcon;
        this.arrowIcon = arrowIcon;
        this.arrowVisible = arrowVisible;
        this.labelText = labelText;
        this.labelResId = labelResId;
        this.extraText = extraText;
        this.extraResId = extraResId;
        this.footerText = footerText;
        this.footerResId = footerResId;
        this.rowViewA = rowViewA;
        this.rowViewB = rowViewB;
        this.rowViewC = rowViewC;
    }

    @Override
    public final void run() {
        PreferencesFragment f = this.fragment;
        // Icon views go to setIconVisible and setIndicatorVisible without a null check here.
        PreferencesFragment.setIconVisible(this.primaryIcon, this.primaryIconEnabled);
        PreferencesFragment.setIndicatorVisible(this.secondaryIcon, this.secondaryIconEnabled);
        TextView textView = this.titleText;
        // Text views and switches are touched only when non-null, so a snapshot built for a layout
        // without some rows still runs.
        if (textView != null) {
            PreferencesFragment.bindEpgListCardSize(textView, this.textColor);
        }
        SwitchCompat switchCompat = this.switchA;
        if (switchCompat != null) {
            switchCompat.setChecked(this.switchAChecked);
        }
        SwitchCompat switchCompat2 = this.switchB;
        if (switchCompat2 != null) {
            switchCompat2.setChecked(this.switchBChecked);
        }
        TextView textView2 = this.summaryText;
        if (textView2 != null) {
            PreferencesFragment.bindEpgActionButtonsMode(textView2, this.summary);
        }
        SwitchCompat switchCompat3 = this.switchC;
        if (switchCompat3 != null) {
            switchCompat3.setChecked(this.switchCChecked);
        }
        SwitchCompat switchCompat4 = this.switchD;
        if (switchCompat4 != null) {
            switchCompat4.setChecked(this.switchDChecked);
        }
        SwitchCompat switchCompat5 = this.switchE;
        if (switchCompat5 != null) {
            switchCompat5.setChecked(this.switchEChecked);
        }
        PreferencesFragment.setIndicatorVisible(this.badgeIcon, this.badgeVisible);
        TextView textView3 = this.valueText;
        if (textView3 != null) {
            // The captured number is shown through formatPercent rather than set directly.
            textView3.setText(PreferencesFragment.formatPercent(this.valueResId));
        }
        PreferencesFragment.bindEpisodeAutoSkip(this.dividerView, this.detailsState);
        TextView textView4 = this.captionText;
        // Both views of a player-choice pair must exist. The last argument is false for the
        // caption pair and true for the hint pair.
        if (textView4 != null && this.captionIcon != null) {
            f.bindPlayerChoice(this.captionIcon, textView4, false);
        }
        TextView textView5 = this.hintText;
        if (textView5 != null && this.hintIcon != null) {
            f.bindPlayerChoice(this.hintIcon, textView5, true);
        }
        ImageView imageView = this.arrowIcon;
        boolean z = this.arrowVisible;
        // arrowVisible is read once and reused below for the three rows.
        PreferencesFragment.setIndicatorVisible(imageView, z);
        // labelText and footerText are passed to bindClockPosition and bindClockSize without a
        // null check here.
        f.bindClockPosition(this.labelText, this.labelResId);
        TextView textView6 = this.extraText;
        if (textView6 != null) {
            textView6.setText(f.formatClockOpacity(this.extraResId));
        }
        f.bindClockSize(this.footerText, this.footerResId);
        View[] rows = {this.rowViewA, this.rowViewB, this.rowViewC};
        // The three rows go as one array, so they switch visibility together; false is passed as
        // the second argument.
        f.setViewsVisibleAnimated(z, false, rows);
    }
}
