/*
 * Mutable pair of a text and its Long timestamp, both null until set.
 */
package app.ui;

public final class StampedString {
	public Long   timestamp;
	public String text;
}
