/*
 * Declares no members, so implementing it adds nothing but the type.
 */
package app.ui;

public interface MarkerInterface {
}
