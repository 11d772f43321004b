package scheduling;

import androidx.work.impl.Scheduler;
import androidx.work.impl.Schedulers;
import androidx.work.impl.WorkDatabase;

import java.util.ArrayList;
import java.util.List;

import configuration.WorkConfig;

/** Schedules the pending work of the database again on the given schedulers. */
public final class WorkProcessor {
    private WorkProcessor() {
    }

    public static void enqueue(WorkConfig config, WorkDatabase database, List<WorkObserver> schedulers) {
        Schedulers.schedule(config.configuration, database, new ArrayList<Scheduler>(schedulers));
    }
}
