package com.google.android.material.datepicker;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Click listener (and posted task) shared by many screens; kind selects the action, target and the
 * extra arguments carry its data.
 * Kinds written so far: 13 (a row toggles its switch), 26 (a row runs its action), 19 (an avatar
 * of the profile form is chosen), 11 (the live navigator's display settings entry). The other kinds
 * the screens construct (1, 4, 5, 6, 9, 10: PlaylistManagementActivity.openAddPlaylist, 11, 17, 18,
 * 19, 20, 25, 27, 28) come with their screens (each is added once its target class compiles).
 */
public final class l_2 implements View.OnClickListener, Runnable {
    public final int kind;
    public final Object target;
    public final Object arg1;
    public final Object arg2;

    public l_2(Object target, int kind) {
        this(target, null, null, kind);
    }

    public l_2(Object target, Object arg1, Object arg2, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 13:
                ((CompoundButton) target).toggle();
                break;
            case 11:
                // The display settings entry of the live player's navigator column (KeyNavigator).
                ((app.ui.KeyNavigator) target).activity.showLiveSettings();
                break;
            case 26:
                ((Runnable) target).run();
                break;
            case 10:
                // The add button of the playlist management screen.
                ((com.albevo.wave_iptv.PlaylistManagementActivity) target).openAddPlaylist();
                break;
            case 6:
                // The clear-favourites row of the favourite channels list.
                ((app.ui.OnClearFavoritesClickListener) target).onClearFavoritesClick();
                break;
            case 19: {
                // An avatar of the profile form was clicked: it becomes the chosen one.
                app.playlist.ui.AvatarChoiceViewHolder holder = (app.playlist.ui.AvatarChoiceViewHolder) target;
                app.ui.SelectableListAdapter adapter = holder.item;
                int position = holder.getAdapterPosition();
                if (position < 0 || position >= adapter.items.size()) {
                    break;
                }
                int previous = adapter.selectedPosition;
                adapter.selectedPosition = position;
                adapter.notifyItemChanged(previous);
                adapter.notifyItemChanged(position);
                ((app.playlist.ui.ItemSelectionListener) adapter.listener).onItemSelected((Integer) adapter.items.get(position));
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void run() {
        onClick(null);
    }
}
