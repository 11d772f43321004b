package ke;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.content.res.AppCompatResources;

/** Styled attributes of a context; drawables are loaded through AppCompat so vectors work. */
public final class q0 {
    private final Context context;
    private final TypedArray array;

    private q0(Context context, TypedArray array) {
        this.context = context;
        this.array = array;
    }

    /** Reads attrs from the context's theme (and set, when given). */
    public static q0 N(Context context, AttributeSet set, int[] attrs) {
        return new q0(context, context.obtainStyledAttributes(set, attrs));
    }

    /** The drawable at index, or null when the attribute is not set. */
    public Drawable D(int index) {
        if (array.hasValue(index)) {
            int resId = array.getResourceId(index, 0);
            if (resId != 0) {
                return AppCompatResources.getDrawable(context, resId);
            }
        }
        return array.getDrawable(index);
    }

    /** Releases the attributes; nothing may be read afterwards. */
    public void R() {
        array.recycle();
    }
}
