package app.keymap;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Remote key mapping saved by the remote control settings: which action each OK press and each
 * mapped key code triggers in the player. Unknown or missing values have no mapping.
 */
public final class TabMapper {
    public static final String PREFS = "IPTVPrefs";

    private TabMapper() {
    }

    /**
     * OK presses and their actions ("remote_mapping_enter_primary" = "EPG" ...); until a mapping is
     * saved, the defaults the mapping screen shows (single press: channel list, double: guide).
     */
    public static Map<ViewKind, TabType> buildTabMap(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        Map<ViewKind, TabType> map = new HashMap<>();
        if (!prefs.getBoolean("remote_mapping_saved", false)) {
            map.put(ViewKind.ENTER_PRIMARY, TabType.CHANNEL_LIST);
            map.put(ViewKind.ENTER_SECONDARY, TabType.EPG);
        }
        for (ViewKind kind : ViewKind.values()) {
            TabType type = parse(prefs.getString("remote_mapping_" + kind.name().toLowerCase(java.util.Locale.ROOT), null));
            if (type != null) {
                map.put(kind, type);
            }
        }
        return map;
    }

    /** Key codes mapped to actions ("remote_key_<keycode>" = action name). */
    public static Map<Integer, TabType> buildOverrides(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        Map<Integer, TabType> map = new HashMap<>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (!entry.getKey().startsWith("remote_key_") || !(entry.getValue() instanceof String)) {
                continue;
            }
            try {
                int keyCode = Integer.parseInt(entry.getKey().substring("remote_key_".length()));
                TabType type = parse((String) entry.getValue());
                if (type != null) {
                    map.put(keyCode, type);
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return map;
    }

    private static TabType parse(String name) {
        if (name == null) {
            return null;
        }
        try {
            return TabType.valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
