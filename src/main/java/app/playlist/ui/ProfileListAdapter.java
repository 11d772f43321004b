/*
 * Adapter for the profile picker, with one row per UserEntity plus a trailing create tile. A row
 * is shown locked unless its id is in unlockedProfiles or activeSessionProfiles. Clicks and
 * long-click actions go through the activity's requireProfileUnlock with a ProfileActionRunnable.
 * The create tile goes through runAfterProfileUnlock before the activity's result launcher opens
 * the editor.
 */
package app.playlist.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.AddEditProfileActivity;
import com.albevo.wave_iptv.ProfileSelectionActivity;
import com.albevo.wave_iptv.entity.UserEntity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.ui.ProfileActionRunnable;

/**
 * Profile rows of ProfileSelectionActivity. A click selects the profile (after its PIN when it is
 * locked); a long click offers edit and delete. A last tile creates a profile.
 */
public final class ProfileListAdapter extends RecyclerView.Adapter<ProfileListAdapter.ProfileHolder> {

    public final ProfileSelectionActivity activity;
    /** Same list under both names. */
    public List<UserEntity> profiles;
    /**
     * Both fields point to the list passed to the constructor, so setProfiles changes the caller's
     * list as well.
     */
    public List<UserEntity> items;
    public long selectedId = -1L;
    /** Profiles that open without a PIN. */
    public Set<Long> unlockedProfiles = new HashSet<>();
    /** Locked profiles already unlocked in this session. */
    public Set<Long> activeSessionProfiles = new HashSet<>();

    public ProfileListAdapter(List<UserEntity> profiles, ProfileSelectionActivity activity) {
        this.profiles = profiles;
        this.items = profiles;
        this.activity = activity;
    }

    /**
     * Empties and refills the same list object, then redraws every row.
     */
    public final void setProfiles(List<UserEntity> list) {
        profiles.clear();
        profiles.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public final ProfileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile, parent, false);
        return new ProfileHolder(view);
    }

    @Override
    public final void onBindViewHolder(ProfileHolder holder, int position) {
        // getItemCount adds this extra position: with 3 profiles, positions 0 to 2 are profiles
        // and position 3 is the create tile.
        if (position == profiles.size()) {
            // Last tile: create a profile (AddEditProfileActivity without user_id).
            holder.name.setText(R.string.ui_creer_un_profil);
            holder.avatar.setImageResource(R.drawable.ic_profile_placeholder);
            holder.lock.setVisibility(View.GONE);
            // Holders are recycled, so a long-click listener left by a profile row has to be
            // removed from the create tile.
            holder.itemView.setOnLongClickListener(null);
            holder.itemView.setOnClickListener(v -> activity.runAfterProfileUnlock(() ->
                    activity.resultLauncher.launch(new Intent(activity, AddEditProfileActivity.class))));
            return;
        }
        UserEntity user = profiles.get(position);
        long id = user.getUserId();
        // A profile with id 5 in neither set shows the lock; if id 5 is in either set, it does
        // not.
        boolean locked = !unlockedProfiles.contains(id) && !activeSessionProfiles.contains(id);
        holder.name.setText(user.getName());
        String avatar = user.avatar;
        int avatarId = avatar == null || avatar.isEmpty() ? 0
                : activity.getResources().getIdentifier(avatar, "drawable", activity.getPackageName());
        holder.avatar.setImageResource(avatarId != 0 ? avatarId : R.drawable.ic_profile_placeholder);
        holder.lock.setVisibility(locked ? View.VISIBLE : View.GONE);
        holder.itemView.setSelected(id == selectedId);
        holder.itemView.setOnClickListener(v -> activity.requireProfileUnlock(user,
                new ProfileActionRunnable(activity, user, 2)));
        holder.itemView.setOnLongClickListener(v -> {
            CharSequence[] actions = {activity.getString(R.string.ui_modifier_le_profil),
                    activity.getString(R.string.btn_supprimer)};
            new AlertDialog.Builder(activity)
                    .setTitle(user.getName())
                    .setItems(actions, (d, which) -> activity.requireProfileUnlock(user,
                            new ProfileActionRunnable(activity, user, which == 0 ? 1 : 0)))
                    .show();
            // Returning true consumes the long press, so the plain click listener does not fire as
            // well.
            return true;
        });
    }

    @Override
    public final int getItemCount() {
        // One more than the profile count to make room for the create tile, so an empty list still
        // shows that single tile.
        return profiles.size() + 1;
    }

    public static final class ProfileHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final View lock;
        public final ImageView avatar;

        public ProfileHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tvProfileName);
            avatar = itemView.findViewById(R.id.ivProfileAvatar);
            lock = itemView.findViewById(R.id.ivProfileLock);
        }
    }
}
