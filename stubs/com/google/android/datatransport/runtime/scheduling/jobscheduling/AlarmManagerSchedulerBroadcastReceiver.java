// Stands for transport-runtime's alarm receiver (the library is not served here): only the static field that
// app.ui.CleanupTask reads to load the class.
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

public class AlarmManagerSchedulerBroadcastReceiver {
    public static int a;
}
