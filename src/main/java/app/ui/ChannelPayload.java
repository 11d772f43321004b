/*
 * Partial-bind marker of the channel visibility rows (OptionsAdapter mode 0): only the selection
 * indicator is redrawn.
 */
package app.ui;

public enum ChannelPayload {
    SELECTION
}
