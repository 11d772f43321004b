package components;

/**
 * Helper of the films screen's content area.
 */
public final class ContentHelper {
}
