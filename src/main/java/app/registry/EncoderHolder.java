/*
 * Exposes one static Encoder, built once during class initialization and shared by every caller.
 */
package app.registry;

import codec.Encoder;

public abstract class EncoderHolder {
	
	public static final Encoder encoder = new Encoder();

}
