/*
 * Toggles the EpgFragment overlay from update broadcasts: completion hides it, and a status
 * broadcast hides it when content_completed is true and otherwise shows it, including when the
 * extra is absent.
 */
package com.albevo.wave_iptv

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * BroadcastReceiver for EPG update status signals.
 * Handles:
 * - UPDATE_COMPLETE - Hide overlay
 * - UPDATE_STATUS - Show/hide overlay
 */
class UpdateStatusReceiver(val fragment: EpgFragment) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // Null intents are dropped, and unmatched actions fall through the when unchanged.
        if (intent == null) return
        val currentAction = intent.action
        when (currentAction) {
            "com.albevo.wave_iptv.UPDATE_COMPLETE" -> {
                fragment.setOverlayVisible(false)
            }
            "com.albevo.wave_iptv.UPDATE_STATUS" -> {
                val contentCompleted = intent.getBooleanExtra(
                    "content_completed",
                    false
                )
                if (contentCompleted) {
                    fragment.setOverlayVisible(false)
                } else {
                    fragment.setOverlayVisible(true)
                }
            }
        }
    }
}
