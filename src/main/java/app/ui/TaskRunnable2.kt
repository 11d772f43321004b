/*
 * Runs one of many small UI, database and playback actions through a single Runnable, with the
 * integer kind choosing the branch taken in run. The three untyped slots target, data and extra
 * are cast differently in each branch, so the caller must fill them in the order that kind
 * expects; the secondary constructors fix that order for kinds 1, 10 and 28 and for the ratings
 * kinds. Several branches run off the main thread and hand their result back by posting another
 * task to a main-thread handler or queueing one on an executor. Kinds 23, 26, 27 and 28 call
 * private helpers, and kinds 0 to 28 each have their own branch; any other value falls through to
 * the player label update.
 */
package app.ui

import app.support2.BooleanCallback
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.apollogroup.tvplayer.R
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.BaseActivity
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.EpgSourcesAdvancedActivity
import com.albevo.wave_iptv.FilmDetailsActivity
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.GlobalSearchActivity
import com.albevo.wave_iptv.GroupVisibilityListFragment
import com.albevo.wave_iptv.M3ULoadingActivity
import com.albevo.wave_iptv.MyWaveFragment
import com.albevo.wave_iptv.PlaylistSettingsFragment
import com.albevo.wave_iptv.PreferencesFragment
import com.albevo.wave_iptv.ProfileSelectionActivity
import com.albevo.wave_iptv.SerieDetailsActivity
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.SplashActivity
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import com.albevo.wave_iptv.entity.EpisodeProgressEntity
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.entity.PlaylistEntity
import com.albevo.wave_iptv.entity.UserEntity

import app.auth.EpisodeDaoImpl
import app.auth.RecoveryResult
import app.auth.SessionManager
import app.lookup.PairingOptions
import app.common.ActivityHost
import app.support2.LoadRequest
import app.tmdb.MetadataDetails
import app.tmdb.TmdbApi
import app.util.AppUtils
import app.util.CacheHolder

import java.util.Collections
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.function.Consumer

/**
 * Runnable à usages multiples : [kind] sélectionne l'action exécutée par [run].
 */
