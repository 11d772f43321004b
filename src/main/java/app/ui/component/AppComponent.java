package app.ui.component;

/** Marks the application-wide (singleton) dependency component. */
public interface AppComponent {
}
