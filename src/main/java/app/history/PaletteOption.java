package app.history;

/** Click on a recent search keyword; true when handled. */
public interface PaletteOption {
    boolean matches(Object keyword);
}
