package app.util;

/**
 * Types de contenu.
 */
public enum ContentType {
    /**
     * The ordinals follow the declaration order, from 0 for FILMS to 3 for EPG.
     */
    FILMS, SERIES, CHANNELS, EPG
}
