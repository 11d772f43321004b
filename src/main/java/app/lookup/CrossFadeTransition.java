/*
 * Image transition that fades a newly loaded drawable in over whatever the target view currently
 * shows. It wraps the old and new drawables in a two-layer TransitionDrawable that runs for the
 * given duration.
 */
package app.lookup;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import app.target.ImageTarget;
import app.transition.ImageTransition;

public final class CrossFadeTransition implements ImageTransition {

	public final int duration;
	public final boolean crossFade;
	public CrossFadeTransition(int duration, boolean crossFade) {
		this.duration = duration;
		this.crossFade = crossFade;
	}

	/**
	 * Same fields as the other constructor, with the arguments in the opposite order.
	 */
	public CrossFadeTransition(boolean crossFade, int duration) {
		this.crossFade = crossFade;
		this.duration = duration;
	}

	/**
	 * Gives a zero-length transition with cross-fade disabled, the same as immediate().
	 */
	public static CrossFadeTransition none() {
		return new CrossFadeTransition(false, 0);
	}

	public static CrossFadeTransition immediate() {
		return new CrossFadeTransition(false, 0);
	}

	@Override
	public boolean transition(Object obj, ImageTarget target) {
		Drawable resource = (Drawable) obj;
		ImageView image = target.view;
		Drawable existing = image.getDrawable();
		// If the view is empty, a transparent ColorDrawable (color 0) becomes the first layer, so
		// the TransitionDrawable always has a start image.
		if (existing == null) {
			existing = new ColorDrawable(0);
		}
		TransitionDrawable transition = new TransitionDrawable(new Drawable[]{existing, resource});
		// With cross-fade off, the old layer stays drawn while the new one fades in on top of it.
		transition.setCrossFadeEnabled(crossFade);
		transition.startTransition(duration);
		image.setImageDrawable(transition);
		// Returns true because the view's drawable has already been replaced here.
		return true;
	}
}
