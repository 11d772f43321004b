/*
 * Scrolls a NestedScrollView by one step per click, taking the step size from
 * EventLogger.scrollStep. Direction 0 scrolls up by negating the step, and every other value
 * scrolls down. With a null scroll view the click does nothing.
 */
package app.player.ui;

import android.view.View;

import androidx.core.widget.NestedScrollView;

public final class ScrollClickListener implements View.OnClickListener {
        public final int direction;
        public final EventLogger owner;
        public final NestedScrollView scrollView;

        public ScrollClickListener(EventLogger owner, NestedScrollView scrollView, int direction) {
            this.direction = direction;
            this.owner = owner;
            this.scrollView = scrollView;
        }

        @Override
        public void onClick(View v) {
            // Example: with a step of 120, direction 0 calls smoothScrollBy(0, -120) and direction
            // 1 calls smoothScrollBy(0, 120); the x offset is always 0.
            switch (direction) {
                case 0:
                    EventLogger owner = this.owner;
                    NestedScrollView scrollView = this.scrollView;
                    if (scrollView != null) {
                        owner.getClass();
                        // The step is fetched again on every click rather than cached.
                        int CHANNEL_BUFFER_SCROLL_MARGIN_DP = EventLogger.scrollStep(scrollView);
                        // Negating the step makes smoothScrollBy move toward the top.
                        CHANNEL_BUFFER_SCROLL_MARGIN_DP = -CHANNEL_BUFFER_SCROLL_MARGIN_DP;
                        scrollView.smoothScrollBy(0, CHANNEL_BUFFER_SCROLL_MARGIN_DP);
                    } else {
                        owner.getClass();
                    }
                    return;
                default:
                    EventLogger owner1 = this.owner;
                    NestedScrollView scrollView1 = this.scrollView;
                    if (scrollView1 != null) {
                        owner1.getClass();
                        int CHANNEL_BUFFER_SCROLL_MARGIN_DP1 = EventLogger.scrollStep(scrollView1);
                        scrollView1.smoothScrollBy(0, CHANNEL_BUFFER_SCROLL_MARGIN_DP1);
                    } else {
                        owner1.getClass();
                    }
                    return;
            }
        }
    }
