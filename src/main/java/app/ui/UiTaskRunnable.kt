/*
 * Runs one of many small screen and data jobs, chosen by the kind number, against a target object
 * with an optional payload. Each branch casts target and payload to the types its kind expects, so
 * a caller must pair them correctly or the cast fails at run time. Many kinds simply forward a
 * payload Runnable after checking that the fragment or activity is still usable. Kind 27 merges
 * fetched film details into the detail screen and queues kind 28 on the activity executor to save
 * the changed entity. Kinds 21 to 23 fill the favorites id caches for the active user and playlist
 * before running a follow-up task.
 */
package app.ui

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import app.auth.SessionManager
import java.time.LocalDate
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import app.lookup.ChannelMappingRow
import app.lookup.MixedRecord
import app.task.ActorCreditsLoader
import app.tmdb.FilmDetailsUpdate
import app.util.AppUtils
import com.apollogroup.tvplayer.R
import com.google.android.material.textfield.TextInputEditText
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.AppVersionFragment
import com.albevo.wave_iptv.ConnectionTestFragment
import com.albevo.wave_iptv.ContentMoreInfoActivity
import com.albevo.wave_iptv.EditPlaylistActivity
import com.albevo.wave_iptv.EpgChannelAssignmentActivity
import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment
import com.albevo.wave_iptv.EpgChannelAssignmentGroupAutoFragment
import com.albevo.wave_iptv.EpgChannelAssignmentListFragment
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.EpgSourcesAdvancedActivity
import com.albevo.wave_iptv.FavoriteChannelsFragment
import com.albevo.wave_iptv.FilmDetailsActivity
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.entity.PlaylistEntity
import java.io.File
import java.text.DateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.max
import org.json.JSONObject

/**
 * The three fields are fixed at construction and exposed as plain Java fields; kind alone decides
 * how target and payload are read in run, and any kind above 28 falls to the else branch.
 */
