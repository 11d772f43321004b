package ui;

/**
 * Loader of the films screen's grouped (sectioned) list.
 */
public final class GroupedLoader {
}
