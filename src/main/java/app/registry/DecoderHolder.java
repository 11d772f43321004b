/*
 * Exposes one static Decoder, built once during class initialization and shared by every caller.
 */
package app.registry;

import codec.Decoder;

public abstract class DecoderHolder {
	
	public static final Decoder decoder = new Decoder();

}
