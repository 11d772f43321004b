/*
 * Lets a user build custom groups of live channels, films and series. Three accordion sections
 * (LIVE, VOD, SERIE) list each type's groups, and a content grid lists library entries; tapping an
 * entry adds it to the selected group or removes it. onCreate wires views and listeners, then
 * reloadGroups hands off to loadGroupsFor, which fetches groups and categories on Dispatchers.IO
 * and calls selectType. selectType opens the type's section, picks a group, loads that group's
 * member keys and reruns the search. runSearch cancels the previous job, and loadContentItems
 * rebuilds groupItems, whose observer feeds the grid. Repository writes run on Dispatchers.IO and
 * are followed by a library change notification.
 */
package com.albevo.wave_iptv.ui.activities

import android.content.DialogInterface
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.InputType
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewFlipper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import kotlin.jvm.internal.Ref
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.apollogroup.tvplayer.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.BaseActivity
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.SerieEntity
import data.ContentEntry
import app.lookup.GroupSummary
import app.customgroup.GroupKey
import app.customgroup.PaletteOption
import items.CustomGroupItem
import items.GroupRow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import repository.CustomGroupRepository
import app.auth.SessionManager
import ui.ContentAdapter
import ui.GroupAdapter
import ui.LiveLibraryEvents
import ui.VodLibraryEvents
import util.AppToast
import util.SearchTextNormalizer
import kotlin.math.roundToInt

class CustomGroupManagementActivity : BaseActivity() {
    /**
     * Pairs a hex colour with its label resource; its position in paletteColors is also its row
     * index in the palette dialog.
     */
    internal data class PaletteColor(val hex: String, val nameRes: Int) : PaletteOption(hex, nameRes)

    // GroupKey (type, item id, playlist id) is app.customgroup.GroupKey.

    internal data class SectionBinding(
        val header: View,
        val chevron: ImageView,
        val countView: TextView,
        val recyclerView: RecyclerView,
        val emptyView: TextView,
        val adapter: GroupAdapter,
        var isOpen: Boolean = false
    )

    /**
     * The list the content grid shows. The observer in onCreate submits it and toggles the empty
     * view. updateItemSelection replaces the list with an edited copy instead of changing it in
     * place.
     */
    internal val groupItems = MutableLiveData<List<CustomGroupItem>>()
    /**
     * One of "LIVE", "VOD" or "SERIE". onCreate turns any other requested value into "VOD", and
     * every per-type map below is keyed by these three strings.
     */
    internal var currentType: String = "VOD"
    /**
     * The custom groups of each type from the last loadGroupsFor call. The selected-group lookups,
     * section visibility and counters all read from it. reloadGroups clears it when no profile or
     * playlist is active.
     */
    internal val groupListsByType = LinkedHashMap<String, List<GroupSummary>>()
    /**
     * Remembers the chosen group of each type, so returning to a type restores its selection.
     * onGroupSelected writes the entry before switching type, and confirmDeleteGroup nulls every
     * entry that points at a deleted group.
     */
    internal val selectedGroupIdByType = mutableMapOf<String, Long?>(
        "LIVE" to null,
        "VOD" to null,
        "SERIE" to null
    )

    // Categories de contenu disponibles pour le filtre groupe, par type.
    internal val groupsByType = mutableMapOf<String, List<Pair<Long, String>>>(
        "LIVE" to emptyList(),
        "VOD" to emptyList(),
        "SERIE" to emptyList()
    )

    /**
     * Maps each type string to its section views and adapter. It is built in onCreate, so the
     * section methods can only run after that point.
     */
    internal lateinit var sectionBindings: MutableMap<String, SectionBinding>

    /**
     * The group of currentType that edits and content taps apply to. When it is null, rename,
     * delete and palette are disabled and a content tap only shows a toast.
     */
    internal var selectedGroupId: Long? = null
    internal var initialLoad: Boolean = true

    /**
     * Holds the running content search; runSearch cancels it before launching the next one, so one
     * search job is active at a time.
     */
    internal var searchJob: Job? = null
    /**
     * Read from the intent extra. When no explicit type is given, "entry_epg" opens LIVE and
     * "entry_films" opens VOD.
     */
    internal var entryPoint: String? = null
    /**
     * Keys of the items that belong to the selected group. loadContentItems uses it to set each
     * item's isSelected flag. When it is empty, the selected-only button is disabled and
     * paletteSaved is reset.
     */
    internal var selectedGroupKeys: Set<GroupKey> = emptySet()
    /**
     * The last key passed to updateItemSelection, recorded whether or not the item's state
     * changed.
     */
    internal var selectedGroupKey: GroupKey? = null
    /**
     * When true, the grid shows only the selected group's content, the category filter and
     * select-all are disabled, and the selected-only button is tinted green. It is reset whenever
     * no group is selected or selectedGroupKeys is empty.
     */
    internal var paletteSaved: Boolean = false
    /**
     * Playlist used for browsing instead of the active session playlist; null means the active
     * one. It survives recreation through onSaveInstanceState, with -1 standing in for null.
     */
    internal var sourcePlaylistId: Long? = null
    internal var sourcePlaylistName: String? = null
    /**
     * Category filter state: the category id, its display name for the button description, and the
     * type it was chosen for. selectType clears all three when that type no longer matches
     * currentType.
     */
    internal var groupFilterId: Long? = null
    internal var groupFilterValue: String? = null
    internal var groupFilterSection: String? = null
    internal var lastImeVisible: Boolean? = null
    /**
     * Kept so onDestroy can detach the insets listener from the same root view.
     */
    internal var rootView: View? = null
    /**
     * requestFocusOn records the view it targets here. Its posted keyboard request only runs if
     * this still points at the same view.
     */
    internal var focusedView: View? = null
    /**
     * Set by requestFocusOn and by confirm keys. The search view's back-key handler intercepts
     * back only while this is true.
     */
    internal var focusRequested = false
    /**
     * Tracks whether the soft keyboard is showing; the root insets listener updates it.
     */
    internal var imeVisible = false
    /**
     * Holds the tutorial dialog while it is open, so onDestroy can dismiss it.
     */
    internal var activeDialog: AlertDialog? = null
    /**
     * True while selectAllFilteredContent is writing. updateSelectAllButton keeps the button
     * disabled during that time, so a second bulk run cannot start.
     */
    internal var selectAllBusy = false
    /**
     * The order here is the order of rows in the palette dialog; showPaletteDialog maps the tapped
     * index straight back into this list.
     */
    internal val paletteColors = listOf(
        PaletteColor("#FFB300", R.string.custom_groups_color_amber),
        PaletteColor("#7C4DFF", R.string.custom_groups_color_violet),
        PaletteColor("#26A69A", R.string.custom_groups_color_teal),
        PaletteColor("#42A5F5", R.string.custom_groups_color_sky),
        PaletteColor("#EF5350", R.string.custom_groups_color_red),
        PaletteColor("#AB47BC", R.string.custom_groups_color_purple),
        PaletteColor("#FF7043", R.string.custom_groups_color_orange),
        PaletteColor("#66BB6A", R.string.custom_groups_color_green)
    )

    internal lateinit var sessionManager: SessionManager
    /**
     * Every database read and write of this screen goes through this repository, on
     * Dispatchers.IO.
     */
    internal lateinit var repository: CustomGroupRepository

    internal lateinit var headerSubtitle: TextView
    internal lateinit var currentGroupTitle: TextView
    internal lateinit var createGroupButton: MaterialButton
    internal lateinit var renameGroupButton: MaterialButton
    internal lateinit var deleteGroupButton: MaterialButton
    internal lateinit var editPaletteButton: MaterialButton

    // Sections accordeon (En Direct / Films / Series)
    internal lateinit var liveSectionHeader: View
    internal lateinit var moviesSectionHeader: View
    internal lateinit var seriesSectionHeader: View
    internal lateinit var liveChevron: ImageView
    internal lateinit var moviesChevron: ImageView
    internal lateinit var seriesChevron: ImageView
    internal lateinit var liveCountView: TextView
    internal lateinit var moviesCountView: TextView
    internal lateinit var seriesCountView: TextView

    internal lateinit var liveGroupsRecycler: RecyclerView
    internal lateinit var moviesGroupsRecycler: RecyclerView
    internal lateinit var seriesGroupsRecycler: RecyclerView
    internal lateinit var liveEmptyGroupsView: TextView
    internal lateinit var moviesEmptyGroupsView: TextView
    internal lateinit var seriesEmptyGroupsView: TextView
    /**
     * Each adapter gets two callbacks bound to its type: the first selects a row, the second opens
     * the rename/delete options.
     */
    internal lateinit var liveGroupsAdapter: GroupAdapter
    internal lateinit var moviesGroupsAdapter: GroupAdapter
    internal lateinit var seriesGroupsAdapter: GroupAdapter

    internal lateinit var contentRecycler: RecyclerView
    /**
     * Starts at 4 spans; updateGridColumns later sets it to 4 or 5 from the measured width.
     */
    internal lateinit var contentGridLayoutManager: GridLayoutManager
    internal lateinit var contentAdapter: ContentAdapter
    internal lateinit var emptyContentView: TextView
    internal lateinit var searchView: SearchView
    internal lateinit var sourcePlaylistButton: MaterialButton
    internal lateinit var filterSelectedButton: ImageButton
    internal lateinit var groupFilterButton: ImageButton
    internal lateinit var selectAllFilteredButton: ImageButton

