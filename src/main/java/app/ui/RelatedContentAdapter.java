/*
 * Shows the films or episodes related to what plays in the video player and marks the one
 * currently playing. updateData replaces the rows and finds the current item's position;
 * onBindViewHolder then fills each row with a title and an image and shows the indicator only at
 * that position. Episodes without their own thumbnail fall back to the poster URL given to
 * updateData, and every row gets a click listener carrying its item.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;

import androidx.core.content.ContextCompat;
import json.JsonFieldUtils;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public final class RelatedContentAdapter extends RecyclerView.Adapter {
    /**
     * Holds FilmEntity or EpisodeEntity objects; any other object is shown with the unknown-title
     * text and a gray image.
     */
    public ArrayList items;
    public Object currentItem;
    public VideoPlayerActivity context;
    /**
     * -1 means the current item is not in the list, so no row shows the indicator.
     */
    public int selectedPosition;
    public String posterUrl;
    /**
     * Both this field and context are set to the same activity.
     */
    public VideoPlayerActivity activity;

    public RelatedContentAdapter(VideoPlayerActivity activity) {
        this.items = new ArrayList();
        this.selectedPosition = -1;
        this.context = activity;
        this.activity = activity;
    }

    public final void updateData(List list, Object currentItem, String posterUrl) {
        StringBuilder sb = new StringBuilder("[RelatedContentAdapter] updateData appelée. Nouveaux items: ");
        sb.append(list.size());
        sb.append(", Item actuel: ");
        sb.append(currentItem);
        sb.append(", Poster URL: ");
        JsonFieldUtils.appendAndLog(sb, posterUrl, "RelatedContentAdapter");
        ArrayList arrayList = this.items;
        arrayList.clear();
        // Reset before the search, so a previous match never survives new data.
        this.selectedPosition = -1;
        this.posterUrl = posterUrl;
        arrayList.addAll(list);
        this.currentItem = currentItem;
        if (currentItem != null) {
            for (int i = 0; i < arrayList.size(); i++) {
                Object obj = arrayList.get(i);
                Object obj2 = this.currentItem;
                boolean z = false;
                // A match needs the same class: films compare localId, and episodes compare id
                // with Objects.equals, so two null ids match. Any other class never matches.
                if (obj != null && obj2 != null && obj.getClass() == obj2.getClass()) {
                    if (obj instanceof FilmEntity) {
                        FilmEntity filmEntity = (FilmEntity) obj;
                        FilmEntity filmEntity2 = (FilmEntity) obj2;
                        z = filmEntity.localId == filmEntity2.localId;
                    } else if (obj instanceof EpisodeEntity) {
                        z = Objects.equals(((EpisodeEntity) obj).id, ((EpisodeEntity) obj2).id);
                    }
                }
                // The first match wins; for example, a current film with localId 42 at indexes 3
                // and 5 gives selectedPosition 3.
                if (z) {
                    this.selectedPosition = i;
                    break;
                }
            }
        }
        // A full refresh, because every row's indicator may have changed.
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        int size = this.items.size();
        // Logs on every call, and RecyclerView calls this often.
        JsonFieldUtils.logWithValue(size, "[RelatedContentAdapter] getItemCount: ", "RelatedContentAdapter");
        return size;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ItemViewHolder viewHolder2 = (ItemViewHolder) viewHolder;
        JsonFieldUtils.logWithValue(i, "[RelatedContentAdapter] onBindViewHolder pour position: ", "RelatedContentAdapter");
        Object obj = this.items.get(i);
        Context context = this.context;
        // Defaults: the unknown-title text and no image URL, kept for items of neither type.
        String string = context.getString(R.string.text_titre_inconnu);
        String str = null;
        if (obj instanceof FilmEntity) {
            FilmEntity filmEntity = (FilmEntity) obj;
            string = filmEntity.title;
            str = filmEntity.backdropUrl;
        } else if (obj instanceof EpisodeEntity) {
            EpisodeEntity episodeEntity = (EpisodeEntity) obj;
            String title = episodeEntity.getTitle();
            Locale locale = Locale.getDefault();
            String str2 = context.getString(R.string.episode_number_format);
            Object obj2 = episodeEntity.episodeNum;
            // Arguments are passed as episode number, then season, in the order the format string
            // expects; a non-empty title is then added with the second format.
            String string2 = String.format(locale, str2, obj2, episodeEntity.season);
            if (!TextUtils.isEmpty(title)) {
                string2 = String.format(Locale.getDefault(), context.getString(R.string.episode_title_with_number_format), string2, title);
            }
            string = string2;
            str = episodeEntity.thumbnailUrl;
            // An empty thumbnail falls back to the series poster from updateData, which may itself
            // be null and then gives the gray fill.
            if (!TextUtils.isEmpty(str)) {
                Log.d("RelatedContentAdapter", "[RelatedContentAdapter] Utilisation URL vignette TMDB pour épisode: ".concat(str));
            } else {
                str = this.posterUrl;
                Log.d("RelatedContentAdapter", "[RelatedContentAdapter] Utilisation URL poster série pour épisode: " + str);
            }
        }
        viewHolder2.title.setText(string);
        AppUtils.applyTextSizeWithConfig(viewHolder2.title, AppUtils.getUiTextSize(context), 3);
        ImageView imageView = viewHolder2.icon;
        // Glide cross-fades the image in and shows the same gray color while loading and on error;
        // with no URL the gray is set directly.
        if (str != null && !str.isEmpty()) {
            ((RequestBuilder) ((RequestBuilder) Glide.with(imageView.getContext()).load(str).transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                    .placeholder(new ColorDrawable(ContextCompat.getColor(imageView.getContext(), android.R.color.darker_gray))))
                    .error(new ColorDrawable(ContextCompat.getColor(imageView.getContext(), android.R.color.darker_gray)))).into(imageView);
        } else {
            imageView.setImageDrawable(new ColorDrawable(ContextCompat.getColor(imageView.getContext(), android.R.color.darker_gray)));
        }
        View view = viewHolder2.indicator;
        // 0 is View.VISIBLE and 8 is View.GONE, so hidden rows take no space for the indicator.
        if (i == this.selectedPosition) {
            view.setVisibility(0);
        } else {
            view.setVisibility(8);
        }
        // Background and listeners are set on every bind, because recycled holders carry the
        // previous row's item.
        viewHolder2.itemView.setBackgroundResource(R.drawable.related_item_background_selector);
        viewHolder2.itemView.setOnClickListener(new ActionClickListener(this, obj, 11));
        viewHolder2.itemView.setOnFocusChangeListener(new FocusChangeListener(7));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row view itself; the parent is still
        // used for layout parameters.
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.related_item_layout, viewGroup, false);
        ItemViewHolder viewHolder = new ItemViewHolder(inflate);
        viewHolder.icon = (ImageView) inflate.findViewById(R.id.relatedItemPoster);
        viewHolder.title = (TextView) inflate.findViewById(R.id.relatedItemTitle);
        viewHolder.indicator = inflate.findViewById(R.id.currentItemIndicator);
        return viewHolder;
    }
}
