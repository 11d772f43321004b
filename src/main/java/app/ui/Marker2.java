/*
 * Declares no members, so implementing it only adds this shared type.
 */
package app.ui;

public interface Marker2 {
}
