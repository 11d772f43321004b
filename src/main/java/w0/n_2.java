package w0;

import android.view.View;

/** An accessibility action run on a view; true when it was handled. */
public interface n_2 {
    boolean b(View view);
}
