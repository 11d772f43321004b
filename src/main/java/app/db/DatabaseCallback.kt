package app.db

import android.database.sqlite.SQLiteDatabase
import android.graphics.Rect
import android.graphics.RectF
import android.util.Log
import android.view.View
import androidx.leanback.app.l_2
import androidx.recyclerview.widget.f1_2
import java.io.File

/**
 * Subclasses supply both the database lifecycle hooks and the layout and geometry operations. Only
 * configure has a default, and that default does nothing.
 */
abstract class DatabaseCallback(@JvmField val value: Int) {

    abstract fun applyBounds(rect: RectF, other: RectF, result: RectF)

    abstract fun setUp(db: v2.c_2)

    abstract fun tearDown(db: v2.c_2)

    abstract fun computeOffset(state: f1_2): Float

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

    open fun configure(db: v2.c_2) {
    }

    abstract fun handleOpen(db: v2.c_2)

    abstract fun upgrade(db: v2.c_2, from: Int, to: Int)

    abstract fun beforeMigrate(db: v2.c_2)

    abstract fun afterMigrate(db: v2.c_2)

    abstract fun downgrade(db: v2.c_2, from: Int, to: Int)

    abstract fun validate(db: v2.c_2): l_2

    companion object {
        @JvmStatic
        fun deleteDatabaseFile(path: String) {
            // In-memory databases have no file to delete
            if (!path.equals(":memory:", ignoreCase = true)) {
                // A blank or whitespace-only path returns silently, before anything is logged.
                if (path.trim { it <= ' ' }.isEmpty()) {
                    return
                }
                Log.w("SupportSQLite", "deleting the database file: $path")
                // Any failure is logged and swallowed, so callers never get an exception from a
                // delete.
                try {
                    SQLiteDatabase.deleteDatabase(File(path))
                } catch (e: Exception) {
                    Log.w("SupportSQLite", "delete failed: ", e)
                }
            }
        }
    }
}
