/*
 * Shows a list of dates as focusable text rows, each labelled with its short weekday name and day
 * of month, and marks the row equal to model.selected as selected. Each new list from the
 * ListAdapter is copied into model.dates, which indexOf searches so that a selection change
 * redraws only the old and new rows. Clicking a row calls selectDate, which moves the highlight
 * and then tells the listener.
 */
package app.ui;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Day selector of the live programme list: one row per day, the selected day highlighted. */
public final class DayAdapter extends ListAdapter<LocalDate, DayAdapter.DayHolder> {
    /** Days shown and the selected one. */
    public static final class Model {
        /**
         * Copy of the adapter's current list, refreshed in onCurrentListChanged, so indexOf sees
         * the same order as the rows.
         */
        public final List<LocalDate> dates = new ArrayList<>();
        public LocalDate selected;
    }

    public final Model model = new Model();
    /** Called with the day picked by the user. */
    public DayListener listener;

    public interface DayListener {
        void onDaySelected(LocalDate day);
    }

    public DayAdapter() {
        // Both checks use equals, so a row whose date differs is treated as removed and inserted,
        // not updated.
        super(new DiffUtil.ItemCallback<LocalDate>() {
            @Override
            public boolean areItemsTheSame(@NonNull LocalDate a, @NonNull LocalDate b) {
                return a.equals(b);
            }

            @Override
            public boolean areContentsTheSame(@NonNull LocalDate a, @NonNull LocalDate b) {
                return a.equals(b);
            }
        });
    }

    @Override
    public void onCurrentListChanged(@NonNull List<LocalDate> previousList, @NonNull List<LocalDate> currentList) {
        model.dates.clear();
        model.dates.addAll(currentList);
    }

    public int indexOf(LocalDate day) {
        // A null day gives -1, so callers skip the redraw; a duplicate date gives its first index.
        return day == null ? -1 : model.dates.indexOf(day);
    }

    /** Highlights a day without telling the listener. */
    public void setSelectedDate(LocalDate day) {
        // The old index is read before model.selected is replaced; e.g. moving from row 0 to row 2
        // redraws both rows.
        int old = indexOf(model.selected);
        model.selected = day;
        if (old >= 0) {
            notifyItemChanged(old);
        }
        int now = indexOf(day);
        if (now >= 0) {
            notifyItemChanged(now);
        }
    }

    /** Selects a day and tells the listener. */
    public void selectDate(LocalDate day) {
        setSelectedDate(day);
        // A null day clears the highlight without calling the listener.
        if (listener != null && day != null) {
            listener.onDaySelected(day);
        }
    }

    @NonNull
    @Override
    public DayHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setFocusable(true);
        view.setPadding(24, 12, 24, 12);
        return new DayHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DayHolder holder, int position) {
        LocalDate day = getItem(position);
        // For example, a Tuesday the 5th in an English locale reads "Tue 5".
        holder.label.setText(day.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.getDefault()) + " " + day.getDayOfMonth());
        holder.label.setSelected(day.equals(model.selected));
        holder.label.setOnClickListener(v -> selectDate(day));
    }

    public static final class DayHolder extends RecyclerView.ViewHolder {
        public final TextView label;

        DayHolder(TextView label) {
            super(label);
            this.label = label;
        }
    }
}
