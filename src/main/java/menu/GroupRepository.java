package menu;

import android.view.KeyEvent;
import android.view.View;

import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment;

// Clase de uso múltiple: key handling of the onboarding slide. Kinds 3-8 (the Xtream and URL fields)
// close the keyboard on Enter; the cards (0, 2), the URL load button (1) and the password eye (9)
// leave keys to the default focus search.
public final class GroupRepository implements View.OnKeyListener {
    public final ConnectionMenuSlideFragment fragment;
    public final int kind;

    public GroupRepository(ConnectionMenuSlideFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (kind >= 3 && kind <= 8
                && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
            return ConnectionMenuSlideFragment.onDoneKey(v, event);
        }
        return false;
    }
}
