package d5;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/** A bitmap resource shown as a BitmapDrawable; the drawable is made when asked for. */
public final class d_2 implements w4.w_2<BitmapDrawable> {
    private final Resources resources;
    private final w4.w_2 bitmapResource;

    public d_2(Resources resources, w4.w_2 bitmapResource) {
        this.resources = resources;
        this.bitmapResource = bitmapResource;
    }

    @Override
    public BitmapDrawable get() {
        return new BitmapDrawable(resources, (Bitmap) bitmapResource.get());
    }

    @Override
    public void a() {
        bitmapResource.a();
    }
}
