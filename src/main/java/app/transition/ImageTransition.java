package app.transition;

import app.target.ImageTarget;

/** Shows a loaded image in its target, possibly animated; true when it set the image itself. */
public interface ImageTransition {
    boolean transition(Object resource, ImageTarget target);
}
