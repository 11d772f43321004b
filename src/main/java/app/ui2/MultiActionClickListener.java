/*
 * Casts its two Object slots according to kind at click time. Kind 0 moves the selection in the
 * existing-source list, kinds 1 to 3 open screens from a ContentMoreInfoHolder, kind 4 toggles a
 * panel and kind 5 flips a switch. Every other kind runs an action and then closes a dialog.
 * Callers must pass the types each kind expects; a mismatch fails with ClassCastException on
 * click, not at construction.
 */
package app.ui2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.ActorDetailsActivity;
import com.albevo.wave_iptv.ContentMoreInfoActivity;
import com.albevo.wave_iptv.ui.dialogs.EditEpgSourceDialogFragment;

import app.tmdb.Person;
import app.support2.BooleanCallback;
import app.support2.LoadRequest;
import app.ui.ContentMoreInfoHolder;
import app.ui.EpgAssignmentAdapter;
import app.ui.TaskRunnable2;
import app.util.PlayerSelectionListener;

// Click handler shared by several screens; kind selects the action.
public final class  MultiActionClickListener implements View.OnClickListener {

    public final int kind;
    public final Object first;
    public final Object second;
    public MultiActionClickListener(Object obj, Object obj2, int ii) {
        this.kind = ii;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case  0:{
                // Select the clicked existing source and refresh the old and new rows
                EpgAssignmentAdapter selectionAdapter = (EpgAssignmentAdapter) first;
                // The position is read at click time. A value of -1 (RecyclerView.NO_POSITION)
                // means the holder is not bound to a position, so the click is ignored.
                int bindingAdapterPosition = ((ExistingSourceViewHolder) second).getBindingAdapterPosition();
                if (bindingAdapterPosition != -1) {
                    EditEpgSourceDialogFragment fragment = (EditEpgSourceDialogFragment) selectionAdapter.source;
                    if (bindingAdapterPosition >= 0 && bindingAdapterPosition < fragment.existingSourceList.size()) {
                        int previous = fragment.selectedIndex;
                        // Clicking the row that is already selected does nothing. Otherwise the
                        // old and new rows are both redrawn: moving from 2 to 5 notifies item 2,
                        // then item 5. A previous value of -1 notifies only the new row.
                        if (previous != bindingAdapterPosition) {
                            fragment.selectedIndex = bindingAdapterPosition;
                            RecyclerView.Adapter adapter = fragment.adapter;
                            if (adapter != null) {
                                if (previous != -1) {
                                    adapter.notifyItemChanged(previous);
                                }
                                fragment.adapter.notifyItemChanged(fragment.selectedIndex);
                            }
                        }
                    }
                }
                return;
            }
            case 1: {
                ContentMoreInfoHolder holder = (ContentMoreInfoHolder) first;
                // A null holder makes cases 1 to 3 silent no-ops.
                if (holder != null) {
                    LoadRequest request = (LoadRequest) second;
                    ContentMoreInfoActivity.openRequest(holder.activity, request);
                }
                return;
            }
            case 2: {
                ContentMoreInfoHolder holder = (ContentMoreInfoHolder) first;
                if (holder != null) {
                    holder.activity.openContent(second);
                }
                return;
            }
            case 3: {
                ContentMoreInfoHolder holder = (ContentMoreInfoHolder) first;
                if (holder != null) {
                    Context context = holder.activity;
                    Intent intent = new Intent(context, ActorDetailsActivity.class);
                    Person person = (Person) second;
                    // The person id travels as a string. The profile URL extra is left out when it
                    // is null or empty, so the receiving screen must cope with its absence.
                    intent.putExtra("extra_actor_id", String.valueOf(person.id));
                    intent.putExtra("extra_actor_name", person.name);
                    String profileUrl = person.profileUrl;
                    if (!TextUtils.isEmpty(profileUrl)) {
                        intent.putExtra("extra_actor_profile_url", profileUrl);
                    }
                    context.startActivity(intent);
                }
                return;
            }
            case 4: {
                View details = (View) first;
                // Any state other than VISIBLE counts as collapsed. Expanding shows the panel and
                // rotates the second view to 180 degrees; collapsing sets GONE and resets the
                // rotation to 0.
                boolean expanding = details.getVisibility() != View.VISIBLE;
                details.setVisibility(expanding ? View.VISIBLE : View.GONE);
                ((View) second).setRotation(expanding ? 180f : 0f);
                return;
            }
            case 5: {
                SwitchCompat switchView = (SwitchCompat) first;
                // The switch is flipped here and the callback receives the new state; a switch
                // that was off reports true.
                boolean isOnBefore = switchView.isChecked();
                boolean newState = !isOnBefore;
                switchView.setChecked(newState);
                ((BooleanCallback) second).onValueChanged(newState);
                return;
            }
            case 6: {
                ((PlayerSelectionListener) first).onPlayerDismissed();
                // The dialog is read from a one-element array, so it can be stored there after
                // this listener is created. A null entry skips the dismiss.
                AlertDialog[] holder = (AlertDialog[]) second;
                AlertDialog dialog = holder[0];
                if (dialog != null) dialog.dismiss();
                return;
            }
            default: {
                ((TaskRunnable2) first).run();
                // Same pattern as kind 6, but the first slot is a task that runs before the
                // dismiss. Every kind above 6 lands here.
                AlertDialog[] holder = (AlertDialog[]) second;
                AlertDialog dialog = holder[0];
                if (dialog != null) dialog.dismiss();
                return;
            }
        }

    }

}
