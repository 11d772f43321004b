package app.registry;

import codec.Codec;
import dispatch.Dispatcher;
import handle.Handle;

public abstract class HandleRegistry {

	public static final Handle handle;
	
	static {
		// Registration order is fixed: 3, 0, 1, then 2 after Codec initializes.
		Dispatcher.register(new RegistryEntry(3));
		Dispatcher.register(new RegistryEntry(0));
		handle = Dispatcher.register(new RegistryEntry(1));
		// Reading the field forces Codec to be initialized at this point
		int codecValue = Codec.value;
		Dispatcher.register(new RegistryEntry(2));
	}
	
}
