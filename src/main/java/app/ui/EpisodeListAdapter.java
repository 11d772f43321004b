/*
 * Shows a series' seasons as tabs sorted by number, taken from the keys of a copied
 * season-to-episodes map, and drives the activity's single rvEpisodes list. animateList, given a
 * tab position, records the selected season, marks it expanded, swaps its episodes into one shared
 * EpisodeAdapter and fades them in. That adapter is created on first use and reused afterwards.
 * The season listener is told only when the season actually changes. The listener and progress
 * setters store their value here and also forward it to the EpisodeAdapter when one exists, so an
 * adapter created later still receives them.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Season tabs of the series details screen. Choosing a season (EpisodeTabClickListener) shows
 * its episodes in rvEpisodes through episodesAdapter and tells the season listener.
 */
public final class EpisodeListAdapter extends RecyclerView.Adapter<ChannelViewHolder3> {

    public final AppCompatActivity activity;
    /**
     * Copy of the caller's map with Integer season keys; the tabs come from its keys, so later
     * changes to the caller's map add no tabs.
     */
    public final HashMap episodesBySeason;
    /**
     * Sorted season numbers; a tab's row position is its index here.
     */
    public final ArrayList seasonNumbers = new ArrayList();
    public String coverUrl;
    public HashMap progressMap;

    /**
     * A season number, not a row position; -1 while none is selected.
     */
    public int selectedSeason = -1;
    /**
     * Set by showSeasonEpisodes even when rvEpisodes is missing from the activity.
     */
    public int displayedSeason = -1;
    public List displayedEpisodes;
    /**
     * Seasons shown at least once, each mapped to TRUE.
     */
    public final HashMap expandedSeasons = new HashMap();
    public RecyclerView seasonRecyclerView;
    public EpisodeAdapter episodesAdapter;

    /** Season row clicked last (position), -1 before any click. */
    public int lastClickedPosition = -1;
    public final HashMap clickedOnceMap = new HashMap();
    public EpisodeSelectionListener callback;

    public SeasonSelectedListener seasonSelectedListener;
    public OnEpisodeClickListener episodeClickListener;
    public Object episodeFocusListener;

    public EpisodeListAdapter(AppCompatActivity activity, Map episodesBySeason, String coverUrl, HashMap progressMap) {
        this.activity = activity;
        // A null map yields no tabs.
        this.episodesBySeason = episodesBySeason != null ? new HashMap(episodesBySeason) : new HashMap();
        this.seasonNumbers.addAll(this.episodesBySeason.keySet());
        // The Integer keys sort numerically, so season 10 comes after season 2.
        Collections.sort(this.seasonNumbers);
        this.coverUrl = coverUrl;
        // Null becomes an empty map so the EpisodeAdapter built from it gets a map.
        this.progressMap = progressMap != null ? progressMap : new HashMap();
    }

    public void setOnSeasonSelectedListener(SeasonSelectedListener listener) {
        this.seasonSelectedListener = listener;
    }

    public void setOnEpisodeClickListener(OnEpisodeClickListener listener) {
        this.episodeClickListener = listener;
        // An existing episode adapter takes the new listener at once; otherwise it is used when
        // the adapter is created.
        if (episodesAdapter != null) episodesAdapter.listener = listener;
    }

    public void setOnEpisodeFocusListener(Object listener) {
        this.episodeFocusListener = listener;
        if (episodesAdapter != null) episodesAdapter.marker = listener;
    }

    public void setProgressMap(Map progress) {
        // The map is copied, and the episode adapter shares this copy rather than the caller's
        // map.
        this.progressMap = progress != null ? new HashMap(progress) : new HashMap();
        if (episodesAdapter != null) episodesAdapter.progressMap = this.progressMap;
    }

    /** New watch progress: the episode rows redraw their progress bars. */
    public void updateProgress(Map progress) {
        setProgressMap(progress);
        if (episodesAdapter != null) {
            // The payload makes EpisodeAdapter rebind only progress bars; with zero items the call
            // changes nothing.
            episodesAdapter.notifyItemRangeChanged(0, episodesAdapter.getItemCount(), "PROGRESS_ONLY");
        }
    }

    /** Row position of a season number, -1 when the series has no such season. */
    public int getSeasonPosition(int seasonNumber) {
        // The int is autoboxed to Integer, so indexOf compares season numbers by value.
        return seasonNumbers.indexOf(seasonNumber);
    }

