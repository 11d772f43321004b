package k;

import android.content.Context;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;

/** The drawer toggle's arrow / hamburger drawable. */
public class a_2 extends DrawerArrowDrawable {
    public a_2(Context context) {
        super(context);
    }
}
