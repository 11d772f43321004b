/*
 * Reads and writes the side-menu layout in SharedPreferences, with the order stored as a
 * comma-joined id list and the hidden ids as a string set. Each read rebuilds a complete,
 * deduplicated order from the defaults and wraps it with the hidden set in a FilmFilter. The other
 * two getters delegate to getStaticMenuPreferences, and resetToDefault clears both keys and then
 * reads them back, which gives the default order with nothing hidden.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import app.prefs.FilmFilter;

/**
 * Side-menu settings (IPTVPrefs): the order of the sections and the ids that are hidden.
 * The profile entry is never in the order, it always comes first.
 */
public final class SettingsProvider {

    public static final List<String> DEFAULT_STATIC_MENU_ORDER = Collections.unmodifiableList(Arrays.asList(
            "films", "series", "mywave", "tv", "favorites", "history", "search", "settings"));

    static final String PREFS = "IPTVPrefs";
    static final String KEY_ORDER = "static_menu_order";
    static final String KEY_HIDDEN = "static_menu_hidden";

    private SettingsProvider() {
    }

    public static FilmFilter getStaticMenuPreferences(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        ArrayList<String> sections = new ArrayList<>();
        String saved = prefs.getString(KEY_ORDER, null);
        if (!TextUtils.isEmpty(saved)) {
            // Unknown or repeated ids are dropped; sections missing from the saved order go last.
            for (String id : saved.split(",")) {
                // Example: a saved "tv,foo,tv,films" keeps tv and films, and the loop below then
                // appends series, mywave, favorites, history, search and settings.
                if (DEFAULT_STATIC_MENU_ORDER.contains(id) && !sections.contains(id)) sections.add(id);
            }
        }
        for (String id : DEFAULT_STATIC_MENU_ORDER) {
            if (!sections.contains(id)) sections.add(id);
        }
        // Copied into a new HashSet because the set returned by getStringSet must not be modified,
        // and the remove below would otherwise change the stored instance.
        HashSet<String> hidden = new HashSet<>(prefs.getStringSet(KEY_HIDDEN, Collections.emptySet()));
        // "settings" can never be hidden
        hidden.remove("settings");
        return new FilmFilter(sections, hidden);
    }

    public static FilmFilter getMenuSettings(Context context) {
        return getStaticMenuPreferences(context);
    }

    public static FilmFilter getSettings(Context context) {
        return getStaticMenuPreferences(context);
    }

    public static void setStaticMenuPreferences(Context context, FilmFilter settings) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_ORDER, TextUtils.join(",", settings.getSections()))
                .putStringSet(KEY_HIDDEN, new HashSet<String>(settings.hiddenIds))
                .apply();
    }

    public static FilmFilter resetToDefault(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .remove(KEY_ORDER)
                .remove(KEY_HIDDEN)
                .apply();
        return getStaticMenuPreferences(context);
    }
}
