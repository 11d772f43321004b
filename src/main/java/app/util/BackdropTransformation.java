/*
 * Blurs a bitmap for Glide by shrinking it to an eighth of the requested size and scaling it back
 * up with filtering. The disk cache key comes from a fixed byte array, and equals and hashCode
 * make every instance count as the same transformation, so cached results are shared.
 */
package app.util;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Softens a low-resolution image used as a full-screen background: it is shrunk to an eighth of
 * the target and scaled back up with filtering, which blurs it.
 */
public final class BackdropTransformation extends BitmapTransformation {
    public static final byte[] idBytes = "com.albevo.wave_iptv.utils.BackdropTransformation".getBytes(StandardCharsets.UTF_8);

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(idBytes);
    }

    @Override
    public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // A zero or negative target size leaves the input unchanged.
        if (outWidth <= 0 || outHeight <= 0) return toTransform;
        // Example: a 1920x1080 target becomes 240x135 and then 1920x1080 again; Math.max keeps a
        // side at least 1 pixel when the target is under 8.
        Bitmap small = Bitmap.createScaledBitmap(toTransform, Math.max(1, outWidth / 8), Math.max(1, outHeight / 8), true);
        Bitmap out = Bitmap.createScaledBitmap(small, outWidth, outHeight, true);
        // createScaledBitmap can return its source unchanged, so small is recycled only when it is
        // neither the input nor the result.
        if (small != toTransform && small != out) small.recycle();
        return out;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        return o instanceof BackdropTransformation;
    }

    @Override
    public int hashCode() {
        return 1438293047;
    }
}