    /**
     * Only the source playlist filter is saved. putLong cannot store null, so -1 marks "no
     * filter", and onCreate reads it back as null.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong("state_source_playlist_id", sourcePlaylistId ?: -1L)
        outState.putString("state_source_playlist_name", sourcePlaylistName)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_group_management)

        // Clearing FLAG_ALT_FOCUSABLE_IM restores the default link between focusable views and the
        // input method, so the search field can open the soft keyboard. ADJUST_RESIZE shrinks the
        // layout while the keyboard is shown.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        sessionManager = SessionManager.getInstance(this)
        // The !! makes onCreate throw if getInstance returns null.
        repository = CustomGroupRepository(AppDatabase.getInstance(applicationContext)!!)

        entryPoint = intent.getStringExtra("extra_entrypoint")
        val requestedType = intent.getStringExtra("extra_group_type")
        // Maps the entry point to a default type. It is used only when no explicit
        // "extra_group_type" was passed.
        val entryPointType = when (entryPoint) {
            "entry_epg" -> "LIVE"
            "entry_films" -> "VOD"
            else -> null
        }
        // Only SERIE and LIVE pass the filter; everything else becomes VOD. Examples: an extra of
        // "SERIE" gives SERIE; no extra with "entry_epg" gives LIVE; an extra of "foo" or no input
        // at all gives VOD.
        currentType = (requestedType ?: entryPointType).takeIf {
            it == "SERIE" || it == "LIVE"
        } ?: "VOD"
        // On a fresh start savedInstanceState is null, so this is null. After recreation, the -1
        // marker is turned back into null.
        sourcePlaylistId = savedInstanceState
            ?.getLong("state_source_playlist_id", -1L)
            ?.takeIf { it != -1L }
        sourcePlaylistName = savedInstanceState?.getString("state_source_playlist_name")
        // A saved name without a saved id is dropped, so the label falls back to the "all
        // playlists" text.
        if (sourcePlaylistId == null) {
            sourcePlaylistName = null
        }

        headerSubtitle = findViewById(R.id.tvHeaderSubtitle)
        currentGroupTitle = findViewById(R.id.tvLibraryTitle)
        createGroupButton = findViewById(R.id.btnCreateGroup)
        renameGroupButton = findViewById(R.id.btnRenameGroup)
        deleteGroupButton = findViewById(R.id.btnDeleteGroup)
        editPaletteButton = findViewById(R.id.btnEditPalette)
        // Sections accordeon
        liveSectionHeader = findViewById(R.id.sectionLiveHeader)
        moviesSectionHeader = findViewById(R.id.sectionMoviesHeader)
        seriesSectionHeader = findViewById(R.id.sectionSeriesHeader)
        liveChevron = findViewById(R.id.ivSectionLiveChevron)
        moviesChevron = findViewById(R.id.ivSectionMoviesChevron)
        seriesChevron = findViewById(R.id.ivSectionSeriesChevron)
        liveCountView = findViewById(R.id.tvSectionLiveCount)
        moviesCountView = findViewById(R.id.tvSectionMoviesCount)
        seriesCountView = findViewById(R.id.tvSectionSeriesCount)

        liveGroupsRecycler = findViewById(R.id.rvGroupsLive)
        moviesGroupsRecycler = findViewById(R.id.rvGroupsMovies)
        seriesGroupsRecycler = findViewById(R.id.rvGroupsSeries)
        liveEmptyGroupsView = findViewById(R.id.tvEmptyGroupsLive)
        moviesEmptyGroupsView = findViewById(R.id.tvEmptyGroupsMovies)
        seriesEmptyGroupsView = findViewById(R.id.tvEmptyGroupsSeries)

        contentRecycler = findViewById(R.id.rvContentLibrary)
        emptyContentView = findViewById(R.id.tvEmptyContent)
        searchView = findViewById(R.id.searchContentView)
        sourcePlaylistButton = findViewById(R.id.btnSourcePlaylistFilter)
        filterSelectedButton = findViewById(R.id.btnFilterSelected)
        groupFilterButton = findViewById(R.id.btnGroupFilter)
        selectAllFilteredButton = findViewById(R.id.btnSelectAllFiltered)
        // Selection is what lets a marquee-ellipsized TextView scroll; updateCurrentGroupTitle
        // sets it again after each text change.
        currentGroupTitle.isSelected = true

        // No group is selected yet, so this starts rename, delete and palette disabled and shows
        // the placeholder title.
        updateActionButtons()

        // Tracks keyboard visibility from window insets. The listener returns the insets
        // unchanged, so child views still receive them. requestApplyInsets triggers a first
        // dispatch.
        findViewById<View>(android.R.id.content)?.let { root ->
            this.rootView = root
            imeVisible = ViewCompat.getRootWindowInsets(root)?.isVisible(WindowInsetsCompat.Type.ime()) == true
            ViewCompat.setOnApplyWindowInsetsListener(root) { _, insets ->
                imeVisible = insets.isVisible(WindowInsetsCompat.Type.ime())
                insets
            }
            ViewCompat.requestApplyInsets(root)
        }

        liveGroupsAdapter = GroupAdapter(
            { row -> onGroupSelected("LIVE", row) },
            { row -> showGroupOptionsDialog("LIVE", row.id) }
        )
        moviesGroupsAdapter = GroupAdapter(
            { row -> onGroupSelected("VOD", row) },
            { row -> showGroupOptionsDialog("VOD", row.id) }
        )
        seriesGroupsAdapter = GroupAdapter(
            { row -> onGroupSelected("SERIE", row) },
            { row -> showGroupOptionsDialog("SERIE", row.id) }
        )

        // Local helper that gives each section list a vertical layout manager and fixed size.
        fun setupSectionRecycler(recycler: RecyclerView, adapter: GroupAdapter) {
            recycler.layoutManager = LinearLayoutManager(this)
            recycler.adapter = adapter
            recycler.setHasFixedSize(true)
        }
        setupSectionRecycler(liveGroupsRecycler, liveGroupsAdapter)
        setupSectionRecycler(moviesGroupsRecycler, moviesGroupsAdapter)
        setupSectionRecycler(seriesGroupsRecycler, seriesGroupsAdapter)

        // Tapping the header of an open section collapses it. Tapping a closed one goes through
        // toggleSection to selectType with forceReload, which opens it and selects a group.
        liveSectionHeader.setOnClickListener { toggleSection("LIVE") }
        moviesSectionHeader.setOnClickListener { toggleSection("VOD") }
        seriesSectionHeader.setOnClickListener { toggleSection("SERIE") }

        // Lets the section methods look up a section's views and adapter by type string. The
        // initial isOpen values match the calls that follow.
        sectionBindings = mutableMapOf(
            "LIVE" to SectionBinding(
                liveSectionHeader, liveChevron, liveCountView, liveGroupsRecycler,
                liveEmptyGroupsView, liveGroupsAdapter, isOpen = true
            ),
            "VOD" to SectionBinding(
                moviesSectionHeader, moviesChevron, moviesCountView, moviesGroupsRecycler,
                moviesEmptyGroupsView, moviesGroupsAdapter, isOpen = false
            ),
            "SERIE" to SectionBinding(
                seriesSectionHeader, seriesChevron, seriesCountView, seriesGroupsRecycler,
                seriesEmptyGroupsView, seriesGroupsAdapter, isOpen = false
            )
        )
        setSectionExpanded("LIVE", true, animate = false)
        setSectionExpanded("VOD", false, animate = false)
        setSectionExpanded("SERIE", false, animate = false)

        // A tap on a grid item toggles its membership in the selected group.
        contentAdapter = ContentAdapter { item -> toggleContentItem(item) }
        contentGridLayoutManager = GridLayoutManager(this, 4)
        contentRecycler.layoutManager = contentGridLayoutManager
        contentRecycler.adapter = contentAdapter
        contentRecycler.setHasFixedSize(true)
        // A null value is shown as an empty list, and the empty-content text appears exactly when
        // the list is empty.
        groupItems.observe(this) { list ->
            val safeList = list ?: emptyList()
            contentAdapter.submitList(safeList)
            emptyContentView.visibility = if (safeList.isEmpty()) View.VISIBLE else View.GONE
        }
        // Seeds an empty list so the observer runs once and shows the empty view before the first
        // search finishes.
        if (groupItems.value == null) {
            groupItems.value = emptyList()
        }
        // Recomputes the columns only when the width changes; height-only changes such as the
        // keyboard resizing the window are ignored.
        contentRecycler.addOnLayoutChangeListener { _, left, _, right, _, oldLeft, _, oldRight, _ ->
            if (right - left != oldRight - oldLeft) {
                updateGridColumns()
            }
        }
        // Posted so the parent has been measured; updateGridColumns returns early while the parent
        // width is 0.
        contentRecycler.post { updateGridColumns() }

        // Configuration du SearchView
        var focusedSearchField: View? = null
        // Keeps the search field always expanded, with no submit button.
        searchView.setIconifiedByDefault(false)
        searchView.isIconified = false
        searchView.setSubmitButtonEnabled(false)
        searchView.isActivated = false
        // Both submit and every text change run a search. Each call cancels the previous job, so
        // fast typing leaves only the last query running.
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                runSearch(query.orEmpty(), force = true)
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                runSearch(newText.orEmpty(), force = false)
                return true
            }
        })

        // Activation explicite du clic/focus/IME sur le champ de saisie interne.
        val searchEditText = searchView.findViewById<EditText>(R.id.search_src_text)
        // search_src_text is the AppCompat id of the SearchView's inner text field; every setup
        // step below depends on finding it.
        if (searchEditText != null) {
            searchEditText.isFocusable = true
            searchEditText.isFocusableInTouchMode = true
            searchEditText.isCursorVisible = true
            // Any exception from this setter is swallowed, and the field keeps its default
            // behaviour.
            try {
                searchEditText.showSoftInputOnFocus = true
            } catch (e: Exception) {
            }
            searchEditText.setTextColor(ContextCompat.getColor(this, R.color.text_primary))
            searchEditText.setHintTextColor(ContextCompat.getColor(this, R.color.text_secondary))
            searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            searchEditText.setOnClickListener { requestFocusOn(searchEditText) }
            // DPAD center and Enter go to handleConfirmKey, which consumes the key-down and hides
            // the keyboard on key-up. All other keys fall through to normal handling.
            searchEditText.setOnKeyListener { v, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                    handleConfirmKey(v, event)
                } else {
                    false
                }
            }
            // Search, Go and Done actions from the keyboard run the search and hide the keyboard.
            searchEditText.setOnEditorActionListener { v, actionId, _ -> onSearchEditorAction(v, actionId) }
        }

        // Clears the plate's background and sends clicks on the plate or edit frame to the inner
        // field, so any tap inside the search box focuses it.
        searchView.findViewById<View>(R.id.search_plate)?.apply {
            setBackgroundColor(0)
            setOnClickListener { searchEditText?.let { requestFocusOn(it) } }
        }
        searchView.findViewById<View>(R.id.search_edit_frame)?.setOnClickListener {
            searchEditText?.let { requestFocusOn(it) }
        }
        // focusedSearchField records whether the inner field holds focus. The query-focus listener
        // below uses it to avoid pushing focus a second time. The cursor is hidden when focus
        // leaves.
        searchEditText?.setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                focusedSearchField = view
            } else {
                if (focusedSearchField === view) focusedSearchField = null
                (view as? TextView)?.isCursorVisible = false
            }
        }
        // If the query gains focus while the inner field does not hold it, focus is moved into the
        // inner field and the keyboard is requested.
        searchView.setOnQueryTextFocusChangeListener { _, hasFocus ->
            if (hasFocus && focusedSearchField == null) {
                searchEditText?.let { requestFocusOn(it) }
            }
        }
        searchView.setOnClickListener { searchEditText?.let { requestFocusOn(it) } }
        searchView.setOnSearchClickListener { searchEditText?.let { requestFocusOn(it) } }
        // Refocuses the field; returning false lets SearchView run its default close handling.
        searchView.setOnCloseListener {
            searchEditText?.let { requestFocusOn(it) }
            false
        }
        // Back, Escape or gamepad B is intercepted only while focusRequested is true. Both key
        // events are consumed, but the keyboard is hidden only on key-up. That call also sets
        // focusRequested to false, so the next back press is handled normally.
        searchView.setOnKeyListener { _, keyCode, event ->
            if (isBackKey(keyCode) && focusRequested && searchEditText != null) {
                if (event.action == KeyEvent.ACTION_UP) {
                    dismissKeyboard(false, false, searchEditText)
                }
                true
            } else {
                false
            }
        }
        // Focus landing on the SearchView container is moved to the inner text field.
        searchView.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                searchEditText?.requestFocus()
            }
        }

        sourcePlaylistButton.setOnClickListener { showSourcePlaylistPicker() }
        // Each filter button gets its handler, then an initial refresh so its enabled state and
        // tint match the empty starting state.
        updateSourcePlaylistLabel()

        filterSelectedButton.setOnClickListener { toggleSelectedFilter() }
        updateSelectedFilterButton()

        groupFilterButton.setOnClickListener { showGroupFilterDialog() }
        updateGroupFilterButton()

        selectAllFilteredButton.setOnClickListener { selectAllFilteredContent() }
        updateSelectAllButton()

        createGroupButton.setOnClickListener { showCreateGroupDialog() }
        // Rename and delete do nothing when findSelectedGroup finds no group for currentType.
        renameGroupButton.setOnClickListener { findSelectedGroup()?.let { showRenameDialog(it) } }
        deleteGroupButton.setOnClickListener { findSelectedGroup()?.let { confirmDeleteGroup(it) } }
        editPaletteButton.setOnClickListener { showPaletteDialog() }

        updateHeaderSubtitle()
        // forceReload makes selectType pick the remembered group of the type, or the first one in
        // its list.
        reloadGroups(autoOpen = true, forceReload = true)

        // Afficher le tutoriel interactif a la premiere visite
        val prefs = getSharedPreferences("custom_group_management_prefs", MODE_PRIVATE)
        // An id of -1 counts as no profile, so the key falls back to the "global" suffix. For
        // example, profile 7 gives "custom_group_tutorial_seen_7".
        val profileId = sessionManager.getActiveProfileId().takeIf { it != -1L }
        val tutorialKey = "custom_group_tutorial_seen_" + (profileId?.toString() ?: "global")
        if (!prefs.getBoolean(tutorialKey, false)) {
            // Posted to the decor view so the tutorial dialog opens after the first layout pass.
            window.decorView.post { showCustomGroupTutorial(prefs, tutorialKey) }
        }
    }

    /**
     * Dismisses the tutorial dialog and detaches the insets listener before the activity goes
     * away, and resets the focus state.
     */
    override fun onDestroy() {
        activeDialog?.dismiss()
        activeDialog = null
        selectAllBusy = false
        rootView?.let { ViewCompat.setOnApplyWindowInsetsListener(it, null) }
        rootView = null
        focusedView = null
        focusRequested = false
        super.onDestroy()
    }

