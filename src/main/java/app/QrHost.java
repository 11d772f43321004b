package app;

/** A screen that hosts QRConnectionFragment and hears about its failures (M3ULoadingActivity). */
public interface QrHost {
}
