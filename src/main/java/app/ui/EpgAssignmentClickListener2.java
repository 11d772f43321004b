/*
 * Handles clicks in the EPG channel assignment list screen, with the action chosen by the kind
 * fixed at construction. Kind 0 toggles the search bar, and 1 focuses the clicked view and passes
 * it to a debounced focus helper. Kind 2 opens the advanced EPG sources screen for a result, and
 * any other kind pushes the group auto-assignment fragment into the host activity's container.
 * Kind 2 reads its ids from the fragment, while the default kind reads them from the hosting
 * EpgChannelAssignmentActivity.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.EpgChannelAssignmentActivity;
import com.albevo.wave_iptv.EpgChannelAssignmentGroupAutoFragment;
import com.albevo.wave_iptv.EpgChannelAssignmentListFragment;
import com.albevo.wave_iptv.EpgSourcesAdvancedActivity;

public final class EpgAssignmentClickListener2 implements View.OnClickListener {
    public final int kind;
    public final EpgChannelAssignmentListFragment fragment;

    public EpgAssignmentClickListener2(EpgChannelAssignmentListFragment epgChannelAssignmentListFragment, int kind) {
        this.kind = kind;
        this.fragment = epgChannelAssignmentListFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                EpgChannelAssignmentListFragment epgChannelAssignmentListFragment = this.fragment;
                epgChannelAssignmentListFragment.setSearchVisible(!epgChannelAssignmentListFragment.searchVisible, true, true);
                break;
            case 1:
                EpgChannelAssignmentListFragment epgChannelAssignmentListFragment2 = this.fragment;
                epgChannelAssignmentListFragment2.getClass();
                // Focus is requested only when the view does not already have it, then the view is
                // handed to focusViewDebounced.
                if (!view.isFocused()) {
                    view.requestFocus();
                }
                epgChannelAssignmentListFragment2.focusViewDebounced(view);
                break;
            case 2:
                EpgChannelAssignmentListFragment epgChannelAssignmentListFragment3 = this.fragment;
                // Both ids must be positive; with either at 0 or below, the click does nothing.
                // Request code 3002 identifies this result when it comes back to the fragment.
                if (epgChannelAssignmentListFragment3.userId > 0 && epgChannelAssignmentListFragment3.playlistId > 0) {
                    Intent intent = new Intent(epgChannelAssignmentListFragment3.requireContext(), (Class<?>) EpgSourcesAdvancedActivity.class);
                    intent.putExtra("extra_user_id", epgChannelAssignmentListFragment3.userId);
                    intent.putExtra("extra_playlist_id", epgChannelAssignmentListFragment3.playlistId);
                    intent.putExtra("extra_legacy_epg_url", epgChannelAssignmentListFragment3.legacyEpgUrl);
                    epgChannelAssignmentListFragment3.startActivityForResult(intent, 3002);
                }
                break;
            default:
                EpgChannelAssignmentListFragment epgChannelAssignmentListFragment4 = this.fragment;
                Long l = epgChannelAssignmentListFragment4.selectedGroupId;
                // A null selected group is sent as group id 0.
                long groupId = l == null ? 0L : l.longValue();
                EpgHostActivity epgHostActivity = epgChannelAssignmentListFragment4.getActivity() instanceof EpgHostActivity ? (EpgHostActivity) this.fragment.getActivity() : null;
                // Without an EpgHostActivity host, the click is ignored.
                if (epgHostActivity != null) {
                    String selectedGroupName = this.fragment.getSelectedGroupName();
                    EpgChannelAssignmentActivity assignmentActivity = (EpgChannelAssignmentActivity) epgHostActivity;
                    long userId = assignmentActivity.userId;
                    long playlistId = assignmentActivity.playlistId;
                    EpgChannelAssignmentGroupAutoFragment groupFragment = new EpgChannelAssignmentGroupAutoFragment();
                    Bundle bundle = new Bundle();
                    bundle.putLong("arg_user_id", userId);
                    bundle.putLong("arg_playlist_id", playlistId);
                    bundle.putLong("arg_group_id", groupId);
                    bundle.putString("arg_group_name", selectedGroupName);
                    groupFragment.setArguments(bundle);
                    FragmentManager fragmentManager = assignmentActivity.getSupportFragmentManager();
                    fragmentManager.getClass();
                    // Slide the group screen in and keep it on the back stack
                    androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.setCustomAnimations(R.anim.fragment_slide_in_right, R.anim.fragment_slide_out_left,
                            R.anim.fragment_slide_in_left, R.anim.fragment_slide_out_right);
                    transaction.replace(R.id.fragmentChannelAssignmentContainer, groupFragment, "epg_assignment_group_auto");
                    // The back-stack entry name includes the group id, so group 42 gives
                    // "epg_assignment_group_auto_42", while the fragment tag stays the same for
                    // every group.
                    transaction.addToBackStack("epg_assignment_group_auto_" + groupId);
                    // commitAllowingStateLoss lets the transaction run even after the activity's
                    // state has been saved, at the cost of the change not being restored with that
                    // state.
                    transaction.commitAllowingStateLoss();
                    break;
                }
                break;
        }
    }
}
