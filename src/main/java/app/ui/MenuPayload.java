/*
 * Holds one constant and no fields, so it can act only as a marker value.
 */
package app.ui;

public enum MenuPayload {
    SELECTION;

    private MenuPayload() {
    }
}
