/*
 * Runs one of four channel-list actions when a view is clicked, chosen by the integer kind given
 * at construction. Every action first asks the fragment for premium access and shows its premium
 * help instead when access is refused. Kind 0 marks the fragment as busy and hands a visibility
 * change for all channels to the fragment's executor. Kinds 1 and 2 open confirmation dialogs for
 * resetting order and names, wiring their buttons and dismissal to other listener kinds. Any other
 * kind steps the group's sort state in the shared view model.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.ChannelVisibilityListFragment;
import com.albevo.wave_iptv.ChannelVisibilitySortViewModel;

import app.ui2.DialogUtils;
import androidx.appcompat.view.ContextThemeWrapper;
import app.dialog.AlertDialogBuilder;

public final class ChannelVisibilityClickListener2 implements View.OnClickListener {
    public final int kind;
    public final ChannelVisibilityListFragment fragment;

    public ChannelVisibilityClickListener2(ChannelVisibilityListFragment channelVisibilityListFragment, int i) {
        this.kind = i;
        this.fragment = channelVisibilityListFragment;
    }

    @Override
    public final void onClick(View view) {
        // ALPHA_DESC is kept here only so the default branch can compare against it and assign it.
        SortOrder sortOrder = SortOrder.ALPHA_DESC;
        switch (this.kind) {
            case 0:
                ChannelVisibilityListFragment channelVisibilityListFragment = this.fragment;
                // The premium check comes first in every branch, so no action runs without access,
                // not even opening a dialog.
                if (!channelVisibilityListFragment.ensurePremium()) {
                    channelVisibilityListFragment.showPremiumHelp();
                    break;
                } else if (!channelVisibilityListFragment.channels.isEmpty() && !channelVisibilityListFragment.isProcessing) {
                    // Read before the busy flag is set and before the task starts, so the task
                    // gets the hidden state as it was at click time.
                    boolean hasHiddenChannels = channelVisibilityListFragment.hasHiddenChannels();
                    // Setting the flag before queuing the task makes later clicks fall through the
                    // isProcessing check above until the flag is cleared again.
                    channelVisibilityListFragment.isProcessing = true;
                    // Called after the flag changes so the button can reflect the busy state.
                    channelVisibilityListFragment.updateToggleAllButton();
                    channelVisibilityListFragment.executor.execute(new ChannelVisibilityTask(channelVisibilityListFragment, hasHiddenChannels, 0));
                    break;
                }
                break;
            case 1:
                ChannelVisibilityListFragment channelVisibilityListFragment2 = this.fragment;
                if (!channelVisibilityListFragment2.ensurePremium()) {
                    channelVisibilityListFragment2.showPremiumHelp();
                    break;
                } else if (!channelVisibilityListFragment2.channels.isEmpty()) {
                    // Dialogs are built on the fragment's context wrapped with AppTheme, so they
                    // take that theme's styling.
                    ContextThemeWrapper themedContext = new ContextThemeWrapper(channelVisibilityListFragment2.requireContext(), R.style.AppTheme);
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(themedContext);
                    alertDialogBuilder.setTitle(R.string.dialog_reset_order_title);
                    alertDialogBuilder.setMessage(R.string.dialog_reset_order_message);
                    // Confirm goes to ChannelVisibilityClickListener kind 2 and cancel to kind 3;
                    // these dialog kinds are distinct from the kinds of this class.
                    Dialog dialog = DialogUtils.createAndSetupDialog(alertDialogBuilder.setPositiveButton(R.string.btn_confirmer, new ChannelVisibilityClickListener(channelVisibilityListFragment2, 2)).setNegativeButton(R.string.text_annuler, new ChannelVisibilityClickListener(channelVisibilityListFragment2, 3)), null);
                    // Dismissal of the reset-order dialog goes to dismiss listener kind 1, while
                    // the names dialog below uses kind 0.
                    DialogUtils.setDismissListener(dialog, new ChannelVisibilityDismissListener(channelVisibilityListFragment2, 1));
                    dialog.show();
                    break;
                }
                break;
            case 2:
                ChannelVisibilityListFragment channelVisibilityListFragment3 = this.fragment;
                if (!channelVisibilityListFragment3.ensurePremium()) {
                    channelVisibilityListFragment3.showPremiumHelp();
                    break;
                } else if (!channelVisibilityListFragment3.channels.isEmpty()) {
                    ContextThemeWrapper themedContext2 = new ContextThemeWrapper(channelVisibilityListFragment3.requireContext(), R.style.AppTheme);
                    AlertDialogBuilder alertDialogBuilder2 = new AlertDialogBuilder(themedContext2);
                    alertDialogBuilder2.setTitle(R.string.dialog_reset_names_title);
                    alertDialogBuilder2.setMessage(R.string.dialog_reset_names_message);
                    // Confirm maps to ChannelVisibilityClickListener kind 0 and cancel to kind 1.
                    Dialog dialog2 = DialogUtils.createAndSetupDialog(alertDialogBuilder2.setPositiveButton(R.string.btn_confirmer, new ChannelVisibilityClickListener(channelVisibilityListFragment3, 0)).setNegativeButton(R.string.text_annuler, new ChannelVisibilityClickListener(channelVisibilityListFragment3, 1)), null);
                    DialogUtils.setDismissListener(dialog2, new ChannelVisibilityDismissListener(channelVisibilityListFragment3, 0));
                    dialog2.show();
                    break;
                }
                break;
            default:
                ChannelVisibilityListFragment channelVisibilityListFragment4 = this.fragment;
                if (!channelVisibilityListFragment4.ensurePremium()) {
                    channelVisibilityListFragment4.showPremiumHelp();
                    break;
                } else {
                    ChannelVisibilitySortViewModel channelVisibilitySortViewModel = channelVisibilityListFragment4.sortViewModel;
                    // Without a sort view model the click is consumed silently.
                    if (channelVisibilitySortViewModel != null) {
                        // Cycles the sort order: NONE -> ALPHA_ASC -> ALPHA_DESC -> NONE
                        androidx.lifecycle.MutableLiveData sortState = channelVisibilitySortViewModel.getSortState(channelVisibilityListFragment4.groupId);
                        // Worked cases: ALPHA_ASC becomes ALPHA_DESC, ALPHA_DESC becomes NONE, and
                        // NONE or a null value (state never set) falls through to the ALPHA_ASC
                        // default.
                        SortOrder sortOrder2 = (SortOrder) sortState.getValue();
                        SortOrder sortOrder3 = SortOrder.ALPHA_ASC;
                        if (sortOrder2 == sortOrder3) {
                            sortOrder3 = sortOrder;
                        } else if (sortOrder2 == sortOrder) {
                            sortOrder3 = SortOrder.NONE;
                        }
                        // The state is keyed by the fragment's groupId, so each group keeps its
                        // own sort order.
                        sortState.setValue(sortOrder3);
                        break;
                    }
                }
                break;
        }
    }
}
