package app.ui;

/**
 * Sort state helper of the films screen.
 */
public final class SortHelper {
}
