/*
 * Creates threads that carry the executor's name, and each one lowers its own priority to
 * background before running its task.
 */
package androidx.emoji2.text;

import android.os.Process;

import java.util.concurrent.ThreadFactory;

/** Makes the threads of a named executor; kind 0 runs them at background priority. */
public final class a_2 implements ThreadFactory {
    private final String name;
    private final int kind;

    public a_2(String name, int kind) {
        this.name = name;
        this.kind = kind;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // Every kind reaches the background branch, because default shares the case with 0.
        switch (kind) {
            case 0:
            default:
                return new Thread(() -> {
                    // Set inside the new thread, because setThreadPriority applies to the calling
                    // thread.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    runnable.run();
                }, name);
        }
    }
}
