/*
 * Runnable that switches the settings PIN lock on the fragment: mode 0 enables it with the given
 * preferences, and any other mode disables it.
 */
package app.ui;

import android.content.SharedPreferences;

import com.albevo.wave_iptv.PreferencesFragment;

public final class PreferenceSaver implements Runnable {
   public final int mode;
   public final PreferencesFragment fragment;
   public final SharedPreferences preferences;

   public PreferenceSaver(PreferencesFragment fragment, SharedPreferences preferences, int mode) {
      this.mode = mode;
      this.fragment = fragment;
      this.preferences = preferences;
   }

   @Override
   public final void run() {
      // Any mode other than 0 falls to the disabling branch, not only 1.
      switch (this.mode) {
         case 0:
            this.fragment.setSettingsPinLock(this.preferences, true);
            return;
         default:
            this.fragment.setSettingsPinLock(this.preferences, false);
            return;
      }
   }
}
