/*
 * Marker interface with no members of its own; it only inherits what DaggerProvider declares.
 */
package app.listener;

import provider.DaggerProvider;

public interface Listener extends DaggerProvider {
	
}
