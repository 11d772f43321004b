package core;

/**
 * Dependency component of the films screen.
 */
public final class ActivityComponent {
}
