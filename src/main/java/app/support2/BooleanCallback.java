/*
 * Callback that receives a single boolean value when it changes.
 */
package app.support2;

public interface BooleanCallback {
    void onValueChanged(boolean value);
}
