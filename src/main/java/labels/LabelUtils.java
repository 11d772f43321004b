package labels;

import com.apollogroup.tvplayer.R;

/** Labels of the settings values: EPG list card size and UI font. */
public final class LabelUtils {

    /** Stored names of the UI fonts, in FontApplier's numbering 0..12. */
    public static final String[] FONT_KEYS = {"system", "inter", "plus_jakarta_sans", "roboto_flex", "roboto",
            "ibm_plex_sans", "dm_sans", "open_sans", "work_sans", "lato", "rubik", "heebo", "cabin"};

    private LabelUtils() {
    }

    /** 1 is small, 3 large; anything else reads as normal. */
    public static int cardSizeLabelRes(int size) {
        switch (size) {
            case 1:
                return R.string.prefs_epg_list_card_size_small;
            case 3:
                return R.string.prefs_epg_list_card_size_large;
            default:
                return R.string.prefs_epg_list_card_size_normal;
        }
    }

    /** Stored name of a font choice; out-of-range choices give "system". */
    public static String fontKey(int font) {
        return font >= 0 && font < FONT_KEYS.length ? FONT_KEYS[font] : FONT_KEYS[0];
    }

    public static int fontLabelRes(int font) {
        switch (font) {
            case 1: return R.string.prefs_text_font_inter;
            case 2: return R.string.prefs_text_font_plus_jakarta_sans;
            case 3: return R.string.prefs_text_font_roboto_flex;
            case 4: return R.string.prefs_text_font_roboto;
            case 5: return R.string.prefs_text_font_ibm_plex_sans;
            case 6: return R.string.prefs_text_font_dm_sans;
            case 7: return R.string.prefs_text_font_open_sans;
            case 8: return R.string.prefs_text_font_work_sans;
            case 9: return R.string.prefs_text_font_lato;
            case 10: return R.string.prefs_text_font_rubik;
            case 11: return R.string.prefs_text_font_heebo;
            case 12: return R.string.prefs_text_font_cabin;
            default: return R.string.prefs_text_font_system;
        }
    }
}
