package app.callback;

/**
 * Success or error callback of an Rx subscription (an Rx Consumer of the emitted value).
 */
public interface ResultConsumer extends io.reactivex.rxjava3.functions.Consumer<Object> {
}
