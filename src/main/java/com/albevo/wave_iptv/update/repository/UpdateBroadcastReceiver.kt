/*
 * Forwards the two update broadcasts to the repository, reading their extras and ignoring other
 * actions and null intents.
 */
package com.albevo.wave_iptv.update.repository

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import updater.UpdateRepository

/**
 * Relays update status and completion broadcasts to the repository.
 */
class UpdateBroadcastReceiver(private val repository: UpdateRepository) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) return

        when (intent.action) {
            "com.albevo.wave_iptv.UPDATE_STATUS" -> {
                // Missing extras fall back to an empty status and a progress of 0.
                val status = intent.getStringExtra("status") ?: ""
                val progress = intent.getIntExtra("progress", 0)
                repository.onStatusUpdate(progress, status)
            }

            "com.albevo.wave_iptv.UPDATE_COMPLETE" -> {
                // A missing success flag counts as a failure and a missing message becomes empty;
                // the repository takes the message before the success flag here.
                val success = intent.getBooleanExtra("success", false)
                val message = intent.getStringExtra("message") ?: ""
                repository.onUpdateComplete(message, success)
            }
        }
    }
}
