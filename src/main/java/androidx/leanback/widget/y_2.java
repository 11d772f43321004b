package androidx.leanback.widget;

import android.view.View;

/**
 * Focus moves asked for while the grid was still scrolling: `t` moves are pending (the sign is
 * the direction), `u` is the grid's layout manager, `a` the position the moves ended on.
 */
public final class y_2 {
    public int a = -1;
    public final Target b;
    public boolean s;
    public int t;
    public final b0_2 u;

    public y_2(b0_2 owner, int moves, boolean staggered) {
        this.u = owner;
        this.b = new Target(owner);
        this.t = moves;
        this.s = staggered;
    }

    /** The moves are done: focus goes to position `a` and the grid forgets this move. */
    public void m() {
        if (u.F == this) {
            u.F = null;
        }
        View view = u.s(a);
        if (view != null && u.R()) {
            view.requestFocus();
        }
    }

    /** The list the moves run on, through its layout manager `q`. */
    public static final class Target {
        public final b0_2 q;

        Target(b0_2 q) {
            this.q = q;
        }
    }
}
