/*
 * Runs app backups as periodic WorkManager work. scheduleBackup replaces any existing schedule
 * under the unique name auto_backup_work with one for this worker. doWork then loads the backup
 * selection and creates the backup through AppUtils, in that order.
 */
package com.albevo.wave_iptv.workers

import android.content.Context
import android.util.Log
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.util.AppUtils
import java.util.concurrent.TimeUnit

open class BackupWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    /**
     * Any Exception from either step is logged and reported as a failure rather than a retry.
     */
    final override fun doWork(): Result {
        return try {
            val context = applicationContext
            // Load the backup selection first
            AppUtils.loadBackupSelection(context)
            // Create backup
            AppUtils.createBackup(context)
            Result.success()
        } catch (e: Exception) {
            Log.e("BackupWorker", "Backup failed", e)
            Result.failure()
        }
    }

    companion object {
        @JvmStatic
        fun scheduleBackup(intervalHours: Long, context: Context, enabled: Boolean) {
            val workManager = WorkManager.getInstance(context)
            
            // Always cancel existing work first
            workManager.cancelUniqueWork("auto_backup_work")
            
            // Because cancelling happens before this check, a disabled call still clears any
            // earlier schedule.
            if (!enabled) {
                return
            }

            // Ensure interval is at least 24 hours (1 day)
            val actualInterval = maxOf(24L, intervalHours)

            // Work runs only with a connected network and a battery that is not low. The interval
            // floor above turns 6 into 24 and keeps 48.
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresBatteryNotLow(true)
                .build()

            val workRequest = PeriodicWorkRequestBuilder<BackupWorker>(
                actualInterval, TimeUnit.HOURS
            )
                .setConstraints(constraints)
                .addTag("auto_backup_work")
                .build()

            // Uses the same name as the cancel call, so the next scheduling call finds and
            // replaces this request.
            workManager.enqueueUniquePeriodicWork(
                "auto_backup_work",
                ExistingPeriodicWorkPolicy.UPDATE,
                workRequest
            )
        }
    }
}
