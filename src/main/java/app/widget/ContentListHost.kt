package app.widget

import android.view.View

/** Holds the list item view that a deferred step marks as selected. */
class ContentListHost(val target: View)
