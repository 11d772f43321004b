package app.util;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.fonts.FontLoader;

import com.apollogroup.tvplayer.R;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Applies selected font choice to TextView instances, preserving original typeface and style (bold/italic).
 * Loaded font resources are cached by resource id.
 */
public abstract class FontApplier {

    /**
     * Apply the selected font to a TextView while preserving its original style.
     * Preserves bold and italic styles.
     *
     * @param textView The TextView to apply the font to
     * @param fontChoice The font choice constant (0 = no change)
     */
    public static void applyFont(TextView textView, int fontChoice) {
        // Choice 0 leaves the view untouched.
        if (textView == null || fontChoice == 0) {
            return; // Use default behavior
        }

        // Skip if this view is marked to ignore runtime font changes
        Object ign = textView.getTag(R.id.tag_font_ignore);
        if (ign instanceof Boolean && ((Boolean) ign)) {
            return;
        }

        // One-shot semantics via tag: only capture original typeface if not already captured
        Object tag = textView.getTag(R.id.tag_original_typeface);
        Typeface originalTypeface;
        if (tag instanceof Typeface) {
            originalTypeface = (Typeface) tag;
        } else {
            // Capture the true original typeface from the layout
            originalTypeface = textView.getTypeface();
            if (originalTypeface == null) {
                originalTypeface = Typeface.DEFAULT;
            }
            // Store original typeface as a tag if not already present
            textView.setTag(R.id.tag_original_typeface, originalTypeface);
        }
        
        Context context = textView.getContext();
        
        // Cache key for the requested font resource
        String cacheKey = "res:" + getFontResourceId(fontChoice);
        
        // Single lookup for requested font
        ConcurrentHashMap<String, Typeface> cache = typefaceCache;
        Typeface requested = cache.get(cacheKey);
        // On a null result or a RuntimeException the original typeface stands in for the requested
        // one.
        if (requested == null) {
            // Try to resolve, falling back to the original typeface on failure
            try {
                requested = FontLoader.loadFont(getFontResourceId(fontChoice), context);
                if (requested != null) {
                    cache.put(cacheKey, requested);
                } else {
                    requested = originalTypeface;
                }
            } catch (RuntimeException ex) {
                requested = originalTypeface;
            }
        }

        // Determine original style bits and desired weight/italic
        int origStyle = (originalTypeface != null) ? originalTypeface.getStyle() : Typeface.NORMAL;

        // Ensure we have a non-null requested typeface to build from
        if (requested == null) {
            requested = (originalTypeface != null) ? originalTypeface : Typeface.DEFAULT;
        }

        // Compute desired weight and italic
        boolean wantItalic = (origStyle & Typeface.ITALIC) != 0;
        int desiredWeight;
        // On API 28+ the real weight is kept, for example 500 for medium. Older APIs only know
        // bold, mapped to 700, or regular, mapped to 400.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && originalTypeface != null) {
            desiredWeight = originalTypeface.getWeight();
        } else {
            desiredWeight = (origStyle & Typeface.BOLD) != 0 ? 700 : 400;
        }
        // Non-bold text gets at least regular weight
        boolean roughlyBold = (origStyle & Typeface.BOLD) != 0;
        // Non-bold weights below 400 are raised to 400, so a light 300 becomes 400. Bold text
        // keeps its own weight.
        if (!roughlyBold) {
            desiredWeight = Math.max(desiredWeight, 400);
        }
        // Typeface.create accepts weights 1..1000 only, so clamp to that range.
        if (desiredWeight < 1) {
            desiredWeight = 1;
        }
        if (desiredWeight > 1000) {
            desiredWeight = 1000;
        }

        // On API 28+, create a typeface with the computed weight and italic flag
        boolean appliedViaBuilder = false;
        // Building with an explicit weight keeps in-between weights that the style-bit path would
        // round to bold or normal. Any failure falls through to the legacy call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                Typeface styled = Typeface.create(requested, desiredWeight, wantItalic);
                if (styled != null) {
                    textView.setTypeface(styled);
                    appliedViaBuilder = true;
                }
            } catch (RuntimeException ignored) {}
        }

        if (!appliedViaBuilder) {
            // Legacy path: set typeface and preserve original style bits
            textView.setTypeface(requested, origStyle);
        }
    }
    
    /**
     * Recursively apply font to a ViewGroup and all its children
     */
    public static void applyFontRecursive(int fontChoice, View view) {
        // The ignore tag applies per TextView; children of any ViewGroup are still visited.
        if (view instanceof TextView) {
            applyFont((TextView) view, fontChoice);
        }
        
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                applyFontRecursive(fontChoice, child);
            }
        }
    }
    
    // ===== Internal helpers =====

    public static final ConcurrentHashMap<String, Typeface> typefaceCache = new ConcurrentHashMap<>();

    /**
     * Maps choices 1..12 to bundled font resources; the returned id also forms the cache key.
     */
    private static int getFontResourceId(int fontChoice) {
        switch (fontChoice) {
            case 1:
                return R.font.inter;
            case 2:
                return R.font.plus_jakarta_sans;
            case 3:
                return R.font.roboto_flex;
            case 4:
                return R.font.roboto;
            case 5:
                return R.font.ibm_plex_sans;
            case 6:
                return R.font.dm_sans;
            case 7:
                return R.font.open_sans;
            case 8:
                return R.font.work_sans;
            case 9:
                return R.font.lato;
            case 10:
                return R.font.rubik;
            case 11:
                return R.font.heebo;
            case 12:
                return R.font.cabin;
            default:
                throw null;
        }
    }

}
