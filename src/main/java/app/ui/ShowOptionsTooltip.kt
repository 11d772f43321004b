/*
 * Builds and shows the EPG context popup for one channel or program. It inflates the options
 * layout and sets each option's visibility and click listener from the program, favorite and
 * history state. It then stores the PopupWindow and its anchor on the fragment, places the popup
 * relative to the anchor while keeping it on screen, and focuses the first visible option. The Ref
 * holders themselves are handed to the listeners, so any change made to their element later is
 * seen by every holder.
 */
package app.ui

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.apollogroup.tvplayer.R
import com.albevo.wave_iptv.EpgFragment
import kotlin.jvm.internal.Ref

class ShowOptionsTooltip(
    private val fragment: EpgFragment,
    private val channelIndex: Ref.IntRef,
    private val channelId: Int,
    private val channelList: List<*>,
    private val program: ProgramInfo?,
    private val anchorView: View,
    private val channelTag: String,
    private val isFavorite: Ref.BooleanRef,
    private val hasHistory: Ref.BooleanRef,
    private val startMillis: Long,
    private val endMillis: Long,
    private val programRef: Ref.ObjectRef<Any?>,
    private val timeRef: Ref.LongRef,
    private val extraRef: Ref.ObjectRef<Any?>
) {
    fun show() {
        // requireContext below would throw on a detached fragment, so nothing is shown in that
        // case.
        if (!fragment.isAdded || fragment.context == null) {
            return
        }
        val parent = fragment.requireContext()
        val layoutInflater = LayoutInflater.from(parent)
        val view = layoutInflater.inflate(R.layout.epg_options_tooltip, null)

        // Récupération des vues du tooltip
        val tooltipTitle = view.findViewById<TextView>(R.id.tvContentTitle)
        val favoriteOption = view.findViewById<LinearLayout>(R.id.llFavoriteOption)
        val favoriteIcon = view.findViewById<ImageView>(R.id.ivFavoriteIcon)
        val favoriteText = view.findViewById<TextView>(R.id.tvFavoriteOption)
        val addToGroupOption = view.findViewById<LinearLayout>(R.id.llAddToGroupOption)
        val reminderOption = view.findViewById<LinearLayout>(R.id.llReminderOption)
        val historyOption = view.findViewById<LinearLayout>(R.id.llHistoryOption)
        val detailsOption = view.findViewById<LinearLayout>(R.id.llDetailsOption)
        val manualEpgOption = view.findViewById<LinearLayout>(R.id.llManualEpgAssignmentOption)
        val openWithOption = view.findViewById<LinearLayout>(R.id.llOpenWithOption)

        // Détermination de l'identifiant de chaîne
        val targetId = if (channelIndex.element > 0) channelIndex.element.toLong() else channelId.toLong()

        // Logique AddToGroup (visibilité et listener)
        if (channelList.isNotEmpty()) {
            addToGroupOption.setVisibility(View.VISIBLE)
            addToGroupOption.setOnClickListener(
                AddToGroupClickListener(fragment, anchorView, channelList, targetId, startMillis, endMillis)
            )
        } else {
            addToGroupOption.setVisibility(View.GONE)
        }

        // Titre : celui du programme, sinon le nom de la chaîne
        val displayTitle = if (program != null) {
            // Title fallback chain: the program title, then the channel_name text inside the
            // anchor, then a string built from channelTag.
            program.title ?: anchorView.findViewById<TextView>(R.id.channel_name)?.text ?: fragment.getString(R.string.epg_channel_with_id, channelTag)
        } else {
            anchorView.findViewById<TextView>(R.id.channel_name)?.text ?: fragment.getString(R.string.epg_channel_with_id, channelTag)
        }
        tooltipTitle.setText(displayTitle)
        // The selected state lets a marquee-ellipsized title scroll without holding focus.
        tooltipTitle.setSelected(true)

        // Options dynamiques (Favoris, Rappels, Historique, Infos)
favoriteIcon.setImageResource(if (isFavorite.element) R.drawable.ic_star_filled else R.drawable.ic_star_empty)
        favoriteText.setText(fragment.getString(if (isFavorite.element) R.string.tooltip_remove_favorite else R.string.tooltip_add_favorite))

        favoriteOption.setOnClickListener(
            EpgClickListener(fragment, startMillis, endMillis, channelId, isFavorite)
        )

        // Reminders apply only to programs that have not started yet. A start at or before now
        // hides the option and attaches no listener.
        val isReminderActive = program != null && program.startTime > System.currentTimeMillis()
        reminderOption.setVisibility(if (isReminderActive) View.VISIBLE else View.GONE)
        if (isReminderActive) {
            reminderOption.setOnClickListener(
                ReminderClickListener2(fragment, startMillis, program)
            )
        }

        // The listener is attached even when the row is hidden; a GONE view can be neither clicked
        // nor focused.
        historyOption.setVisibility(if (hasHistory.element) View.VISIBLE else View.GONE)
        historyOption.setOnClickListener(
            HistoryClickListener(fragment, startMillis, endMillis, channelTag)
        )

        detailsOption.setVisibility(if (program != null) View.VISIBLE else View.GONE)
        detailsOption.setOnClickListener(
            ClickDispatcher(fragment, program, 12)
        )

        // The manual EPG and open-with options never get a visibility set here, so they keep the
        // layout's value.
        manualEpgOption.setOnClickListener(
            EpgClickListener(channelIndex, channelId, fragment, startMillis, endMillis)
        )

        openWithOption.setOnClickListener(
            OpenWithClickListener(programRef, fragment, program, timeRef, anchorView, channelTag, channelIndex, channelId, extraRef)
        )

        // Initialisation du Popup
        fragment.contextMenuPopup = PopupWindow(view, -2, -2, true).apply {
            // The popup above is created with WRAP_CONTENT (-2) for both sizes and with
            // focusable=true, so remote keys reach the options.
            animationStyle = android.R.style.Animation_Dialog
        }
        view.elevation = 24.0f
        fragment.contextMenuPopup?.isOutsideTouchable = true
        // Every dismissal, however it happens, runs DismissAction with mode 0.
        fragment.contextMenuPopup?.setOnDismissListener(DismissAction(fragment, 0))
        fragment.menuAnchorView = anchorView

        // > Calcul et positionnement du popup
        view.measure(0, 0)
        // measure(0, 0) passes UNSPECIFIED specs, so these are the content's natural size, which
        // must be known before the position can be computed.
        val popupHeight = view.measuredHeight
        val popupWidth = view.measuredWidth

        val anchorInWindow = IntArray(2)
        anchorView.getLocationOnScreen(anchorInWindow)
        val anchorX = anchorInWindow[0]
        val anchorY = anchorInWindow[1]
        val anchorWidth = anchorView.width
        val anchorHeight = anchorView.height

        // En mode Grille, le menu est centré sur l'élément ; sinon il est placé au-dessus.
        val popupX: Int
        val popupY: Int

        // Example: anchor x=100, width 200, popup width 120 gives x = 100+100-60 = 140 in both
        // modes. In list mode, anchorY=300 with popup height 150 puts the popup at y=150, right
        // above the anchor.
        if (fragment.viewMode == ViewMode.GRID) {         
            popupX = anchorX + (anchorWidth / 2) - (popupWidth / 2)
            popupY = anchorY + (anchorHeight / 2) - (popupHeight / 2)
        } else {

            popupX = anchorX + (anchorWidth / 2) - (popupWidth / 2)
            val aboveY = anchorY - popupHeight
            popupY = aboveY
        }

        val screenWidth = fragment.resources.displayMetrics.widthPixels
        val screenHeight = fragment.resources.displayMetrics.heightPixels

        var finalX = popupX
        var finalY = popupY

        //  on l'empêcher de dépasser à gauche
        if (finalX < 0) finalX = 0

        //  on l'empêcher de dépasser à droite
        if (finalX + popupWidth > screenWidth) {
            // The right clamp runs after the left one, so a popup wider than the screen ends at a
            // negative x: screen 1920 with popup 2000 gives -80.
            finalX = screenWidth - popupWidth
        }

        // Gestion du débordement écran pour la position VERTICALE
        if (finalY < 0) {
            // Si on dépasse du HAUT, placer EN DESSOUS de l'élément cliqué
            finalY = anchorY + anchorHeight
        }

        // Si on dépasse du BAS, placer AU-DESSUS de l'élément cliqué
        if (finalY + popupHeight > screenHeight) {
            // Example in grid mode: anchorY=900, height 100, popup 300, screen 1080. The centered
            // y of 800 overflows (800+300 > 1080), so y becomes 900-300 = 600.
            finalY = anchorY - popupHeight
            // vérifier qu'on ne dépasse pas en haut, sinon coller en bas de l'écran
            if(finalY < 0) {
                // Last resort pins the bottom edge to the screen bottom; a popup taller than the
                // screen still ends above 0.
                finalY = screenHeight - popupHeight
            }
        }


        // Gravity 0 makes the x and y offsets from the window's top-left, which matches the screen
        // coordinates from getLocationOnScreen.
        fragment.contextMenuPopup?.showAtLocation(anchorView, 0, finalX, finalY)

        // > Logique de focus dynamique (en parcourant les options visibles)
        when {
            // favoriteOption's visibility is never set in this method, so whether it takes focus
            // depends on the layout.
            favoriteOption.getVisibility() == View.VISIBLE -> favoriteOption.requestFocus()
            reminderOption.getVisibility() == View.VISIBLE -> reminderOption.requestFocus()
            historyOption.getVisibility() == View.VISIBLE -> historyOption.requestFocus()
            detailsOption.getVisibility() == View.VISIBLE -> detailsOption.requestFocus()
            manualEpgOption.getVisibility() == View.VISIBLE -> manualEpgOption.requestFocus()
            else -> openWithOption.requestFocus()
        }
    }
}
