package app.ui.animation

import android.view.View
import android.widget.TextView

/** The card scaled on focus and its label, selected with it (FocusListener kind 23). */
class CardAnimator(val targetView: View, val labelView: TextView)
