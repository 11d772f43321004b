/*
 * Binds user profiles to item_profile rows, showing each avatar drawable looked up by name and a
 * lock icon for every id in selectedIds. Every row click reports through one callback whether
 * selectedIds holds any id, not which row was clicked.
 */
package app.playlist.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.entity.UserEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Profile rows of the settings' PIN section. A row shows the lock when the profile has a PIN
 * (selectedIds); a click asks for the PIN, verifying it when one exists and creating it otherwise.
 */
public final class PreferencesAdapter extends RecyclerView.Adapter<PreferencesAdapter.Holder> {

    public final PlaylistResultCallback callback;
    /**
     * Holds UserEntity objects; an element of any other type fails the cast in onBindViewHolder.
     */
    public final List<Object> items = new ArrayList<>();
    /**
     * Not final, so callers may swap in a new set. Bindings read it at bind time and clicks read
     * it at click time, and rows only redraw after a notify call.
     */
    public Set<Long> selectedIds = new HashSet<>();

    public PreferencesAdapter(PlaylistResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        UserEntity user = (UserEntity) items.get(position);
        boolean locked = selectedIds.contains(user.getUserId());
        holder.name.setText(user.getName());
        String avatar = user.avatar;
        // Both paths show the placeholder: a null or empty name skips the lookup, and
        // getIdentifier returns 0 for a name with no matching drawable.
        int avatarId = avatar == null || avatar.isEmpty() ? 0 : holder.itemView.getResources()
                .getIdentifier(avatar, "drawable", holder.itemView.getContext().getPackageName());
        holder.avatar.setImageResource(avatarId != 0 ? avatarId : R.drawable.ic_profile_placeholder);
        holder.lock.setVisibility(locked ? View.VISIBLE : View.GONE);
        // The flag is computed at click time from the whole set, so every row reports false while
        // the set is empty and true once it holds any id.
        holder.itemView.setOnClickListener(v -> callback.onResult(!selectedIds.isEmpty()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        public final ImageView avatar;
        public final TextView name;
        public final ImageView lock;

        public Holder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.ivProfileAvatar);
            name = itemView.findViewById(R.id.tvProfileName);
            lock = itemView.findViewById(R.id.ivProfileLock);
        }
    }
}
