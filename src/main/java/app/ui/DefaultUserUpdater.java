/*
 * Renames the default user and sets its avatar in the database, then hands control back to the UI
 * thread. The user is looked up by id through the activity's userDao. On success the user is
 * updated, and a PlaylistActionRunnable carrying the playlist, task, dialog and the three flags
 * runs on the UI thread. Otherwise an error is logged and a TaskRunnable2 with code 14 runs
 * instead. The three booleans are only passed through to PlaylistActionRunnable.
 */
package app.ui;

import android.util.Log;

import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;

import app.dialog.AppDialog;

public final class DefaultUserUpdater implements Runnable {
   public final M3ULoadingActivity activity;
   public final long userId;
   public final String userName;
   public final String avatar;
   public final AppDialog callback;
   public final PlaylistLoadTask task;
   public final PlaylistEntity playlist;
   public final boolean shouldPlay;
   public final boolean showProgress;
   public final boolean finishAfter;

   public DefaultUserUpdater(M3ULoadingActivity activity, long userId, String userName, String avatar, AppDialog callback, PlaylistLoadTask task, PlaylistEntity playlist, boolean shouldPlay, boolean showProgress, boolean finishAfter) {
      this.activity = activity;
      this.userId = userId;
      this.userName = userName;
      this.avatar = avatar;
      this.callback = callback;
      this.task = task;
      this.playlist = playlist;
      this.shouldPlay = shouldPlay;
      this.showProgress = showProgress;
      this.finishAfter = finishAfter;
   }

   @Override
   public final void run() {
      // Database access happens on whichever thread runs this task; only the follow-up work is
      // moved to the UI thread through runOnUiThread.
      UserEntity defaultUserToUpdate = this.activity.database.userDao().findById(this.userId);
      if (defaultUserToUpdate != null) {
         defaultUserToUpdate.setName(this.userName);
         defaultUserToUpdate.setAvatar(this.avatar);
         this.activity.database.userDao().updateUser(defaultUserToUpdate);
         Log.i("FadeMove", "Utilisateur par défaut (ID: " + this.userId + ") mis à jour avec Nom: " + this.userName + ", Avatar: " + this.avatar);
         this.activity.runOnUiThread(new PlaylistActionRunnable(this.playlist, this.task, this.callback, this.shouldPlay, this.showProgress, this.finishAfter));
      } else {
         Log.e("FadeMove", "Erreur: Impossible de trouver l'utilisateur par défaut (ID: " + this.userId + ") pour la mise à jour.");
         this.activity.runOnUiThread(new TaskRunnable2(this.activity, this.callback, this.task, 14));
      }

   }
}
