package com.albevo.wave_iptv;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;

import java.util.List;

import app.ui.ChannelItem;
import app.ui.ProgramCache;
import kotlin.jvm.functions.Function1;

/**
 * Base of the program guide: a timeline of channels (rows of {@link ProgramGuideRowGridView}) and
 * their programmes ({@link ProgramGuideItemView} cells), fed by a {@link ProgramCache} that holds
 * the day shown. Subclasses load the day's data in {@link #loadGuide(LocalDate)}.
 */
public class ProgramGuideFragment extends Fragment {
    public static final String TAG = "ProgramGuideFragment";
    /** Tag of the guide's focus logs. */
    public static final String P = TAG;
    /** Period of the clock tick that moves the "now" indicator and checks for a new day. */
    public static final long TICK_INTERVAL_MS = 60_000L;
    /** Days offered before today in the day selector; day index DAYS_BACK is today. */
    public static final int DAYS_BACK = 7;

    /** Channels and programmes of the day shown; also the guide's time window. */
    public final ProgramCache programCache = new ProgramCache();
    public final Handler tickHandler = new Handler(Looper.getMainLooper());
    /** Key format of the day filters (and of the days the guide loads). */
    public DateTimeFormatter formatter = DateTimeFormatter.ISO_LOCAL_DATE;
    /** Programme cells show how far they have played. */
    public boolean showProgress = true;

    public boolean gridHidden;
    public boolean gridReady;
    public boolean isGridAnimating;
    /** The guide was switched to the EPG timeline while its grid was being hidden. */
    public boolean epgEntered;
    public boolean filterApplied;
    public int filterIndex = DAYS_BACK;
    public int dayIndex = DAYS_BACK;
    public int selectedDayIndex = DAYS_BACK;
    public int selectedTimeIndex;
    /** Day picked in the day filter. */
    public LocalDate selectedChannelInfo;
    /** Day the guide shows, and day seen at the last clock tick. */
    public LocalDate displayedDate = LocalDate.now();
    public LocalDate lastCheckedDate;
    /** Current time as last given to the guide (ms). */
    public long currentTimeMillis = System.currentTimeMillis();
    /** Options strip of the guide (filters, view mode), shown or hidden. */
    public View optionsView;

    public ProgramGuideGridView programGrid;
    public ProgramGuideTimelineRow timelineRow;
    /** Container switching between the guide grid and its loading / message views. */
    public View gridContainer;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        programCache.setContext(context.getApplicationContext());
    }

    /** The window the guide covers (start and end time): the cache of the day shown. */
    public ProgramCache getTimeRange() {
        return programCache;
    }

    public ProgramGuideGridView getProgramGrid() {
        return programGrid;
    }

    public ViewGroup getGuideGrid() {
        return programGrid;
    }

    public ViewGroup programRowsContainer() {
        return programGrid;
    }

    public View getGridView() {
        return gridContainer != null ? gridContainer : programGrid;
    }

    public ProgramGuideTimelineRow getTimelineRow() {
        return timelineRow;
    }

    public ProgramGuideTimelineRow timelineRow() {
        return timelineRow;
    }

    /** Day at a day-selector index: index DAYS_BACK is today. */
    public LocalDate dateForDayIndex(int index) {
        return LocalDate.now().plusDays(index - DAYS_BACK);
    }

    public void updateCurrentTime(long now) {
        currentTimeMillis = now;
    }

    /** Each clock tick: rows redraw their programmes so the past / live / upcoming states follow the time. */
    public void onTimeTick() {
        LocalDate today = LocalDate.now();
        if (lastCheckedDate != null && !today.equals(lastCheckedDate) && lastCheckedDate.equals(displayedDate)) {
            boolean ready = gridReady;
            selectDate(today);
            gridReady = ready;
        }
        lastCheckedDate = today;
        if (gridReady) {
            programCache.notifyListeners();
        }
    }

    public void selectDate(LocalDate date) {
        dayIndex = (int) (date.toEpochDay() - LocalDate.now().toEpochDay()) + DAYS_BACK;
        selectedDayIndex = dayIndex;
        loadGuide(date);
    }

    /** Shows the day {@code date}: the cache moves its window to that day, then its programmes are loaded. */
    public void loadGuide(LocalDate date) {
        displayedDate = date;
        gridReady = false;
        programCache.setDay(date);
        programCache.notifyListeners();
        gridReady = true;
    }

    /** Applies the day filter at filterIndex, once until filterApplied is cleared (or forced). */
    public void applyFilter(boolean force) {
        if (filterApplied && !force) {
            return;
        }
        filterApplied = true;
        selectedChannelInfo = dateForDayIndex(filterIndex);
    }

    /** The grid went out of sight: it takes no clock updates until it is shown again. */
    public void onGridHidden(boolean animate) {
        gridReady = false;
        Log.d(TAG, "grid hidden (animate=" + animate + ")");
    }

    /** The guide entered the EPG timeline: the day shown is loaded again into the hidden grid. */
    public void onEpgEntered() {
        epgEntered = false;
        boolean ready = gridReady;
        loadGuide(displayedDate);
        gridReady = ready;
    }

    public void onGridAnimationEnd() {
        gridHidden = false;
        gridReady = true;
        if (programGrid != null && !programGrid.hasFocus()) {
            programGrid.requestFocus();
        }
    }

    public void setOptionsVisible(boolean visible) {
        if (optionsView != null) {
            optionsView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** A programme cell was clicked: it becomes the guide's selected entry. */
    public void selectSchedule(ChannelItem schedule) {
        Log.d(TAG, "schedule selected: " + (schedule != null ? schedule.getId() : null));
    }

    /** Reloads the day at dayIndex; {@code reload} also applies the day filter again. */
    public static void refreshGuide(ProgramGuideFragment fragment, boolean reload, int reason) {
        if (reload) {
            fragment.filterApplied = false;
            fragment.applyFilter(true);
        }
        Log.d(TAG, "refreshGuide reason=" + reason);
        fragment.loadGuide(fragment.dateForDayIndex(fragment.dayIndex));
    }

    /** The program rows scrolled sideways: the timeline follows the first row's offset. */
    public static void onProgramGridScrolled(ProgramGuideFragment fragment) {
        ProgramGuideTimelineRow row = fragment.timelineRow;
        ProgramGuideGridView grid = fragment.programGrid;
        if (row == null || grid == null || grid.getChildCount() == 0) {
            return;
        }
        View first = grid.getChildAt(0).findViewById(com.apollogroup.tvplayer.R.id.row);
        if (first instanceof ProgramGuideRowGridView) {
            row.scrollTo(((ProgramGuideRowGridView) first).computeHorizontalScrollOffset(), false);
        }
    }

    /** Single-choice list dialog; the picked index goes to {@code onPick}. */
    public static void showSelectorDialog(Context context, String title, List<String> labels, int selectedIndex,
            Function1<Object, ?> onPick) {
        String[] items = labels.toArray(new String[0]);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(items, selectedIndex, (dialog, which) -> {
                    dialog.dismiss();
                    onPick.invoke(which);
                })
                .show();
    }
}
