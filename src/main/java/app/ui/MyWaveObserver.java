/*
 * Each instance is registered for one stream and writes straight into the fragment's fields and
 * views, so those must already be set up when a value arrives. The UI state branch rebuilds the
 * sections and hero items and decides focus. The two timestamp branches turn a changed Long into a
 * viewModel refresh, mapping null to -1 so that a switch between null and a real value still
 * counts as a change.
 */
package app.ui;

import android.view.View;

import androidx.lifecycle.Observer;

import com.albevo.wave_iptv.MyWaveFragment;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import app.support2.LoadRequest;
import app.support2.MyWaveUiState;
import app.support2.SectionData;

import java.util.ArrayList;
import java.util.List;

/**
 * LiveData observer for MyWaveFragment:
 *
 * <ul>
 *   <li>mode 0: applies a new UI state (tabs, sections, hero items);</li>
 *   <li>mode 1: shows the active playlist name;</li>
 *   <li>mode 2: refreshes when the refresh timestamp changes;</li>
 *   <li>other modes: reload the playlist names and refresh when the catalog
 *       snapshot timestamp changes.</li>
 * </ul>
 */
public final class MyWaveObserver implements Observer {

    /**
     * Chooses which stream this observer handles, and the value type follows from it:
     * MyWaveUiState, PlaylistEntity or Long.
     */
    public final int mode;
    public final MyWaveFragment fragment;

    public MyWaveObserver(MyWaveFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object value) {
        MyWaveFragment host = fragment;
        switch (mode) {
            case 0: {
                MyWaveUiState uiState = (MyWaveUiState) value;
                // Tab 1 selects series; any other tab value selects films.
                boolean isSeries = uiState.tab == 1;
                host.tabSeries.setSelected(isSeries);
                host.tabFilms.setSelected(!isSeries);
                // Copy each section with its own entry list and rebuild the section list.
                host.sections.clear();
                for (SectionData section : uiState.sections) {
                    host.sections.add(new SectionData(section.key, section.title, new ArrayList<>(section.items)));
                }
                if (host.sectionsAdapter != null && host.sectionsList != null) {
                    SectionsRefreshTask refreshTask = new SectionsRefreshTask(host, 1);
                    // While sectionsList is computing its layout, the refresh is posted instead of run now.
                    if (host.sectionsList.isComputingLayout()) {
                        host.sectionsList.post(refreshTask);
                    } else {
                        refreshTask.run();
                    }
                }
                // The hero list is replaced wholesale, and loadCount restarts at zero.
                host.items.clear();
                host.items.addAll(uiState.items);
                host.loadCount = 0;
                // With no items, the hero is hidden and the pending auto-advance callback is
                // removed, so it cannot fire on an empty list.
                if (host.items.isEmpty()) {
                    host.currentItem = null;
                    host.heroContainer.setVisibility(View.GONE);
                    host.setHeroHeight(false);
                    host.mainHandler.removeCallbacks(host.autoAdvanceAction);
                } else {
                    host.heroContainer.setVisibility(View.VISIBLE);
                    host.setHeroHeight(true);
                    // The first item is bound with true, and auto-advance is scheduled again.
                    host.bindHero((LoadRequest) host.items.get(0), true);
                    host.scheduleAutoAdvance();
                    // Focus is requested only once, and only when nothing inside the fragment's
                    // view already has it; loading becomes true after the watch button takes
                    // focus.
                    if (!host.loading) {
                        View focused = host.requireActivity().getCurrentFocus();
                        if (focused == null || !MyWaveFragment.isDescendant(host.requireView(), focused)) {
                            host.heroWatchButton.requestFocus();
                            host.loading = true;
                        }
                    }
                }
                // Set before updateHeroState so that call sees the new loading flag.
                host.loadingActive = uiState.loading;
                host.updateHeroState();
                break;
            }
            case 1: {
                PlaylistEntity playlistEntity = (PlaylistEntity) value;
                if (playlistEntity != null) {
                    host.playlistName.setText(playlistEntity.getName());
                } else {
                    // A null playlist clears the label instead of keeping the old name.
                    host.playlistName.setText("");
                }
                break;
            }
            case 2: {
                Long l = (Long) value;
                // Null maps to -1, and refresh runs only on a change, so receiving the same
                // timestamp twice refreshes once.
                long newVal = l != null ? l : -1;
                if (newVal != host.lastRefreshTime) {
                    host.lastRefreshTime = newVal;
                    host.viewModel.refresh();
                }
                break;
            }
            default: {
                Long l2 = (Long) value;
                long newVal2 = l2 != null ? l2 : -1;
                if (newVal2 != host.lastSnapshotTime) {
                    host.lastSnapshotTime = newVal2;
                    // A -1 stamp or a missing database clears the names instead of loading them;
                    // refresh runs in both cases.
                    if (host.database != null && newVal2 != -1) {
                        host.loadExecutor.execute(new PlaylistLoadTask2(host, newVal2, 1));
                    } else {
                        host.playlistNames.clear();
                    }
                    host.viewModel.refresh();
                }
                break;
            }
        }
    }
}
