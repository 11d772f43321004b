package app.util;

import android.content.SharedPreferences;

/**
 * Reacciona a cambios en las preferencias de zona horaria de la guía usando {@link EpgTimeZone}.
 */
public final class EpgTimezonePreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// A null key arrives when the preferences are cleared on newer Android versions.
		if (key == null) {
			return;
		}
		switch (key) {
			case "epg_timezone_follow_system":
			case "epg_timezone_id":
			case "epg_timezone_offset_minutes":
				// Migration runs first, so refreshed listeners read the migrated values.
				EpgTimeZone.migratePrefs(sharedPreferences);
				EpgTimeZone.refreshListeners();
				break;
			default:
				break;
		}
	}

}
