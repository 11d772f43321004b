package app.ui;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.List;

import app.util.AppUtils;

/**
 * Rows of the VOD player's buffer preset dialog (kind 0): label, subtitle, optional badge and a
 * check on the chosen preset. A click stores the preset for VOD playback, tells the callback and
 * closes the dialog.
 */
public final class BufferPresetAdapter extends RecyclerView.Adapter<BufferPresetAdapter.PresetHolder> {
    public final VideoPlayerActivity activity;
    public final List<BufferPreset> presets;
    public final int[] selectedIndex;
    public final String currentValue;
    public final SharedPreferences prefs;
    public final TextView bufferText;
    public final HintCallback callback;
    public final Dialog dialog;
    public final int kind;

    public BufferPresetAdapter(VideoPlayerActivity activity, List<BufferPreset> presets, int[] selectedIndex,
                               String currentValue, SharedPreferences prefs, TextView bufferText,
                               HintCallback callback, Dialog dialog, int kind) {
        this.activity = activity;
        this.presets = presets;
        this.selectedIndex = selectedIndex;
        this.currentValue = currentValue;
        this.prefs = prefs;
        this.bufferText = bufferText;
        this.callback = callback;
        this.dialog = dialog;
        this.kind = kind;
    }

    @NonNull
    @Override
    public PresetHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PresetHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_buffer_preset, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PresetHolder holder, int position) {
        BufferPreset preset = presets.get(position);
        holder.label.setText(preset.label);
        holder.subtitle.setText(preset.subtitle);
        holder.badge.setText(preset.badge);
        holder.badge.setVisibility(preset.badge != null ? View.VISIBLE : View.GONE);
        holder.check.setVisibility(position == selectedIndex[0] ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(v -> {
            int at = holder.getBindingAdapterPosition();
            if (at == RecyclerView.NO_POSITION) return;
            int previous = selectedIndex[0];
            selectedIndex[0] = at;
            notifyItemChanged(previous);
            notifyItemChanged(at);
            String key = presets.get(at).key;
            AppUtils.saveBufferPreset(prefs, "vod", key);
            callback.onPresetChosen(key);
            dialog.dismiss();
        });
    }

    @Override
    public int getItemCount() {
        return presets.size();
    }

    public static final class PresetHolder extends RecyclerView.ViewHolder {
        final TextView label;
        final TextView subtitle;
        final TextView badge;
        final ImageView check;

        PresetHolder(View view) {
            super(view);
            label = view.findViewById(R.id.tvPresetLabel);
            subtitle = view.findViewById(R.id.tvPresetSubtitle);
            badge = view.findViewById(R.id.tvPresetBadge);
            check = view.findViewById(R.id.ivPresetCheck);
        }
    }
}
