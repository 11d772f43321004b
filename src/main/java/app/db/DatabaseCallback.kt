/*
 * Declares a set of abstract hooks that subclasses fill in, covering rectangle math, RecyclerView
 * child measuring and layout, and the SupportSQLiteDatabase lifecycle of setting up, opening,
 * upgrading, downgrading, migrating and validating. The only shared state is the Int given to the
 * constructor. The companion object holds a static helper that removes an on-disk database file.
 */
package app.db

import android.database.sqlite.SQLiteDatabase
import android.graphics.Rect
import android.graphics.RectF
import android.util.Log
import android.view.View
import androidx.leanback.app.l_2
import androidx.recyclerview.widget.RecyclerView
import java.io.File

abstract class DatabaseCallback(@JvmField val value: Int) {

    abstract fun applyBounds(rect: RectF, other: RectF, result: RectF)

    abstract fun setUp(db: androidx.sqlite.db.SupportSQLiteDatabase)

    abstract fun tearDown(db: androidx.sqlite.db.SupportSQLiteDatabase)

    abstract fun computeOffset(state: RecyclerView.State): Float

    abstract fun createRect(left: Float, top: Float, right: Float, bottom: Float): RectF

    abstract fun getStartValue(): Int

    abstract fun getEndValue(): Int

    abstract fun getMinValue(): Int

    abstract fun getMaxValue(): Int

    abstract fun getSize(): Int

    abstract fun getMode(): Int

    abstract fun measureChild(view: View, width: Int, height: Int)

    abstract fun updateBounds(rect: RectF, other: RectF, result: RectF)

    abstract fun layoutChild(view: View, bounds: Rect, x: Float, y: Float)

    /**
     * Open with an empty body, unlike the abstract hooks, so a subclass overrides it only when it
     * needs extra configuration.
     */
    open fun configure(db: androidx.sqlite.db.SupportSQLiteDatabase) {
    }

    abstract fun handleOpen(db: androidx.sqlite.db.SupportSQLiteDatabase)

    abstract fun upgrade(db: androidx.sqlite.db.SupportSQLiteDatabase, from: Int, to: Int)

    abstract fun beforeMigrate(db: androidx.sqlite.db.SupportSQLiteDatabase)

    abstract fun afterMigrate(db: androidx.sqlite.db.SupportSQLiteDatabase)

    abstract fun downgrade(db: androidx.sqlite.db.SupportSQLiteDatabase, from: Int, to: Int)

    abstract fun validate(db: androidx.sqlite.db.SupportSQLiteDatabase): l_2

    companion object {
        @JvmStatic
        fun deleteDatabaseFile(path: String) {
            // In-memory databases have no file to delete
            if (!path.equals(":memory:", ignoreCase = true)) {
                // A path that is only spaces or control characters (anything at or below ' ')
                // returns quietly, with nothing logged or deleted.
                if (path.trim { it <= ' ' }.isEmpty()) {
                    return
                }
                Log.w("SupportSQLite", "deleting the database file: $path")
                // Any exception from the delete is logged and swallowed, so the caller carries on
                // whether or not the file was removed.
                try {
                    SQLiteDatabase.deleteDatabase(File(path))
                } catch (e: Exception) {
                    Log.w("SupportSQLite", "delete failed: ", e)
                }
            }
        }
    }
}
