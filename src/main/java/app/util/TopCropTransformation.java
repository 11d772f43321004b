/*
 * A Glide transformation that scales an image uniformly until it covers the requested size, then
 * crops it. It keeps the top edge and centers horizontally, so only the bottom and the sides are
 * cut. The id bytes feed the disk-cache key, and equals/hashCode treat all instances as equal.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class TopCropTransformation extends BitmapTransformation {
    public static final byte[] idBytes = "com.albevo.wave_iptv.utils.TopCropTransformation".getBytes(StandardCharsets.UTF_8);
    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(idBytes);
    }

    @Override
    public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Non-positive target or source sizes return the input unchanged, which also avoids
        // dividing by zero.
        if (outWidth <= 0 || outHeight <= 0) return toTransform;
        int srcW = toTransform.getWidth();
        int srcH = toTransform.getHeight();
        if (srcW <= 0 || srcH <= 0) return toTransform;

        // Calculate uniform scale to cover the target size
        float scaleX = (float) outWidth / (float) srcW;
        float scaleY = (float) outHeight / (float) srcH;
        // The larger factor makes both sides at least the target size. For 400x300 into 200x200,
        // scale = max(0.5, 0.667) = 0.667, which gives 267x200 and dx = 33, so 33 pixels are cut
        // from each side.
        float scale = Math.max(scaleX, scaleY);

        int scaledW = Math.round(srcW * scale);
        int scaledH = Math.round(srcH * scale);
        int dx = Math.max(0, (scaledW - outWidth) / 2);
        int dy = 0; // center horizontally, keep the top edge

        Bitmap out = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Matrix m = new Matrix();
        m.setScale(scale, scale);
        m.postTranslate(-dx, -dy);
        canvas.drawBitmap(toTransform, m, null);
        return out;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        return o instanceof TopCropTransformation;
    }

    @Override
    public int hashCode() {
        return 1197870393;
    }
}
