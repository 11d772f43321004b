/*
 * A focus listener with two modes, set by which constructor was used. The ContentMoreInfoActivity
 * form highlights a button, selects its section, and posts a task to the scroll container when one
 * exists. The FocusScroller form scales the card and stores the row and column of the focused card
 * in the fragment.
 */
package app.ui;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;

import app.support2.FocusScroller;
import app.support2.SectionKey;

import com.albevo.wave_iptv.ContentMoreInfoActivity;
import com.albevo.wave_iptv.MyWaveFragment;

public final class FocusHandler implements View.OnFocusChangeListener {
    /**
     * Holds a Button in mode 0 and a FragmentRef, which may be null, in mode 1; hence the Object
     * type and the casts in onFocusChange.
     */
    public final Object button;
    public final int mode;
    public final int position;
    public final Object target;

    public FocusHandler(ContentMoreInfoActivity contentMoreInfoActivity, Button button, int position) {
        this.mode = 0;
        this.target = contentMoreInfoActivity;
        this.button = button;
        this.position = position;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean hasFocus) {
        int position = this.position;
        Object buttonOrRef = this.button;
        Object targetObject = this.target;
        switch (this.mode) {
            case 0:
                int initialValue = ContentMoreInfoActivity.INITIAL_VALUE;
                ContentMoreInfoActivity contentMoreInfoActivity = (ContentMoreInfoActivity) targetObject;
                if (hasFocus) {
                    Button focusedButton = (Button) buttonOrRef;
                    contentMoreInfoActivity.highlightButton(focusedButton);
                    contentMoreInfoActivity.selectSection(position);
                    // Posting queues the task on the container's message queue, so it runs after
                    // this focus callback returns. A null container skips it.
                    View container = contentMoreInfoActivity.scrollContainer;
                    if (container != null) {
                        container.post(new UiTaskRunnable(contentMoreInfoActivity, focusedButton, 4));
                    }
                } else {
                    contentMoreInfoActivity.getClass();
                }
                return;
            default:
                FocusScroller focusScroller = (FocusScroller) targetObject;
                focusScroller.getClass();
                // Scale is 1.1 on gain and 1.0 on loss, eased over 200 ms by the
                // accelerate-decelerate interpolator.
                float scale = hasFocus ? 1.1f : 1.0f;
                focusScroller.cardView.animate().scaleX(scale).scaleY(scale).setDuration(200L).setInterpolator(new AccelerateDecelerateInterpolator()).start();
                if (hasFocus && buttonOrRef != null) {
                    // Returns -1 when the holder has no adapter position, for example while the
                    // list is changing; such events are ignored so no invalid column is stored.
                    int bindingAdapterPosition = focusScroller.getBindingAdapterPosition();
                    if (bindingAdapterPosition != -1 && position != -1) {
                        MyWaveFragment fragment = ((FragmentRef) buttonOrRef).fragment;
                        // Remember the focused row and item so focus can be restored later
                        if (position >= 0 && bindingAdapterPosition >= 0) {
                            fragment.selectedSection = position;
                            fragment.selectedItem = bindingAdapterPosition;
                        }
                    }
                }
                return;
        }
    }

    public FocusHandler(FocusScroller focusScroller, FragmentRef fragmentRef, int position, SectionKey sectionKey) {
        this.mode = 1;
        this.target = focusScroller;
        this.button = fragmentRef;
        this.position = position;
    }
}
