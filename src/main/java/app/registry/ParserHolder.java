/*
 * Exposes one static Parser, built once during class initialization and shared by every caller.
 */
package app.registry;

import codec.Parser;

public abstract class ParserHolder {
	
	public static final Parser parser = new Parser();

}
