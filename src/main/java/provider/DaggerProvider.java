package provider;

/**
 * Supplies one dependency on request.
 */
public interface DaggerProvider {
    Object get();
}
