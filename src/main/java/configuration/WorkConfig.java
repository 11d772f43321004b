package configuration;

import androidx.work.Configuration;

/** The WorkManager configuration that work is scheduled with. */
public final class WorkConfig {
    public final Configuration configuration;

    public WorkConfig(Configuration configuration) {
        this.configuration = configuration;
    }
}
