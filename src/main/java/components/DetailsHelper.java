package components;

/**
 * Helper of the films screen's details panel.
 */
public final class DetailsHelper {
}
