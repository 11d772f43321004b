/*
 * Paints bitmaps in solid bands and runs TopCropTransformation to a 100×100 target, then samples
 * pixels near the output edges to see which part of the source was kept. BitmapPoolAdapter is
 * Glide's pool that keeps nothing, so the transformation works on freshly allocated bitmaps.
 */
package app.vod;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import app.util.TopCropTransformation;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Backdrops are cropped at the sides and the bottom, never at the top. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class)
public class TopCropTransformationTest {

    /**
     * Splits the bitmap into colors.length equal bands: columns when vertical is true, rows
     * otherwise. With w=200 and four colours, each column band is 50 pixels wide.
     */
    private static Bitmap bands(int w, int h, boolean vertical, int... colors) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint p = new Paint();
        int n = colors.length;
        for (int i = 0; i < n; i++) {
            p.setColor(colors[i]);
            if (vertical) c.drawRect(w * i / n, 0, w * (i + 1) / n, h, p);
            else c.drawRect(0, h * i / n, w, h * (i + 1) / n, p);
        }
        return b;
    }

    @Test
    public void wideImageKeepsTheCentreColumns() {
        // A 200×100 source reaches height 100 at scale 1, so only width is cut. Keeping the centre
        // 100 columns keeps source x 50 to 149, which are the two green bands, so output x 2 and x
        // 97 must both be green.
        Bitmap src = bands(200, 100, true, Color.RED, Color.GREEN, Color.GREEN, Color.BLUE);
        Bitmap out = new TopCropTransformation().transform(new BitmapPoolAdapter(), src, 100, 100);
        assertEquals(Color.GREEN, out.getPixel(2, 50));
        assertEquals(Color.GREEN, out.getPixel(97, 50));
    }

    @Test
    public void tallImageKeepsTheTopEdge() {
        // A 100×200 source at scale 1 is cut to its top 100 rows, exactly the yellow half, so row
        // 97 is still yellow. A centre crop would map row 97 to source row 147, which is black.
        Bitmap src = bands(100, 200, false, Color.YELLOW, Color.BLACK);
        Bitmap out = new TopCropTransformation().transform(new BitmapPoolAdapter(), src, 100, 100);
        assertEquals(Color.YELLOW, out.getPixel(50, 2));
        assertEquals(Color.YELLOW, out.getPixel(50, 97));
    }
}
