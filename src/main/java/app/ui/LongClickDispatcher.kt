/*
 * A single long-press listener serves many lists and screens. The integer kind picks which branch
 * onLongClick runs, unless the four-argument constructor set host. Each branch casts owner and
 * payload to the types its screen supplies, so a kind paired with the wrong owner throws
 * ClassCastException. A branch either hands the press to a callback on the owner, opens a
 * PopupWindow that it stores on the adapter so a later press can dismiss it, or builds a playback
 * intent. The playback branches try a saved external player before falling back to a chooser. The
 * Boolean result tells Android whether the press was consumed.
 */
package app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.media3.exoplayer.audio.m_2
import androidx.recyclerview.widget.RecyclerView
import app.auth.EpisodeDaoImpl
import app.auth.SetUnlockedRunnable
import app.history.FilmHistoryAdapter
import app.history.FilmHistoryClickListener
import app.history.FilmHistoryKeyListener
import app.history.KeywordViewHolder
import app.history.TouchHandler
import app.util.AppUtils
import app.util.BackgroundExecutor
import app.util.UrlValidationUtils
import com.apollogroup.tvplayer.R
import com.albevo.wave_iptv.EpisodeEntity
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.GlobalSearchActivity
import com.albevo.wave_iptv.GroupVisibilityListFragment
import com.albevo.wave_iptv.SerieDetailsActivity
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import com.albevo.wave_iptv.entity.GroupEntity
import entry.ItemEntry
import java.util.concurrent.ExecutorService
import sheet.EditSheetController2

/**
 * Dispatcher de long-clic : [View.OnLongClickListener] unique dont l'entier
 * ``kind`` choisit le variant exécuté dans ``onLongClick``.
 */
