package app.ui;

import android.widget.Toast;

import com.albevo.wave_iptv.GroupListFragment;
import com.apollogroup.tvplayer.R;

import app.util.AppUtils;

/** The group order save ended: kind 3 it was saved (the buttons follow the new order, the screens behind hear ACTION_GROUP_ORDER_CHANGED), kind 4 it failed. */
public final class GroupListUiTask implements Runnable {
    public final GroupListFragment fragment;
    public final int kind;

    public GroupListUiTask(GroupListFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (!fragment.isAdded()) return;
        switch (kind) {
            case 3:
                fragment.updateResetButton();
                // The guide (and films screen) shown behind follow the saved order.
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(fragment.requireContext())
                        .sendBroadcast(new android.content.Intent("com.albevo.wave_iptv.ACTION_GROUP_ORDER_CHANGED"));
                AppUtils.makeToast(fragment.requireContext(), fragment.getString(R.string.toast_group_order_saved), Toast.LENGTH_SHORT).show();
                break;
            default:
                AppUtils.makeToast(fragment.requireContext(), fragment.getString(R.string.toast_erreur_sauvegarde_ordre), Toast.LENGTH_LONG).show();
                break;
        }
    }
}
