package update

import java.util.concurrent.atomic.AtomicBoolean

/** A running content update: batches are written only while it runs; stop() ends it for good. */
class UpdateJob {
    private val running = AtomicBoolean(true)

    fun isRunning(): Boolean = running.get()

    fun stop() {
        running.set(false)
    }
}
