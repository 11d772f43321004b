/*
 * Lays out a 50-row list in a 400 by 1000 RecyclerView with the sticky-focus layout manager, then
 * checks that a sticky scroll and a one-row focus move each leave the focused row centred on the
 * anchor line, 35% of the height down. Layout is run by hand with fixed sizes and the main looper
 * is idled, so scrolls and focus requests have settled before row positions are read.
 */
package app.livetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Channel lists: the focused row stays on the anchor line while the list scrolls under it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StickyFocusLayoutTest {

    /**
     * Fifty focusable rows of 100 pixels make 5000 pixels, five times the list height, so row 20
     * is only reached by scrolling.
     */
    static final class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView v = new TextView(parent.getContext());
            v.setFocusable(true);
            v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return new RecyclerView.ViewHolder(v) { };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText("Chaine " + position);
        }

        @Override
        public int getItemCount() {
            return 50;
        }
    }

    /**
     * Exact specs and bounds matching the content view's size, so each call gives the same 400 by
     * 1000 frame.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 1000);
    }

    @Test
    public void focusedRowSticksAtTheRatio() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        StickyFocusLinearLayoutManager lm = new StickyFocusLinearLayoutManager();
        // 0.35 of 1000 is 350, the y at which the focused row's centre is checked.
        lm.setFocusRatio(0.35f);
        lm.stickyFocusEnabled = true;
        list.setLayoutManager(lm);
        list.setAdapter(new Rows());
        // Without an item animator, rows sit at their final positions right after layout instead
        // of mid-animation.
        list.setItemAnimator(null);
        activity.setContentView(list, new ViewGroup.LayoutParams(400, 1000));
        layout(list);

        lm.scrollToPositionSticky(list, 20);
        layout(list);
        shadowOf(Looper.getMainLooper()).idle();
        View row = lm.findViewByPosition(20);
        assertTrue(row.hasFocus() || row.isFocused());
        // A centre of 350 means row 20 spans 300 to 400; the delta of 1 allows for rounding in the
        // integer halving.
        assertEquals(350, (row.getTop() + row.getBottom()) / 2, 1);

        // Moving the focus one row down scrolls the list by one row: the focus stays on the line.
        lm.findViewByPosition(21).requestFocus();
        // Two seconds of looper time let the scroll that the focus move starts finish; row 21 must
        // then be at the same 350 line, the list having moved by one row of 100 pixels.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        layout(list);
        View next = lm.findViewByPosition(21);
        assertEquals(350, (next.getTop() + next.getBottom()) / 2, 1);
    }
}
