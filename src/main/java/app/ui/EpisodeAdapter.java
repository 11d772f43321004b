/*
 * Binds one season's episodes to rows showing a thumbnail, a numbered title, a synopsis and a
 * progress bar. Images come from a chain of fallback URLs and are loaded with Glide only while the
 * hosting activity is alive. Watch progress is taken from progressMap by episode id when it has an
 * entry, and from the episode's own fields otherwise; the "PROGRESS_ONLY" payload reuses that
 * computation without rebinding anything else. Every full bind attaches new click, long-press and
 * focus handlers that capture the bound episode or holder, so a recycled row never acts on a
 * previous episode. The public fields are reassigned in place by EpisodeListAdapter, which then
 * notifies.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Episode rows of one season on the series details screen (rvEpisodes): thumbnail, title,
 * synopsis and watch progress. A click plays the episode through listener, a long press opens it
 * in an external player (LongClickDispatcher kind 2), focus shows its details through marker
 * (MultiFocusListener kind 3). The "PROGRESS_ONLY" payload redraws the progress bar only.
 */
public final class EpisodeAdapter extends RecyclerView.Adapter<ChannelViewHolder6> {

    /**
     * Raw list of EpisodeEntity indexed directly by adapter position. It can become null when
     * reassigned from outside; getItemCount and findPosition treat null as empty.
     */
    public List episodes;
    /** The series details screen; receives clicks (OnEpisodeClickListener). */
    public Object listener;
    /** Focus handler of the details screen (a MultiTypeHandler). */
    public Object marker;
    /**
     * Last image candidate in loadImage, used only when the url, fallback and cover arguments are
     * all empty.
     */
    public String coverUrl;
    /** Image used when an episode has no thumbnail (season poster). */
    public String fallbackImageUrl;
    /**
     * Keyed by episode id with EpisodeProgressEntity values; when it is null, every row falls back
     * to the episode's own progress fields.
     */
    public Map progressMap;

    public EpisodeAdapter(List episodes, Object listener, Object marker, String coverUrl, Map progressMap) {
        // Null becomes an empty list so counting and binding work before any episodes arrive.
        this.episodes = episodes != null ? episodes : new ArrayList();
        this.listener = listener;
        this.marker = marker;
        this.coverUrl = coverUrl;
        this.progressMap = progressMap;
    }

    /** Position of the episode with this id, -1 when absent. */
    public int findPosition(String episodeId) {
        if (episodeId == null || episodes == null) return -1;
        // Linear scan that skips null entries; with duplicate ids the first match wins.
        for (int i = 0; i < episodes.size(); i++) {
            EpisodeEntity episode = (EpisodeEntity) episodes.get(i);
            if (episode != null && episodeId.equals(episode.id)) return i;
        }
        return -1;
    }

    public int getPositionForEpisode(String episodeId) {
        return findPosition(episodeId);
    }

    /** A Glide load needs a live view whose activity is not finishing. */
    public static boolean isViewUsable(ImageView view) {
        if (view == null) return false;
        Context context = view.getContext();
        // Unwraps ContextWrapper layers until an Activity or a non-wrapper context is reached.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        // A chain that ends without an Activity, as an application context does, is accepted as
        // long as a context remains.
        return context != null;
    }

    public static boolean canLoadImage(ImageView view) {
        return isViewUsable(view);
    }

    public static boolean canLoadInto(ImageView view) {
        return isViewUsable(view);
    }

    /**
     * Loads url into view; when it is empty the fallback, then the cover are used. placeholder is
     * a drawable resource (0 for none).
     */
    public void loadImage(ImageView view, String url, int placeholder, Object options, String fallback, String cover) {
        // Returns before Glide.with is called, because Glide rejects a destroyed activity.
        if (!isViewUsable(view)) return;
        // Candidates are tried in order: url, fallback, cover, then the coverUrl field. For
        // example, url "" and fallback null with cover "c" load "c".
        String source = !TextUtils.isEmpty(url) ? url
                : !TextUtils.isEmpty(fallback) ? fallback
                : !TextUtils.isEmpty(cover) ? cover : coverUrl;
        if (TextUtils.isEmpty(source)) {
            // Clearing cancels any pending request on a recycled view, so an older load cannot
            // replace the placeholder set next.
            Glide.with(view).clear(view);
            view.setImageResource(R.drawable.placeholder);
            return;
        }
        // Both the source and the transformed image are cached on disk; the same placeholder
        // drawable shows while loading and on error.
        Glide.with(view)
                .load(source)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .centerCrop()
                .into(view);
    }

