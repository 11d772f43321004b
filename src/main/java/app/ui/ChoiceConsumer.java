package app.ui;

import app.support2.LoadRequest;

/** Receives a My Wave entry once its playlist matches are known (null when none could be loaded). */
public interface ChoiceConsumer {
    void accept(LoadRequest item);
}
