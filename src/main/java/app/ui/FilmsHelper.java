package app.ui;

/**
 * Helper of the films screen held for its lifetime.
 */
public final class FilmsHelper {
}
