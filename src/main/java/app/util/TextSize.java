/*
 * Lists the text size choices. Each has a lowercase key, a string resource for its label, and a
 * factor that multiplies base text sizes.
 */
package app.util;

import com.apollogroup.tvplayer.R;

public enum TextSize {
	/**
	 * For example, a 20sp base size becomes 18sp under SMALL and 24sp under XLARGE.
	 */
	SMALL("small", R.string.prefs_text_size_small, 0.9f),
	NORMAL("normal", R.string.prefs_text_size_normal, 1.0f),
	LARGE("large", R.string.prefs_text_size_large, 1.1f),
	XLARGE("xlarge", R.string.prefs_text_size_xlarge, 1.2f);

	public final String label;
	public final int labelRes;
	public final float scale;

	TextSize(String label , int textResId , float scale) {
		this.label = label;
		this.labelRes = textResId;
		this.scale = scale;
	}

	/** Factor applied to base text sizes. */
	public float getTextScale() {
		return scale;
	}
}
