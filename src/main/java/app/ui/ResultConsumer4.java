package app.ui;

import android.view.View;
import android.widget.Button;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.SplashActivity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import app.auth.RecoveryResult;

import java.util.List;
import java.util.function.Consumer;

/**
 * Consumer shared by several screens; {@code owner} is the receiver and
 * {@code value} a captured value. Modes 0 and 1 toggle a card indicator,
 * mode 2 marks the chosen search filter button, mode 3 hands a result to
 * SplashActivity and other modes hand a text to AppIntroActivity.
 */
public final class ResultConsumer4 implements Consumer {

    public final int mode;
    public final Object owner;
    public final Object value;

    public ResultConsumer4(Object ownerArg, Object valueArg, int modeArg) {
        this.mode = modeArg;
        this.owner = ownerArg;
        this.value = valueArg;
    }

    /**
     * The input type depends on the mode: Boolean for 0 and 1, Button for 2, RecoveryResult for 3, and
     * String otherwise.
     */
    @Override
    public final void accept(Object input) {
        Object v = value;
        Object o = owner;
        switch (mode) {
            // The Boolean is unboxed, so it must not be null. GONE, unlike INVISIBLE, frees the
            // indicator's space in the card.
            case 0:
                ((FilmCardHolder) o).indicator.setVisibility(
                        ((Boolean) input).booleanValue() ? View.VISIBLE : View.GONE);
                int localId = ((FilmEntity) v).localId;
                return;
            case 1:
                ((FilmCardHolder) o).indicator.setVisibility(
                        ((Boolean) input).booleanValue() ? View.VISIBLE : View.GONE);
                int seriesId = ((SerieEntity) v).seriesId;
                return;
            case 2:
                Button button = (Button) input;
                GlobalSearchActivity searchActivity = (GlobalSearchActivity) o;
                // Null entries are skipped. Only the clicked button ends up both selected and
                // activated, and every other button has both cleared.
                for (Object item : (List) v) {
                    Button other = (Button) item;
                    if (other == null) {
                        continue;
                    } else {
                        boolean z = false;
                        other.setSelected(other == button);
                        if (other == button) {
                            z = true;
                        }
                        other.setActivated(z);
                    }
                }
                searchActivity.defaultFilterButton = button;
                return;
            case 3:
                RecoveryResult result = (RecoveryResult) input;
                SplashActivity splash = (SplashActivity) o;
                String str = (String) v;
                // runOnUiThread runs the task at once on the UI thread and posts it otherwise, so
                // this consumer can be called from any thread.
                splash.runOnUiThread(new TaskRunnable2(splash, result, str, 21));
                return;
            default:
                String str2 = (String) input;
                AppIntroActivity intro = (AppIntroActivity) o;
                String str3 = (String) v;
                intro.runOnUiThread(new ClickRunnable(intro, str2, str3, 20));
                return;
        }
    }
}
