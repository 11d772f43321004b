package app.functions;

/**
 * Success callback of an Rx Single/Observable subscription (an Rx Consumer of the result).
 */
public interface ResultConsumer extends io.reactivex.rxjava3.functions.Consumer<Object> {
}
