package app.ui

import com.albevo.wave_iptv.AppDatabase

/**
 * Disk part of the start-up: the app database is opened here (Room creates or migrates it on its
 * first open), so the screens that follow find it ready. Blocks; startupCoroutine runs it on the
 * IO dispatcher.
 */
fun startupIoCoroutine() {
    val database = AppDatabase.getInstance(AppContext.getAppContext()) ?: return
    database.openHelper.writableDatabase
}
