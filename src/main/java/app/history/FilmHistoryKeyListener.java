package app.history;

import android.view.KeyEvent;
import android.view.View;

/** Key handling on the film-history options popup; {@code kind} picks the behaviour. */
public final class FilmHistoryKeyListener implements View.OnKeyListener {

    public final FilmHistoryAdapter adapter;
    public final int kind;

    public FilmHistoryKeyListener(FilmHistoryAdapter adapter, int kind) {
        this.adapter = adapter;
        this.kind = kind;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        switch (kind) {
            case 0:
            default:
                // Back closes the popup on key release; other keys keep their normal handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        adapter.dismissPopup();
                    }
                    return true;
                }
                return false;
        }
    }
}