    /**
     * Finds the item by type, id and playlist id; if it is not in the list, nothing happens. If
     * the flag already matches, no new list is emitted. Otherwise an edited copy replaces the
     * list, so the adapter gets a new list instance to diff.
     */
    internal fun updateItemSelection(key: GroupKey, selected: Boolean) {
        val items = groupItems.value ?: emptyList()
        val index = items.indexOfFirst {
            it.type == key.type && it.id == key.itemId && it.playlistId == key.playlistId
        }
        if (index == -1) return
        val item = items[index]
        if (item.isSelected == selected) {
            selectedGroupKey = key
        } else {
            val updated = items.toMutableList()
            updated[index] = item.copy(isSelected = selected)
            selectedGroupKey = key
            groupItems.value = updated
        }
    }

    /**
     * Looks only in currentType's list, so a remembered id of another type is never returned.
     */
    internal fun findSelectedGroup(): GroupSummary? {
        val id = selectedGroupId ?: return null
        val list = groupListsByType[currentType] ?: return null
        return list.firstOrNull { it.group.id == id }
    }

    /**
     * VOD and SERIE share one change event; LIVE has its own. Any other type string notifies
     * nothing.
     */
    internal fun notifyLibraryChanged(type: String) {
        when (type) {
            "LIVE" -> LiveLibraryEvents.notifyChanged()
            "VOD", "SERIE" -> VodLibraryEvents.notifyChanged()
        }
    }

    internal fun notifyCurrentLibraryChanged() {
        notifyLibraryChanged(currentType)
    }

    /**
     * Treats Back, Escape and the gamepad B button as back keys.
     */
    internal fun isBackKey(keyCode: Int): Boolean {
        return keyCode == KeyEvent.KEYCODE_BACK ||
            keyCode == KeyEvent.KEYCODE_ESCAPE ||
            keyCode == KeyEvent.KEYCODE_BUTTON_B
    }

    /**
     * The query must already be normalized, and an empty query matches every entry. Each field is
     * normalized and tested as a substring: first the entry-level fields, then type-specific
     * fields of the wrapped entity. An entry wrapping none of the three entity types fails unless
     * an entry-level field matched.
     */
    internal fun matchesSearch(entry: ContentEntry, normalizedQuery: String): Boolean {
        if (normalizedQuery.isEmpty()) return true
        val matches = sequenceOf(entry.title, entry.subtitle, entry.groupName, entry.originalTitle)
            .filterNotNull()
            .any { SearchTextNormalizer.normalizeSearchText(it).contains(normalizedQuery) }
        if (matches) return true

        val extraFields = when (val original = entry.original) {
            is FilmEntity -> sequenceOf(original.title, original.originalTitle, original.genre, original.getCategoryName())
            is SerieEntity -> sequenceOf(
                original.name, original.originalName, original.genre,
                original.cast, original.director, original.plot
            )
            is ChaineTVEntity -> sequenceOf(original.name, original.getDisplayName(), original.groupTitle)
            else -> return false
        }
        return extraFields.filterNotNull()
            .any { SearchTextNormalizer.normalizeSearchText(it).contains(normalizedQuery) }
    }

