package app.ui;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.EPGEntity;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** Programme list of the live player for one channel and day; the programme on air is marked. */
public final class ProgramAdapter extends ListAdapter<EPGEntity, ProgramAdapter.ProgramHolder> {
    public LocalDate date;
    public EPGEntity liveProgram;
    /** Position of the programme on air, 0 when none. */
    public int livePosition;

    public ProgramAdapter() {
        super(new DiffUtil.ItemCallback<EPGEntity>() {
            @Override
            public boolean areItemsTheSame(@NonNull EPGEntity a, @NonNull EPGEntity b) {
                return a.id == b.id;
            }

            @Override
            public boolean areContentsTheSame(@NonNull EPGEntity a, @NonNull EPGEntity b) {
                return a.id == b.id && android.text.TextUtils.equals(a.title, b.title)
                        && android.text.TextUtils.equals(a.start, b.start);
            }
        });
    }

    public void setDate(LocalDate date) {
        this.date = date;
    }

    /** Shows the programmes, the one on air (may be null) marked. */
    public void setItems(List<?> programs, EPGEntity live) {
        List<EPGEntity> items = new ArrayList<>();
        for (Object item : programs) {
            if (item instanceof EPGEntity) {
                items.add((EPGEntity) item);
            }
        }
        liveProgram = live;
        livePosition = Math.max(0, live != null ? items.indexOf(live) : 0);
        submitList(items);
    }

    @NonNull
    @Override
    public ProgramHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setFocusable(true);
        view.setPadding(24, 12, 24, 12);
        return new ProgramHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ProgramHolder holder, int position) {
        EPGEntity program = getItem(position);
        String time = program.start != null && program.start.length() >= 12
                ? program.start.substring(8, 10) + ":" + program.start.substring(10, 12) + "  " : "";
        holder.label.setText(time + (program.title != null ? program.title : ""));
        holder.label.setSelected(program == liveProgram);
    }

    public static final class ProgramHolder extends RecyclerView.ViewHolder {
        public final TextView label;

        ProgramHolder(TextView label) {
            super(label);
            this.label = label;
        }
    }

    /** The day shown (the day selector's choice). */
    public void setSelectedDate(LocalDate date) {
        setDate(date);
    }

    /** The channel whose programmes are listed (set when the player binds a channel). */
    public com.albevo.wave_iptv.ChaineTVEntity channel;

    /** Lists the programmes of a channel (an empty list clears them); none is marked on air. */
    public void updatePrograms(List<?> programs, com.albevo.wave_iptv.ChaineTVEntity channel) {
        this.channel = channel;
        setItems(programs, null);
    }
}
