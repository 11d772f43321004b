/*
 * Declares no methods or constants; implementing it only marks a type.
 */
package app.ui;

public interface EmptyMarker2 {
}
