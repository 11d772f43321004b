package app.ui;

/** Marks a component that performs the application's injection. */
public interface Injector {
}