class UiTaskRunnable(
    @JvmField val target: Any,
    @JvmField val payload: Any?,
    @JvmField val kind: Int,
) : Runnable {
    // Fills in missing film fields from the fetched details and refreshes the detail screen.
    private fun applyFilmDetails() {
        // Kind 27 requires a FilmDetailsActivity target and a FilmDetailsUpdate payload.
        val activity = target as FilmDetailsActivity
        // Nothing is applied once the activity is finishing or destroyed, or before a film entity
        // exists, so late network results are dropped.
        if (activity.filmEntity != null && !activity.isFinishing && !activity.isDestroyed) {
            val update = payload as FilmDetailsUpdate
            // A logo is applied only when the update has one and the screen has none yet, so an
            // already shown logo is never replaced.
            if (!TextUtils.isEmpty(update.logoUrl) && TextUtils.isEmpty(activity.logoUrl)) {
                val logoUrl = update.logoUrl
                activity.logoUrl = logoUrl
                val logo = activity.titleLogo
                if (logo != null) {
                    // Until the image arrives the logo stays invisible with no drawable, and the
                    // text title is forced visible and opaque so the title never disappears while
                    // loading.
                    logo.contentDescription = activity.title
                    logo.setImageDrawable(null)
                    logo.visibility = View.INVISIBLE
                    val placeholder = activity.titleView
                    if (placeholder != null) {
                        placeholder.visibility = View.VISIBLE
                        placeholder.alpha = 1.0f
                    }
                    logo.post(FilmDetailsTask(activity, 12))
                    val maxWidth = logo.maxWidth
                    val maxHeight = logo.maxHeight
                    // A max width of 0 or less falls back to 350dp in pixels, never below 1; on a
                    // 2.0 density screen that is 700 px.
                    val width = if (maxWidth <= 0) max(1, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 350.0f, activity.resources.displayMetrics))) else maxWidth
                    // Same fallback for height, 100dp; at density 2.0 that gives 200 px, so the
                    // load is sized 700 x 200 when neither limit is set.
                    val height = if (maxHeight <= 0) max(1, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100.0f, activity.resources.displayMetrics))) else maxHeight
                    val size = Pair(width, height)
                    // The load is capped to that size so a large logo is decoded no bigger than
                    // the view, and the listener receives the URL it was started with.
                    com.bumptech.glide.Glide.with(activity).load(logoUrl).dontAnimate().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).override(size.first, size.second)
                        .downsample(DownsampleStrategy.DEFAULT)
                        .transition(DrawableTransitionOptions.withCrossFade(150)).listener(LogoLoadListener(activity, logoUrl)).into(logo)
                }
            }
            // Each block below fills a film field only when the stored value is blank and the
            // update has one, so data already on the entity is never overwritten; for example a
            // blank genre and an update genre of Drama sets genre to Drama and marks changed.
            val film = activity.filmEntity
            var changed = false
            val plot = update.plot
            if (FilmDetailsActivity.isBlank(film.plot) && !TextUtils.isEmpty(plot)) { film.plot = plot; changed = true }
            val genre = update.genre
            if (FilmDetailsActivity.isBlank(film.genre) && !TextUtils.isEmpty(genre)) { film.genre = genre; changed = true }
            val releaseDate = update.releaseDate
            if (FilmDetailsActivity.isBlank(film.releaseDate) && !TextUtils.isEmpty(releaseDate)) { film.releaseDate = releaseDate; changed = true }
            val rating = update.rating
            // Rating is written with Locale.US and one decimal, so 6.84 becomes 6.8 and the
            // separator is always a dot whatever the device locale; here any non-null rating, even
            // 0, fills a blank field.
            if (FilmDetailsActivity.isBlank(film.rating) && rating != null) { film.rating = String.format(Locale.US, "%.1f", rating); changed = true }
            val director = update.director
            if (FilmDetailsActivity.isBlank(film.director) && !TextUtils.isEmpty(director)) { film.director = director; changed = true }
            val cast = update.cast
            if (FilmDetailsActivity.isBlank(film.cast) && !TextUtils.isEmpty(cast)) { film.cast = cast; changed = true }
            val country = update.country
            if (FilmDetailsActivity.isBlank(film.country) && !TextUtils.isEmpty(country)) { film.country = country; changed = true }
            val duration = update.duration
            // Duration is stored in the text form produced by formatMinutes, the same form used
            // for the displayed duration further down.
            if (FilmDetailsActivity.isBlank(film.duration) && duration != null) { film.duration = FilmDetailsActivity.formatMinutes(duration); changed = true }
            // Saving happens off this path through kind 28 on the activity executor, and is
            // skipped when the activity has no database.
            if (changed) { val current = activity.filmEntity; if (activity.database != null) activity.executor.execute(UiTaskRunnable(activity, current, 28)) }
            var ratingChanged = false
            // Unlike the stored field, the displayed rating only takes positive values, and
            // ratingChanged is set only when the formatted text differs from what is shown.
            if (rating != null && rating > 0.0) { val ratingText = String.format(Locale.US, "%.1f", rating); if (!TextUtils.equals(ratingText, activity.ratingsKey)) { activity.ratingsKey = ratingText; ratingChanged = true } }
            var plotChanged = false
            // The plot is tracked apart from the other details because a new plot triggers the
            // related content lookup below rather than a redisplay.
            if (!TextUtils.isEmpty(plot) && !TextUtils.equals(plot, activity.summaryOverride)) { activity.summaryOverride = plot; plotChanged = true }
            var detailsChanged = false
            // These display overrides change whenever the update differs from what is shown,
            // independent of whether the entity field was blank.
            if (!TextUtils.isEmpty(genre) && !TextUtils.equals(genre, activity.genresOverride)) { activity.genresOverride = genre; detailsChanged = true }
            if (!TextUtils.isEmpty(releaseDate) && !TextUtils.equals(releaseDate, activity.releaseDateOverride)) { activity.releaseDateOverride = releaseDate; detailsChanged = true }
            if (!TextUtils.isEmpty(director) && !TextUtils.equals(director, activity.directorOverride)) { activity.directorOverride = director; detailsChanged = true }
            if (!TextUtils.isEmpty(cast) && !TextUtils.equals(cast, activity.castOverride)) { activity.castOverride = cast; detailsChanged = true }
            if (!TextUtils.isEmpty(country) && !TextUtils.equals(country, activity.displayedCountry)) { activity.displayedCountry = country; detailsChanged = true }
            // Zero or negative durations are ignored for display.
            if (duration != null && duration > 0) { val durationText = FilmDetailsActivity.formatMinutes(duration); if (!TextUtils.equals(durationText, activity.durationOverride)) { activity.durationOverride = durationText; detailsChanged = true } }
            val trailerKey = update.trailerKey
            // A trailer link is built only when none is set yet, so an existing trailer URL is
            // kept.
            if (!TextUtils.isEmpty(trailerKey)) {
                val currentTrailerUrl = activity.trailerUrl
                if (currentTrailerUrl == null || currentTrailerUrl.isEmpty()) {
                    val trailerUrl = androidx.media3.exoplayer.audio.m_2.j("https://www.youtube.com/watch?v=", trailerKey)
                    activity.trailerUrl = trailerUrl
                    val trailerButton = activity.trailerButton
                    // The trailer button is made visible and bound to the new URL only once that
                    // URL exists.
                    if (trailerButton != null) { trailerButton.visibility = View.VISIBLE; trailerButton.setOnClickListener(ClickDispatcher(activity, trailerUrl, 16)) }
                }
            }
            // applyFilmData runs on every pass, and its needsUpdate result feeds the choice below.
            val state = activity.applyFilmData(activity.filmEntity)
            // A changed plot alone does not redraw the details; the first pass always redraws.
            if (changed || ratingChanged || detailsChanged || activity.isFirstDetailsPass) activity.displayFilmDetails()
            // Because && binds tighter than ||, related content loads only when lookupTitle is
            // non-empty and either needsUpdate or plotChanged is true; otherwise, on the first
            // pass with no summary yet, a fallback search by title runs instead.
            if (!state.needsUpdate && !plotChanged || TextUtils.isEmpty(activity.lookupTitle)) {
                if (activity.isFirstDetailsPass && TextUtils.isEmpty(activity.summaryOverride) && !TextUtils.isEmpty(activity.lookupTitle)) activity.searchDetailsFallback(activity.lookupTitle)
            } else activity.loadRelatedContent(activity.lookupTitle)
            // Clearing the flag last keeps every first-pass branch above active for exactly one
            // call.
            if (activity.isFirstDetailsPass) activity.isFirstDetailsPass = false
        }
    }

    /**
     * Every branch reads its own target and payload types; the else branch covers every kind not
     * listed.
     */
    override fun run() {
        when (kind) {
            // Kind 0 fetches update info, hands the result or the failure state to the UI thread
            // only while the fragment is added, always posts the final state, and resets checking
            // in finally so a failed check allows another.
            0  -> { val f = target as AppVersionFragment; val c = payload as Context; try { val r = f.fetchUpdateInfo(c); f.updateInfo = r; if (f.isAdded) f.requireActivity().runOnUiThread(ActorCreditsLoader(f, r, 29)) } catch (e: Exception) { Log.w("AppVersionFragment", "Erreur lors de la vérification des mises à jour", e); if (f.isAdded) f.requireActivity().runOnUiThread(ActivityUiTask(f, 0)) } finally { if (f.isAdded) f.requireActivity().runOnUiThread(ActivityUiTask(f, 3)); f.checking = false } }
            // Kind 1 expects the downloaded File as payload and shows the complete status before
            // starting installation.
            1  -> { val f = target as AppVersionFragment; f.setStatus(f.getString(R.string.app_version_download_complete)); f.installApk(payload as File) }
            // Kind 2 treats a null or empty JSON reply as a failed connection; otherwise exp_date
            // is read as seconds and multiplied by 1000, so 3600 becomes 3,600,000 ms. A missing
            // user_info or a non-numeric exp_date throws and is shown as a read error.
            2  -> { val f = target as ConnectionTestFragment; f.progressBar.visibility = View.GONE; f.testButton.isEnabled = true; f.resultsLayout.visibility = View.VISIBLE; f.networkStatusText.text = f.getString(R.string.ui_reseau_connecte_format, f.networkType); val s = payload as JSONObject?; if (s != null && s.length() > 0) try { f.statusText.text = f.getString(R.string.btn_statut_connexion_russie); f.serverStatusText.text = f.getString(R.string.btn_serveur_connect); f.authStatusText.text = f.getString(R.string.btn_authentification_russie); val et = s.getJSONObject("user_info").optString("exp_date", ""); if (et.isNotEmpty()) { val ts = et.toLong() * 1_000L; f.expirationStatusText.text = f.getString(R.string.btn_date_dexpiration_format, DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(Date(ts))) } else f.expirationStatusText.text = f.getString(R.string.btn_date_dexpiration_non_disponible) } catch (_: Exception) { f.statusText.text = f.getString(R.string.btn_statut_erreur_lors_de_la_lecture_des_donnes) } else { f.statusText.text = f.getString(R.string.btn_statut_echec_de_la_connexion); f.serverStatusText.text = f.getString(R.string.btn_serveur_non_connect); f.authStatusText.text = f.getString(R.string.btn_authentification_echec); f.expirationStatusText.text = f.getString(R.string.btn_date_dexpiration_non_disponible) } }
            // Kinds 3, 8, 9, 10 and 19 run the payload only while the screen is still usable, so
            // deferred work cannot touch a detached fragment or a closing activity.
            3  -> { val f = target as ConnectionTestFragment; if (f.isAdded && f.statusText != null) (payload as Runnable).run() }
            // Scrolls so the button sits 24dp from the left edge; at density 2.0 the offset is 48
            // px, and a button at left 30 gives max(0, -18) = 0, so the scroll never goes
            // negative.
            4  -> { val a = target as ContentMoreInfoActivity; val btn = payload as Button; val offsetPx = (24 * a.resources.displayMetrics.density).toInt(); val targetScrollX = max(0, btn.left - offsetPx); a.buttonScrollView.smoothScrollTo(targetScrollX, 0) }
            // The name map is rebuilt from scratch; null entries and ids of 0 or less are skipped,
            // an empty name uses the default text with the id, and all three adapters get the same
            // map.
            5  -> { val a = target as ContentMoreInfoActivity; if (!a.isFinishing && !a.isDestroyed) { a.playlistNames.clear(); @Suppress("UNCHECKED_CAST") val pl = payload as List<PlaylistEntity?>?; if (pl != null) for (p in pl) if (p != null && p.playlistId > 0L) a.playlistNames.put(p.playlistId, if (TextUtils.isEmpty(p.name)) a.getString(R.string.text_playlist_default, p.playlistId) else p.name); a.moviesAdapter.setPlaylistNames(a.playlistNames); a.seriesAdapter.setPlaylistNames(a.playlistNames); a.channelsAdapter.setPlaylistNames(a.playlistNames) } }
            // If showSoftInput reports failure, toggleSoftInput is tried as a second way to raise
            // the keyboard; inputFocused is set either way.
            6  -> { val a = target as EditPlaylistActivity; val view = payload as View?; val editText = view as? TextInputEditText; editText?.apply { isCursorVisible = true; selectAll() }; (a.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)?.also { imm -> if (!imm.showSoftInput(view, 0)) imm.toggleSoftInput(0, 0) }; a.inputFocused = true }
            // With no mapping rows the editor toasts and returns the host to the list. Otherwise
            // one input row is inflated per source, with unavailable ones dimmed to 0.65 and
            // disabled. The primary source is the first available row whose positive id equals
            // record.rank, or -1. Switch events are suppressed while the switch is set from data,
            // and initialState is captured only after everything is bound, so later comparisons
            // measure user edits only.
            7  -> { val f = target as EpgChannelAssignmentEditorFragment; f.setLoading(false); val record = payload as MixedRecord; f.currentRecord = record; @Suppress("UNCHECKED_CAST") val sourceRows = record.payload as ArrayList<ChannelMappingRow>?; if (sourceRows.isNullOrEmpty()) { AppUtils.makeToast(f.requireContext(), f.getString(R.string.epg_sources_advanced_empty_state), Toast.LENGTH_SHORT).show(); f.hostListener()?.let { (it as EpgChannelAssignmentActivity).showList(f.listPosition, true) } } else { f.channelNameText.text = record.title; val tvgId = AppUtils.sanitizeOrEmpty(record.label); f.tvgIdText.text = f.getString(R.string.epg_channel_assignment_row_tvgid_format, if (TextUtils.isEmpty(tvgId)) "-" else tvgId); if (!TextUtils.isEmpty(tvgId)) { f.tvgIdInput.setText(tvgId); f.tvgIdInput.setSelection(tvgId.length) } else f.tvgIdInput.setText(""); f.mappingRows.clear(); f.mappingContainer.removeAllViews(); for (row in sourceRows) { val view = LayoutInflater.from(f.requireContext()).inflate(R.layout.item_epg_channel_mapping_input, f.mappingContainer, false); val tvSourceTitle = view.findViewById<TextView>(R.id.tvSourceMappingTitle); val etSourceMappingValue = view.findViewById<EditText>(R.id.etSourceChannelId); val tilSourceMappingValue = view.findViewById<View>(R.id.tilSourceChannelId); val switchLocked = view.findViewById<SwitchCompat>(R.id.switchSourceMappingLocked); tvSourceTitle.text = if (!TextUtils.isEmpty(row.sourceName)) row.sourceName else row.sourceKey; if (!row.available) tvSourceTitle.alpha = 0.65f; etSourceMappingValue.setText(row.channelId); etSourceMappingValue.isEnabled = row.available; etSourceMappingValue.alpha = if (row.available) 1f else 0.65f; switchLocked.isChecked = row.locked; switchLocked.isEnabled = row.available; switchLocked.alpha = if (row.available) 1f else 0.65f; f.configureMappingInput(etSourceMappingValue); tilSourceMappingValue.setOnClickListener(ClickDispatcher(f, etSourceMappingValue, 7)); f.mappingContainer.addView(view); f.mappingRows.add(MappingRowState(row.sourceId, row.available, etSourceMappingValue, switchLocked)) }; @Suppress("UNCHECKED_CAST") val selectedSourceId = record.payload as ArrayList<ChannelMappingRow?>?; val currentSourceId = record.rank as Long?; val selectedId = if (currentSourceId != null && currentSourceId > 0L && !selectedSourceId.isNullOrEmpty()) selectedSourceId.firstOrNull { it != null && it.sourceId > 0L && it.sourceId == currentSourceId && it.available }?.sourceId ?: -1L else -1L; f.primarySourceId = selectedId; f.renderSourceOptions(sourceRows); f.suppressSwitchEvents = true; f.primarySourceSwitch.isChecked = f.primarySourceId > 0L && record.enabled; f.suppressSwitchEvents = false; f.primarySourceSwitch.isEnabled = f.primarySourceId > 0L; f.saveButton.setOnClickListener(ClickDispatcher(f, record, 8)); f.catalogEntries.clear(); val catalog = record.extra as ArrayList<*>?; if (catalog != null) f.catalogEntries.addAll(catalog); f.searchQuery = null; f.searchResults = null; f.showCatalog(f.catalogEntries); f.isBound = true; f.initialState = f.snapshotState(); f.updateUi(true, false) } }
            8  -> { val f = target as EpgChannelAssignmentEditorFragment; if (f.isAdded) (payload as Runnable).run() }
            9  -> { val f = target as EpgChannelAssignmentGroupAutoFragment; if (f.isAdded) (payload as Runnable).run() }
            10 -> { val f = target as EpgChannelAssignmentListFragment; if (f.isAdded) (payload as Runnable).run() }
            // Does nothing when the item at that position has no view holder yet.
            11 -> { (target as RecyclerView).findViewHolderForAdapterPosition(payload as Int)?.itemView?.requestFocus() }
            // Requires channelSelectionListener to be set; the time range and description are
            // computed here and the text is applied on the UI thread.
            12 -> { val f = target as EpgFragment; val timeRange = AppUtils.formatTimeRange(f.requireContext(), f.channelSelectionListener!!.startTime, f.channelSelectionListener!!.endTime, DateFormat.getTimeInstance(DateFormat.SHORT)); val description = (f.channelSelectionListener?.program as SimpleProgram?)?.description; f.activity?.runOnUiThread(DetailTextRunnable(payload as TextView, timeRange, f, description, 0)) }
            // In grid mode a payload date equal to today only scrolls to now; any other date
            // resets the view to today and requests its guide. A channelIndex other than -1 is
            // consumed once and reset to -1. With a filter on and the drawer closed the branch
            // returns early, skipping focus restore and the visit log.
            13 -> { val f = target as EpgFragment; val channelInfo = payload as LocalDate; f.syncPlayingChannelFromCache(); if (f.viewMode == ViewMode.GRID) { val today = LocalDate.now(); if (channelInfo == today) f.scrollToNow(false) else { f.dateSelectedManually = false; f.setCurrentDate(today); f.requestProgramGuide(today) } }; if (f.channelIndex != -1 && f.activeGroupItem == null) { val channelId = f.channelIndex.toString(); f.channelIndex = -1; f.setCurrentChannel(channelId, "updateData", f.selectedGroupId, f.sessionManager.activePlaylistId) }; f.applyPendingFocus("updateData"); if (f.activeGroupItem == null) { if (f.filterEnabled && !f.drawerOpen) return; f.restoreFocus() }; f.logSecondVisit("updateEpgDataAndFocus:postUpdate", "pendingFocus=${f.activeGroupItem != null}") }
            14 -> { (target as EpgFragment).gridAdapter.setSelectedChannelId(payload as String) }
            15 -> { (target as EpgFragment).onSelectedItemChanged(payload as ProgramEntry) }
            16 -> { (target as RecyclerView).itemAnimator = payload as RecyclerView.ItemAnimator? }
            // Each group's sort order becomes its position in the list, 0, 1, 2 and so on, written
            // one DAO call per group on the calling thread.
            17 -> { var i = 0; @Suppress("UNCHECKED_CAST") val groups = target as ArrayList<GroupEntity>; for (g in groups) (payload as EpgFragment).database.groupDao().updateSortOrder(i++, g.id) }
            // Replaces the whole source map and clears hasChanges, so the screen starts unchanged
            // after each load.
            18 -> { val a = target as EpgSourcesAdvancedActivity; a.hasChanges = false; a.sourcesByKey.clear(); @Suppress("UNCHECKED_CAST") val sources = payload as HashMap<String, Any>; a.sourcesByKey.putAll(sources); a.adapter.notifyDataSetChanged() }
            19 -> { val a = target as EpgSourcesAdvancedActivity; if (!a.isFinishing && !a.isDestroyed) (payload as Runnable).run() }
            // Loading resets the selection to none and disables selection mode; the delayed action
            // is posted only when there is at least one channel.
            20 -> { val f = target as FavoriteChannelsFragment; f.channels.clear(); @Suppress("UNCHECKED_CAST") val channels = payload as List<com.albevo.wave_iptv.ChaineTVEntity>; f.channels.addAll(channels); f.selectedIndex = -1; f.selectionEnabled = false; f.collectChannelIds(); f.adapter.notifyDataSetChanged(); if (f.channels.isNotEmpty()) f.recyclerView.post(DelayedAction(f, 1)) }
            // The cache is reused only when already loaded for the same user and playlist. An id
            // of -1 marks an empty but loaded cache. On an exception the loaded flag stays unset,
            // so the next call retries. task always runs.
            // The three caches share the cached ids, so loading one for another pair marks the
            // other two as not loaded.
            21 -> { val task = payload as ChannelMembershipTask; val m = target as FavoritesManager; val ctx = m.context; try { val db = AppDatabase.getInstance(ctx); val sm = SessionManager.getInstance(ctx); val userId = sm.activeUserId; val playlistId = sm.activePlaylistId; if (m.seriesLoaded && m.cachedUserId == userId && m.cachedPlaylistId == playlistId) { task.run(); return }; m.seriesIds.clear(); if (m.cachedUserId != userId || m.cachedPlaylistId != playlistId) { m.channelsLoaded = false; m.filmsLoaded = false }; if (userId != -1L && playlistId != -1L) { m.seriesIds.addAll(db!!.serieFavoriteDao().getFavoriteIds(userId, playlistId)); m.seriesLoaded = true; m.cachedUserId = userId; m.cachedPlaylistId = playlistId; Log.d("FavoritesManager", "[CACHE] Séries favorites chargées pour User=$userId, Playlist=$playlistId: ${m.seriesIds.size}") } else { m.seriesLoaded = true; m.cachedUserId = -1L; m.cachedPlaylistId = -1L; task.run(); return } } catch (e: Exception) { Log.e("FavoritesManager", "Erreur lors du chargement du cache séries favorites", e) }; task.run() }
            // Same flow as kind 21 for channel ids; when the cached pair already matches and only
            // this cache is unloaded, the series and film flags keep their state.
            22 -> { val task = payload as ChannelMembershipTask; val m = target as FavoritesManager; val ctx = m.context; try { val db = AppDatabase.getInstance(ctx); val sm = SessionManager.getInstance(ctx); val userId = sm.activeUserId; val playlistId = sm.activePlaylistId; if (m.channelsLoaded && m.cachedUserId == userId && m.cachedPlaylistId == playlistId) { task.run(); return }; m.channelIds.clear(); if (m.cachedUserId != userId || m.cachedPlaylistId != playlistId) { m.seriesLoaded = false; m.filmsLoaded = false }; if (userId != -1L && playlistId != -1L) { m.channelIds.addAll(db!!.getChaineFavoriteDao().getFavoriteIds(userId, playlistId)); m.channelsLoaded = true; m.cachedUserId = userId; m.cachedPlaylistId = playlistId; Log.d("FavoritesManager", "[CACHE] Chaînes favorites chargées pour User=$userId, Playlist=$playlistId: ${m.channelIds.size}") } else { m.channelsLoaded = true; m.cachedUserId = -1L; m.cachedPlaylistId = -1L; task.run(); return } } catch (e: Exception) { Log.e("FavoritesManager", "Erreur lors du chargement du cache chaînes favorites", e) }; task.run() }
            // Same flow again for film ids, clearing the series and channel flags only when the
            // user or playlist differs from the cached pair.
            23 -> { val task = payload as ChannelMembershipTask; val m = target as FavoritesManager; val ctx = m.context; try { val db = AppDatabase.getInstance(ctx); val sm = SessionManager.getInstance(ctx); val userId = sm.activeUserId; val playlistId = sm.activePlaylistId; if (m.filmsLoaded && m.cachedUserId == userId && m.cachedPlaylistId == playlistId) { task.run(); return }; m.filmIds.clear(); if (m.cachedUserId != userId || m.cachedPlaylistId != playlistId) { m.seriesLoaded = false; m.channelsLoaded = false }; if (userId != -1L && playlistId != -1L) { m.filmIds.addAll(db!!.movieFavoriteDao().getFavoriteIds(userId, playlistId)); m.filmsLoaded = true; m.cachedUserId = userId; m.cachedPlaylistId = playlistId; Log.d("FavoritesManager", "[CACHE] Films favoris chargés pour User=$userId, Playlist=$playlistId: ${m.filmIds.size}") } else { m.filmsLoaded = true; m.cachedUserId = -1L; m.cachedPlaylistId = -1L; task.run(); return } } catch (e: Exception) { Log.e("FavoritesManager", "Erreur lors du chargement du cache films favoris", e) }; task.run() }
            // The payload array must have at least four slots; it is filled with the four action
            // buttons, any missing view stays null and is skipped, and only the watch button gets
            // a long-click handler.
            24 -> { val activity = target as FilmDetailsActivity; @Suppress("UNCHECKED_CAST") val actionBtns = payload as Array<View?>; actionBtns[0] = activity.findViewById<View>(R.id.btnWatchMovie); actionBtns[1] = activity.findViewById<View>(R.id.btnWatchTrailer); actionBtns[2] = activity.findViewById<View>(R.id.btnFavorite); actionBtns[3] = activity.findViewById<View>(R.id.btnMoreInfo); for (i in 0 until 4) actionBtns[i]?.onFocusChangeListener = FocusChangeListener(4); actionBtns[0]?.setOnLongClickListener(ItemLongClickListener2(activity, 1)) }
            // The error text includes the exception message, and no toast is shown once the
            // activity is finishing.
            25 -> { val activity = target as FilmDetailsActivity; val exception = payload as Throwable; if (!activity.isFinishing) { AppUtils.makeToast(activity, activity.getString(R.string.toast_error_loading_state, exception.message), Toast.LENGTH_LONG).show() } }
            // The user sees a short toast while the full exception goes to the log.
            26 -> { val activity = target as FilmDetailsActivity; AppUtils.makeToast(activity, activity.getString(R.string.toast_error_updating_favorites), Toast.LENGTH_SHORT).show(); Log.e("FilmDetailsActivity", "Erreur lors de la mise à jour des favoris", payload as Exception) }
            27 -> { applyFilmDetails() }
            // Kind 28 is queued by the film details merge; a failed database update is logged and
            // not rethrown, so the screen keeps the merged values even if saving fails.
            28 -> { val film = payload as FilmEntity; val activity = target as FilmDetailsActivity; try { activity.database.filmDao().update(film) } catch (e: Exception) { Log.w("FilmDetailsActivity", "persistFilmUpdate: échec de la mise à jour du film", e) } }
            else -> { val a = target as FilmsActivity; val session = a.database.playlistDao().getById(a.profileSession.activePlaylistId); val pending = payload as Runnable; if (session != null && "id" == session.type && session.serverUrl != null && session.username != null && session.password != null) { val playlist = session; a.mainHandler.post(com.google.firebase.firestore.core.c_2(a, playlist.serverUrl, playlist.username, playlist.password, pending, 3)) } else a.mainHandler.post(pending) }
        }
    }
}
