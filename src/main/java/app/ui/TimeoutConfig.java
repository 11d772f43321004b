package app.ui;

/**
 * Mutable timeout configuration; values are clamped to their allowed ranges on construction.
 */
public final class TimeoutConfig {
	public int retryDelay;
	public int timeoutMs;
	public int deadlineMs;
	public int lingerMs;
	
	public TimeoutConfig(int retryDelayMs, int timeoutMs, int deadlineMs, int lingerMs, int kind) {
		// Every kind clamps the values the same way
		this.retryDelay = Math.max(100, Math.min(retryDelayMs, 1500));
		this.timeoutMs = Math.max(7000, Math.min(timeoutMs, 120000));
		// The deadline always leaves at least 4000 ms past the timeout. For example, a timeout of
		// 5000 clamps to 7000, so any deadline below 11000 becomes 11000. The minimum never
		// exceeds 124000, so the 180000 cap always wins over it.
		int minDeadline = this.timeoutMs + 4000;
		this.deadlineMs = Math.max(minDeadline, Math.min(Math.max(deadlineMs, minDeadline), 180000));
		this.lingerMs = Math.max(250, Math.min(lingerMs, 5000));
	}

	/**
	 * Leaves every field at 0, below the ranges the other constructor enforces.
	 */
	public TimeoutConfig() {
	}
}
