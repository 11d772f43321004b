package app.history;

/** Click on "clear all" of the recent search keywords; true when handled. */
public interface ActivityResultRegistryImpl {
    boolean matches(Object unused);
}
