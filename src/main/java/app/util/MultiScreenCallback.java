package app.util;

/**
 * Result of a premium gate (AppUtils.requirePremium and its overlay): the feature runs on
 * onAccessGranted; without premium onAccessDenied is called and the premium overlay shown, whose
 * buttons and dismissal end in onDialogClosed.
 */
public interface MultiScreenCallback {
    void onAccessGranted();

    void onAccessDenied();

    default void onDialogClosed() {
    }
}
