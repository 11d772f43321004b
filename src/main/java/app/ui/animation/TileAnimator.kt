package app.ui.animation

import android.view.View

/** The tile scaled on focus (FocusListener kind 24). */
class TileAnimator(val targetView: View)
