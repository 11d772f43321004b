/*
 * Runs however the premium dialog is dismissed. It clears AppUtils.premiumDialog and the
 * overlayShowing flag, then calls the owner's onDialogClosed(). Both branches do the same, so the
 * index does not change the outcome.
 */
package app.util;

import android.content.DialogInterface;

/**
 * Dismiss listener for overlay cleanup.
 */
public final class DismissListener implements DialogInterface.OnDismissListener {

	private final MultiScreenCallback owner;
    private final int index;

    public DismissListener(MultiScreenCallback owner, int index) {
        this.owner = owner;
    	this.index = index;
    }

	@Override
	public void onDismiss(DialogInterface dialog) {
        switch (index) {
        case 0:
        	AppUtils.premiumDialog = null;
        	AppUtils.overlayShowing = false;
            owner.onDialogClosed();
        	break;
        default:
        	AppUtils.premiumDialog = null;
        	AppUtils.overlayShowing = false;
            owner.onDialogClosed();
        	break;
        }
	}

}
