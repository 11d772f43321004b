/*
 * Styles a dialog at the moment it is shown, then hands the show event on to an optional wrapped
 * listener. The kind field picks the treatment: 0 only clears the window background, while any
 * other value applies the framed alert look, pads the window, restyles each action button and
 * finally calls DialogUtils.retryFocus. The wrapped listener always runs after the styling, so it
 * sees the final window and buttons.
 */
package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.apollogroup.tvplayer.R;

import app.ui2.DialogUtils;
import app.dialog.AppDialog;

public final class AlertDialogStyler implements DialogInterface.OnShowListener {

    public final int kind; // 0 = fond transparent, sinon style de boîte d'alerte
    public final AppDialog dialog;
    /**
     * Optional; when null, the show event goes no further than this styler.
     */
    public final DialogInterface.OnShowListener listener;

    public AlertDialogStyler(AppDialog dialog, DialogInterface.OnShowListener listener, int kind) {
        this.kind = kind;
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        switch (kind) {
            case 0:
                Dialog targetDialog = this.dialog;
                Window window = targetDialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawableResource(android.R.color.transparent);
                }

                if (listener != null) {
                    listener.onShow(targetDialog);
                }
                break;

            default: {
                AppDialog d = this.dialog;

                // 1. Mise en place du fond de la fenêtre
                if (d.getWindow() != null) {
                    d.getWindow().setBackgroundDrawableResource(R.drawable.alert_dialog_window_background);
                }

                // 2. Configuration du padding et de la vue principale
                View decorView = d.getWindow() != null ? d.getWindow().getDecorView() : null;
                if (decorView != null) {
                    float density = d.getContext().getResources().getDisplayMetrics().density;
                    // Sizes are dp converted to pixels: at density 2.0 the sides and top get
                    // round(36.0) = 36 px and the bottom gets round(48.0) = 48 px.
                    int horizontalPadding = Math.round(18f * density);
                    int bottomPadding = Math.round(24f * density);

                    decorView.setPadding(horizontalPadding, Math.round(18f * density), horizontalPadding, bottomPadding);

                    // With clipping off, children may draw into the padding just set instead of
                    // being cut at its edge.
                    if (decorView instanceof ViewGroup) {
                        ((ViewGroup) decorView).setClipToPadding(false);
                    }

                    View contentArea = decorView.findViewById(android.R.id.content);
                    if (contentArea != null) {
                        // Fully transparent content background, so the window drawable set above
                        // shows through behind the dialog body.
                        contentArea.setBackgroundColor(0x00000000);
                    }
                }

                // 3. Application du style et des marges sur les boutons d'action
                float density = d.getContext().getResources().getDisplayMetrics().density;
                // 6 dp per side; at density 1.5 that is round(9.0) = 9 px left and right, while
                // the top and bottom margins keep their current values.
                int buttonMarginHorizontal = Math.round(6f * density);
                int[] buttonActs = {
                        DialogInterface.BUTTON_POSITIVE,
                        DialogInterface.BUTTON_NEGATIVE,
                        DialogInterface.BUTTON_NEUTRAL
                };

                for (int act : buttonActs) {
                    // Null buttons are skipped, so dialogs with only one or two actions are
                    // handled.
                    Button button = d.getButton(act);
                    if (button != null) {
                        DialogUtils.styleButton(button);

                        ViewGroup.LayoutParams rawParams = button.getLayoutParams();
                        // Margins can only be set when the parent supplied margin-aware params;
                        // otherwise the button keeps its layout and only gets the style.
                        if (rawParams instanceof ViewGroup.MarginLayoutParams) {
                            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rawParams;
                            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            layoutParams.setMargins(
                                    buttonMarginHorizontal,
                                    layoutParams.topMargin,
                                    buttonMarginHorizontal,
                                    layoutParams.bottomMargin
                            );
                            // Reassigning the params makes the button request a new layout with
                            // the changed size and margins.
                            button.setLayoutParams(layoutParams);
                        }
                    }
                }

                if (listener != null) {
                    listener.onShow(d);
                }

                // Comes after the listener call, so it acts on the dialog as the listener left it.
                DialogUtils.retryFocus(d, 0);
                break;
            }
        }
    }
}
