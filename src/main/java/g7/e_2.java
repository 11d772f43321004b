package g7;

import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Keeps an edge-to-edge bottom sheet's content below the status bar: once the sheet's top goes
 * above the top inset, the sheet gets that much top padding.
 */
public final class e_2 extends BottomSheetBehavior.BottomSheetCallback {
    private final v0.t1_2 insets;
    private final int initialPaddingTop;
    private Window window;

    public e_2(View bottomSheet, v0.t1_2 insets) {
        this.insets = insets;
        this.initialPaddingTop = bottomSheet.getPaddingTop();
    }

    /** The window the sheet is shown in. */
    public void e(Window window) {
        this.window = window;
    }

    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {
        setPaddingForPosition(bottomSheet);
    }

    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        setPaddingForPosition(bottomSheet);
    }

    private void setPaddingForPosition(View bottomSheet) {
        int top = bottomSheet.getTop();
        int topInset = insets.d();
        int paddingTop = top < topInset ? topInset - top : initialPaddingTop;
        bottomSheet.setPadding(bottomSheet.getPaddingLeft(), paddingTop,
                bottomSheet.getPaddingRight(), bottomSheet.getPaddingBottom());
    }
}
