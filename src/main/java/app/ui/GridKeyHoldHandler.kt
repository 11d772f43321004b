package app.ui

import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import androidx.leanback.widget.BaseGridView
import com.albevo.wave_iptv.ProgramGuideGridView

/**
 * Gestionnaire centralisé pour la gestion du maintien des touches haut/bas
 */
class GridKeyHoldHandler(val view: ProgramGuideGridView) : BaseGridView.OnKeyInterceptListener {

  var isHolding = false
  var holdTriggered = false
  /**
   * Holds View.FOCUS_UP or View.FOCUS_DOWN once a hold starts.
   */
  var direction = 0
  // Gestionnaire des répétitions pendant le maintien
  val repeatHandler = RepeatHandler(this)

  var viewTreeObserver: ViewTreeObserver? = null
  // Listener global de changement de focus
  val focusListener = GlobalFocusListener(this, 1)

  init {
    // Listener qui suit l'attachement de la vue
    view.addOnAttachStateChangeListener(app.ui.AttachStateListener(this))
    // Ajouter le listener si la vue est déjà attachée
    if (view.isAttachedToWindow) {
      registerGlobalFocusListener()
    }
  }

  /**
   * Detaches from the previous observer first, so focusListener is registered at most once; a dead
   * observer is not kept.
   */
  internal fun registerGlobalFocusListener() {
    val old = viewTreeObserver
    if (old?.isAlive == true) {
      old.removeOnGlobalFocusChangeListener(focusListener)
    }
    viewTreeObserver = null
    val observer = view.viewTreeObserver
    if (observer.isAlive) {
      viewTreeObserver = observer
      observer.addOnGlobalFocusChangeListener(focusListener)
    }
  }

  /**
   * Safe to call repeatedly: a dead or null observer is just forgotten.
   */
  internal fun unregisterGlobalFocusListener() {
    val old = viewTreeObserver
    if (old?.isAlive == true) {
      old.removeOnGlobalFocusChangeListener(focusListener)
    }
    viewTreeObserver = null
  }

  /**
   * Ends any hold and drops pending repeat messages (what 1000).
   */
  fun cancelLongPress() {
    isHolding = false
    holdTriggered = false
    repeatHandler.removeMessages(1000)
  }

  override fun onInterceptKeyEvent(event: KeyEvent): Boolean {
    val keyCode = event.keyCode

    // Any other key ends a hold and is never consumed.
    if (keyCode != KeyEvent.KEYCODE_DPAD_UP && keyCode != KeyEvent.KEYCODE_DPAD_DOWN) {
      cancelLongPress()
      return false
    }

    if (event.action == KeyEvent.ACTION_UP) {
      cancelLongPress()
      return false
    }

    if (event.isCanceled) {
      cancelLongPress()
      return false
    }

    // downTime stays at the first press for repeated downs, so a key held 600 ms gives 600. A
    // fresh press gives 0 and passes through.
    val pressDuration = event.eventTime - event.downTime

    // During a hold, repeated downs are consumed and the repeat loop restarts if it stopped.
    if (isHolding) {
      if (event.action == KeyEvent.ACTION_DOWN) {
        // Relancer la répétition si aucun message n'est en attente
        if (!repeatHandler.hasMessages(1000)) repeatHandler.sendEmptyMessage(1000)
        return true // Consomme l'événement pendant le maintien
      }
      return false
    }

    // Seuil de 500 ms avant d'activer le maintien
    if (pressDuration < 500) {
      cancelLongPress()
      return false
    }

    // keyCode is UP or DOWN here, so the else branch is never taken.
    direction = when (keyCode) {
      KeyEvent.KEYCODE_DPAD_UP -> View.FOCUS_UP
      KeyEvent.KEYCODE_DPAD_DOWN -> View.FOCUS_DOWN
      else -> return false
    }

    // Only a down event past 500 ms starts the hold and queues the first repeat.
    if (event.action == KeyEvent.ACTION_DOWN) {
      if (!isHolding) {
        isHolding = true
        holdTriggered = true
        // Lancer la première répétition
        repeatHandler.removeMessages(1000)
        repeatHandler.sendEmptyMessage(1000)
      }
      return true
    }
    return false
  }
}