    public void loadGlideImageWithId(ImageView view, String url, int placeholder, Object options, String fallback, String cover) {
        loadImage(view, url, placeholder, options, fallback, cover);
    }

    @NonNull
    @Override
    public ChannelViewHolder6 onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_episode_row, parent, false);
        ChannelViewHolder6 holder = new ChannelViewHolder6(view);
        holder.logo = view.findViewById(R.id.ivEpisodeThumbnail);
        holder.title = view.findViewById(R.id.tvEpisodeTitle);
        holder.description = view.findViewById(R.id.tvEpisodeDescription);
        holder.progressBar = view.findViewById(R.id.pbEpisodeProgress);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelViewHolder6 holder, int position, @NonNull List<Object> payloads) {
        // Only a partial update carrying "PROGRESS_ONLY" takes this short path; any other payload
        // goes to the full bind.
        if (payloads.contains("PROGRESS_ONLY")) {
            bindProgress(holder, (EpisodeEntity) episodes.get(position));
            return;
        }
        // The base implementation forwards to the two-argument onBindViewHolder below.
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelViewHolder6 holder, int position) {
        final EpisodeEntity episode = (EpisodeEntity) episodes.get(position);
        String title = episode.getTitle();
        // Episode 3 titled "Pilot" shows "3. Pilot"; episode 0 shows "Pilot"; a null title with
        // episode 3 shows "3. ".
        holder.title.setText(episode.episodeNum > 0
                ? episode.episodeNum + ". " + (title != null ? title : "")
                : (title != null ? title : ""));
        holder.description.setText(episode.description != null ? episode.description : "");
        // An empty synopsis is hidden so the row collapses instead of keeping a blank line.
        holder.description.setVisibility(TextUtils.isEmpty(episode.description) ? View.GONE : View.VISIBLE);
        // A non-null but empty thumbnailUrl still wins over movieImage, so loadImage then moves on
        // to fallbackImageUrl.
        loadImage(holder.logo, episode.thumbnailUrl != null ? episode.thumbnailUrl : episode.movieImage, 0, null, fallbackImageUrl, coverUrl);
        bindProgress(holder, episode);
        // The listeners are replaced on every full bind because each one captures this row's
        // episode or holder.
        holder.itemView.setOnClickListener(new EpisodeClick(this, episode));
        holder.itemView.setOnLongClickListener(new LongClickDispatcher(this, episode, 2));
        holder.itemView.setOnFocusChangeListener(new MultiFocusListener(this, holder, 3));
    }

    private void bindProgress(ChannelViewHolder6 holder, EpisodeEntity episode) {
        // The layout may lack the progress view, in which case findViewById returned null.
        if (holder.progressBar == null) return;
        // An entry in the map overrides all three episode fields, even when its values are zero.
        EpisodeProgressEntity progress = progressMap != null ? (EpisodeProgressEntity) progressMap.get(episode.id) : null;
        long position = progress != null ? progress.getProgress() : episode.episodeProgress;
        long duration = progress != null ? progress.getDuration() : episode.episodeDuration;
        boolean watched = progress != null ? progress.isWatched() : episode.isWatched;
        // A watched episode always shows a full bar, whatever its position.
        if (watched) {
            holder.progressBar.setProgress(100);
            holder.progressBar.setVisibility(View.VISIBLE);
        } else if (position > 0 && duration > 0) {
            // Integer percentage capped at 100: 1500 of 6000 gives 25, while 7000 of 6000 gives
            // 116, which is capped to 100.
            holder.progressBar.setProgress((int) Math.min(100L, position * 100L / duration));
            holder.progressBar.setVisibility(View.VISIBLE);
        } else {
            // With no position or an unknown duration, the bar is hidden.
            holder.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return episodes != null ? episodes.size() : 0;
    }

    /** Plays the episode through the details screen. */
    static final class EpisodeClick implements View.OnClickListener {
        final EpisodeAdapter adapter;
        final EpisodeEntity episode;

        EpisodeClick(EpisodeAdapter adapter, EpisodeEntity episode) {
            this.adapter = adapter;
            this.episode = episode;
        }

        @Override
        public void onClick(View view) {
            // A null listener, or one that does not implement OnEpisodeClickListener, makes the
            // click do nothing.
            if (adapter.listener instanceof OnEpisodeClickListener) {
                ((OnEpisodeClickListener) adapter.listener).onEpisodeClick(episode);
            }
        }
    }
}
