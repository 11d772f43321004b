package app.util;

import app.concurrent.AppThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Single-threaded background executor for fire-and-forget tasks.
 * 
 * Usage:
 *   BackgroundExecutor.EXECUTOR.execute(() -> {
 *       // Background task here
 *   });
 */
public abstract class BackgroundExecutor {

	/**
	 * Single-threaded executor for background operations.
	 */
	public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(
			new AppThreadFactory(1));

}
