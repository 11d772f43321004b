/*
 * Empty marker interface with no methods; types implement it only to be recognized by this type.
 */
package app.ui;

public interface PlayerMarker {}
