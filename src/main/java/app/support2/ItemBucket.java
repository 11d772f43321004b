/*
 * Adapter of one My Wave row. setItems loads the entries and records the row's section index and
 * key. Each bind fills a FocusScroller card and wires its listeners. The attached RecyclerView is
 * kept for those cards to scroll and move focus.
 */
package app.support2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;

import com.albevo.wave_iptv.MyWaveFragment;

import app.ui.FocusHandler;
import app.ui.FragmentRef;
import app.ui.KeyEventHandler;

import java.util.ArrayList;
import java.util.List;

/** The cards of one My Wave row (section index and key), with the settings they are drawn with. */
public final class ItemBucket extends RecyclerView.Adapter<FocusScroller> {
    /** Partial rebind of a card whose entry was updated in place. */
    public static final Object PAYLOAD_REFRESH = "payload_refresh";

    public final MyWaveFragment fragment;
    public final ArrayList<LoadRequest> items = new ArrayList<>();
    public MatchFilter options;
    public int sectionIndex;
    public SectionKey key;
    /**
     * Set on attach; while it is null, FocusScroller.focusItem does nothing.
     */
    public RecyclerView recyclerView;

    public ItemBucket(MyWaveFragment fragment, MatchFilter options) {
        this.fragment = fragment;
        this.options = options;
    }

    public void setItems(List<LoadRequest> newItems, int sectionIndex, SectionKey key) {
        this.sectionIndex = sectionIndex;
        this.key = key;
        // The entries are copied, so later changes to newItems do not reach the adapter; null
        // leaves the row empty.
        items.clear();
        if (newItems != null) items.addAll(newItems);
        // A full rebind, which also rebuilds the focus listeners with the new section index and
        // key.
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public FocusScroller onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the card itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_wave_card, parent, false);
        return new FocusScroller(view, this);
    }

    @Override
    public void onBindViewHolder(@NonNull FocusScroller holder, int position) {
        holder.bindItem(items.get(position), options);
        holder.itemView.setOnClickListener(holder);
        holder.itemView.setOnLongClickListener(holder);
        // Listeners are rebuilt on every full bind, since sectionIndex and key may have changed in
        // setItems.
        holder.itemView.setOnKeyListener(new KeyEventHandler(holder, 25));
        holder.itemView.setOnFocusChangeListener(new FocusHandler(holder, new FragmentRef(fragment), sectionIndex, key));
    }

    @Override
    public void onBindViewHolder(@NonNull FocusScroller holder, int position, @NonNull List<Object> payloads) {
        // A refresh payload redraws poster, title and badge only and keeps the listeners; any
        // other payload list falls back to a full bind.
        if (payloads.contains(PAYLOAD_REFRESH)) {
            holder.bindItem(items.get(position), options);
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }
}
