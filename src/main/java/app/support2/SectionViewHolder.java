/*
 * Holds the views of one row of the section-order list, looked up once by id when the row is made,
 * together with the adapter that made it.
 */
package app.support2;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;

/** A row of the section-order list: title, on/off switch, selection indicator and summary. */
public final class SectionViewHolder extends RecyclerView.ViewHolder {
    /**
     * Kept so code holding only this row can reach its adapter.
     */
    public final SectionOrderAdapter adapter;
    public final TextView titleView;
    public final CompoundButton toggle;
    public final View indicator;
    public final TextView summaryView;

    public SectionViewHolder(SectionOrderAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        // findViewById gives null when the inflated layout lacks an id, and none of these fields
        // are checked here.
        this.titleView = itemView.findViewById(R.id.tvMyWaveSectionTitle);
        this.toggle = itemView.findViewById(R.id.switchMyWaveSection);
        this.indicator = itemView.findViewById(R.id.viewMyWaveSectionIndicator);
        this.summaryView = itemView.findViewById(R.id.tvMyWaveSectionSummary);
    }
}
