/*
 * Binds a mixed list into image, title and subtitle cards. setItems and setPlaylistNames each
 * replace their whole content and redraw every row. onBindViewHolder picks the fields by the
 * item's runtime class and looks up a local row's subtitle in playlistNames. Images load through
 * Glide, or the image view is cleared when no URL is found, so a recycled card does not keep its
 * previous item's picture. host receives the clicks through MultiActionClickListener.
 */
package app.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;
import com.bumptech.glide.Glide;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;

import app.details.Person;
import app.support2.LoadRequest;
import app.tmdb.TmdbApi;
import app.ui2.MultiActionClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cards of one "more info" section: cast members (app.details.Person), TMDB titles (LoadRequest)
 * or local rows of the user's playlists (films, series, channels). Local rows show the name of
 * their playlist. A click opens the item through the activity (MultiActionClickListener kinds 1
 * and 2).
 */
public final class MoreInfoItemAdapter extends RecyclerView.Adapter<MoreInfoItemHolder> {
    public final ContentMoreInfoHolder host;
    /**
     * Holds no null entries, since setItems drops them, and keeps the order of the given list.
     */
    public final ArrayList<Object> items = new ArrayList<>();
    /**
     * Maps a playlist id to its name. A missing id gives a null subtitle, which hides the subtitle
     * view.
     */
    public final HashMap<Long, String> playlistNames = new HashMap<>();

    public MoreInfoItemAdapter(ContentMoreInfoHolder host) {
        this.host = host;
    }

    /**
     * A null list empties the adapter. Null entries are skipped, so binding never has to show
     * "null" for them.
     */
    public void setItems(List<?> newItems) {
        items.clear();
        if (newItems != null) {
            for (Object item : newItems) {
                if (item != null) items.add(item);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Every row is redrawn, because the subtitle of any local row may come from this map.
     */
    public void setPlaylistNames(Map<Long, String> names) {
        playlistNames.clear();
        if (names != null) playlistNames.putAll(names);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public MoreInfoItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_info_entry, parent, false);
        return new MoreInfoItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MoreInfoItemHolder holder, int position) {
        Object item = items.get(position);
        String title;
        String subtitle;
        String image;
        if (item instanceof Person) {
            Person person = (Person) item;
            title = person.name;
            subtitle = person.role;
            // Cast photos use the smaller w185 size, while titles go through artwork at w342.
            image = TmdbApi.buildImageUrl("w185", person.profilePath);
        } else if (item instanceof LoadRequest) {
            LoadRequest request = (LoadRequest) item;
            title = request.title;
            subtitle = request.releaseDate;
            image = artwork(request.posterUrl);
        } else if (item instanceof FilmEntity) {
            FilmEntity film = (FilmEntity) item;
            title = film.title;
            subtitle = playlistNames.get(film.playlistId);
            // The cover is preferred, and the logo is used only when the cover URL is null or
            // empty.
            image = !TextUtils.isEmpty(film.coverUrl) ? film.coverUrl : film.logoUrl;
        } else if (item instanceof SerieEntity) {
            SerieEntity serie = (SerieEntity) item;
            title = !TextUtils.isEmpty(serie.imdbId) ? serie.imdbId : serie.title;
            subtitle = playlistNames.get(serie.addedAt);
            image = !TextUtils.isEmpty(serie.tvgId) ? serie.tvgId : serie.backdropUrl;
        } else if (item instanceof ChaineTVEntity) {
            ChaineTVEntity channel = (ChaineTVEntity) item;
            title = channel.getDisplayName();
            subtitle = playlistNames.get(channel.playlistId);
            image = channel.logoUrl;
        } else {
            // An item of any other type shows its toString text, with no subtitle and no image.
            title = String.valueOf(item);
            subtitle = null;
            image = null;
        }
        holder.titleView.setText(title == null ? "" : title);
        holder.subtitleView.setText(subtitle == null ? "" : subtitle);
        // GONE takes a null or empty subtitle out of the layout instead of leaving a blank line.
        holder.subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
        if (TextUtils.isEmpty(image)) {
            // Clearing cancels any pending load for the view's previous item, so a late result
            // cannot land on this card.
            Glide.with(holder.imageView).clear(holder.imageView);
            holder.imageView.setImageDrawable(null);
        } else {
            Glide.with(holder.imageView).load(image).into(holder.imageView);
        }
        // TMDB titles go through openRequest (which picks a local row); everything else opens
        // directly.
        holder.itemView.setOnClickListener(new MultiActionClickListener(host, item, item instanceof LoadRequest ? 1 : 2));
    }

    /** A TMDB path ("/abc.jpg") becomes a w342 image URL; full URLs are kept. */
    public static String artwork(String pathOrUrl) {
        if (TextUtils.isEmpty(pathOrUrl)) return null;
        return pathOrUrl.startsWith("/") ? TmdbApi.buildImageUrl("w342", pathOrUrl) : pathOrUrl;
    }
}