    /**
     * step is zero-based and the counter shows step + 1; for example, step 2 of 4 shows 3 of 4. On
     * the last step the next button shows the "done" label. The indicator at the current step gets
     * the accent tint at full alpha, and the others the secondary tint at half alpha.
     */
    internal fun updateTutorialStep(
        total: Int,
        counterView: TextView,
        flipper: ViewFlipper,
        previousButton: MaterialButton?,
        nextButton: MaterialButton,
        indicators: List<View>,
        step: Int
    ) {
        // Shows the flipper child at this step; the counter, buttons and indicators below are
        // updated to match.
        flipper.displayedChild = step
        counterView.text = getString(R.string.custom_groups_tutorial_counter, step + 1, total)
        val isFirst = step == 0
        val isLast = step == total - 1
        // The previous button is hidden and disabled on the first step.
        previousButton!!.visibility = if (!isFirst) View.VISIBLE else View.GONE
        previousButton.isEnabled = !isFirst
        nextButton.setText(
            if (isLast) R.string.custom_groups_tutorial_done else R.string.custom_groups_tutorial_next
        )
        if (indicators.isNotEmpty()) {
            val activeColor = ContextCompat.getColor(this, R.color.accent_color)
            val inactiveColor = ContextCompat.getColor(this, R.color.text_secondary)
            indicators.forEachIndexed { index, indicator ->
                ViewCompat.setBackgroundTintList(
                    indicator,
                    ColorStateList.valueOf(if (index == step) activeColor else inactiveColor)
                )
                indicator.alpha = if (index == step) 1f else 0.5f
            }
        }
    }

    /**
     * Stores the choice for its type first, so a type switch through selectType picks it up. For
     * the current type, a different group refreshes the highlight, buttons, title and scroll
     * position, then reloads membership. Tapping the already selected group only refreshes the
     * buttons, title and scroll.
     */
    internal fun onGroupSelected(type: String, row: GroupRow) {
        selectedGroupIdByType[type] = row.id
        if (currentType != type) {
            selectType(type, rerunSearch = true, forceReload = false, animate = true)
            return
        }
        val groupId = row.id
        if (selectedGroupId != groupId) {
            selectedGroupId = groupId
            updateSectionFilters()
            updateActionButtons()
            updateCurrentGroupTitle(groupId, type)
            scrollToSelectedGroup(groupId, type, scrollToTop = true)
            // Without an active playlist there is no content to mark, so membership is simply
            // cleared.
            if (sessionManager.getActivePlaylistId() == -1L) {
                selectedGroupKeys = emptySet()
                updateSelectedFilterButton()
            } else {
                // Keys are loaded before the search in the same coroutine, so the rebuilt items
                // carry the new group's isSelected flags.
                lifecycleScope.launch {
                    loadSelectedKeys(row.id)
                    runSearch(searchView.query?.toString().orEmpty(), force = false)
                }
            }
        } else {
            updateActionButtons()
            scrollToSelectedGroup(groupId, type, scrollToTop = true)
            updateCurrentGroupTitle(groupId, type)
        }
    }

    /**
     * Needs both an active profile and an active playlist; if either id is -1, the grid is
     * emptied.
     */
    internal suspend fun loadContentItems(query: String) {
        val profileId = sessionManager.getActiveProfileId()
        val playlistId = sessionManager.getActivePlaylistId()
        if (profileId == -1L || playlistId == -1L) {
            groupItems.value = emptyList()
            return
        }

        val normalizedSearch = SearchTextNormalizer.normalizeSearchText(query)
        // Builds up to three search terms: the trimmed query, its normalized form if that differs,
        // and a variant with vowels masked. A blank query gives no terms.
        val searchTerms: List<String> = if (query.isBlank()) {
            emptyList()
        } else {
            val terms = ArrayList<String>()
            val trimmed = query.trim()
            if (trimmed.isNotEmpty()) {
                terms.add(trimmed)
                val normalized = SearchTextNormalizer.normalizeSearchText(trimmed)
                if (normalized != trimmed) {
                    terms.add(normalized)
                }
                // Variante ou les voyelles sont remplacees par '_'
                var additional = ""
                // The masked variant is built only for normalized text of at least 5 characters
                // that has at least one vowel and at least 3 consonants, with consonants not fewer
                // than vowels.
                if (normalized.isNotEmpty() && normalized.length >= 5) {
                    var vowelCount = 0
                    var consonantCount = 0
                    for (ch in normalized) {
                        if (ch.isLetterOrDigit()) {
                            // Only letters and digits are counted, and every character in
                            // "aeiounyc" counts as a vowel. Example: "matrix" has 2 vowels (a, i)
                            // and 4 consonants, so it qualifies.
                            if (ch in "aeiounyc") vowelCount++ else consonantCount++
                        }
                    }
                    if (vowelCount != 0 && consonantCount >= 3 && consonantCount >= vowelCount) {
                        var replaced = false
                        val builder = StringBuilder(normalized.length)
                        for (ch in normalized) {
                            // Every character in the vowel set becomes '_'; all others, including
                            // punctuation, are kept. Example: "matrix" becomes "m_tr_x".
                            if (ch in "aeiounyc") {
                                builder.append('_')
                                replaced = true
                            } else {
                                builder.append(ch)
                            }
                        }
                        if (replaced) {
                            additional = builder.toString()
                        }
                    }
                }
                // The variant is added only if it is not already one of the terms.
                if (additional.isNotEmpty() && !terms.contains(additional)) {
                    terms.add(additional)
                }
            }
            ArrayList(terms)
        }

        var entries: List<ContentEntry>
        // In selected-only mode the grid shows the selected group's content, and the query and
        // filters are not applied. With no selected group the grid is empty.
        if (paletteSaved) {
            val groupId = selectedGroupId
            entries = if (groupId == null) {
                emptyList()
            } else {
                withContext(Dispatchers.IO) { repository.getGroupContent(groupId, profileId) }
            }
        } else {
            val filterId = groupFilterId
            // With no category filter, the repository search gets the type, the optional source
            // playlist, the raw query, the terms and the normalized query.
            if (filterId == null) {
                val type = currentType
                val playlistFilter = sourcePlaylistId
                entries = withContext(Dispatchers.IO) {
                    repository.searchContent(profileId, playlistFilter, type, query, searchTerms, normalizedSearch)
                }
            } else {
                // A category filter loads that category's content first; matching against the
                // query is then done in memory with matchesSearch.
                val filterType = groupFilterSection ?: currentType
                val playlistFilter = sourcePlaylistId
                entries = withContext(Dispatchers.IO) {
                    repository.getCategoryContent(profileId, playlistFilter, filterType, filterId)
                }
                // Drops entries of other types when the filter was chosen for a different type
                // than the one shown.
                if (filterType != currentType) {
                    entries = entries.filter { it.type == currentType }
                }
                if (query.isNotBlank()) {
                    entries = entries.filter { matchesSearch(it, normalizedSearch) }
                }
            }
        }

        // For LIVE items the subtitle is the channel's group name; for others it is the entry's
        // own subtitle. meta is the group name, or a fallback label when it is blank: the live
        // label for LIVE, the "unassigned" label otherwise. isSelected comes from membership in
        // selectedGroupKeys.
        val items = entries.map { entry ->
            val key = GroupKey(entry.type, entry.id, entry.playlistId)
            val isLive = entry.type == "LIVE"
            val groupName = entry.groupName?.takeIf { it.isNotBlank() }
            val subtitle = if (isLive) groupName else entry.subtitle
            val meta = groupName ?: if (isLive) {
                getString(R.string.custom_groups_type_live)
            } else {
                getString(R.string.custom_groups_group_unassigned)
            }
            CustomGroupItem(
                entry.id,
                entry.title,
                subtitle,
                meta,
                entry.imageUrl,
                entry.playlistId,
                entry.type,
                entry.original,
                selectedGroupKeys.contains(key),
                entry.groupName
            )
        }
        // Runs back on the lifecycleScope's main dispatcher after withContext returns, so setting
        // the LiveData value directly is allowed here.
        groupItems.value = items
        updateSelectAllButton()
    }

    /**
     * A null group clears membership. Otherwise the repository rows become GroupKey values in a
     * set, so duplicate rows collapse into one key. The selected-only button is refreshed either
     * way.
     */
    internal suspend fun loadSelectedKeys(groupId: Long?) {
        if (groupId == null) {
            selectedGroupKeys = emptySet()
            updateSelectedFilterButton()
            return
        }
        val keys = repository.getGroupContentKeys(groupId)
        selectedGroupKeys = keys.map { GroupKey(it.type, it.itemId, it.playlistId) }.toSet()
        updateSelectedFilterButton()
    }

    /**
     * Returns without a dialog if the group is not in its type's list. Row 0 renames and row 1
     * deletes; the title prefers the custom name over the original name.
     */
    internal fun showGroupOptionsDialog(type: String, groupId: Long) {
        val list = groupListsByType[type] ?: return
        val group = list.firstOrNull { it.group.id == groupId } ?: return
        val options = arrayOf<CharSequence>(
            getString(R.string.custom_groups_action_rename),
            getString(R.string.custom_groups_action_delete)
        )
        val name = group.group.customName ?: group.group.originalName
        val builder = MaterialAlertDialogBuilder(this)
            .setTitle(name ?: "")
            .setItems(options) { _, which ->
                when (which) {
                    0 -> showRenameDialog(group)
                    1 -> confirmDeleteGroup(group)
                }
            }
        showStyledDialog(builder).show()
    }

    /**
     * Closes every other open section with the given animation; the excepted section is left as it
     * is.
     */
    internal fun collapseOtherSections(exceptType: String, animate: Boolean) {
        sectionBindings.filter { it.key != exceptType }
            .forEach { (type, binding) ->
                if (binding.isOpen) setSectionExpanded(type, false, animate)
            }
    }

