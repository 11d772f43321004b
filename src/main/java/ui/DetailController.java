package ui;

/**
 * Controller of the films screen's details panel.
 */
public final class DetailController {
}
