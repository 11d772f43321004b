package app.keymap;

/** Presses of the OK key that can carry a mapping: single press and double press. */
public enum ViewKind {
    ENTER_PRIMARY,
    ENTER_SECONDARY
}
