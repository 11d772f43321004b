package com.apollogroup.tvplayer.devtools;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app from the command line: runs {@link LaunchRun} (a Robolectric class) with
 * JUnitCore, which starts the manifest's launcher activity, prints the view tree and writes
 * a PNG. Run with: mvn -q test-compile exec:exec@launch  (output in target/launch/).
 */
public final class AppLauncher {
    private AppLauncher() {}

    public static void main(String[] args) {
        Result result = new JUnitCore().run(LaunchRun.class);
        for (Failure failure : result.getFailures()) {
            // A step a user can't take fails with its reason; anything else with its trace.
            System.err.println("launch failed: " + (failure.getException() instanceof IllegalStateException
                    ? failure.getMessage() : failure.getTrace()));
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
