package androidx.media3.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Dialog button/item listener shared by several dialogs; kind selects the action.
 * Kinds written so far: 1 and 6 (rename dialogs' cancel: hide the keyboard of the name field),
 * 8 (language change: Later), 9 and 11 (settings' font list, local backups), 10 (user-agent presets: the chosen
 * value goes into the field), 12 (the film player's display format). The other kinds the dialogs construct (3, 5, 7,
 * 15) come with their screens.
 */
public final class o_2 implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object arg;

    public o_2(Object target, Object arg, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 1:
            case 6: {
                EditText edit = (EditText) arg;
                InputMethodManager imm = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
                break;
            }
            case 10:
                ((EditText) target).setText(((String[]) arg)[which]);
                break;
            case 8: {
                // Language change, Later: the language is stored for the next start and marked
                // postponed (chosen again from another language, it switches without asking:
                // SettingsChoiceListener mode 0).
                com.albevo.wave_iptv.PreferencesFragment fragment = (com.albevo.wave_iptv.PreferencesFragment) target;
                String code = (String) arg;
                fragment.requireContext().getSharedPreferences("wave_iptv_prefs", Context.MODE_PRIVATE).edit()
                        .putString("selected_language", code).putBoolean("postponed_language_" + code, true).apply();
                break;
            }
            case 9: {
                // Font list of the settings: the chosen font is stored by name and applied at once.
                com.albevo.wave_iptv.PreferencesFragment fragment = (com.albevo.wave_iptv.PreferencesFragment) target;
                int font = ((int[]) arg)[which];
                fragment.requireContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
                        .putString("ui_text_font", labels.LabelUtils.fontKey(font)).apply();
                dialog.dismiss();
                fragment.bindTextFontLabel();
                if (fragment.getView() != null) {
                    app.util.FontApplier.applyFontRecursive(font, fragment.getView());
                }
                break;
            }
            case 12:
                // The film player's display format: Fit (keep ratio), Smart zoom, Fill screen, Fit width, Fit height.
                ((com.albevo.wave_iptv.VideoPlayerActivity) target).playerView.setResizeMode(new int[]{AspectRatioFrameLayout.RESIZE_MODE_FIT,
                        AspectRatioFrameLayout.RESIZE_MODE_ZOOM, AspectRatioFrameLayout.RESIZE_MODE_FILL,
                        AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH, AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT}[which]);
                break;
            case 11: {
                // Local backup list (no document picker): the chosen file is restored.
                com.albevo.wave_iptv.PreferencesFragment fragment = (com.albevo.wave_iptv.PreferencesFragment) target;
                java.io.File file = (java.io.File) ((java.util.List<?>) arg).get(which);
                dialog.dismiss();
                fragment.importBackup(android.net.Uri.fromFile(file));
                break;
            }
            default:
                break;
        }
    }
}