class LongClickDispatcher(
    val owner: Any,
    val payload: Any?,
    val kind: Int,
) : View.OnLongClickListener {
    /**
     * Favourite channel row of the player's favourites list (ChannelViewHolder2): [owner] is the
     * row's holder, [host] the list's ListHost, [payload] the row's channel.
     */
    constructor(owner: Any, host: Any?, payload: Any?, kind: Int) : this(owner, payload, kind) {
        // The property initializer for host runs as part of the primary constructor, before this
        // body, so this assignment is the value that stays; the three-argument forms keep null.
        this.host = host
    }

    /** The favourites list of the row form; null in the three-argument forms. */
    @JvmField
    var host: Any? = null

    /**
     * Returning false leaves the press unconsumed, so the view's default long-press handling still
     * runs; every branch that returns false does so before changing any state.
     */
    override fun onLongClick(anchor: View): Boolean {
        // Checked before the kind switch, so an instance built with a host always takes the
        // favourite-row path whatever its kind value.
        if (host != null) return onFavoriteRowLongClick(anchor)
        return when (kind) {
            // ── ChannelGroupAdapter : long-clic sur un groupe ──
            0 -> {
                val adapter = owner as ChannelGroupAdapter
                val holder = payload as GroupHeaderViewHolder
                // Adapters not in selectable mode, or with no group callback set, leave the press
                // unconsumed.
                if (!adapter.selectable) return false
                val onGroupLongClick = adapter.onGroupLongClick ?: return false
                val position = holder.bindingAdapterPosition
                // bindingAdapterPosition is NO_POSITION while the holder is being rebound or
                // removed, and the upper bound guards against a list that shrank since binding.
                if (position == RecyclerView.NO_POSITION || position >= adapter.groups.size) return false
                // The field receives a time point, not an id: at an uptime of 10 000 ms it becomes
                // 10 450, 450 ms after the press.
                adapter.lastSelectedId = SystemClock.uptimeMillis() + 450L
                // The callback receives the group's id, not its position, so a later reorder of
                // groups does not change which group it refers to.
                onGroupLongClick.invoke(adapter.groups[position].id)
                true
            }

            // ── ChannelHistoryAdapter : long-clic sur la carte historique ──
            1 -> {
                val adapter = owner as ChannelHistoryAdapter
                // Any earlier tooltip is closed first, so each adapter shows at most one at a
                // time.
                adapter.dismissPopup()
                // The cast allows null, and a null item or a null channel only logs a warning; the
                // press is still consumed.
                val item = payload as ChannelProgress?
                if (item != null && item.channel != null) {
                    val popupView = LayoutInflater.from(adapter.activity)
                        .inflate(R.layout.channel_delete_tooltip, null)
                    val popup =
                        PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true)
                    // Stored on the adapter so that its dismissPopup can close this window on the
                    // next press.
                    adapter.popupWindow = popup
                    popup.animationStyle = android.R.style.Animation_Dialog
                    popupView.setOnClickListener(ChannelHistoryDeleteClickListener(adapter, item, 1))
                    popupView.onFocusChangeListener = FocusChangeHandler(adapter, 2)
                    // Measuring first matters because the position below uses measuredWidth and
                    // measuredHeight, which are 0 on a view that has never been measured.
                    popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                    val loc = IntArray(2)
                    anchor.getLocationOnScreen(loc)
                    // The tooltip is centred over the row and placed 20 px above its top: for a
                    // row at x 100, y 500 with width 300 and a 120×60 tooltip, x is 100 + 150 - 60
                    // = 190 and y is 500 - 60 - 20 = 420.
                    popup.showAtLocation(
                        anchor,
                        Gravity.NO_GRAVITY,
                        loc[0] + anchor.width / 2 -
                                popupView.measuredWidth / 2,
                        loc[1] - popupView.measuredHeight - 20,
                    )
                    // Focus moves into the tooltip, so a remote's centre key can reach its click
                    // listener straight away.
                    popupView.requestFocus()
                } else {
                    Log.w(TAG_CHANNEL_HISTORY, "Item ou channel null lors de l'affichage du tooltip")
                }
                true
            }

            // ── EpisodeAdapter : long-clic pour lancer avec un lecteur externe ──
            2 -> {
                val adapter = owner as EpisodeAdapter
                // Without a listener the press is left unconsumed, and the cast on the next line
                // assumes the listener is always the series details screen.
                val listener = adapter.listener ?: return false
                val activity = listener as SerieDetailsActivity
                m_2.u(
                    StringBuilder("onEpisodeLongClick - IDs au moment du clic: User=")
                        .append(activity.userId)
                        .append(", Playlist="),
                    activity.playlistId,
                    TAG_SERIE_DETAILS,
                )
                // -1 marks an unset user or playlist id; the press shows a session error toast and
                // is consumed without trying to play.
                if (activity.userId == -1L || activity.playlistId == -1L) {
                    Log.e(TAG_SERIE_DETAILS, "onEpisodeLongClick: User/Playlist ID invalide.")
                    AppUtils.makeToast(activity, activity.getString(R.string.toast_erreur_de_session), Toast.LENGTH_SHORT).show()
                    return true
                }
                activity.summaryView?.pauseScroll()
                val episode = payload as EpisodeEntity
                var ext = episode.containerExtension.orEmpty()
                // orEmpty turns a null extension into an empty string, so both null and "" fall
                // back to mp4.
                if (TextUtils.isEmpty(ext)) ext = "mp4"
                // The internal player intent is built up front because the chooser fallbacks below
                // receive it alongside the URL.
                val playerIntent = activity.buildPlayerIntent(episode, ext)
                // An episode's directSource wins; the credential-built URL below is only tried
                // when it is null or empty.
                var playUrl = if (!TextUtils.isEmpty(episode.directSource)) episode.directSource else null
                if (playUrl == null) {
                    val creds = activity.resolvePlaylistCredentials()
                    if (creds != null) {
                        val baseUrl = UrlValidationUtils.trimTrailingSlashes(creds.first)
                        if (!TextUtils.isEmpty(baseUrl)) {
                            // With a trimmed base B, user U, password P, id 42 and extension mkv,
                            // the URL is B/series/U/P/42.mkv; trimming first avoids a double slash
                            // after the base.
                            playUrl = baseUrl + "/series/" + creds.second + "/" + creds.third + "/" +
                                episode.id + "." + ext
                        }
                    }
                }
                // With no URL at all, an empty string stands in; the check below then skips the
                // saved player, but the chooser still receives the empty value.
                val externalUrl = playUrl ?: ""

                // Returns the saved player's component from two preference keys; null means no
                // external player was chosen yet.
                val playerSelection = AppUtils.loadComponentName(
                    activity,
                    PREF_EXTERNAL_PLAYER_PACKAGE,
                    PREF_EXTERNAL_PLAYER_ACTIVITY,
                )
                if (playerSelection != null && !TextUtils.isEmpty(externalUrl)) {
                    // An exception from the launch is folded into false, so throwing and refusing
                    // share the same recovery path.
                    val started = try {
                        AppUtils.startBrowsableIntent(activity, playerSelection, Uri.parse(externalUrl), MIME_VIDEO_ALL)
                    } catch (e: Exception) {
                        false
                    }
                    if (started) {
                        // Set on every path that leaves this screen for playback.
                        activity.focusRestoreRequested = true
                    } else {
                        // The stale choice is cleared before the chooser opens, so the next long
                        // press goes straight to the chooser instead of failing again.
                        AppUtils.removePrefs(activity, PREF_EXTERNAL_PLAYER_PACKAGE, PREF_EXTERNAL_PLAYER_ACTIVITY)
                        AppUtils.makeToast(activity, activity.getString(R.string.toast_external_player_unavailable), Toast.LENGTH_SHORT).show()
                        AppUtils.launchPlayerChooser(activity, playerIntent, externalUrl)
                        activity.focusRestoreRequested = true
                    }
                } else {
                    AppUtils.launchPlayerChooser(activity, playerIntent, externalUrl)
                    activity.focusRestoreRequested = true
                }
                true
            }

            // ── FilmsGroupsAdapter : long-clic sur un dossier/groupe de films ──
            3 -> {
                val adapter = owner as FilmsGroupsAdapter
                // Outside integrated mode the press is left unconsumed.
                if (!adapter.integratedMode) return false
                val holder = payload as GroupHeaderViewHolder2
                val position = holder.bindingAdapterPosition
                if (position == RecyclerView.NO_POSITION || position >= adapter.groups.size) return false
                // Same 450 ms time point as in kind 0, written here to lastGroupId.
                adapter.lastGroupId = SystemClock.uptimeMillis() + 450L
                // A missing listener still consumes the press; the group is passed as an entity,
                // not as an id.
                adapter.listener?.onGroupSelected(adapter.groups[position] as GroupEntity)
                true
            }

            // ── FilmsAdapter : ouvre le menu d'options de la carte film/série ──
            4 -> {
                val adapter = owner as FilmsAdapter
                // The old popup is closed and the pressed card recorded before the new one is
                // built, so adapter state always refers to the current card.
                adapter.dismissPopup()
                adapter.anchorView = anchor
                val tooltipView = adapter.inflater.inflate(R.layout.film_options_tooltip, null)
                val ctx = adapter.context
                // Scaling the tooltip's views by the user's text size happens before the texts are
                // set.
                AppUtils.applyScaleToViews(tooltipView, AppUtils.getUiTextSize(ctx))

                val tvTitle = tooltipView.findViewById<TextView>(R.id.tvTooltipTitle)
                val item = payload
                val isMovie = item is FilmEntity
                // A film shows its title and a series its imdbId field; any other payload gets an
                // empty string.
                val displayTitle = if (isMovie) {
                    (item as FilmEntity).title
                } else if (item is SerieEntity) {
                    item.imdbId
                } else {
                    ""
                }
                tvTitle.text = ctx.getString(R.string.ui_options)
                val tvContentTitle = tooltipView.findViewById<TextView>(R.id.tvContentTitle)
                tvContentTitle.text = displayTitle
                // A TextView with marquee ellipsizing scrolls only while selected, so long titles
                // can move without focus.
                tvContentTitle.isSelected = true
                tvContentTitle.post(ViewPostTask(tvContentTitle, 2))

                val llFavoriteOption = tooltipView.findViewById<LinearLayout>(R.id.llFavoriteOption)
                val ivFavoriteIcon = tooltipView.findViewById<ImageView>(R.id.ivFavoriteIcon)
                val tvFavoriteOption = tooltipView.findViewById<TextView>(R.id.tvFavoriteOption)
                if (isMovie) {
                    val film = item as FilmEntity
                    // The favourite row stays disabled while the manager call is pending. The
                    // callback receives the row together with the icon and label.
                    // The state is read for the active user and playlist, the pair the row's click writes.
                    llFavoriteOption.isEnabled = false
                    FavoritesManager.getInstance(ctx).toggleFilmFavoriteById(
                        film.localId,
                        FavoriteStateCallback(adapter, ivFavoriteIcon, tvFavoriteOption, llFavoriteOption, film, item, 0),
                    )
                } else if (item is SerieEntity) {
                    // Series use the same callback class with kind 1 and their seriesId; payloads
                    // of any other type leave the favourite row enabled and untouched.
                    val serie = item as SerieEntity
                    llFavoriteOption.isEnabled = false
                    FavoritesManager.getInstance(ctx).toggleSerieFavoriteById(
                        serie.seriesId,
                        FavoriteStateCallback(adapter, ivFavoriteIcon, tvFavoriteOption, llFavoriteOption, serie, item, 1),
                    )
                }
                val llAddToGroupOption = tooltipView.findViewById<LinearLayout>(R.id.llAddToGroupOption)
                if (llAddToGroupOption != null) {
                    val hostActivity = adapter.hostActivity
                    // The add-to-group row shows only when a host activity exists and reports the
                    // item as selected.
                    val isInGroupContext = hostActivity != null && (hostActivity as FilmsActivity).isSelected(item)
                    llAddToGroupOption.visibility = if (isInGroupContext) View.VISIBLE else View.GONE
                    if (isInGroupContext) {
                        llAddToGroupOption.setOnClickListener(
                            ClickHandler(adapter, item, anchor, 1),
                        )
                    } else {
                        // A hidden row is also left with no click listener.
                        llAddToGroupOption.setOnClickListener(null)
                    }
                }

                val llWatchedOption = tooltipView.findViewById<LinearLayout>(R.id.llWatchedOption)
                // The watched row starts hidden; the result consumer with kind 3 is handed the row
                // and decides from the background result.
                llWatchedOption.visibility = View.GONE
                WatchHistoryRepository.getInstance()
                val watchedCallback = ResultConsumer2(adapter, llWatchedOption, item, 3)
                // The watched lookup runs on the shared background executor, so the popup opens
                // without waiting for it.
                BackgroundExecutor.EXECUTOR.execute(TaskRunnable2(ctx, item, watchedCallback, 13))

                val llPlayOption = tooltipView.findViewById<LinearLayout>(R.id.llPlayOption)
                // Play and details share one listener class, told apart by kinds 0 and 1.
                llPlayOption.setOnClickListener(DialogClickListener(adapter, item, 0))

                val llDetailsOption = tooltipView.findViewById<LinearLayout>(R.id.llDetailsOption)
                llDetailsOption.setOnClickListener(DialogClickListener(adapter, item, 1))

                // A fixed width in pixels is needed here because the edge check below works in
                // screen pixels.
                val popupWidth = adapter.dpToPx(TOOLTIP_POPUP_WIDTH_DP)
                val popup =
                    PopupWindow(tooltipView, popupWidth, WindowManager.LayoutParams.WRAP_CONTENT, true)
                // Saved so that dismissPopup and the dismiss action can reach this window later.
                adapter.popupWindow = popup
                popup.isFocusable = true
                popup.isOutsideTouchable = true
                popup.animationStyle = android.R.style.Animation_Dialog

                tooltipView.elevation = 24f
                popup.setOnDismissListener(DismissAction(adapter, 1))

                val loc = IntArray(2)
                anchor.getLocationOnScreen(loc)

                val screenWidth = ctx.resources.displayMetrics.widthPixels
                val popupHalfWidth = popupWidth // On utilise la largeur réelle
                var horizontalOffset = 0

                // Vérifier si la popup dépasse à droite
                if (loc[0] + popupHalfWidth > screenWidth) {
                    horizontalOffset = screenWidth - loc[0] - popupHalfWidth - adapter.dpToPx(
                        TOOLTIP_POPUP_EDGE_MARGIN_DP,
                    )
                } else if (loc[0] < adapter.dpToPx(TOOLTIP_POPUP_EDGE_MARGIN_DP)) {
                    // An anchor closer than the margin to the left edge, say x 10 with a 32 px
                    // margin, gets +22 so the popup starts at 32.
                    horizontalOffset = adapter.dpToPx(TOOLTIP_POPUP_EDGE_MARGIN_DP) - loc[0]
                }

                // A drop-down sits below the anchor by default; subtracting the anchor's height
                // moves it up to the anchor's top, and a further 80 dp lifts it above the card.
                popup.showAsDropDown(
                    anchor,
                    horizontalOffset,
                    -anchor.height - adapter.dpToPx(TOOLTIP_POPUP_VERTICAL_OFFSET_DP),
                    Gravity.TOP,
                )
                // Focusing the favourite row is posted so it runs after the popup window is shown
                // and laid out.
                tooltipView.post(FocusLayoutTask(llFavoriteOption, 0))
                true
            }

            // ── SearchResultsAdapter : délègue le long-clic à GlobalSearchActivity ──
            5 -> {
                val adapter = owner as SearchResultsAdapter
                // When favourites are not shown, the press is left unconsumed.
                if (!adapter.showFavorites) return false
                // The activity is reached through the section holder and its parent adapter, each
                // step cast to the type this screen uses.
                val outerHolder = adapter.callbacks.section as GlobalSearchSectionViewHolder
                val innerHolder = outerHolder.parentAdapter
                val activity = innerHolder.activity as GlobalSearchActivity
                // Whether the press counts as consumed is exactly what openDetails reports.
                if (!activity.openDetails(payload)) false else true
            }

            // ── ChannelGridAdapter : long-click sur une carte grille ──
            6 -> {
                val adapter = owner as ChannelGridAdapter
                val holder = payload as ChannelViewHolder4
                // getOrNull returns null for NO_POSITION (-1) or for an index past the end, so a
                // stale holder logs a warning instead of throwing.
                val info = adapter.channels.getOrNull(holder.adapterPosition)
                // The current programme is looked up by channel id and may be null; the listener
                // then receives null as its third argument.
                val epg = info?.let { adapter.currentPrograms[(it as ChannelItem).id] }
                if (info == null) {
                    Log.w(
                        TAG_GRID_CHANNEL,
                        "Long click on invalid position: " + holder.adapterPosition,
                    )
                    false
                } else {
                    val channel = info as ChannelItem
                    val epgTitle = epg?.title
                    Log.d(TAG_GRID_CHANNEL, "Long clicked on channel: " + channel.name + ", program: " + epgTitle)
                    adapter.onChannelLongClickListener.onChannelLongClick(anchor, info, epg)
                    true
                }
            }

            // ── GroupVisibilityAdapter : long-click sur un élément ──
            7 -> {
                val adapter = owner as GroupVisibilityAdapter
                val holder = payload as ItemViewHolder4
                val position = holder.adapterPosition
                // A holder without a position leaves the press unconsumed; every later outcome in
                // this branch consumes it.
                if (position == RecyclerView.NO_POSITION) return false
                val fragment = adapter.fragment as GroupVisibilityListFragment
                if (fragment.sessionReady) {
                    // sessionReady is the premium state (the subscription observer sets it).
                    // A position outside the fragment's list does nothing, but the press is still
                    // consumed.
                    if (position >= 0 && position < fragment.items.size) {
                        // Zero is treated as a missing user or playlist id, which shows an error
                        // toast and stops before any write.
                        if (fragment.userId == 0L || fragment.playlistId == 0L) {
                            fragment.context?.let {
                                AppUtils.makeToast(
                                    it,
                                    fragment.getString(R.string.toast_erreur_utilisateur_impossible_de),
                                    Toast.LENGTH_SHORT,
                                ).show()
                            }
                            return true
                        }
                        // Changing a group's state also needs the parental lock open; otherwise a
                        // toast explains this and focus moves to the unlock button.
                        if (fragment.parentalUnlocked) {
                            val item = fragment.items[position] as ExcludedGroup
                            val dao = EpisodeDaoImpl.getInstance(fragment.requireContext())
                            // The new state is the opposite of the current one. The write runs on
                            // the DAO's executor, and the controller is given the fragment, item,
                            // new state and position.
                            val targetSelected = !item.selected
                            (dao.executor as ExecutorService).execute(
                                SetUnlockedRunnable(dao, targetSelected, fragment.userId, fragment.playlistId, item.timestamp, EditSheetController2(fragment, item, targetSelected, position)),
                            )
                        } else {
                            AppUtils.makeToast(
                                fragment.requireContext(),
                                fragment.getString(R.string.toast_parental_unlock_required),
                                Toast.LENGTH_SHORT,
                            ).show()
                            // Moving focus to the unlock button lets a remote user act on the
                            // toast right away.
                            fragment.parentalAccessButton?.requestFocus()
                        }
                    }
                } else {
                    // Without a ready session, a dialog titled with the group-visibility menu
                    // string opens.
                    fragment.showDialog(fragment.getString(R.string.menu_visibilit_des_groupes))
                }
                true
            }

            // ── SerieDetailsActivity : lance la lecture de l'épisode ──
            8 -> {
                // Here owner is the screen itself, not an adapter.
                val activity = owner as SerieDetailsActivity
                activity.summaryView?.pauseScroll()
                // The summary scroll is already paused when a null episode leaves the press
                // unconsumed.
                val episode = payload as EpisodeEntity?
                    ?: return false
                val intent = Intent(activity, VideoPlayerActivity::class.java)
                intent.putExtra("episodeId", episode.id)
                intent.putExtra("serieId", activity.serieId)
                intent.putExtra("episodeTitle", episode.title)
                val ext = episode.containerExtension.orEmpty()
                // Same mp4 fallback as kind 2, and the chosen value is reused for the URL below.
                val container = ext.ifEmpty { "mp4" }
                intent.putExtra("container_extension", container)
                // A series imdbId of X with season 2, episode 5 gives "X - S2E5", without zero
                // padding.
                intent.putExtra("filmName", activity.serieInfo.imdbId + " - S" + episode.season + "E" + episode.episodeNum)
                val savedEpisode = activity.episodeProgressMap.get(episode.id) as com.albevo.wave_iptv.entity.EpisodeProgressEntity?
                var startPos = 0L
                var shouldResume = false
                // Resume only with saved progress above zero on an unwatched episode: progress
                // 120000 gives start 120000 and resume true, while a watched episode starts at 0.
                if (savedEpisode != null && savedEpisode.progress > 0L && !savedEpisode.isWatched) {
                    startPos = savedEpisode.progress
                    shouldResume = true
                }
                intent.putExtra("start_position", startPos)
                intent.putExtra("should_resume", shouldResume)
                // The server URL, username and password extras are added only when credentials
                // resolve.
                val credentials = activity.resolvePlaylistCredentials()
                if (credentials != null) {
                    intent.putExtra("serverUrl", credentials.first)
                    intent.putExtra("username", credentials.second)
                    intent.putExtra("password", credentials.third)
                }
                var episodeUrl = if (!TextUtils.isEmpty(episode.directSource)) {
                    episode.directSource
                } else {
                    // Credentials are resolved again for the URL, in the same B/series/U/P/id.ext
                    // form as kind 2.
                    val creds = activity.resolvePlaylistCredentials()
                    if (creds == null) {
                        null
                    } else {
                        val baseUrl = UrlValidationUtils.trimTrailingSlashes(creds.first)
                        if (TextUtils.isEmpty(baseUrl)) {
                            null
                        } else {
                            baseUrl + "/series/" + creds.second + "/" + creds.third + "/" +
                                episode.id + "." + container
                        }
                    }
                }
                val externalEpisodeUrl = episodeUrl ?: ""
                // The same two preference keys as kind 2 select the external player.
                val extPlayerSelection = AppUtils.loadComponentName(
                    activity,
                    PREF_EXTERNAL_PLAYER_PACKAGE,
                    PREF_EXTERNAL_PLAYER_ACTIVITY,
                )
                if (extPlayerSelection != null && !TextUtils.isEmpty(externalEpisodeUrl)) {
                    val started = try {
                        AppUtils.startBrowsableIntent(
                            activity,
                            extPlayerSelection,
                            Uri.parse(externalEpisodeUrl),
                            MIME_VIDEO_ALL,
                        )
                    } catch (e: Exception) {
                        false
                    }
                    // A successful external launch needs nothing more; on failure the saved choice
                    // is cleared, a toast is shown and the chooser gets the internal intent.
                    if (!started) {
                        AppUtils.removePrefs(
                            activity,
                            PREF_EXTERNAL_PLAYER_PACKAGE,
                            PREF_EXTERNAL_PLAYER_ACTIVITY,
                        )
                        AppUtils.makeToast(
                            activity,
                            activity.getString(R.string.toast_external_player_unavailable),
                            Toast.LENGTH_SHORT,
                        ).show()
                        AppUtils.launchPlayerChooser(activity, intent, externalEpisodeUrl)
                    }
                } else {
                    AppUtils.launchPlayerChooser(activity, intent, externalEpisodeUrl)
                }
                true
            }

            // ── VideoPlayerActivity_TV : long-clic sur une tuile en mode multi-écran ──
            9 -> {
                // Outside multi-screen mode the press is left unconsumed.
                if (!(owner as VideoPlayerActivity_TV).isMultiScreen) {
                    return false
                }
                (owner as VideoPlayerActivity_TV).showMultiScreenMenu(
                    payload as ChannelContext,
                )
                true
            }

            // ── FilmHistoryAdapter : ouvre l'options-popup sur une carte d'historique film ──
            10 -> {
                val adapter = owner as FilmHistoryAdapter
                // Same reset as kind 4: the old popup is closed and the card recorded before the
                // new one is inflated.
                adapter.dismissPopup()
                adapter.anchorView = anchor
                val tooltipView = adapter.inflater.inflate(R.layout.film_options_tooltip, null)

                val tvTitle = tooltipView.findViewById<TextView>(R.id.tvTooltipTitle)
                val llFavoriteOption = tooltipView.findViewById<LinearLayout>(R.id.llFavoriteOption)
                val ivFavoriteIcon = tooltipView.findViewById<ImageView>(R.id.ivFavoriteIcon)
                val tvFavoriteOption = tooltipView.findViewById<TextView>(R.id.tvFavoriteOption)
                val llAddToGroupOption = tooltipView.findViewById<LinearLayout>(R.id.llAddToGroupOption)
                val llWatchedOption = tooltipView.findViewById<LinearLayout>(R.id.llWatchedOption)
                val llPlayOption = tooltipView.findViewById<LinearLayout>(R.id.llPlayOption)
                val llDetailsOption = tooltipView.findViewById<LinearLayout>(R.id.llDetailsOption)

                val item = payload
                val isMovie = item is FilmEntity
                // This tooltip's header shows the content title itself, with the same film, series
                // and empty-string choices as kind 4.
                tvTitle.text =
                    if (isMovie) (item as FilmEntity).title else if (item is SerieEntity) item.imdbId else ""
                val context: Context = adapter.context

                if (isMovie) {
                    val film = item as FilmEntity
                    // Favourite callback kinds 2 and 3 here mirror 0 and 1 in the films list.
                    llFavoriteOption.isEnabled = false
                    FavoritesManager.getInstance(context).toggleFilmFavoriteById(
                        film.localId,
                        FavoriteStateCallback(adapter, ivFavoriteIcon, tvFavoriteOption, llFavoriteOption, film, item, 2),
                    )
                } else if (item is SerieEntity) {
                    val serie = item as SerieEntity
                    llFavoriteOption.isEnabled = false
                    FavoritesManager.getInstance(context).toggleSerieFavoriteById(
                        serie.seriesId,
                        FavoriteStateCallback(adapter, ivFavoriteIcon, tvFavoriteOption, llFavoriteOption, serie, item, 3),
                    )
                }

                if (llAddToGroupOption != null) {
                    // The loading listener is cast to the films screen to ask whether the item is
                    // selected; with no listener the row stays hidden.
                    val loadingListener = adapter.loadingListener
                    val isFilmsActivity = loadingListener != null &&
                        (loadingListener as FilmsActivity).isSelected(item)
                    llAddToGroupOption.visibility = if (isFilmsActivity) View.VISIBLE else View.GONE
                    if (isFilmsActivity) {
                        llAddToGroupOption.setOnClickListener(
                            ClickHandler(adapter, item, anchor, 16),
                        )
                    } else {
                        llAddToGroupOption.setOnClickListener(null)
                    }
                }

                llWatchedOption.visibility = View.GONE
                WatchHistoryRepository.getInstance()
                // Same hidden-until-known watched row as kind 4, with consumer kind 11.
                val watchedCallback16 = ResultConsumer2(adapter, llWatchedOption, item, 11)
                BackgroundExecutor.EXECUTOR.execute(TaskRunnable2(context, item, watchedCallback16, 13))

                // History cards offer no play row.
                llPlayOption.visibility = View.GONE

                llDetailsOption.setOnClickListener(FilmHistoryClickListener(adapter, item, 0))

                val screenWidth = context.resources.displayMetrics.widthPixels
                // The width is half the screen, capped at 500 dp: a 1920 px screen at density 2
                // gives min(960, 1000) = 960, and a 1080 px screen at density 3 gives min(540,
                // 1500) = 540.
                val popupWidth = minOf((screenWidth / 2), (500 * context.resources.displayMetrics.density).toInt())

                // The window itself is WRAP_CONTENT, so the width is imposed on the content's
                // layout params instead.
                tooltipView.layoutParams = ViewGroup.LayoutParams(
                    popupWidth, WindowManager.LayoutParams.WRAP_CONTENT,
                )

                val popup =
                    PopupWindow(tooltipView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true)
                adapter.popupWindow = popup
                popup.isFocusable = true
                popup.isOutsideTouchable = true
                popup.animationStyle = android.R.style.Animation_Dialog

                tooltipView.elevation = 24f
                tooltipView.setOnKeyListener(FilmHistoryKeyListener(adapter, 0))
                popup.setOnDismissListener(DismissAction(adapter, 3))

                // Measuring at exactly the popup width gives the height the tooltip will have once
                // wrapped to that width, which the offset below needs.
                tooltipView.measure(
                    View.MeasureSpec.makeMeasureSpec(popupWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.UNSPECIFIED,
                )
                // The offset puts the popup's bottom at the card's top: with a card 200 px high
                // and a tooltip 300 px high, yoff is -500.
                popup.showAsDropDown(
                    anchor, 0,
                    -anchor.height - tooltipView.measuredHeight,
                    Gravity.TOP,
                )
                // Focus setup is posted with both the favourite and details rows so it runs once
                // the popup is on screen.
                tooltipView.post(
                    DispatchRunnable2(
                        llFavoriteOption,
                        llDetailsOption,
                        1,
                    ),
                )
                true
            }

            // ── KeywordViewHolder : long-clic sur un mot-clé récent ──
            11 -> {
                // The holder is the owner here, and its adapter holds the shared popup.
                val holder =
                    (owner as KeywordViewHolder)
                val adapter = holder.adapter
                // An open popup is dismissed first, so only one keyword tooltip shows at a time.
                if (adapter.popup != null && adapter.popup!!.isShowing) {
                    adapter.popup!!.dismiss()
                }
                val popupView = LayoutInflater.from(adapter.activity)
                    .inflate(R.layout.keyword_delete_tooltip, null)
                val popup =
                    PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true)
                adapter.popup = popup
                popup.isFocusable = true
                popup.isTouchable = true
                // The pressed keyword arrives as the String payload; the click listener with kind
                // 24 gets it together with the adapter.
                popupView.setOnClickListener(ActionClickListener(adapter, payload as String, 24))
                popupView.setOnTouchListener(TouchHandler(adapter, 0))
                // The tooltip opens 10 px below the keyword row, aligned with its left edge.
                popup.showAsDropDown(anchor, 0, 10)
                popupView.requestFocus()
                true
            }

            // ── ChannelContext2 : délègue le long-clic au callback ──
            else -> {
                // Every kind not matched above ends here, including negative values and values
                // above 11.
                val handler = owner as ChannelContext2
                // The callback receives the entry and the pressed view, its result is ignored, and
                // the press is always consumed.
                @Suppress("UNCHECKED_CAST")
                (handler.callback as Function2<ItemEntry, View, Any?>).invoke(payload as ItemEntry, anchor)
                true
            }
        }
    }

    /**
     * Long press on a favourite channel row: a delete tooltip opens over the row; clicking it takes
     * the channel out of the favourites (ListHost.removeFavorite). A row without a channel leaves
     * the press unconsumed.
     */
    private fun onFavoriteRowLongClick(anchor: View): Boolean {
        val listHost = host as ListHost
        // A row with no channel leaves the press unconsumed, before anything is inflated.
        val channel = payload as com.albevo.wave_iptv.ChaineTVEntity? ?: return false
        // The position is captured at press time, so removeFavorite receives that value even if
        // the list changes before the tooltip is clicked.
        val position = (owner as RecyclerView.ViewHolder).bindingAdapterPosition
        val popupView = LayoutInflater.from(anchor.context).inflate(R.layout.channel_delete_tooltip, null)
        val popup = PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true)
        popup.animationStyle = android.R.style.Animation_Dialog
        // The window closes before the removal, so it is gone whatever removeFavorite does to the
        // list.
        popupView.setOnClickListener {
            popup.dismiss()
            listHost.removeFavorite(channel, position)
        }
        // Same placement as the history tooltip: centred over the row, 20 px above its top.
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val loc = IntArray(2)
        anchor.getLocationOnScreen(loc)
        popup.showAtLocation(
            anchor,
            Gravity.NO_GRAVITY,
            loc[0] + anchor.width / 2 - popupView.measuredWidth / 2,
            loc[1] - popupView.measuredHeight - 20,
        )
        // As in kind 1, focus moves into the tooltip so a remote can click it.
        popupView.requestFocus()
        return true
    }
}

/**
 * Log tags follow the names of the screens and adapters whose branches use them.
 */
private const val TAG_CHANNEL_HISTORY = "ChannelHistoryAdapter"
private const val TAG_SERIE_DETAILS = "SerieDetailsActivity"
private const val TAG_GRID_CHANNEL = "GridChannelAdapter"
/**
 * MIME type passed with the episode URL when starting an external player.
 */
private const val MIME_VIDEO_ALL = "video/*"
/**
 * These two keys together store the chosen external player; both playback branches read them and
 * remove both together when a launch fails.
 */
private const val PREF_EXTERNAL_PLAYER_PACKAGE = "pref_external_player_package"
private const val PREF_EXTERNAL_PLAYER_ACTIVITY = "pref_external_player_activity"
/**
 * The tooltip sizes are in dp and are converted with adapter.dpToPx before use, so pixel sizes
 * scale with screen density.
 */
private const val TOOLTIP_POPUP_WIDTH_DP = 240
private const val TOOLTIP_POPUP_EDGE_MARGIN_DP = 16
private const val TOOLTIP_POPUP_VERTICAL_OFFSET_DP = 80
