package app.ui.animation

import android.view.View

/** The button scaled on focus (FocusListener kind 22). */
class ButtonAnimator(val targetView: View)
