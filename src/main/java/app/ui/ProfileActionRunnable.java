/*
 * Runs one profile action on the profile selection screen, chosen by kind: 0 asks to delete, 1
 * opens the edit screen, 2 selects the profile, and any other value performs a confirmed delete.
 * Delete requests fill an AssetStreamTask with an icon, texts and button labels and pass it to
 * showDialog; the confirmation variant carries a kind-3 instance of this class, which lands in the
 * confirmed-delete branch. Selection and deletion hand their work to the view model's executor,
 * with deletion first removing the profile from the pending list so the screen updates before the
 * background task finishes.
 */
package app.ui;

import android.content.Intent;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.AddEditProfileActivity;
import com.albevo.wave_iptv.ProfileSelectionActivity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.viewmodels.ProfileSelectionViewModel;

import java.util.ArrayList;
import java.util.List;

import app.ui2.AssetStreamTask;

public final class ProfileActionRunnable implements Runnable {

    public final int kind;
    public final ProfileSelectionActivity activity;
    public final UserEntity user;

    public ProfileActionRunnable(ProfileSelectionActivity activity, UserEntity user, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.user = user;
    }

    @Override
    public final void run() {
        UserEntity currentUser = this.user;
        ProfileSelectionActivity act = this.activity;

        switch (kind) {
            case 0: { // Demande de suppression du profil
                // The -1 check keeps a stored -1 from ever matching a user id, so that case takes
                // the confirmation path.
                long currentActiveUserId = act.activeProfileStore.getActiveUserId();

                if (currentActiveUserId != -1 && currentActiveUserId == currentUser.getUserId()) {
                    // Profil actif : Affichage d'un AlertDialog informatif
                    AssetStreamTask dialog = new AssetStreamTask();
                    // No onDismiss runnable is set here, unlike the branch below, so nothing from
                    // this dialog leads to deletion.
                    dialog.executor = R.drawable.ic_dialog_warning;
                    dialog.path = act.getString(R.string.dialog_impossible_supprimer_profil_actif);
                    dialog.payload = act.getString(R.string.dialog_impossible_supprimer_profil_actif_message, currentUser.getName());
                    dialog.onConfirm = act.getString(R.string.btn_ok);
                    dialog.active = true;

                    android.support.v4.media.session.h_2.showDialog(act, dialog);
                } else {
                    // Profil non-actif : Affichage de la confirmation de suppression
                    AssetStreamTask dialog = new AssetStreamTask();
                    dialog.executor = R.drawable.ic_dialog_warning;
                    dialog.path = act.getString(R.string.dialog_supprimer_profil);
                    dialog.payload = act.getString(R.string.dialog_etes_vous_sur_de_vouloir_supprimer_le_profil, currentUser.getName());
                    dialog.onConfirm = act.getString(R.string.btn_supprimer);
                    // Kind 3 falls to the default branch, so running this runnable performs the
                    // deletion with the same activity and user.
                    dialog.onDismiss = new ProfileActionRunnable(act, currentUser, 3);
                    dialog.result = act.getString(R.string.btn_annuler);
                    dialog.active = true;

                    android.support.v4.media.session.h_2.showDialog(act, dialog);
                }
                break;
            }
            case 1: { // Modification du profil
                int requestCode = ProfileSelectionActivity.DEFAULT_REQUEST_CODE;
                Intent intent = new Intent(act, AddEditProfileActivity.class);
                // The edited profile is identified to AddEditProfileActivity only by this user_id
                // extra.
                intent.putExtra("user_id", currentUser.getUserId());
                act.resultLauncher.launch(intent);
                break;
            }
            case 2: { // Sélection du profil
                ProfileSelectionViewModel viewModel = act.viewModel;

                if (currentUser == null) {
                    String errorMsg = viewModel.getStringById(R.string.profile_selection_error_invalid_user);
                    // postValue can be called from any thread; the message reaches observers on
                    // the main thread.
                    viewModel.mutableStatus.postValue(errorMsg);
                } else {
                    DispatchRunnable2 task = new DispatchRunnable2(viewModel, currentUser, 28);
                    viewModel.executor.execute(task);
                }
                break;
            }
            default: { // Suppression confirmée
                ProfileSelectionViewModel viewModel = act.viewModel;

                UserEntity profileToDelete = this.user;
                if (profileToDelete != null) {
                    final long userId = profileToDelete.getUserId();
                    final Long userIdBoxed = userId;

                    // Set.add returns false when the id is already present, so a repeated confirm
                    // for a profile still in the set does nothing.
                    if (ProfileSelectionViewModel.concurrentSet.add(userIdBoxed)) {
                        androidx.lifecycle.MutableLiveData pendingData = viewModel.pending;
                        // A null list value is treated as empty.
                        List<UserEntity> currentList = (List<UserEntity>) pendingData.getValue();
                        if (currentList == null) {
                            currentList = new ArrayList<>();
                        }

                        // Snapshot of the list before removal, passed to the task alongside the
                        // user.
                        final List<UserEntity> previousList = new ArrayList<>(currentList);

                        // Mise à jour optimiste de l'interface (UI)
                        List<UserEntity> optimisticList = new ArrayList<>(currentList);
                        // Only the first entry with the matching id is removed; for example, with
                        // ids [1, 2, 3] and a delete of 2, [1, 3] is published while previousList
                        // stays [1, 2, 3].
                        for (int i = 0; i < optimisticList.size(); i++) {
                            if (optimisticList.get(i).getUserId() == userId) {
                                optimisticList.remove(i);
                                break;
                            }
                        }
                        // LiveData.setValue must run on the main thread, so this kind must be run
                        // there.
                        pendingData.setValue(optimisticList);

                        // Exécution en tâche d'arrière-plan
                        ProfileUpdateTask task = new ProfileUpdateTask(
                                viewModel,
                                userId,
                                profileToDelete,
                                previousList,
                                10,
                                false
                        );
                        viewModel.executor.execute(task);
                    }
                }
                break;
            }
        }
    }
}
