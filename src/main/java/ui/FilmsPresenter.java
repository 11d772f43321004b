package ui;

/**
 * Presenter of the films screen's content list (held by the screen while it is shown).
 */
public final class FilmsPresenter {
}
