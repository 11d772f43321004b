package app.ui;

import android.app.Activity;
import android.view.View;

import com.albevo.wave_iptv.TextSizeSettingsFragment;

/**
 * UI actions bound to a screen; kind selects the step, target and argument depend on it.
 * Kind 10: runs the wrapped action unless the activity is already finishing or destroyed.
 * Kind 11: first focus on the text-size page (the checked option, else "normal").
 * Kind 19: the related films of the film player (argument the list). Kind 28: the focus returns
 * to the chosen row of the live player's audio track list (target the adapter, argument the list);
 * kind 29 the same for its subtitle track list. Kind 26: the live player's reminder was accepted
 * (target the player, argument the reminder).
 */
public final class UiActionRunnable implements Runnable {
    public final Object target;
    public final Object argument;
    public final int kind;

    public UiActionRunnable(Object target, Object argument, int kind) {
        this.target = target;
        this.argument = argument;
        this.kind = kind;
    }

    public UiActionRunnable(Object target, int kind) {
        this(target, null, kind);
    }

    @Override
    public final void run() {
        switch (kind) {
            case 11: {
                TextSizeSettingsFragment fragment = (TextSizeSettingsFragment) target;
                if (!fragment.isAdded()) return;
                View[] checks = {fragment.smallCheck, fragment.normalCheck, fragment.largeCheck, fragment.xLargeCheck};
                View[] options = {fragment.smallOption, fragment.normalOption, fragment.largeOption, fragment.xLargeOption};
                View focus = fragment.normalOption;
                for (int i = 0; i < checks.length; i++) {
                    if (checks[i] != null && checks[i].getVisibility() == View.VISIBLE && options[i] != null) {
                        focus = options[i];
                    }
                }
                if (focus != null) focus.requestFocus();
                break;
            }
            case 10: {
                Activity activity = (Activity) this.target;
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                ((Runnable) this.argument).run();
                break;
            }
            case 19: {
                // Related films of the film player, shown in its side panel list.
                com.albevo.wave_iptv.VideoPlayerActivity activity = (com.albevo.wave_iptv.VideoPlayerActivity) target;
                if (activity.isFinishing() || activity.episodeAdapter == null) {
                    return;
                }
                activity.episodeAdapter.updateData((java.util.List) argument, activity.film, activity.film != null ? activity.film.logoUrl : null);
                break;
            }
            case 28: {
                // After an audio track was chosen the focus goes back to the chosen row.
                ChoiceAdapter adapter = (ChoiceAdapter) target;
                androidx.recyclerview.widget.RecyclerView recycler = (androidx.recyclerview.widget.RecyclerView) argument;
                if (adapter.selectedPosition < 0) {
                    return;
                }
                androidx.recyclerview.widget.RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(adapter.selectedPosition);
                if (holder != null) {
                    holder.itemView.requestFocus();
                } else {
                    recycler.scrollToPosition(adapter.selectedPosition);
                }
                break;
            }
            case 29: {
                // After a subtitle track was chosen the focus goes back to the chosen row.
                TrackAdapter adapter = (TrackAdapter) target;
                androidx.recyclerview.widget.RecyclerView recycler = (androidx.recyclerview.widget.RecyclerView) argument;
                androidx.recyclerview.widget.RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(adapter.selectedIndex);
                if (holder != null) {
                    holder.itemView.requestFocus();
                } else {
                    recycler.scrollToPosition(adapter.selectedIndex);
                }
                break;
            }
            case 26:
                // Live player reminder "OK" (off the UI thread): ChannelListUpdate2's reminder step
                // finds the reminder's channel, deletes the reminder and switches to the channel.
                new ChannelListUpdate2(target, argument, 26).run();
                break;
            default:
                break;
        }
    }
}