    /**
     * After the delete, any per-type memory that pointed at this group is cleared. The forced
     * reload then makes selectType fall back to the first group of the type.
     */
    internal fun confirmDeleteGroup(group: GroupSummary) {
        val builder = MaterialAlertDialogBuilder(this)
        builder.setTitle(R.string.custom_groups_action_delete)
        builder.setMessage(R.string.custom_groups_dialog_delete_confirm)
        val dialogBuilder = builder
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(R.string.dialog_action_delete) { _, _ ->
                lifecycleScope.launch {
                    withContext(Dispatchers.IO) { repository.deleteGroup(group.group.id) }
                    for (type in selectedGroupIdByType.keys) {
                        if (selectedGroupIdByType[type] == group.group.id) selectedGroupIdByType[type] = null
                    }
                    reloadGroups(autoOpen = false, forceReload = true)
                }
            }
        showStyledDialog(dialogBuilder).show()
    }

    /**
     * Creates the dialog without showing it. Button styling waits for the show listener, because a
     * dialog's buttons are only available once it is shown.
     */
    internal fun showStyledDialog(builder: MaterialAlertDialogBuilder): AlertDialog {
        val dialog = builder.create()
        dialog.window?.setBackgroundDrawableResource(R.drawable.custom_group_dialog_background)
        dialog.setOnShowListener { styleDialogButtons(dialog) }
        return dialog
    }

    /**
     * Does nothing when scrolling is not requested, no group is given, or the adapter has no
     * position for the id. The scroll is posted so it runs after pending list updates.
     */
    internal fun scrollToSelectedGroup(groupId: Long?, type: String, scrollToTop: Boolean) {
        if (!scrollToTop || groupId == null) return
        val binding = sectionBindings[type] ?: return
        val pos = binding.adapter.positionOf(groupId) ?: return
        binding.recyclerView.post { binding.recyclerView.scrollToPosition(pos) }
    }