    /** Row position of a remembered position, or -1 when out of range. */
    public int positionOf(int position) {
        // Only checks the range; the value passed in is returned unchanged.
        return position >= 0 && position < seasonNumbers.size() ? position : -1;
    }

    /** Shows the episodes of a season in rvEpisodes. */
    public void showSeasonEpisodes(int seasonNumber, List episodes) {
        RecyclerView list = activity.findViewById(R.id.rvEpisodes);
        displayedSeason = seasonNumber;
        displayedEpisodes = episodes;
        // The season and its episodes are recorded before this check, so they reflect the request
        // even when there is no list.
        if (list == null) return;
        if (episodesAdapter == null) {
            // The first adapter receives the current listeners; later calls update that same
            // adapter in place and redraw all rows.
            episodesAdapter = new EpisodeAdapter(episodes, episodeClickListener, episodeFocusListener, coverUrl, progressMap);
        } else {
            episodesAdapter.episodes = episodes;
            episodesAdapter.coverUrl = coverUrl;
            episodesAdapter.progressMap = progressMap;
            episodesAdapter.notifyDataSetChanged();
        }
        if (list.getLayoutManager() == null) {
            list.setLayoutManager(new LinearLayoutManager(activity));
        }
        // Skipping the reassignment avoids discarding and recreating the rows of an adapter that
        // is already attached.
        if (list.getAdapter() != episodesAdapter) {
            list.setAdapter(episodesAdapter);
        }
    }

    /** Season row at position chosen: its episodes come in with a short fade. */
    public void animateList(int position, List episodes) {
        // An out-of-range position leaves the selection unchanged.
        if (position < 0 || position >= seasonNumbers.size()) return;
        int seasonNumber = (Integer) seasonNumbers.get(position);
        // The previous season is kept so the listener fires only on a change; picking the same
        // season again reloads and animates it without notifying.
        int previous = selectedSeason;
        selectedSeason = seasonNumber;
        expandedSeasons.put(seasonNumber, Boolean.TRUE);
        showSeasonEpisodes(seasonNumber, episodes);
        RecyclerView list = activity.findViewById(R.id.rvEpisodes);
        if (list != null) {
            Animation fade = new AlphaAnimation(0f, 1f);
            fade.setDuration(180L);
            // Each row fades in over 180 ms, starting 0.05 × 180 = 9 ms after the row before it.
            list.setLayoutAnimation(new LayoutAnimationController(fade, 0.05f));
            list.scheduleLayoutAnimation();
        }
        if (previous != seasonNumber && seasonSelectedListener != null) {
            seasonSelectedListener.onSeasonSelected(seasonNumber);
        }
    }

    @NonNull
    @Override
    public ChannelViewHolder3 onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_season_tab, parent, false);
        ChannelViewHolder3 holder = new ChannelViewHolder3(view);
        holder.titleView = view.findViewById(R.id.tvSeasonTitle);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelViewHolder3 holder, int position) {
        int seasonNumber = (Integer) seasonNumbers.get(position);
        holder.titleView.setText(activity.getString(R.string.season_label, seasonNumber));
        // The highlight compares season numbers, not positions.
        boolean selected = seasonNumber == selectedSeason;
        holder.titleView.setSelected(selected);
        holder.titleView.setTextColor(selected
                ? ContextCompat.getColor(activity, android.R.color.holo_blue_light)
                : ContextCompat.getColor(activity, android.R.color.white));
        List episodes = (List) episodesBySeason.get(seasonNumber);
        // Row of the currently selected season at bind time, or -1 when none is selected.
        int lastPosition = selectedSeason != -1 ? getSeasonPosition(selectedSeason) : -1;
        holder.itemView.setOnClickListener(new EpisodeTabClickListener(this, position, holder, lastPosition, episodes));
    }

    @Override
    public int getItemCount() {
        return seasonNumbers.size();
    }

    /** TMDB poster path of each season (season number -> path), filled as season metadata arrives. */
    public final HashMap<Integer, String> posterPaths = new HashMap<>();

    /** Row of the selected season, -1 when none is selected. */
    public int getSelectedPosition() {
        // Also returns -1 when selectedSeason is not among the tabs.
        return seasonNumbers.indexOf(selectedSeason);
    }
}
