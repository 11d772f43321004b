package app.history;

import android.view.View;

/** Click on a row of the film-history options popup; {@code kind} picks the action. */
public final class FilmHistoryClickListener implements View.OnClickListener {

    public final FilmHistoryAdapter adapter;
    public final Object item;
    public final int kind;

    public FilmHistoryClickListener(FilmHistoryAdapter adapter, Object item, int kind) {
        this.adapter = adapter;
        this.item = item;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
            default:
                // "Details": close the popup, then report the item as clicked so the screen opens it.
                adapter.dismissPopup();
                if (adapter.itemClickListener != null && item != null) {
                    adapter.itemClickListener.onHistoryItemClick(item);
                }
                break;
        }
    }
}
