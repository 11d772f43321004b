package app.support2;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;
import com.bumptech.glide.Glide;

import com.albevo.wave_iptv.MyWaveFragment;

import app.tmdb.TmdbApi;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A card of a My Wave row: poster, title and "unavailable" badge of one entry. A click opens the
 * entry, a long click its options; D-pad moves within the row (focusItem) or to the row above or
 * below (moveBy). Focus requests are numbered so that a late one never steals focus from a newer.
 */
public final class FocusScroller extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    /** Times focus left a row to the left (to the screen's menu). */
    public static int focusAttempts;
    public static final Interpolator scrollInterpolator = new DecelerateInterpolator();
    public static final AtomicLong focusRequest = new AtomicLong();

    public final ItemBucket bucket;
    public final View cardView;
    public final ImageView posterView;
    public final TextView titleView;
    public final TextView badgeView;
    public LoadRequest request;

    public FocusScroller(View itemView, ItemBucket bucket) {
        super(itemView);
        this.bucket = bucket;
        this.cardView = itemView.findViewById(R.id.flMyWaveCard);
        this.posterView = itemView.findViewById(R.id.ivMyWaveCardPoster);
        this.titleView = itemView.findViewById(R.id.tvMyWaveCardTitle);
        this.badgeView = itemView.findViewById(R.id.tvMyWaveCardBadge);
    }

    /** A key repeated by holding it down; such repeats are swallowed instead of scrolling fast. */
    public static boolean isHeld(KeyEvent event) {
        return event != null && event.getRepeatCount() > 0;
    }

    /** True while requestId is the latest focus request and the list is still on screen. */
    public static boolean isRequestCurrent(View target, RecyclerView recyclerView, long requestId) {
        return requestId == focusRequest.get() && recyclerView.isAttachedToWindow()
                && (target == null || target.isAttachedToWindow());
    }

    public void bindItem(LoadRequest item, MatchFilter options) {
        this.request = item;
        titleView.setText(item.title == null ? "" : item.title);
        String image = !TextUtils.isEmpty(item.localPosterUrl) ? item.localPosterUrl : item.posterUrl;
        if (image != null && image.startsWith("/")) image = TmdbApi.buildImageUrl("w342", image);
        if (TextUtils.isEmpty(image)) {
            Glide.with(posterView).clear(posterView);
            posterView.setImageResource(R.drawable.default_image);
        } else {
            Glide.with(posterView).load(image).placeholder(R.drawable.default_image).into(posterView);
        }
        boolean badge = (options == null || options.showUnavailableBadge) && !item.available;
        badgeView.setVisibility(badge ? View.VISIBLE : View.GONE);
    }

    /** Moves focus to position in this card's row, scrolling it into view first. */
    public void focusItem(int position, View from) {
        RecyclerView row = bucket.recyclerView;
        if (row == null || position < 0 || position >= bucket.getItemCount()) return;
        long id = focusRequest.incrementAndGet();
        row.smoothScrollToPosition(position);
        row.post(new FocusTask(this, itemView, row, id, position, 0));
    }

    /** Moves focus to the same column of the row delta rows away (clamped to that row's length). */
    public void moveBy(int delta, View from) {
        MyWaveFragment fragment = bucket.fragment;
        int column = getBindingAdapterPosition();
        int target = bucket.sectionIndex + delta;
        if (fragment == null || fragment.sectionsAdapter == null || fragment.sectionsList == null) return;
        if (target < 0) {
            fragment.focusHeroButton();
            return;
        }
        if (target >= fragment.sectionsAdapter.getItemCount()) return;
        fragment.sectionsAdapter.scrollToSection(fragment.sectionsList, target, Math.max(0, column));
    }

    @Override
    public void onClick(View view) {
        MyWaveFragment fragment = bucket.fragment;
        if (request != null && fragment != null && fragment.isAdded()) {
            fragment.selectedSection = bucket.sectionIndex;
            fragment.selectedItem = getBindingAdapterPosition();
            fragment.openContent(request);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        MyWaveFragment fragment = bucket.fragment;
        if (request == null || fragment == null || !fragment.isAdded()) return false;
        fragment.openOptionsForContent(itemView, request);
        return true;
    }
}
