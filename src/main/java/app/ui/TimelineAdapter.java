/*
 * Builds the time ruler from ready-made labels. Each cell is a plain TextView made in code with a
 * fixed width converted from dp, so all cells have the same width, and binding only sets the label
 * at that position.
 */
package app.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/** Time ruler of the EPG guide screen: one cell per half hour, with its time label. */
public final class TimelineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** Width of a half-hour cell (dp). */
    public static final int SLOT_WIDTH_DP = 150;

    public final List<String> labels;
    public final Context context;

    public TimelineAdapter(List<String> labels, Context context) {
        this.labels = labels;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView label = new TextView(parent.getContext());
        // Converts dp to pixels for the screen density: 150 dp is 150 px at density 1 and 300 px
        // at density 2. The int cast truncates any fraction.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SLOT_WIDTH_DP,
                parent.getResources().getDisplayMetrics());
        label.setLayoutParams(new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        label.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        label.setSingleLine(true);
        // RecyclerView.ViewHolder is abstract, hence the empty subclass. The TextView is the
        // itemView that binding reads back.
        return new RecyclerView.ViewHolder(label) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(labels.get(position));
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }
}