    /**
     * Consumes the key-down so the action fires once, on key-up. There the keyboard is hidden
     * while focus stays put. Any other key action is left unhandled.
     */
    internal fun handleConfirmKey(view: View, event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            return true
        }
        if (event.action == KeyEvent.ACTION_UP) {
            dismissKeyboard(false, true, view)
            return true
        }
        return false
    }

    /**
     * Hides the keyboard in two ways: through InputMethodManager, which needs the target's window
     * token, and through the insets controller. It records target and requested for the back-key
     * handling. Focus is cleared only if asked, and a TextView target loses its visible cursor.
     */
    internal fun dismissKeyboard(clearInputFocus: Boolean, requested: Boolean, target: View?) {
        focusedView = target
        focusRequested = requested

        val imm = getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager
        val windowToken = target?.windowToken
        if (windowToken != null && imm != null) {
            imm.hideSoftInputFromWindow(windowToken, 0)
        }

        if (target != null) {
            WindowInsetsControllerCompat(window, target).hide(WindowInsetsCompat.Type.ime())
        }

        if (clearInputFocus && target != null) {
            target.clearFocus()
        }

        if (target is TextView) {
            target.isCursorVisible = false
        }
    }

    /**
     * Gives a dialog window the same keyboard behaviour as the activity. Its field focuses on
     * click, handles confirm keys like the search field, and shows the cursor when it gains focus.
     */
    internal fun setupDialogInput(dialog: AlertDialog, inputEditText: TextInputEditText) {
        dialog.window?.let {
            it.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
            it.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
        inputEditText.setOnClickListener { requestFocusOn(inputEditText) }
        inputEditText.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                handleConfirmKey(v, event)
            } else {
                false
            }
        }
        inputEditText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                inputEditText.isCursorVisible = true
            }
        }
    }

    /**
     * Prefills the field with the current name and puts the cursor at its end. A name that is
     * empty after trimming is ignored without a message. The reload is not forced, so the current
     * selection is kept.
     */
    internal fun showRenameDialog(group: GroupSummary) {
        val dialogView = layoutInflater.inflate(R.layout.dialog_custom_group_text_input, null)
        val inputLayout = dialogView.findViewById<TextInputLayout>(R.id.dialogInputLayout)!!
        val inputEditText = dialogView.findViewById<TextInputEditText>(R.id.dialogInputEditText)!!

        inputLayout.hint = getString(R.string.custom_groups_dialog_name_hint)
        inputLayout.isHintEnabled = true
        inputLayout.isHintAnimationEnabled = true

        inputEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        val currentName = group.group.customName ?: group.group.originalName
        inputEditText.setText(currentName ?: "")
        inputEditText.setSelection(inputEditText.text?.length ?: 0)

        val builder = MaterialAlertDialogBuilder(this)
        builder.setTitle(R.string.custom_groups_action_rename)
        val dialog = builder
            .setView(dialogView)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(R.string.dialog_action_save) { _, _ ->
                val newName = inputEditText.text?.toString()?.trim().orEmpty()
                if (newName.isNotEmpty()) {
                    lifecycleScope.launch {
                        withContext(Dispatchers.IO) { repository.renameGroup(group.group.id, newName) }
                        reloadGroups(autoOpen = false, forceReload = false)
                    }
                }
            }
            .create()
        dialog.window?.setBackgroundDrawableResource(R.drawable.custom_group_dialog_background)
        setupDialogInput(dialog, inputEditText)
        dialog.setOnShowListener {
            styleDialogButtons(dialog)
            requestFocusOn(inputEditText)
        }
        dialog.show()
    }

    /**
     * With an active profile and playlist, the groups load in a coroutine. Otherwise every group
     * list, selection, playlist filter and category filter is cleared, and the views are reset to
     * the empty state.
     */
    internal fun reloadGroups(autoOpen: Boolean, forceReload: Boolean) {
        val activeProfile = sessionManager.getActiveProfileId()
        val activePlaylist = sessionManager.getActivePlaylistId()
        if (activeProfile != -1L && activePlaylist != -1L) {
            lifecycleScope.launch {
                loadGroupsFor(activeProfile, activePlaylist, autoOpen, forceReload)
            }
            return
        }

        // Aucun profil ou aucune source active : on vide toute l'interface
        groupListsByType.clear()
        for (type in groupsByType.keys) {
            groupsByType[type] = emptyList()
        }
        for (type in selectedGroupIdByType.keys) {
            selectedGroupIdByType[type] = null
        }
        sourcePlaylistId = null
        sourcePlaylistName = null
        groupFilterId = null
        groupFilterValue = null
        groupFilterSection = null

        sectionBindings.values.forEach { binding ->
            binding.adapter.submitList(emptyList())
            // Uses the same "(n)" format as loadGroupsFor, here with a count of 0.
            binding.countView.text = "(0)"
        }
        groupItems.value = emptyList()
        emptyContentView.visibility = View.VISIBLE
        selectedGroupKeys = emptySet()
        updateCurrentGroupTitle(null, currentType)
        updateActionButtons()
        updateSourcePlaylistLabel()
        updateGroupFilterButton()
        sectionBindings.keys.forEach { updateSectionVisibility(it) }
    }

    /**
     * The source playlist filter, when set, replaces the active playlist for both queries. Only
     * the three keys of groupsByType are copied, and types missing from a result become empty
     * lists. selectType then applies the current type to the fresh data.
     */
    internal suspend fun loadGroupsFor(profileId: Long, playlistId: Long, autoOpen: Boolean, forceReload: Boolean) {
        val playlistFilter = sourcePlaylistId ?: playlistId
        val groups = withContext(Dispatchers.IO) { repository.getGroupsByType(profileId, playlistFilter) }
        val categories = withContext(Dispatchers.IO) { repository.getContentCategories(profileId, playlistFilter) }
        groupListsByType.clear()
        for (type in groupsByType.keys) {
            groupListsByType[type] = groups[type].orEmpty()
            groupsByType[type] = categories[type].orEmpty()
        }
        sectionBindings.forEach { (type, binding) ->
            val list = groupListsByType[type].orEmpty()
            binding.adapter.submitList(list)
            binding.countView.text = "(${list.size})"
            updateSectionVisibility(type)
        }
        selectType(currentType, rerunSearch = true, forceReload = forceReload, animate = autoOpen)
    }

    /**
     * A closed section hides both its list and its empty text. An open one shows the list when its
     * type has groups, and the empty text otherwise.
     */
    internal fun updateSectionVisibility(type: String) {
        val binding = sectionBindings[type] ?: return
        if (!binding.isOpen) {
            binding.recyclerView.visibility = View.GONE
            binding.emptyView.visibility = View.GONE
            return
        }
        val hasData = groupListsByType[type]?.isNotEmpty() == true
        binding.recyclerView.visibility = if (hasData) View.VISIBLE else View.GONE
        binding.emptyView.visibility = if (hasData) View.GONE else View.VISIBLE
    }

    /**
     * Trims the query and replaces any running search. A cancelled job stops at its next
     * suspension point, such as the return from withContext, so it does not overwrite groupItems
     * with old results.
     */
    internal fun runSearch(raw: String, @Suppress("UNUSED_PARAMETER") force: Boolean) {
        val query = raw.trim()
        searchJob?.cancel()
        searchJob = lifecycleScope.launch {
            loadContentItems(query)
        }
    }

    /**
     * The header changes only when the type changes or a reload is forced. A category filter
     * chosen for another type is cleared. With forceReload the remembered group, or else the first
     * of the list, is selected and stored back. Without it, the remembered value is used as is,
     * which may be null.
     */
    internal fun selectType(type: String, rerunSearch: Boolean, forceReload: Boolean, animate: Boolean) {
        if (currentType != type || forceReload) {
            currentType = type
            updateHeaderSubtitle()
        }

        // Le filtre groupe est propre a un type : changer de type le reinitialise
        val filterSection = groupFilterSection
        if (filterSection != null && filterSection != currentType) {
            groupFilterId = null
            groupFilterValue = null
            groupFilterSection = null
        }

        // Accordeon : ouvrir ce type, fermer les autres
        collapseOtherSections(type, true)
        setSectionExpanded(type, true, animate = true)

        if (forceReload) {
            val groupId = selectedGroupIdByType[type] ?: groupListsByType[type]?.firstOrNull()?.group?.id
            selectedGroupIdByType[type] = groupId
            selectedGroupId = groupId
        } else {
            selectedGroupId = selectedGroupIdByType[type]
        }

        updateSectionFilters()
        updateCurrentGroupTitle(selectedGroupId, type)
        updateActionButtons()
        updateGroupFilterButton()
        // Membership keys load in their own coroutine, separate from the search launched below.
        lifecycleScope.launch {
            loadSelectedKeys(selectedGroupId)
        }
        scrollToSelectedGroup(selectedGroupId, type, scrollToTop = animate)

        if (rerunSearch) {
            runSearch(searchView.query?.toString().orEmpty(), force = false)
        }
    }

    /**
     * Returns early when the section is already in the requested state. The chevron turns to 90
     * degrees when open and back to 0 when closed. Views fade in over 150 ms and out over 120 ms.
     * A hidden view gets its alpha reset to 1, so a later plain show is fully visible.
     */
    internal fun setSectionExpanded(type: String, open: Boolean, animate: Boolean) {
        val binding = sectionBindings[type] ?: return
        if (binding.isOpen == open) return
        binding.isOpen = open

        val targetRotation = if (open) 90f else 0f
        if (animate) binding.chevron.animate().rotation(targetRotation).setDuration(150).start()
        else binding.chevron.rotation = targetRotation

        if (open) {
            val hasData = groupListsByType[type]?.isNotEmpty() == true
            if (hasData) {
                if (binding.recyclerView.visibility != View.VISIBLE) {
                    binding.recyclerView.alpha = if (animate) 0f else 1f
                    binding.recyclerView.visibility = View.VISIBLE
                    if (animate) binding.recyclerView.animate().alpha(1f).setDuration(150).start()
                }
                binding.emptyView.visibility = View.GONE
            } else {
                binding.recyclerView.visibility = View.GONE
                binding.emptyView.alpha = if (animate) 0f else 1f
                binding.emptyView.visibility = View.VISIBLE
                if (animate) binding.emptyView.animate().alpha(1f).setDuration(150).start()
            }
        } else {
            listOf(binding.recyclerView, binding.emptyView).forEach { v ->
                if (v.visibility == View.VISIBLE) {
                    if (animate) v.animate().alpha(0f).setDuration(120)
                        .withEndAction { v.visibility = View.GONE; v.alpha = 1f }.start()
                    else { v.visibility = View.GONE; v.alpha = 1f }
                }
            }
        }
    }

    /**
     * Makes the view focusable and focuses it. The keyboard request is posted so it runs after
     * focus settles, and it is skipped if another view was targeted in between.
     */
    internal fun requestFocusOn(view: View) {
        focusedView = view
        focusRequested = true
        if (!view.isFocusable) view.isFocusable = true
        if (!view.isFocusableInTouchMode) view.isFocusableInTouchMode = true
        if (!view.isFocused) view.requestFocus()

        view.post {
            if (focusedView === view) {
                (getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager)?.showSoftInput(view, 0)
            }
        }
    }

    /**
     * Any type other than LIVE or SERIE is named as movies in the toast.
     */
    internal fun showSelectGroupToast(type: String) {
        val typeName = when (type) {
            "LIVE" -> getString(R.string.custom_groups_toast_type_live)
            "SERIE" -> getString(R.string.custom_groups_toast_type_series)
            else -> getString(R.string.custom_groups_toast_type_movies)
        }
        val message = getString(R.string.custom_groups_toast_select_group, typeName)
        AppToast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Styles whichever of the three dialog buttons exist. Each gets its own mutated copy of the
     * background drawable, so state changes on one button do not affect the others. Sizes are in
     * dp scaled by density; at density 2, padding is 36 by 20 px and the side margins are 16 px.
     */
    internal fun styleDialogButtons(dialog: AlertDialog) {
        val buttonTypes = listOf(
            DialogInterface.BUTTON_POSITIVE,
            DialogInterface.BUTTON_NEGATIVE,
            DialogInterface.BUTTON_NEUTRAL
        )

        val bgDrawable = ContextCompat.getDrawable(this, R.drawable.action_button_background)
        val textColor = ContextCompat.getColor(this, android.R.color.white)

        val paddingHorizontal = (resources.displayMetrics.density * 18f).roundToInt()
        val paddingVertical = (resources.displayMetrics.density * 10f).roundToInt()
        val marginValue = (resources.displayMetrics.density * 8f).roundToInt()

        buttonTypes.forEach { type ->
            val button = dialog.getButton(type) ?: return@forEach
            val drawableCopy = bgDrawable?.constantState?.newDrawable()?.mutate()

            button.background = drawableCopy
            button.backgroundTintList = null
            button.setTextColor(textColor)
            button.stateListAnimator = null
            button.isAllCaps = false
            button.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)

            // Buttons wrap their content, with equal start and end margins.
            val params = button.layoutParams as ViewGroup.MarginLayoutParams
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            params.marginStart = marginValue
            params.marginEnd = marginValue
            button.layoutParams = params
        }
    }

    /**
     * Collapses an open section. A closed one is opened through selectType with forceReload, which
     * also switches the current type and reruns the search.
     */
    internal fun toggleSection(type: String) {
        val binding = sectionBindings[type] ?: return
        if (binding.isOpen) {
            setSectionExpanded(type, false, animate = true)
        } else {
            selectType(type, rerunSearch = true, forceReload = true, animate = true)
        }
    }

    /**
     * Rename, delete and palette follow whether a group is selected. Disabled buttons leave the
     * focus chain and are dimmed to 0.45. If one of them held focus, focus moves to the search
     * view. No selection also resets the title and turns selected-only mode off.
     */
    internal fun updateActionButtons() {
        val hasSelection = selectedGroupId != null
        val buttons = listOf(renameGroupButton, deleteGroupButton, editPaletteButton)
        buttons.forEach { button ->
            button.isEnabled = hasSelection

            // Evite de garder un bouton desactive dans la chaine de focus.
            button.isFocusable = hasSelection
            button.isFocusableInTouchMode = hasSelection
            button.alpha = if (hasSelection) 1f else 0.45f
        }

        if (!hasSelection) {
            if (buttons.any { it.isFocused }) {
                searchView.requestFocus()
            }
            updateCurrentGroupTitle(null, currentType)
        }
        if (!hasSelection) {
            paletteSaved = false
        }

        updateSelectedFilterButton()
    }

    /**
     * Returns early until the grid's layout manager exists and the parent has a positive width.
     */
    internal fun updateGridColumns() {
        if (!::contentGridLayoutManager.isInitialized) return
        val parent = contentRecycler.parent as? View ?: return
        val parentWidth = parent.width
        if (parentWidth <= 0) return
        val params = contentRecycler.layoutParams as? ViewGroup.MarginLayoutParams ?: return

        val availableWidth = parentWidth - params.marginStart - params.marginEnd
        if (availableWidth <= 0) return

        val itemMinWidth = resources.getDimensionPixelSize(R.dimen.custom_group_grid_max_item_width)
        val spacingPx = resources.getDimensionPixelSize(R.dimen.custom_group_grid_item_spacing)
        val paddingHorizontal = contentRecycler.paddingStart + contentRecycler.paddingEnd
        // Divides the available width by the item width, then clamps the result to 4 or 5 columns.
        // Example: 1200 px with 200 px items gives 6, clamped to 5; 700 px gives 3, raised to 4.
        val estimatedColumns = (availableWidth / itemMinWidth).coerceAtLeast(1).coerceIn(4, 5)

        // The grid's width is the items plus the gaps between them plus padding, capped at the
        // available width. Example: 5 columns of 200 px, 10 px spacing and 20 px padding give 1000
        // + 40 + 20 = 1060 px.
        val totalWidth = itemMinWidth * estimatedColumns +
            spacingPx * (estimatedColumns - 1) +
            paddingHorizontal
        val adjustedWidth = minOf(totalWidth, availableWidth)

        val constraintParams = contentRecycler.layoutParams as ConstraintLayout.LayoutParams
        constraintParams.width = adjustedWidth
        // A horizontal bias of 0 pins the narrowed grid to the left of its constraints.
        constraintParams.horizontalBias = 0f
        contentRecycler.layoutParams = constraintParams

        // Sets the span count only when it changes, so no extra layout is requested.
        if (contentGridLayoutManager.spanCount != estimatedColumns) {
            contentGridLayoutManager.spanCount = estimatedColumns
        }
    }

    /**
     * Uses the custom name, else the original name, of the group in this type's list. A blank name
     * or a missing group shows the name-hint text instead.
     */
    internal fun updateCurrentGroupTitle(groupId: Long?, type: String) {
        val groupName = if (groupId != null) {
            groupListsByType[type]?.firstOrNull { it.group.id == groupId }?.group
                ?.let { it.customName ?: it.originalName }
                ?.takeIf { it.isNotBlank() }
        } else {
            null
        }
        currentGroupTitle.text = groupName ?: getString(R.string.custom_groups_dialog_name_hint)
        currentGroupTitle.isSelected = true
    }

    /**
     * With no member keys, the button is disabled, dimmed to 0.4 and grey, and selected-only mode
     * is turned off. Otherwise it is green in selected-only mode and accent-coloured when not. It
     * then refreshes the category filter button, which in turn refreshes select-all.
     */
    internal fun updateSelectedFilterButton() {
        val filterAllActive = selectedGroupKeys.isEmpty()

        if (filterAllActive && paletteSaved) {
            paletteSaved = false
        }

        val tintColor = when {
            filterAllActive -> ContextCompat.getColor(this, R.color.text_secondary)
            paletteSaved -> ContextCompat.getColor(this, R.color.custom_group_success_green)
            else -> ContextCompat.getColor(this, R.color.accent_color)
        }

        filterSelectedButton.isEnabled = !filterAllActive
        filterSelectedButton.alpha = if (filterAllActive) 0.4f else 1f
        filterSelectedButton.imageTintList = ColorStateList.valueOf(tintColor)
        filterSelectedButton.isSelected = paletteSaved
        updateGroupFilterButton()
    }

    /**
     * Enabled only when the current type has categories and selected-only mode is off. It is
     * accent-tinted while a filter is active, and its description names the chosen category when
     * that name is not blank.
     */
    internal fun updateGroupFilterButton() {
        val groups = groupsByType[currentType]
        val enabled = !groups.isNullOrEmpty() && !paletteSaved
        groupFilterButton.isEnabled = enabled
        groupFilterButton.alpha = if (enabled) 1f else 0.4f

        val tintColor = when {
            !enabled -> ContextCompat.getColor(this, R.color.text_secondary)
            groupFilterId != null -> ContextCompat.getColor(this, R.color.accent_color)
            else -> ContextCompat.getColor(this, R.color.text_secondary)
        }
        groupFilterButton.imageTintList = ColorStateList.valueOf(tintColor)

        val description = if (groupFilterId != null && !groupFilterValue.isNullOrBlank()) {
            getString(R.string.custom_groups_filter_groups_with_value, groupFilterValue)
        } else {
            getString(R.string.custom_groups_filter_groups)
        }
        groupFilterButton.contentDescription = description

        // Le bouton "selectionner tout le filtre" depend de l'etat du filtre.
        updateSelectAllButton()
    }

    /**
     * Only the current type's adapter highlights the selected group; the other two get null.
     */
    internal fun updateSectionFilters() {
        sectionBindings["LIVE"]?.adapter?.setSelectedGroupId(
            if (currentType == "LIVE") selectedGroupId else null
        )
        sectionBindings["VOD"]?.adapter?.setSelectedGroupId(
            if (currentType == "VOD") selectedGroupId else null
        )
        sectionBindings["SERIE"]?.adapter?.setSelectedGroupId(
            if (currentType == "SERIE") selectedGroupId else null
        )
    }

    /**
     * Visible only while a category filter is active outside selected-only mode. It is enabled
     * only if a group is also selected and no bulk select is running.
     */
    internal fun updateSelectAllButton() {
        val enabled = groupFilterId != null && !paletteSaved
        val canSelect = enabled && selectedGroupId != null && groupFilterId != null && !selectAllBusy
        selectAllFilteredButton.visibility = if (enabled) View.VISIBLE else View.GONE
        selectAllFilteredButton.isEnabled = canSelect
        selectAllFilteredButton.alpha = if (canSelect) 1f else 0.4f
        val tintColor = if (canSelect) {
            ContextCompat.getColor(this, R.color.accent_color)
        } else {
            ContextCompat.getColor(this, R.color.text_secondary)
        }
        selectAllFilteredButton.imageTintList = ColorStateList.valueOf(tintColor)
    }

    /**
     * No source filter shows the "all" label; a filter with a blank or missing name shows the
     * "unknown" label.
     */
    internal fun updateSourcePlaylistLabel() {
        val label = if (sourcePlaylistId == null) {
            getString(R.string.custom_groups_playlist_filter_all)
        } else {
            sourcePlaylistName?.takeIf { it.isNotBlank() }
                ?: getString(R.string.custom_groups_playlist_filter_unknown)
        }
        sourcePlaylistButton.text = label
        sourcePlaylistButton.contentDescription = getString(
            R.string.custom_groups_playlist_filter_content_description,
            label
        )
    }

    /**
     * The type label is lowercased before it is placed in the subtitle; any type other than SERIE
     * or LIVE is labelled as movies.
     */
    internal fun updateHeaderSubtitle() {
        val typeLabel = when (currentType) {
            "SERIE" -> getString(R.string.custom_groups_type_series)
            "LIVE" -> getString(R.string.custom_groups_type_live)
            else -> getString(R.string.custom_groups_type_movies)
        }
        headerSubtitle.text = getString(R.string.custom_groups_header_subtitle, typeLabel.lowercase())
    }

    /**
     * Only the Search, Go and Done actions are handled: they run the search and hide the keyboard
     * while focus stays put.
     */
    internal fun onSearchEditorAction(view: View, actionId: Int): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
            actionId == EditorInfo.IME_ACTION_GO ||
            actionId == EditorInfo.IME_ACTION_DONE
        ) {
            runSearch(searchView.query?.toString().orEmpty(), force = true)
            dismissKeyboard(false, true, view)
            return true
        }
        return false
    }

    /**
     * Without a selected group, only a toast is shown. Otherwise the item's flag is flipped and
     * written to the repository first. The in-memory keys, the grid item and the filter button
     * change only after the write returns, followed by a library change notification.
     */
    internal fun toggleContentItem(item: CustomGroupItem) {
        val groupId = selectedGroupId
        if (groupId == null) {
            showSelectGroupToast(currentType)
            return
        }
        val key = GroupKey(item.type, item.id, item.playlistId)
        val select = !item.isSelected
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                repository.setContentSelected(groupId, key.type, key.itemId, key.playlistId, select)
            }
            selectedGroupKeys = if (select) selectedGroupKeys + key else selectedGroupKeys - key
            updateItemSelection(key, select)
            updateSelectedFilterButton()
            notifyCurrentLibraryChanged()
        }
    }

    /**
     * Does nothing while the group has no members; otherwise it flips selected-only mode and
     * reruns the search.
     */
    internal fun toggleSelectedFilter() {
        if (selectedGroupKeys.isEmpty()) return
        paletteSaved = !paletteSaved
        updateSelectedFilterButton()
        runSearch(searchView.query?.toString().orEmpty(), force = true)
    }

    /**
     * Row 0 is "all playlists", so row n maps to playlists[n - 1]. Tapping row 0 looks up index
     * -1, gets null and clears the filter. Blank playlist names show the "unknown" label. Any
     * choice forces a group reload.
     */
    internal fun showSourcePlaylistPicker() {
        val profileId = sessionManager.getActiveProfileId()
        if (profileId == -1L) return
        lifecycleScope.launch {
            val playlists = withContext(Dispatchers.IO) { repository.getPlaylists(profileId) }
            val options = ArrayList<CharSequence>()
            options.add(getString(R.string.custom_groups_playlist_filter_all))
            playlists.forEach { (_, name) ->
                options.add(name.ifBlank { getString(R.string.custom_groups_playlist_filter_unknown) })
            }
            val builder = MaterialAlertDialogBuilder(this@CustomGroupManagementActivity)
                .setItems(options.toTypedArray()) { _, which ->
                    val selected = playlists.getOrNull(which - 1)
                    sourcePlaylistId = selected?.first
                    sourcePlaylistName = selected?.second
                    updateSourcePlaylistLabel()
                    reloadGroups(autoOpen = true, forceReload = true)
                }
                .setNegativeButton(android.R.string.cancel, null)
            showStyledDialog(builder).show()
        }
    }

    /**
     * Does nothing when the type has no categories. Row 0 clears the filter and row n picks
     * category n - 1; the chosen category is tied to currentType.
     */
    internal fun showGroupFilterDialog() {
        val groups = groupsByType[currentType]
        if (groups.isNullOrEmpty()) return

        val options = ArrayList<CharSequence>()
        options.add(getString(R.string.custom_groups_filter_groups))
        groups.forEach { (_, name) -> options.add(name) }

        val builder = MaterialAlertDialogBuilder(this)
            .setItems(options.toTypedArray()) { _, which ->
                val group = groups.getOrNull(which - 1)
                groupFilterId = group?.first
                groupFilterValue = group?.second
                groupFilterSection = if (group == null) null else currentType
                updateGroupFilterButton()
                runSearch(searchView.query?.toString().orEmpty(), force = true)
            }
            .setNegativeButton(android.R.string.cancel, null)
        showStyledDialog(builder).show()
    }

    /**
     * Uses the grid list as it is at the moment of the tap and adds every shown item to the
     * selected group, one repository write per item. The finally block clears the busy flag even
     * when a write fails or the coroutine is cancelled.
     */
    internal fun selectAllFilteredContent() {
        val groupId = selectedGroupId ?: return
        val allItems = groupItems.value ?: return
        if (allItems.isEmpty()) return

        selectAllBusy = true
        updateSelectAllButton()

        lifecycleScope.launch {
            try {
                val newKeys = allItems.map { GroupKey(it.type, it.id, it.playlistId) }
                withContext(Dispatchers.IO) {
                    newKeys.forEach {
                        repository.setContentSelected(groupId, it.type, it.itemId, it.playlistId, true)
                    }
                }
                selectedGroupKeys = selectedGroupKeys + newKeys
                newKeys.forEach { updateItemSelection(it, true) }
                updateSelectedFilterButton()
                notifyCurrentLibraryChanged()
            } finally {
                selectAllBusy = false
                updateSelectAllButton()
            }
        }
    }

    /**
     * The type is captured when the dialog opens, so the new group is created for that type. A
     * name that is empty after trimming is ignored.
     */
    internal fun showCreateGroupDialog() {
        val profileId = sessionManager.getActiveProfileId()
        if (profileId == -1L) return
        val dialogView = layoutInflater.inflate(R.layout.dialog_custom_group_text_input, null)
        val inputLayout = dialogView.findViewById<TextInputLayout>(R.id.dialogInputLayout)!!
        val inputEditText = dialogView.findViewById<TextInputEditText>(R.id.dialogInputEditText)!!
        inputLayout.hint = getString(R.string.custom_groups_dialog_name_hint)
        inputEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES

        val type = currentType
        val dialog = MaterialAlertDialogBuilder(this)
            .setView(dialogView)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(R.string.dialog_action_save) { _, _ ->
                val name = inputEditText.text?.toString()?.trim().orEmpty()
                if (name.isNotEmpty()) {
                    lifecycleScope.launch {
                        withContext(Dispatchers.IO) { repository.createGroup(profileId, type, name) }
                        reloadGroups(autoOpen = false, forceReload = false)
                    }
                }
            }
            .create()
        dialog.window?.setBackgroundDrawableResource(R.drawable.custom_group_dialog_background)
        setupDialogInput(dialog, inputEditText)
        dialog.setOnShowListener {
            styleDialogButtons(dialog)
            requestFocusOn(inputEditText)
        }
        dialog.show()
    }

    /**
     * Without a selected group, only a toast is shown. Otherwise the chosen colour's hex is stored
     * for the group and the groups reload, keeping the selection.
     */
    internal fun showPaletteDialog() {
        val group = findSelectedGroup()
        if (group == null) {
            showSelectGroupToast(currentType)
            return
        }
        val options = paletteColors.map { getString(it.nameRes) as CharSequence }.toTypedArray()
        val builder = MaterialAlertDialogBuilder(this)
            .setItems(options) { _, which ->
                val color = paletteColors[which]
                lifecycleScope.launch {
                    withContext(Dispatchers.IO) { repository.setGroupColor(group.group.id, color.hex) }
                    reloadGroups(autoOpen = false, forceReload = false)
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
        showStyledDialog(builder).show()
    }

    /**
     * Returns if the activity is finishing or destroyed. The dialog cannot be cancelled, and the
     * "seen" flag is written only when the last step's button is pressed. If the dialog is closed
     * any other way, such as by onDestroy, the tutorial shows again on the next visit.
     */
    internal fun showCustomGroupTutorial(prefs: SharedPreferences, key: String) {
        if (isFinishing || isDestroyed) return
        val view = layoutInflater.inflate(R.layout.dialog_custom_group_tutorial, null)
        val flipper = view.findViewById<ViewFlipper>(R.id.tutorialFlipper)
        val counterView = view.findViewById<TextView>(R.id.tvTutorialCounter)
        val previousButton = view.findViewById<MaterialButton>(R.id.btnTutorialPrevious)
        val nextButton = view.findViewById<MaterialButton>(R.id.btnTutorialNext)
        val indicatorContainer = view.findViewById<ViewGroup>(R.id.tutorialIndicators)
        // One indicator per child of the container; updateTutorialStep matches them to steps by
        // index.
        val indicators = (0 until indicatorContainer.childCount).map { indicatorContainer.getChildAt(it) }
        val total = flipper.childCount
        var step = 0

        val dialog = MaterialAlertDialogBuilder(this).setView(view).setCancelable(false).create()
        dialog.window?.setBackgroundDrawableResource(R.drawable.custom_group_dialog_background)
        previousButton.setOnClickListener {
            if (step > 0) {
                step--
                updateTutorialStep(total, counterView, flipper, previousButton, nextButton, indicators, step)
            }
        }
        nextButton.setOnClickListener {
            if (step < total - 1) {
                step++
                updateTutorialStep(total, counterView, flipper, previousButton, nextButton, indicators, step)
            } else {
                prefs.edit().putBoolean(key, true).apply()
                dialog.dismiss()
            }
        }
        // Clears activeDialog only if it still points at this dialog.
        dialog.setOnDismissListener {
            if (activeDialog === dialog) activeDialog = null
        }
        updateTutorialStep(total, counterView, flipper, previousButton, nextButton, indicators, step)
        activeDialog = dialog
        dialog.show()
    }

    // ---- Members used by the listeners and tasks of app.customgroup ----

    /** Selected-only mode: the content list shows only the selected group's items. */
    internal var showSelectedOnly: Boolean
        get() = paletteSaved
        set(value) {
            // The getter and setter read and write paletteSaved, so both names share one state.
            paletteSaved = value
        }

    /** Playlist the library is browsed from (null: the active playlist). */
    internal val sourceId: Long?
        get() = sourcePlaylistId

    /**
     * Exposes the same list, so indices match the palette dialog rows.
     */
    internal val paletteOptions: List<PaletteOption>
        get() = paletteColors

    /** The bulk add/remove of a category goes through the repository. */
    internal val customGroupDao: CustomGroupRepository
        get() = repository

    /** Remembers the last type shown, per user and playlist. */
    internal fun persistLastType(userId: Long, playlistId: Long, type: String) {
        // The key combines both ids; for example, user 3 and playlist 9 give
        // "custom_group_last_type_3_9".
        getSharedPreferences("custom_group_management_prefs", MODE_PRIVATE).edit()
            .putString("custom_group_last_type_" + userId + "_" + playlistId, type)
            .apply()
    }

    /** Shows the current type: header, open section, selection, buttons. */
    internal fun updateActiveTypeUi() {
        // Repeats the display part of selectType for currentType, without picking a group, loading
        // keys or searching.
        updateHeaderSubtitle()
        collapseOtherSections(currentType, true)
        setSectionExpanded(currentType, true, animate = true)
        updateSectionFilters()
        updateCurrentGroupTitle(selectedGroupId, currentType)
        updateActionButtons()
        updateGroupFilterButton()
    }

    internal fun updateCounters() {
        // Writes each section's "(n)" count from groupListsByType; a type with no list shows 0.
        sectionBindings.forEach { (type, binding) ->
            binding.countView.text = "(${groupListsByType[type].orEmpty().size})"
        }
    }

    internal fun createNewGroup(@Suppress("UNUSED_PARAMETER") userId: Long) {
        // showCreateGroupDialog reads the profile from the session.
        showCreateGroupDialog()
    }

    /** Typing keys pressed outside the search field are sent to it. */
    internal fun onSearchKey(editText: View, event: KeyEvent): Boolean {
        // Focuses the field first, then delivers the key to it, so the typed character lands in
        // the search text.
        if (!editText.isFocused) {
            requestFocusOn(editText)
        }
        return editText.dispatchKeyEvent(event)
    }

    internal fun reloadContent() {
        // Reruns the search with the current query text.
        runSearch(searchView.query?.toString().orEmpty(), force = true)
    }

    internal fun loadContent(force: Boolean, scrollToTop: Boolean) {
        // The scroll to the top happens right away, before the new list arrives from the search.
        runSearch(searchView.query?.toString().orEmpty(), force)
        if (scrollToTop) {
            contentRecycler.scrollToPosition(0)
        }
    }

    internal fun prepareInputDialog(dialog: AlertDialog, inputEditText: TextInputEditText) {
        // Delegates to setupDialogInput.
        setupDialogInput(dialog, inputEditText)
    }

    companion object {
        /**
         * Zero as a named constant; defaultFlag below has the same value.
         */
        @JvmField
        val NO_FLAGS = 0

        /** Letters, digits, space and delete are typed into the search field. */
        @JvmStatic
        fun isSearchKeyCode(keyCode: Int): Boolean =
            keyCode in KeyEvent.KEYCODE_A..KeyEvent.KEYCODE_Z ||
                keyCode in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 ||
                keyCode == KeyEvent.KEYCODE_SPACE ||
                keyCode == KeyEvent.KEYCODE_DEL

        /** Tells the screens of the type that custom group content changed. */
        @JvmStatic
        fun refreshTypeData(type: String) {
            // Sends the same events as notifyLibraryChanged, without needing an activity instance.
            when (type) {
                "LIVE" -> LiveLibraryEvents.notifyChanged()
                "VOD", "SERIE" -> VodLibraryEvents.notifyChanged()
            }
        }

        @JvmStatic
        fun refreshCurrentType(activity: CustomGroupManagementActivity) {
            // Notifies the library events for the activity's current type.
            activity.notifyCurrentLibraryChanged()
        }

        @JvmStatic
        fun showTutorialPage(
            total: Int,
            counterView: TextView,
            flipper: ViewFlipper,
            previousButton: MaterialButton,
            nextButton: MaterialButton,
            activity: CustomGroupManagementActivity,
            indicators: List<View>,
            step: Ref.IntRef
        ) {
            // Reads the step holder's value at call time and shows that page.
            activity.updateTutorialStep(total, counterView, flipper, previousButton, nextButton, indicators, step.element)
        }

        /** The flag value Java callers read (the same empty set of flags as [NO_FLAGS]). */
        @JvmField
        val defaultFlag = NO_FLAGS
    }
}