class TaskRunnable2(
    @JvmField val target: Any?,
    @JvmField val data: Any?,
    @JvmField val extra: Any?,
    @JvmField val kind: Int
) : Runnable {

    /**
     * Places activity in target, tmdbId in data and ratings in extra, and drops unusedLabel. Kinds
     * 4 and 19 read this layout and apply the ratings only when the id still matches the
     * activity's current tmdbId.
     */
    constructor(
        activity: BaseActivity?,
        tmdbId: String?,
        unusedLabel: String?,
        ratings: ActivityHost?,
        kind: Int
    ) : this(activity, tmdbId, ratings, kind)

    /**
     * Puts the program in target, the channel id in data and the fragment in extra, with kind 1. A
     * null program makes branch 1 use the fragment's currentProgram2 instead.
     */
    constructor(host: EpgFragment?, program: ProgramEntry?, channelId: String?) : this(program, channelId, host, 1)

    /**
     * Places the list in target, the activity in data and the playlist options in extra, with kind
     * 10. Branch 10 reads the activity's allPlaylists and selectedPlaylistId to choose which row
     * gets focus.
     */
    constructor(
        activity: GlobalSearchActivity?,
        playlistOptions: ArrayList<*>?,
        recyclerView: RecyclerView?
    ) : this(recyclerView, activity, playlistOptions, 10)

    /**
     * Places the shared flag array in target, the view in data and the player in extra, with kind
     * 28. attachPlayerOnce reads element 0 of the array to decide whether to attach.
     */
    constructor(
        activity: VideoPlayerActivity_TV?,
        attached: BooleanArray?,
        playerView: PlayerView?,
        player: ExoPlayer?
    ) : this(attached, playerView, player, 28)

    /**
     * Kind 23. A throwable in data means initialisation failed, and recovery starts with reason
     * "init_exception". Otherwise the sessionValid flag in extra is only logged, and
     * activity.sessionState alone picks between navigation and recovery.
     */
    private fun handleSessionInit() {
        val activity = target as SplashActivity
        val throwable = this.data as Throwable?
        if (throwable != null) {
            Log.e(
                "SplashActivity",
                "Erreur d'initialisation de la session",
                throwable
            )
            activity.attemptSessionRecovery("init_exception")
        } else {
            // A null value and false both produce the warning, and in both cases execution still
            // goes on to the session-state check below.
            val valid = this.extra as Boolean?
            if (valid != true) {
                Log.w(
                    "SplashActivity",
                    "Session initiale invalide ou incomplète (sessionValid=" + valid + ")"
                )
            }
            Log.d("SplashActivity", "⚡ COLD BOOT: Navigation ultra-rapide")
            // Creates the manager lazily, so the steps below can use it even if the activity never
            // set one.
            if (activity.sessionManager == null) {
                activity.sessionManager = SessionManager.getInstance(activity.applicationContext)
            }
            val state = activity.sessionState
            // On an active session the recovery counter returns to 0 before refreshing. The
            // navigation step (SplashStepRunnable, kind 2) is first handed to
            // startRemoteActivation, and runs here directly only when that call returns false.
            if (state.isActive) {
                activity.recoveryAttempts.set(0)
                activity.refreshSession()
                val navigation = SplashStepRunnable(activity, 2)
                val handledByRemote =
                    activity.startRemoteActivation("fast_check_valid_session", navigation, true)
                if (!handledByRemote) {
                    navigation.run()
                }
            } else {
                Log.w(
                    "SplashActivity",
                    "Session invalide détectée à chaud - tentative de récupération"
                )
                // On a missing session no continuation is passed, and false is given as the last
                // argument, unlike the active-session call above.
                val recoveryNeeded =
                    activity.startRemoteActivation("fast_check_missing_session", null, false)
                // Déclencher la récupération de session si le remote n'a pas pris la main
                if (!recoveryNeeded) {
                    activity.attemptSessionRecovery("fast_check_missing_session")
                }
            }
        }
    }

    /**
     * Kind 26. Reads the "vod" buffer preset from the IPTVPrefs preferences and normalises it. It
     * stores the result in element 0 of the array held in data, so the caller can read the mode
     * back, and then refreshes the label in extra with the same mode.
     */
    private fun applyVodLabel() {
        val activity = target as VideoPlayerActivity
        val mode = AppUtils.normalizeQualityMode(
            AppUtils.getBufferPreset(
                activity.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE),
                "vod"
            )
        )
        (this.data as Array<String?>)[0] = mode
        activity.updateBufferLabel(this.extra as TextView?, mode)
    }

    /**
     * Forces the text track at trackIndex in group. The preferred text language is the track's own
     * language when it has one, otherwise expectedLang; an empty expectedLang is replaced with "".
     * For example, a track tagged "fr" with expectedLang "en" sets "fr" as the preferred language.
     */
    private fun applySubtitleOverride(
        player: Player,
        group: Tracks.Group,
        trackIndex: Int,
        expectedLang: String?
    ) {
        var bridge = expectedLang
        val selectedFormat = group.getTrackFormat(trackIndex)
        if (!TextUtils.isEmpty(selectedFormat.language)) {
            bridge = selectedFormat.language
        } else if (TextUtils.isEmpty(bridge)) {
            bridge = ""
        }
        // Utiliser TrackSelectionOverride pour forcer la sélection
        val override =
            TrackSelectionOverride(group.mediaTrackGroup, com.google.common.collect.ImmutableList.of(trackIndex))
        // clearOverridesOfType runs before setOverrideForType, so this override is the only text
        // override left. Re-enabling the text type undoes any earlier disable that would otherwise
        // hide the forced track. Only subtitle and caption role flags are preferred, and
        // undetermined-language tracks are not auto-selected.
        player.setTrackSelectionParameters(
            player.getTrackSelectionParameters()
                .buildUpon()
                .clearOverridesOfType(C.TRACK_TYPE_TEXT)
                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                .setOverrideForType(override)
                .setPreferredTextLanguage(bridge)
                .setPreferredTextRoleFlags(
                    C.ROLE_FLAG_SUBTITLE or C.ROLE_FLAG_CAPTION
                )
                .setSelectUndeterminedTextLanguage(false)
                .build()
        )
    }

    /**
     * Kind 27. data holds pairs of (set of accepted language codes, expected language) and extra
     * holds the preferred label. Candidates are tried in list order. For each one the method stops
     * if a matching track is already selected, else forces the preferred track, else forces a
     * fallback track. If a candidate finds nothing, or throws, the loop moves on to the next one.
     */
    private fun selectSubtitleTrack() {
        val activity = target as VideoPlayerActivity
        val candidates = this.data as ArrayList<*>
        // An empty candidate list leaves the current subtitle selection as it is.
        if (candidates.isEmpty()) {
            return
        }
        for (index in 0 until candidates.size) {
            // Null entries, pairs with a null first element and empty language sets are skipped
            // without touching the player.
            val ref = (candidates[index] as android.util.Pair<*, *>?) ?: continue
            val criteria = ref.first ?: continue
            val expectedLangs: MutableSet<String?> = criteria as MutableSet<String?>
            if (expectedLangs.isEmpty()) continue
            val expectedLang = ref.second as String?

            val player = activity.player ?: continue

            try {
                val tracks: Tracks? = player.currentTracks
                if (tracks == null) continue
                val preferredLabel = this.extra as String?

                // Vérifier si une piste sélectionnée correspond déjà aux préférences actuelles
                var preferredCandidateMatches = false
                // Indique qu'une piste sélectionnée n'a pas pu être identifiée
                var explicitTrackDetected = false

                val groups = tracks.groups
                for (group in groups) {
                    if (group.type != C.TRACK_TYPE_TEXT) continue
                    // Only tracks the player has actually selected are examined. A null or
                    // placeholder format cannot be matched, so it is recorded as an unidentified
                    // selection instead.
                    for (i in 0 until group.length) {
                        if (!group.isTrackSelected(i)) continue
                        val selectedFormat = group.getTrackFormat(i)
                        if (selectedFormat == null || VideoPlayerActivity.isPlaceholderFormat(selectedFormat)) {
                            explicitTrackDetected = true
                            continue
                        }
                        if (VideoPlayerActivity.matchesLanguages(
                                selectedFormat,
                                expectedLangs
                            )
                        ) {
                            val selectedLabel =
                                VideoPlayerActivity.classifyLabel(
                                    selectedFormat.label
                                )
                            val expectedLabel =
                                VideoPlayerActivity.classifyLabel(preferredLabel)
                            // Valider la piste si la langue ET le label correspondent
                            // OU si aucun label n'est attendu (accepter juste la langue)
                            if (selectedLabel == expectedLabel || preferredLabel == null) {
                                preferredCandidateMatches = true
                                break
                            }
                        }
                    }
                    // Sortie anticipée si une piste préférée est trouvée
                    if (preferredCandidateMatches) {
                        break
                    }
                }

                // This return ends the whole method, so later candidates are not tried once any
                // candidate's language is already active.
                if (preferredCandidateMatches && !expectedLangs.isEmpty()) {
                    // Une piste correspondante est déjà active
                    return
                }

                // The preferred search takes the label into account; the fallback search below is
                // called without it.
                var selectedTrack: android.util.Pair<*, *>? = null
                // Chercher une piste correspondant aux préférences utilisateur
                if (!expectedLangs.isEmpty()) {
                    selectedTrack = VideoPlayerActivity.findPreferredSubtitleTrack(
                        tracks, expectedLangs,
                        expectedLang,
                        preferredLabel
                    )
                }
                if (selectedTrack != null) {
                    applySubtitleOverride(
                        player,
                        selectedTrack.first as Tracks.Group,
                        selectedTrack.second as Int,
                        expectedLang
                    )
                    return
                }

                // Ne pas activer de piste de repli si une piste non identifiable est déjà sélectionnée
                if (explicitTrackDetected) {
                    return
                }

                // Repli : chercher une autre piste correspondant aux langues attendues
                val fallback = VideoPlayerActivity.findFallbackSubtitleTrack(
                    tracks,
                    expectedLangs,
                    expectedLang
                )
                // When the fallback is also null, the loop continues with the next candidate.
                if (fallback != null) {
                    applySubtitleOverride(
                        player,
                        fallback.first as Tracks.Group,
                        fallback.second as Int,
                        expectedLang
                    )
                    return
                }
            } catch (e: Exception) {
                // The exception is logged and the loop goes on, so a failure on one candidate does
                // not stop the later ones.
                Log.w("VideoPlayerActivity", "[SUBTITLES] Impossible d'auto-sélectionner les sous-titres", e)
            }
        }
    }

    /**
     * Kind 28. The shared flag is set before the attach call, so when the same array is posted
     * several times only the first run attaches the view to the player.
     */
    private fun attachPlayerOnce() {
        val attached = this.target as BooleanArray
        if (!attached[0]) {
            attached[0] = true
            VideoPlayerActivity_TV.attachPlayerView(
                this.data as PlayerView?,
                this.extra as ExoPlayer?
            )
        }
    }

    /**
     * Each branch casts the slots to the types that kind expects. A slot holding another type
     * throws ClassCastException at the cast.
     */
    override fun run() {
        when (this.kind) {
            0 -> {
                // Kind 0 focuses the first group in the list: it scrolls to position 0 now and
                // posts a second pass. If the adapter has no groups, it focuses the list itself.
                val rv = this.target as RecyclerView
                val adapter = this.data as ChannelGroupAdapter
                val host = this.extra as EpgFragment

                // A safe cast, so a non-linear layout manager is passed on as null.
                val linear = rv.layoutManager as? LinearLayoutManager
                if (adapter.groups.size > 0) {
                    // Scroll immédiat vers le premier élément
                    rv.scrollToPosition(0)

                    // SECOND PASS: Apply focus after layout is ready
                    rv.post(
                        androidx.media3.exoplayer.audio.i_2(
                            9,
                            linear,
                            host,
                            adapter,
                            rv
                        )
                    )
                } else {
                    // With no groups there is no row to focus. The pending focusRequested flag is
                    // cleared and the list takes focus.
                    Log.w(
                        "com.albevo.wave_iptv.EpgFragment",
                        "focusFirstItem - Aucun élément dans l'adapter, focus sur RecyclerView"
                    )
                    if (host.focusRequested) {
                        host.focusRequested = false
                    }
                    rv.requestFocus()
                }
            }

            // Kind 1 starts a channel load for a program. When target holds no program it uses the
            // fragment's current program, and it returns without loading if that is null too.
            1 -> {
                val host = this.extra as EpgFragment?
                var preset = this.target as ProgramEntry?
                if (preset == null) {
                    preset = host!!.currentProgram2
                    if (preset == null) {
                        return
                    }
                }
                EpgFragment.launchChannelLoad(host, preset, this.data as String?)
            }

            // Kind 2 runs after the EPG sources are loaded. It rebuilds sources from data using
            // copySource, keeping only non-null entries whose requestedBy has text. deletedSources
            // is then rebuilt from that filtered list, and existingSources is replaced with extra.
            // The list refresh steps come after all three lists are filled.
            2 -> {
                val activity = this.target as EpgSourcesAdvancedActivity
                val sourcesCopy = activity.sources
                sourcesCopy.clear()
                for (source in this.data as ArrayList<PairingOptions?>) {
                    if (source == null || !EpgSourcesAdvancedActivity.hasText(source.requestedBy)) {
                        continue
                    }
                    sourcesCopy.add(EpgSourcesAdvancedActivity.copySource(source))
                }
                val deletedCopy = activity.deletedSources
                deletedCopy.clear()
                for (source in sourcesCopy) {
                    if (source == null || !EpgSourcesAdvancedActivity.hasText(source.requestedBy)) {
                        continue
                    }
                    deletedCopy.add(EpgSourcesAdvancedActivity.copySource(source))
                }
                val existingAliases = activity.existingSources
                existingAliases.clear()
                existingAliases.addAll(this.extra as ArrayList<TextRecord>)
                activity.renumberPriorities()
                activity.adapter.notifyDataSetChanged()
                activity.sourcesList.scheduleLayoutAnimation()
                activity.updateEmptyState()
                activity.setLoading(false)

                val playlistId = activity.playlistId
                val sourceMap = activity.sourcesByKey
                // Without a positive playlist id or a database, the screen is marked unchanged.
                // Otherwise it is marked changed and a Group2 kind-3 task is queued on the
                // activity's executor. sourcesByKey is cleared on both paths.
                if (playlistId <= 0 || activity.database == null) {
                    activity.hasChanges = false
                    sourceMap.clear()
                    activity.adapter.notifyDataSetChanged()
                } else {
                    activity.hasChanges = true
                    sourceMap.clear()
                    activity.adapter.notifyDataSetChanged()

                    val normalizeTask = Group2(activity, 3)
                    activity.executor.execute(normalizeTask)
                }
            }

            // Kind 3 loads an episode image with the id in extra. It does nothing when
            // isViewUsable rejects the view, and otherwise passes code 3 and three nulls to
            // loadGlideImageWithId.
            3 -> {
                val holder = this.target as EpisodeItemHolder
                val adapter = holder.adapter
                val imageView = this.data as ImageView?
                if (!EpisodeAdapter.isViewUsable(imageView)) {
                    return
                }
                val glideId = this.extra as String?
                adapter.loadGlideImageWithId(imageView, glideId, 3, null, null, null)
            }

            // Kind 4 drops results for a film the screen no longer shows. Ratings fetched for id
            // "123" are applied only while the activity's tmdbId is still "123"; TextUtils.equals
            // also treats two nulls as equal.
            4 -> {
                val activity = this.target as FilmDetailsActivity
                if (activity.isFinishing || activity.isDestroyed) {
                    return
                }
                if (TextUtils.equals(
                        this.data as String?,
                        activity.tmdbId
                    )
                ) {
                    activity.externalRatings = this.extra as ActivityHost?
                    activity.updateRatings()
                }
            }

            // Kind 5 checks a playlist off the main thread and reports one outcome through
            // mainHandler. It posts FilmsActivityTask 20 when there is no database, 22 when no
            // playlist is found or its type is not "id", and 21 when the server URL, username or
            // password is null. Otherwise it posts a task carrying the three credentials.
            5 -> {
                val playlistId = this.data as Long?
                val mappingId = this.extra as Long?
                val activity = this.target as FilmsActivity
                val appDatabase = AppDatabase.getInstance(activity.applicationContext)
                if (appDatabase == null) {
                    activity.mainHandler.post(
                        FilmsActivityTask(
                            activity,
                            20
                        )
                    )
                    return
                }
                var playlistEntity: PlaylistEntity? = null
                // Any exception from either lookup is swallowed, which leaves playlistEntity null,
                // so a failing query also ends in outcome 22.
                try {
                    // A missing id finds nothing and so ends up as 22 as well.
                    playlistEntity = appDatabase.getPlaylistDao().getPlaylistById(playlistId ?: -1L)
                    appDatabase.getUserDao().getUserById(mappingId ?: -1L)
                } catch (ignore: Exception) {
                }
                // Only a type exactly equal to "id" continues; Kotlin compares the strings by
                // content, not by identity.
                if (playlistEntity == null || "id" != playlistEntity.type) {
                    activity.mainHandler.post(FilmsActivityTask(activity, 22))
                    return
                }
                val serverUrl = playlistEntity.serverUrl
                val loginUsername = playlistEntity.username
                val loginPassword = playlistEntity.password
                if (serverUrl == null || loginUsername == null || loginPassword == null) {
                    activity.mainHandler.post(FilmsActivityTask(activity, 21))
                    return
                }
                activity.mainHandler.post(
                    androidx.media3.exoplayer.audio.i_2(
                        16,
                        activity,
                        serverUrl,
                        loginUsername,
                        loginPassword
                    )
                )
            }

            // Kind 6 opens film details with the intent in extra, using request code 2. First it
            // stores the adapter position of the focused row in dirtyCount and caches a copy of
            // that row's thumbnail in CacheHolder under the film's localId as a string. Then it
            // clears focusedView and sets filterActive.
            6 -> {
                val activity = this.target as FilmsActivity
                val entry = this.data as FilmEntity?
                val intent = this.extra as Intent
                val focusedView = activity.recyclerView.focusedChild
                if (focusedView != null) {
                    activity.dirtyCount = (focusedView.layoutParams as RecyclerView.LayoutParams).absoluteAdapterPosition
                    val thumbnail = focusedView.findViewById<ImageView?>(R.id.ivFilmThumbnail)
                    if (thumbnail != null) {
                        val drawable = thumbnail.drawable
                        // Only bitmap drawables can be copied; other drawables, or a missing
                        // thumbnail view, skip caching, but navigation still happens.
                        if (drawable is BitmapDrawable) {
                            val bitmap = drawable.bitmap
                            if (bitmap != null && !bitmap.isRecycled) {
                                // Copier la vignette dans le cache partagé
                                val cacheHolder = CacheHolder.INSTANCE
                                // entry is dereferenced only once a usable bitmap has been found,
                                // so a null entry matters only on that path.
                                val filmId = entry!!.localId
                                if (!bitmap.isRecycled) {
                                    // The copy keeps the source config, or uses ARGB_8888 when the
                                    // config is null, and is immutable (false). A null copy is
                                    // simply not cached.
                                    val copy = bitmap.copy(
                                        bitmap.config ?: Bitmap.Config.ARGB_8888,
                                        false
                                    )
                                    if (copy != null) {
                                        // Writes lock on the cache object itself, so any other
                                        // code touching it must lock on the same object.
                                        synchronized(cacheHolder.cache) {
                                            cacheHolder.cache.put(filmId.toString(), copy)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                activity.focusedView = null
                activity.filterActive = true
                activity.startActivityForResult(intent, 2)
            }

            // Kind 7 opens a category by group id, using the custom name when one is set and the
            // original name otherwise, with the string in extra as the third argument.
            7 -> {
                val activity = this.target as FilmsActivity
                val groupEntity = this.data as GroupEntity
                val groupId = groupEntity.id
                var categoryName = groupEntity.customName
                if (categoryName == null) {
                    categoryName = groupEntity.originalName
                }
                activity.openCategory(groupId, categoryName, this.extra as String?)
            }

            // Kind 8 limits the detail text width to the space the container leaves. For example,
            // a width of 1000 minus padding 20+20, a visible 200px badge with margins 8+8, and
            // text margins 10+10 gives 724px. The result is never below 72dp, which is 144px at
            // density 2.
            8 -> {
                val activity = this.target as FilmsActivity
                val container = this.data as ViewGroup
                val containerWidth = container.width
                // Before the container has been laid out its width is 0, and the branch returns
                // without changing anything.
                if (containerWidth <= 0) {
                    return
                }
                val badgeView = this.extra as View?
                var maxWidth = containerWidth - container.paddingLeft - container.paddingRight
                // An invisible or gone badge takes no space, so neither its width nor its margins
                // are subtracted.
                if (badgeView != null && badgeView.visibility == View.VISIBLE) {
                    maxWidth -= badgeView.width
                    val lp = badgeView.layoutParams
                    if (lp is ViewGroup.MarginLayoutParams) {
                        maxWidth -= lp.leftMargin + lp.rightMargin
                    }
                }
                val textLp = activity.detailText.layoutParams
                if (textLp is ViewGroup.MarginLayoutParams) {
                    maxWidth -= textLp.leftMargin + textLp.rightMargin
                }
                // Unit 1 is COMPLEX_UNIT_DIP, so the floor scales with screen density.
                val minWidthPx =
                    Math.round(TypedValue.applyDimension(1, 72.0f, activity.resources.displayMetrics))
                maxWidth = Math.max(minWidthPx, maxWidth)
                // Assigns only on change, because setting maxWidth on a TextView requests a new
                // layout.
                if (activity.detailText.maxWidth != maxWidth) {
                    activity.detailText.maxWidth = maxWidth
                }
            }

            // Kind 9 reports adding content to a custom group using a three-state result. A null
            // result shows the error toast with the group name. False shows the "already exists"
            // toast. True invalidates CustomGroupsCache, shows the success toast and schedules a
            // count preload.
            9 -> {
                val activity = this.target as FilmsActivity
                val success = this.data as Boolean?
                val groupName = this.extra as String?
                if (success == null) {
                    AppUtils.makeToast(
                        activity, activity.getString(
                            R.string.custom_groups_add_to_group_error,
                            groupName
                        ), Toast.LENGTH_SHORT
                    ).show()
                    return
                }
                if (!success) {
                    AppUtils.makeToastFromResource(
                        activity,
                        R.string.custom_groups_toast_content_exists,
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }
                CustomGroupsCache.invalidate()
                AppUtils.makeToast(
                    activity, activity.getString(
                        R.string.custom_groups_add_to_group_success,
                        groupName
                    ), Toast.LENGTH_SHORT
                ).show()
                activity.schedulePreloadCounts()
            }

            // Kind 10 focuses the playlist option that matches the current filter. That is the
            // first isAll option when allPlaylists is set, otherwise the first option whose
            // optionId equals selectedPlaylistId. With no match the index stays 0.
            10 -> {
                val adapter = this.data as GlobalSearchActivity?
                val playlistOptions = this.extra as ArrayList<PlaylistOption>
                var targetIndex = 0
                for (i in playlistOptions.indices) {
                    val option = playlistOptions[i]
                    val allPlaylists = adapter!!.allPlaylists
                    if (allPlaylists && option.isAll || !allPlaylists && option.optionId == adapter.selectedPlaylistId) {
                        targetIndex = i
                        break
                    }
                }
                val rv = this.target as RecyclerView
                // The holder is null when that position is not laid out. In that case focus goes
                // to the first attached child, and nothing is focused when the list has no
                // children.
                val operation = rv.findViewHolderForAdapterPosition(targetIndex)
                if (operation != null) {
                    val operationView = operation.itemView
                    if (operationView != null) {
                        operationView.requestFocus()
                        return
                    }
                }
                if (rv.childCount > 0) {
                    rv.getChildAt(0).requestFocus()
                }
            }

            // Kind 11 sends one search result to the processing method for its entity type,
            // together with the query in extra. For any other type, or when processing throws, it
            // decrements pendingCount, clears requestInFlight and posts RepositoriesTask 0 to the
            // main handler. The same three steps appear on both paths.
            11 -> {
                val srr = this.data
                val activity = this.target as AppRepositories
                val main = activity.mainHandler
                try {
                    val qPrime = this.extra as String?
                    when (srr) {
                        is FilmEntity -> {
                            activity.processFilm(srr, qPrime)
                        }

                        is SerieEntity -> {
                            activity.processSerie(srr, qPrime)
                        }

                        is ChaineTVEntity -> {
                            activity.processChannel(srr, qPrime)
                        }

                        else -> {
                            activity.pendingCount--
                            activity.requestInFlight = false
                            main.post(RepositoriesTask(activity, 0))
                        }
                    }
                } catch (e: Exception) {
                    Log.e("GlobalSearchAdapter", "Erreur lors du traitement de l'appel API", e)
                    activity.pendingCount--
                    activity.requestInFlight = false
                    main.post(RepositoriesTask(activity, 0))
                }
            }

            // Kind 12. A null map becomes an empty one. A ConcurrentHashMap copy is stored in the
            // DAO's lockStates under the key built from the fragment's playlist and user ids,
            // replacing any earlier entry for that pair.
            12 -> {
                val fragment = this.target as GroupVisibilityListFragment
                val passUpdate = this.data as Map<Any?, Any?>?
                val lockStates: Map<Any?, Any?> = passUpdate ?: Collections.emptyMap()
                // Cache the lock states in memory
                val dao = EpisodeDaoImpl.getInstance(fragment.requireContext())
                val playlistId = fragment.playlistId
                val userId = fragment.userId
                (dao.lockStates as ConcurrentHashMap<Any, Any>).put(
                    EpisodeDaoImpl.cacheKey(playlistId, userId),
                    ConcurrentHashMap(lockStates)
                )

                // Restore UI from arguments
                if (fragment.adapter != null) {
                    // The list is refreshed only when the adapter exists. Items are replaced by
                    // extra, and the fragment state becomes 6 when the list ends up empty and 5
                    // otherwise.
                    val items = fragment.items
                    items.clear()
                    items.addAll(this.extra as Collection<Nothing>)

                    fragment.adapter.notifyDataSetChanged()
                    fragment.updateToggleButton()
                    fragment.setFragmentState(if (items.isEmpty()) 6 else 5)
                }
            }

            // Kind 13 checks whether a film or series has watch history for the active user and
            // playlist. Any other item gives false. A null context or database, or any exception,
            // also gives false.
            13 -> {
                val appCtx = this.target as Context?
                val item = this.data
                var watched = false
                try {
                    val db = AppDatabase.getInstance(appCtx!!)!!
                    val sessionManager = SessionManager.getInstance(appCtx)
                    val userId = sessionManager.getActiveUserId()
                    val playlistId = sessionManager.getActivePlaylistId()
                    when (item) {
                        is FilmEntity -> {
                            // Films are looked up under "MOVIE" with localId and series under "SERIE"
                            // with seriesId, both scoped to the active user and playlist.
                            watched = db
                                .getWatchHistoryDao()
                                .existsHistory("MOVIE", item.localId.toString(), userId, playlistId)
                        }

                        is SerieEntity -> {
                            watched = db
                                .getWatchHistoryDao()
                                .existsHistory("SERIE", item.seriesId.toString(), userId, playlistId)
                        }

                        else -> {
                            watched = false
                        }
                    }
                } catch (ignored: Exception) {
                    watched = false
                }
                // The result always reaches the consumer on the main looper, through
                // BooleanResultTask kind 5, even when the check failed.
                val result: Consumer<Boolean?>? =
                    this.extra as Consumer<Boolean?>?
                Handler(Looper.getMainLooper())
                    .post(
                        BooleanResultTask(
                            result,
                            watched,
                            5
                        )
                    )
            }

            // Kind 14 handles a failed profile save. It shows the error toast, dismisses the
            // dialog held in data, and calls hideLoadingDelayed on extra with false, false, null,
            // -1 and false.
            14 -> {
                val activity = this.target as M3ULoadingActivity
                AppUtils.makeToast(
                    activity,
                    activity.getString(R.string.toast_erreur_lors_de_la_sauvegarde_du_profil),
                    Toast.LENGTH_SHORT
                ).show()
                (this.data as androidx.appcompat.app.AlertDialog).dismiss()
                (this.extra as PlaylistLoadTask).hideLoadingDelayed(
                    false,
                    false,
                    null,
                    -1L,
                    false
                )
            }

            // Kind 15 resolves a localized title for a URL. Calls are spaced at least 500 ms apart
            // by reserving future slots in lastRequestId. With the last slot at 1000 and now at
            // 1200, the wait is 300 and the slot moves to 1500. A second call at 1250 then waits
            // 750 and reserves 2000.
            15 -> {
                val fragment = this.target as MyWaveFragment
                val request = this.data as LoadRequest?
                val url = this.extra as String?
                try {
                    // Gestion du timing (Rate limiting)
                    val sleepMs =
                        synchronized(fragment.stateLock) {
                            val now: Long = SystemClock.uptimeMillis()
                            val elapsed = now - fragment.lastRequestId
                            val wait =
                                if (elapsed < 500L) 500L - elapsed else 0L
                            fragment.lastRequestId = now + wait
                            wait
                        }

                    // The sleep happens outside stateLock, so other threads can reserve their own
                    // slots while this one waits.
                    if (sleepMs > 0L) {
                        SystemClock.sleep(sleepMs)
                    }

                    // Résolution
                    val resolvedTitle: String? = MyWaveFragment.resolveLocalizedTitle(request)

                    // Cache
                    synchronized(fragment.cacheLock) {
                        // A null title is cached as an empty string, so the URL has a cache entry
                        // even when no title was found.
                        fragment.urlCache.put(url, if (resolvedTitle != null) resolvedTitle else "")
                    }

                    // UI Update
                    if (!TextUtils.isEmpty(resolvedTitle)) {
                        // The UI is refreshed only when the title is not empty, using UiTask kind
                        // 20 for this request.
                        fragment.mainHandler.post(
                            UiTask(
                                fragment,
                                request,
                                20
                            )
                        )
                    }
                } finally {
                    // Runs even if resolution throws, so the URL always leaves the pending set.
                    fragment.pendingUrls.remove(url)
                }
            }

            // Kind 16 applies the auto-update settings in extra through the manager in data, and
            // only while the fragment is added and not detached.
            16 -> {
                val activity = this.target as PlaylistSettingsFragment
                if (activity.isAdded && !activity.isDetached) {
                    val manager = this.data as MultiCallback?
                    manager!!.applyAutoUpdateSettings(this.extra as List<Nothing>?)
                }
            }

            // Kind 17 checks whether any listed user has parental control active, stopping at the
            // first match. An exception part-way leaves the flag at whatever the scan reached
            // before it.
            17 -> {
                val users = this.data as ArrayList<UserEntity?>?
                val activity = this.target as PreferencesFragment
                var hasParentalActive = false
                try {
                    val episodeDao = EpisodeDaoImpl.getInstance(activity.requireContext())
                    for (user in users!!) {
                        if (user != null && episodeDao.isParentalActive(user.userId)) {
                            hasParentalActive = true
                            break
                        }
                    }
                } catch (ignored: Exception) {
                }

                // The answer is delivered only while the fragment is still added, on the UI
                // thread, through TaskRunnable kind 12 with the callback from extra.
                if (activity.isAdded) {
                    activity
                        .requireActivity()
                        .runOnUiThread(
                            TaskRunnable(
                                activity,
                                hasParentalActive,
                                this.extra as BooleanCallback?,
                                12
                            )
                        )
                }
            }

            // Kind 18 leaves profile selection, unless the activity is already finishing or
            // destroyed. startActivities puts the last intent on top, so the given screen opens
            // over the EPG screen built from it. Without an intent, the intent in extra is started
            // instead. The activity finishes on both paths.
            18 -> {
                val activity = this.target as ProfileSelectionActivity
                if (activity.isFinishing || activity.isDestroyed) {
                    return
                }
                val intent = this.data as Intent?
                if (intent != null) {
                    val epgIntent: Intent = AppUtils.createEpgIntent(activity, intent)

                    val startIntents: Array<Intent?> = arrayOf(epgIntent, intent)

                    epgIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    activity.startActivities(startIntents)
                } else {
                    activity.startActivity(this.extra as Intent?)
                }
                activity.finish()
            }

            // Kind 19 works like kind 4 for series. The ratings in extra are applied only while
            // data still equals the activity's tmdbId.
            19 -> {
                val activity = this.target as SerieDetailsActivity
                if (activity.isFinishing || activity.isDestroyed) {
                    return
                }
                if (TextUtils.equals(
                        this.data as String?,
                        activity.tmdbId
                    )
                ) {
                    activity.extraRatings = this.extra as ActivityHost?
                    activity.updateRatingsRow()
                }
            }

            // Kind 20 merges TMDB details into the series screen. It updates the logo, the
            // override fields, the backdrop, the trailer and the stored series. Then it persists
            // the series, redraws and fetches season metadata. It does nothing once the activity
            // is finishing, destroyed or has no series info.
            20 -> {
                val activity = this.target as SerieDetailsActivity
                val serie = activity.serieInfo
                if (serie == null || activity.isFinishing || activity.isDestroyed) {
                    return
                }

                val details = this.extra as MetadataDetails
                val hasNoDetails = TextUtils.isEmpty(details.backdropPath)

                val requestedTmdbId = this.data as String?
                val newRating = details.voteAverage
                val newCast = details.cast
                val newDirector = details.director
                val newGenres = details.genre
                val newReleaseDate = details.releaseDate
                var newLogo = details.logoUrl
                val newPlot = details.overview

                // A result with no backdrop, no text field and no positive rating counts as empty.
                // Its id is remembered in lastMetadataTmdbId, and requestedTmdbId is cleared if it
                // is the same id. The branch then tries to resolve the id through the provider and
                // applies the deferred backdrop.
                if (hasNoDetails &&
                    TextUtils.isEmpty(newLogo) &&
                    TextUtils.isEmpty(newPlot) &&
                    TextUtils.isEmpty(newReleaseDate) &&
                    TextUtils.isEmpty(newGenres) &&
                    TextUtils.isEmpty(newDirector) &&
                    TextUtils.isEmpty(newCast) &&
                    (newRating == null || !(newRating > 0.0))
                ) {
                    if (!TextUtils.isEmpty(requestedTmdbId)) {
                        activity.lastMetadataTmdbId = requestedTmdbId
                        if (TextUtils.equals(activity.requestedTmdbId, requestedTmdbId)) {
                            activity.requestedTmdbId = null
                        }
                    }
                    activity.resolveTmdbIdViaProvider()
                    activity.applyDeferredBackdrop()
                    return
                }
                // A non-empty result for the same id clears the id remembered by the empty-result
                // path.
                if (TextUtils.equals(activity.lastMetadataTmdbId, requestedTmdbId)) {
                    activity.lastMetadataTmdbId = null
                }

                if (!TextUtils.isEmpty(newLogo)) {
                    // The logo is reloaded when its URL changed, or when the view has no image
                    // yet. Otherwise only the URL is recorded, and the logo is shown over the
                    // title if an image is already present.
                    if (!TextUtils.equals(newLogo, activity.logoUrl) ||
                        (activity.logoImageView != null && activity.logoImageView
                            .drawable == null)
                    ) {
                        activity.logoUrl = newLogo
                        val logoView = activity.logoImageView
                        if (logoView != null) {
                            logoView.contentDescription = serie.imdbId

                            // Réinitialiser l'image pour éviter l'affichage du logo précédent
                            logoView.setImageDrawable(null)
                            logoView.visibility = View.INVISIBLE
                            if (activity.titleView != null) {
                                activity.titleView.visibility = View.VISIBLE
                                activity.titleView.alpha = 1.0f
                            }

                            logoView.post(
                                SerieDetailsTask(
                                    activity,
                                    15
                                )
                            )

                            // The target size is the view's max width and height when positive,
                            // otherwise 350dp by 100dp, and never below 1px. For example, at
                            // density 3 with both maxima at 0 the size is 1050 by 300px.
                            val maxWidthPx: Int = logoView.maxWidth
                            val maxHeightPx: Int = logoView.maxHeight
                            val minWidthPx =
                                (if (maxWidthPx > 0) maxWidthPx else Math.max(
                                    1,
                                    Math.round(
                                        TypedValue.applyDimension(
                                            TypedValue.COMPLEX_UNIT_DIP,
                                            350f,
                                            activity.resources.displayMetrics
                                        )
                                    )
                                ))
                            val minHeightPx: Int =
                                if (maxHeightPx > 0) maxHeightPx else Math.max(
                                    1,
                                    Math.round(
                                        TypedValue.applyDimension(
                                            TypedValue.COMPLEX_UNIT_DIP,
                                            100.0f,
                                            activity.resources.displayMetrics
                                        )
                                    )
                                )

                            // An empty resized URL keeps the original logo URL.
                            val resizedLogo = TmdbApi.resizeImageUrl(
                                2,
                                minWidthPx,
                                newLogo
                            )
                            if (!TextUtils.isEmpty(resizedLogo)) {
                                newLogo = resizedLogo
                            }

                            // The thumbnail request loads the same URL with fitCenter and is used
                            // as the thumbnail of the main load below. Both requests cache the
                            // transformed resource on disk and use AT_LEAST downsampling, so the
                            // decoded image is at least the target size.
                            val thumbnailRequest = com.bumptech.glide.Glide.with(activity)
                                .load(newLogo)
                                .apply(
                                    com.bumptech.glide.request.RequestOptions()
                                        .fitCenter()
                                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE)
                                        .override(
                                            minWidthPx,
                                            minHeightPx
                                        )
                                        .set(
                                            com.bumptech.glide.load.resource.bitmap.DownsampleStrategy.OPTION,
                                            com.bumptech.glide.load.resource.bitmap.DownsampleStrategy.AT_LEAST
                                        )
                                        .priority(com.bumptech.glide.Priority.IMMEDIATE)
                                )

                            com.bumptech.glide.Glide.with(activity)
                                .load(newLogo)
                                .dontAnimate()
                                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE)
                                .override(minWidthPx, minHeightPx)
                                .set(
                                    com.bumptech.glide.load.resource.bitmap.DownsampleStrategy.OPTION,
                                    com.bumptech.glide.load.resource.bitmap.DownsampleStrategy.AT_LEAST
                                )
                                .priority(com.bumptech.glide.Priority.IMMEDIATE)
                                .thumbnail(thumbnailRequest)
                                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(150))
                                .listener(
                                    LogoShortFormRequestListener(
                                        activity,
                                        1
                                    )
                                )
                                .into(activity.logoImageView)
                        }
                    } else {
                        activity.logoUrl = newLogo
                        if (activity.logoImageView != null && activity.logoImageView.drawable != null) {
                            activity.toggleLogoAndTitle(true, false)
                        }
                    }
                }

                // Extraire la note TMDB
                var tmdbRatingUpdated = false
                // Ratings are formatted with one decimal in Locale.US, so 7.456 becomes "7.5" with
                // a dot in every locale. The flag is set only when the text differs from the
                // current override.
                if (newRating != null && newRating > 0.0) {
                    val tmdbStringValue = String.format(Locale.US, "%.1f", newRating)
                    if (!TextUtils.equals(
                            tmdbStringValue,
                            activity.tmdbRatingOverride
                        )
                    ) {
                        activity.tmdbRatingOverride = tmdbStringValue
                        tmdbRatingUpdated = true
                    }
                }

                // Extraire le backdrop TMDB (ne pas appliquer immédiatement)
                var backdropChanged = false
                val newBackdrop = details.backdropPath
                // The new backdrop is only recorded here; it is loaded after the info is redrawn,
                // at the end of this branch.
                if (!TextUtils.isEmpty(newBackdrop) &&
                    !TextUtils.equals(
                        newBackdrop,
                        activity.fallbackBackdropUrl
                    )
                ) {
                    activity.fallbackBackdropUrl = newBackdrop
                    backdropChanged = true
                }

                // Extraire les métadonnées supplémentaires
                var detailsUpdated = false
                // Each override is replaced only by a non-empty value that differs from the
                // current one, and any replacement marks the details as updated.
                if (!TextUtils.isEmpty(newPlot) &&
                    !TextUtils.equals(
                        newPlot,
                        activity.plotOverride
                    )
                ) {
                    activity.plotOverride = newPlot
                    detailsUpdated = true
                }
                if (!TextUtils.isEmpty(newReleaseDate) &&
                    !TextUtils.equals(
                        newReleaseDate,
                        activity.releaseDateOverride
                    )
                ) {
                    activity.releaseDateOverride = newReleaseDate
                    detailsUpdated = true
                }
                if (!TextUtils.isEmpty(newGenres) &&
                    !TextUtils.equals(
                        newGenres,
                        activity.genresOverride
                    )
                ) {
                    activity.genresOverride = newGenres
                    detailsUpdated = true
                }
                if (!TextUtils.isEmpty(newDirector) &&
                    !TextUtils.equals(
                        newDirector,
                        activity.directorOverride
                    )
                ) {
                    activity.directorOverride = newDirector
                    detailsUpdated = true
                }
                if (!TextUtils.isEmpty(newCast) &&
                    !TextUtils.equals(
                        newCast,
                        activity.castOverride
                    )
                ) {
                    activity.castOverride = newCast
                    detailsUpdated = true
                }

                // Extraire la clé de la vidéo YouTube et la transformer en URL
                val youtubeKey = details.trailerKey
                // Runs only when serie.country is empty; youtubeUrl, built from the prefix and the
                // key, is stored there. The trailer button is shown and bound to
                // TuplePairActionClickListener kind 17. When a database exists, UiActionRunnable
                // kind 6 is queued on apiExecutor at once.
                if (!TextUtils.isEmpty(youtubeKey) &&
                    (serie.country
                        .isNullOrEmpty())
                ) {
                    val youtubeUrl = androidx.media3.exoplayer.audio.m_2.j(
                        "https://www.youtube.com/watch?v=",
                        youtubeKey
                    )
                    serie.country = youtubeUrl

                    if (activity.watchTrailerButton != null) {
                        activity.watchTrailerButton.visibility = View.VISIBLE
                        activity.watchTrailerButton.setOnClickListener(
                            TuplePairActionClickListener(
                                activity,
                                youtubeUrl,
                                17
                            )
                        )
                    }

                    // Sauvegarder immédiatement dans la base
                    if (activity.database != null) {
                        activity.apiExecutor
                            .execute(
                                UiActionRunnable(
                                    activity,
                                    serie,
                                    6
                                )
                            )
                    }
                }

                // Compléter les informations manquantes de la série
                var shouldPersist = false
                // serie.rating takes the backdrop only when it is empty. The fields below take a
                // new non-empty value whenever it differs, and each change sets shouldPersist.
                if (TextUtils.isEmpty(serie.rating) && !TextUtils.isEmpty(newBackdrop)) {
                    serie.rating = newBackdrop
                    shouldPersist = true
                }

                if (!TextUtils.isEmpty(newPlot) &&
                    !TextUtils.equals(
                        newPlot,
                        serie.genre
                    )
                ) {
                    serie.genre = newPlot
                    shouldPersist = true
                }
                if (!TextUtils.isEmpty(newReleaseDate) &&
                    !TextUtils.equals(
                        newReleaseDate,
                        serie.studio
                    )
                ) {
                    serie.studio = newReleaseDate
                    shouldPersist = true
                }
                if (newRating != null && newRating > 0.0) {
                    // Uses the same one-decimal Locale.US format as the override above, so an
                    // equal rating does not count as a change.
                    val ratingValue = String.format(Locale.US, "%.1f", newRating)
                    if (!TextUtils.equals(ratingValue, serie.plot)) {
                        serie.plot = ratingValue
                        shouldPersist = true
                    }
                }
                if (!TextUtils.isEmpty(newGenres) && !TextUtils.equals(
                        newGenres,
                        serie.originalTitle
                    )
                ) {
                    serie.originalTitle = newGenres
                    shouldPersist = true
                }
                if (!TextUtils.isEmpty(newDirector) && !TextUtils.equals(
                        newDirector,
                        serie.lastEpisodeUrl
                    )
                ) {
                    serie.lastEpisodeUrl = newDirector
                    shouldPersist = true
                }
                if (!TextUtils.isEmpty(newCast) && !TextUtils.equals(
                        newCast,
                        serie.lastEpisodeTitle
                    )
                ) {
                    serie.lastEpisodeTitle = newCast
                    shouldPersist = true
                }

                // Mettre à jour l'ID TMDB dans serieInfo si extrait
                val normalizedTmdbId = SerieDetailsActivity.normalizeTmdbId(activity.tmdbId)
                if (!TextUtils.isEmpty(normalizedTmdbId) && !TextUtils.equals(
                        normalizedTmdbId,
                        SerieDetailsActivity.normalizeTmdbId(serie.sanitizedValue)
                    )
                ) {
                    serie.setSanitizedValue(normalizedTmdbId)
                    shouldPersist = true
                }

                // Persister en base si des infos manquantes ont été complétées
                if (shouldPersist && activity.database != null) {
                    activity.apiExecutor
                        .execute(
                            UiActionRunnable(
                                activity,
                                serie,
                                6
                            )
                        )
                }

                // Rafraîchir l'affichage si une donnée serveur ou TMDB a été mise à jour
                if (shouldPersist || tmdbRatingUpdated || detailsUpdated) {
                    activity.displaySerieInfo()
                }

                // Réafficher les vues spotlight si elles ont été cachées
                if (activity.tmdbAvailable) {
                    activity.showSpotlightViews()
                    // The flag is reset after showing the views, so this happens at most once
                    // until it is set again.
                    activity.tmdbAvailable = false
                }

                // Charger le backdrop TMDB si disponible
                if (backdropChanged && !TextUtils.isEmpty(activity.fallbackBackdropUrl)) {
                    activity.loadBackdropImage(activity.fallbackBackdropUrl)
                }

                // Charger les métadonnées de la saison préférée
                val preferredSeasonIndex = activity.preferredSeason
                // A negative preferred season fetches nothing for a single season; metadata for
                // all seasons is prefetched either way.
                if (preferredSeasonIndex >= 0) {
                    activity.fetchSeasonMetadata(preferredSeasonIndex)
                }

                // Charger les métadonnées de toutes les saisons
                activity.prefetchSeasonsMetadata()
            }

            // Kind 21 passes the recovery result and failure message to the splash activity.
            21 -> {
                val result = this.data as RecoveryResult?
                val failureMessage = this.extra as String?
                (this.target as SplashActivity).handleRecoveryResult(result, failureMessage)
            }

            // Kind 22 starts both intents together; the last one, errorIntent, ends up on top of
            // loginIntent. The transition is overridden after starting and again after finish.
            // Exceptions there are ignored, so the activity still finishes.
            22 -> {
                val loginIntent = this.data as Intent?
                val errorIntent = this.extra as Intent?
                val intents = arrayOf<Intent?>(loginIntent, errorIntent)
                val activity = this.target as SplashActivity
                activity.startActivities(intents)
                try {
                    activity.overridePendingTransition(0, 0)
                } catch (ignore: Exception) {
                }
                activity.finish()
                try {
                    activity.overridePendingTransition(0, 0)
                } catch (ignore: Exception) {
                }
            }

            // Kind 23 runs the session start-up check on the splash activity.
            23 -> {
                handleSessionInit()
            }

            // Kind 24 sends a local broadcast that marks the episode in data as not watched, with
            // progress 0 and the duration from the progress entity in extra.
            24 -> {
                val activity = this.target as VideoPlayerActivity
                val intent = Intent("episode_progress_updated")
                intent.putExtra("episodeId", this.data as String?)
                intent.putExtra("progress", 0L)
                intent.putExtra("duration", (this.extra as EpisodeProgressEntity).duration)
                intent.putExtra("isWatched", false)
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(intent)
            }

            // Kind 25 ignores results that arrive after the player is released or after playback
            // moved to another id. Otherwise it stores the subtitle configuration, rebuilds the
            // media item with it and shows a confirmation toast.
            25 -> {
                val playerActivity = this.target as VideoPlayerActivity
                if (playerActivity.player == null || !TextUtils.equals(
                        this.data as String?,
                        playerActivity.playbackId
                    )
                ) {
                    return
                }
                playerActivity.subtitleConfig =
                    this.extra as MediaItem.SubtitleConfiguration?
                playerActivity.audioLanguage = this.data as String?
                playerActivity.rebuildMediaItem(playerActivity.subtitleConfig)
                Toast.makeText(
                    playerActivity,
                    playerActivity.getString(R.string.opensubtitles_subtitles_added),
                    Toast.LENGTH_SHORT
                )
                    .show()
            }

            // Kind 26 refreshes the VOD buffer label.
            26 -> {
                applyVodLabel()
            }

            // Kind 27 runs automatic subtitle selection.
            27 -> {
                selectSubtitleTrack()
            }

            // Kind 28 attaches the player view once.
            28 -> {
                attachPlayerOnce()
            }

            else -> {
                val activity = this.target as VideoPlayerActivity_TV
                val bufferView = activity.bufferText2
                if (bufferView != null) {
                    val bufferSingle: String? = this.data as String?
                    if (bufferSingle != null) {
                        bufferView.text = bufferSingle
                    }
                }
                val channelView = activity.channelText
                if (channelView != null) {
                    val channelId: String? = this.extra as String?
                    if (channelId != null) {
                        channelView.text = channelId
                    }
                }
            }
        }
    }
}
