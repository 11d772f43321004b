package app.dialog;

import android.content.Context;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

/**
 * Alert dialog (title, message, custom view, list, three buttons) built by DialogBuilder.
 */
public class AppDialog extends AlertDialog {

    /** The dialog's list, once the builder has set one. */
    public static final class Controller {
        public ListView listView;
    }

    public final Controller controller = new Controller();

    public AppDialog(Context context) {
        this(context, 0);
    }

    public AppDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
