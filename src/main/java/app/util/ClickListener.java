/*
 * Closes a premium prompt on click. Indexes 0 and 1 dismiss the premium overlay, while 2 and any
 * other value dismiss the regular dialog. In every case the owner is then told through
 * onDialogClosed().
 */
package app.util;

import android.view.View;

/**
 * Click listener that dismisses the premium overlay or dialog and notifies the owner.
 */
public final class ClickListener implements View.OnClickListener {

	private final MultiScreenCallback owner;
	private final int index;

	public ClickListener(MultiScreenCallback owner, int index) {
        this.owner = owner;
    	this.index = index;
    }

	@Override
	public void onClick(View v) {
        switch (index) {
		case 0:
            AppUtils.dismissPremiumOverlay();
            owner.onDialogClosed();
			break;
		case 1:
            AppUtils.dismissPremiumOverlay();
            owner.onDialogClosed();
			break;
		case 2:
            AppUtils.dismissDialog();
            owner.onDialogClosed();
			break;
		default:
            AppUtils.dismissDialog();
            owner.onDialogClosed();
			break;
		}
	}

}
