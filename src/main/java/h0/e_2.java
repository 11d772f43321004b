package h0;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/** Layout params of a coordinator child; `a` is the child's behavior. */
public class e_2 extends CoordinatorLayout.LayoutParams {
    public CoordinatorLayout.Behavior a;

    public e_2(int width, int height) {
        super(width, height);
    }

    @Override
    public void setBehavior(CoordinatorLayout.Behavior behavior) {
        super.setBehavior(behavior);
        this.a = behavior;
    }
}
