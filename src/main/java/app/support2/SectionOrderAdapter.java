/*
 * Feeds a RecyclerView of MyWaveSectionItem rows for the section-ordering dialogs. Each row shows
 * its title with an optional smaller subtitle, an optional toggle bound to the item's checked
 * state, and a marker when it is the selected row. Row ids come from each item's key string, so
 * rows keep their identity as items move. Selection changes go through setSelectedPosition, which
 * rebinds only the old and new rows with a SELECTION payload. The payload overload of
 * onBindViewHolder then updates just the indicator and selected state, while any other rebind
 * redraws the whole row.
 */
package app.support2;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.FocusListener;
import app.ui.KeyEventHandler;
import app.ui.ViewHolderCheckListener;

import androidx.core.content.ContextCompat;

import com.apollogroup.tvplayer.R;

import views.ViewInflater;

import java.util.ArrayList;
import java.util.List;

public final class SectionOrderAdapter extends RecyclerView.Adapter<SectionViewHolder> {

    /**
     * NO_POSITION means no row is selected.
     */
    public int selectedPosition = RecyclerView.NO_POSITION;
    public final ArrayList items;        // MyWaveSectionItem
    public final DependencyOps listener;

    public final boolean editable;

    public SectionOrderAdapter(ArrayList items, DependencyOps listener, boolean editable) {
        this.items = items;
        this.listener = listener;
        this.editable = editable;

        setHasStableIds(true);
    }

    public void setSelectedPosition(int position) {
        int old = selectedPosition;
        selectedPosition = position;

        if (old != RecyclerView.NO_POSITION) {
            // The old row is notified first, so moving from 2 to 5 rebinds row 2 as unselected and
            // row 5 as selected; passing NO_POSITION only clears.
            notifyItemChanged(old, PayloadType.SELECTION);
        }
        if (selectedPosition != RecyclerView.NO_POSITION) {
            notifyItemChanged(selectedPosition, PayloadType.SELECTION);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Out-of-range positions return NO_ID instead of throwing.
        if (position < 0 || position >= items.size()) return RecyclerView.NO_ID;

        MyWaveSectionItem sectionItem = (MyWaveSectionItem) items.get(position);
        // The id is the hashCode of the key string, widened to long, so it is the same on every
        // bind for the same key.
        return sectionItem.sectionKey.key().hashCode();
    }

    @Override
    public SectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = ViewInflater.inflate(parent, R.layout.item_my_wave_section_order, parent, false);

        return new SectionViewHolder(this, v);
    }

    @Override
    public void onBindViewHolder(SectionViewHolder holder, int position) {
        MyWaveSectionItem MyWaveSectionItem = (MyWaveSectionItem) items.get(position);
        boolean isSelected = (position == selectedPosition);

        CharSequence text = MyWaveSectionItem.title;

        // Blank or whitespace-only subtitles are ignored, leaving the plain title.
        boolean hasSummary = MyWaveSectionItem.subtitle != null && !MyWaveSectionItem.subtitle.trim().isEmpty();
        if (hasSummary) {

            android.text.SpannableStringBuilder sb = new android.text.SpannableStringBuilder();
            sb.append(MyWaveSectionItem.title);
            sb.append(" ");

            int startPos = sb.length();
            sb.append(MyWaveSectionItem.subtitle);
            int endPos = sb.length();

            // Only the subtitle is shrunk to 85% size, not the title or the separating space.
            sb.setSpan(
                    new android.text.style.RelativeSizeSpan(0.85f), // 85% of parent size
                    startPos,
                    endPos,
                    android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            text = sb;
        }

        holder.titleView.setText(text);

        if (holder.adapter.editable) {
            holder.toggle.setVisibility(View.VISIBLE);
            // The old listener is cleared before setChecked so that a recycled holder's listener
            // does not fire for this programmatic state change.
            holder.toggle.setOnCheckedChangeListener(null);
            holder.toggle.setChecked(MyWaveSectionItem.checked);
            holder.toggle.setOnCheckedChangeListener(
                    new ViewHolderCheckListener(holder, 6)
            );

        } else {
            holder.toggle.setVisibility(View.GONE);
        }

        if (holder.summaryView != null) {
            if (holder.adapter.editable) {
                holder.summaryView.setText(holder.itemView.getContext().getString(R.string.prefs_my_wave_source_disabled));
                // In editable mode the summary shows the disabled text only for unchecked items.
                holder.summaryView.setVisibility(MyWaveSectionItem.checked ? View.GONE : View.VISIBLE);
            } else {
                holder.summaryView.setVisibility(View.GONE);
            }
        }

        holder.itemView.setOnClickListener(
                new com.google.android.material.datepicker.l_2(holder, 25)
        );

        holder.itemView.setOnKeyListener(
                new KeyEventHandler(holder, 26)
        );

        holder.itemView.setOnFocusChangeListener(
                new FocusListener(holder, 25)
        );

        if (holder.indicator != null) {
            holder.indicator.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        }

        holder.itemView.setSelected(isSelected);

        boolean checked = MyWaveSectionItem.checked;

        int colorText = ContextCompat.getColor(holder.itemView.getContext(), R.color.Settings_text_primary);
        int colorSubtitle = ContextCompat.getColor(holder.itemView.getContext(), R.color.Settings_text_secondary);

        // Unchecked items get the secondary colour and checked ones the primary colour, in both
        // modes.
        holder.titleView.setTextColor(checked ? colorText : colorSubtitle);
    }

    @Override
    public void onBindViewHolder(SectionViewHolder holder, int position, List payloads) {
        // Only a SELECTION payload takes the short path; empty payloads or other payloads fall
        // through to the full bind.
        if (!payloads.isEmpty() && payloads.contains(PayloadType.SELECTION)) {

            boolean isSelected = (position == selectedPosition);

            if (holder.indicator != null) {
                holder.indicator.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            }
            holder.itemView.setSelected(isSelected);

        } else {
            // The base adapter's payload overload calls the two-argument onBindViewHolder,
            // redrawing the whole row.
            super.onBindViewHolder(holder, position, payloads);
        }
    }
}
