package app.ui;

import android.widget.CompoundButton;

import app.support2.DependencyOps;
import app.support2.SectionViewHolder;

import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment;

/**
 * Switch listener, by kind: 1 = the strict-mode switch of the EPG assignment editor (the candidate
 * search runs again at once), 6 = the on/off switch of a section-order row (forwarded to the
 * adapter's row callbacks).
 */
public final class ViewHolderCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final Object target;
    public final int kind;

    public ViewHolderCheckListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        switch (kind) {
            case 1: {
                EpgChannelAssignmentEditorFragment fragment = (EpgChannelAssignmentEditorFragment) target;
                if (fragment.suppressListener) return;
                fragment.scheduleSearch(true, true);
                return;
            }
            default: {
                SectionViewHolder holder = (SectionViewHolder) target;
                DependencyOps ops = holder.adapter.listener;
                int position = holder.getBindingAdapterPosition();
                // A row that is no longer bound has no position; the change is not forwarded.
                if (ops != null && position != -1) {
                    ops.setItemChecked(position, isChecked);
                }
            }
        }
    }
}
