package app.util;

/**
 * Pairs a URL format with its URL string.
 */
public final class StreamRequest {
	/**
	 * Pairs a URL with its format; neither field is null-checked.
	 */
	public final UrlFormat format;
	public final String url;

	public StreamRequest(UrlFormat format, String url) {
		this.format = format;
		this.url = url;
	}
}
