package app.ui;

/**
 * Controller of the films screen's lists.
 */
public final class FilmsController {
}
