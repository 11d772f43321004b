package app.support2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;

import com.albevo.wave_iptv.MyWaveFragment;

import app.ui.ItemOpenCallback;
import app.ui.ResultCallback3;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of My Wave: each section (title and entries) is a row with its own horizontal list of
 * cards. The callbacks open entries; the first one also names the fragment the cards report to.
 */
public final class SectionAdapter extends RecyclerView.Adapter<ViewHolderItem> {
    public final MatchFilter settings;
    public final ResultCallback3 onOpen;
    public final ResultCallback3 onOptions;
    public final ResultCallback3 onSelect;
    public final MyWaveFragment fragment;
    public final ArrayList<SectionData> sections = new ArrayList<>();

    public SectionAdapter(MatchFilter settings, ResultCallback3 onOpen, ResultCallback3 onOptions, ResultCallback3 onSelect) {
        this.settings = settings;
        this.onOpen = onOpen;
        this.onOptions = onOptions;
        this.onSelect = onSelect;
        this.fragment = onOpen instanceof ItemOpenCallback ? ((ItemOpenCallback) onOpen).fragment : null;
    }

    public void setSections(List<SectionData> newSections) {
        sections.clear();
        if (newSections != null) sections.addAll(newSections);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }

    @NonNull
    @Override
    public ViewHolderItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_wave_section, parent, false);
        RecyclerView row = view.findViewById(R.id.rvMyWaveSectionRowItems);
        row.setLayoutManager(new LinearLayoutManager(parent.getContext(), RecyclerView.HORIZONTAL, false));
        row.setItemAnimator(null);
        ViewHolderItem holder = new ViewHolderItem(view, row);
        holder.titleView = view.findViewById(R.id.tvMyWaveSectionRowTitle);
        holder.bucket = new ItemBucket(fragment, settings);
        row.setAdapter(holder.bucket);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderItem holder, int position) {
        SectionData section = sections.get(position);
        if (holder.titleView != null) holder.titleView.setText(section.title == null ? "" : section.title);
        holder.bucket.options = settings;
        holder.bucket.setItems(section.items, position, section.key);
    }

    /** Scrolls to row section and focuses its card item once the row is laid out. */
    public void scrollToSection(RecyclerView list, int section, int item) {
        if (section < 0 || section >= sections.size()) return;
        list.scrollToPosition(section);
        list.post(new SectionFocusTask(list, section, item, 0));
    }

    /** Same as scrollToSection: the remembered card of a row takes focus. */
    public void highlightItem(RecyclerView list, int section, int item) {
        scrollToSection(list, section, item);
    }
}
