/*
 * Exposes one static Formatter, built once during class initialization and shared by every caller.
 */
package app.registry;

import codec.Formatter;

public abstract class FormatterHolder {

	public static final Formatter formatter = new Formatter();

}
