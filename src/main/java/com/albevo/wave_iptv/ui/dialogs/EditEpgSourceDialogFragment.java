/*
 * Shows a dialog for adding or editing an EPG source. onViewCreated reads the Bundle arguments,
 * builds existingSourceList from several parallel string lists, fills in the title and inputs, and
 * then picks a layout. In edit mode only the manual URL and label fields are shown. In add mode a
 * radio group switches between a horizontal list of existing sources and the manual fields. The
 * fields focusedInput, existingSourceList, adapter and selectedIndex are set here and read by
 * onStart and by the listener and adapter objects that receive this fragment. onDestroyView resets
 * them so a recreated view starts from an empty state.
 */
package com.albevo.wave_iptv.ui.dialogs;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;

import app.ui.CallbackDispatcher;
import app.ui.KeyEventHandler;
import app.ui.EditorActionListener;
import app.ui.MultiFocusListener;
import app.ui.MultiViewAdapter;

import app.tasks.TaskRunnable;

import app.ui2.DialogKeyListener;
import app.ui2.EpgFragmentClickListener;
import app.ui2.EpgFragmentEditTextClickListener;
import app.ui2.EpgFragmentViewRunnable;
import app.ui2.EpgSourceEntry;
import app.ui2.OnSourceSavedListener;
import app.ui2.SaveEpgSourceClickListener;
import app.ui2.ScrollToSelectedRunnable;
import app.ui2.SourceTypeCheckedListener;

import androidx.core.view.WindowInsetsControllerCompat;
import viewcompat.ViewGroupCompatHelper;
import viewcompat.ViewCompatHelper;
import viewcompat.ViewWindowInsetsHelper;
import viewcompat.InsetsSnapshot;

import java.util.ArrayList;

public class EditEpgSourceDialogFragment extends DialogFragment {

    /**
     * Returns true only for a non-null string that has at least one non-whitespace character, so "
     * " gives false and " a " gives true.
     */
    public static boolean isNotBlank(String value) {
        return value != null && !value.trim().isEmpty();
    }

    /**
     * Trims the value and turns an all-whitespace result into null, so " x " becomes "x" and "   "
     * becomes null. Callers pair it with isNotBlank to drop empty entries.
     */
    public static String trimToNull(String value) {
        if (value == null) {
            return null;
        }
        String trimmed = value.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }
    
    /**
     * Set only through setOnSourceSavedListener; no method in this class invokes it.
     */
    public OnSourceSavedListener sourceSavedListener;
    /**
     * Updated by onFieldFocusChanged and requestFieldFocus, and cleared in onDestroyView.
     */
    public View focusedView;
    /**
     * The input to prepare when the dialog starts. It is urlInput in edit mode or when there are
     * no existing sources, and null when the existing-source list is shown.
     */
    public EditText focusedInput;
    public boolean inputFocused = false;
    /**
     * Rebuilt from the arguments each time the view is created and emptied in onDestroyView;
     * final, so the adapter created with this fragment always sees the same list instance.
     */
    public final ArrayList<EpgSourceEntry> existingSourceList = new ArrayList<>();
    public MultiViewAdapter adapter;
    /**
     * -1 means no selection; onViewCreated sets it to 0 whenever at least one existing source was
     * parsed.
     */
    public int selectedIndex = -1;
    /**
     * Records whether the IME inset was visible when the view was created; it is false when no
     * root insets are available.
     */
    public boolean insetsApplied;

    public void setOnSourceSavedListener(OnSourceSavedListener listener) {
        this.sourceSavedListener = listener;
    }

    /**
     * Stores the view and focus flag first, so they stay current even when the fragment is
     * detached and the method returns early. It then hides the keyboard in two ways, through
     * InputMethodManager and through the dialog window's insets controller, and finally hides the
     * cursor of text views.
     */
    public final void onFieldFocusChanged(View view, boolean hasFocus) {
        focusedView = view;
        inputFocused = hasFocus;
        
        if (getContext() == null) return;

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (window != null) {
            WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, view);
            // 8 is the IME insets type
            controller.hide(8);
        }

        if (view instanceof TextView) {
            ((TextView) view).setCursorVisible(false);
        }
    }

    /**
     * Makes the field focusable for both key and touch input, shows its cursor, and asks for the
     * soft keyboard on focus before attaching click, focus, key and editor-action listeners.
     * touchFinisher is a one-element holder handed to the focus listener; this method never fills
     * it.
     */
    public final void configureInputField(EditText input) {
        final Runnable[] touchFinisher = new Runnable[1];
        input.setFocusable(true);
        input.setFocusableInTouchMode(true);
        input.setCursorVisible(true);
        // Wrapped so that an exception from this call does not stop the listeners below from being
        // attached.
        try {
            input.setShowSoftInputOnFocus(true);
        } catch (Exception ignored) {
        }
        
        input.setOnClickListener(new EpgFragmentClickListener(this, 0));
        input.setOnFocusChangeListener(new MultiFocusListener(this, touchFinisher, 14));
        input.setOnKeyListener(new KeyEventHandler(this, 24));
        input.setOnEditorActionListener(new EditorActionListener(this, 6));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_edit_epg_source, container, false);
        return view;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the dialog's own title bar; the visible title comes from
        // tvDialogTitle in the layout.
        setStyle(STYLE_NO_TITLE, R.style.WaveDialogTheme);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is not shown as a dialog, so each window step is
        // guarded.
        Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (window != null) {
            // A ColorDrawable with color 0 is fully transparent, which lets the layout's own
            // background and shape show through.
            window.setBackgroundDrawable(new ColorDrawable(0));
            // Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog's EditTexts talk to the input method,
            // and ADJUST_PAN pans the window instead of resizing it when the keyboard opens.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            // The size is a fraction of the screen: for example, on 1920x1080 it becomes 1574 x
            // 950 pixels (1920*0.82 = 1574.4 and 1080*0.88 = 950.4, truncated).
            window.setLayout(
                (int) (getResources().getDisplayMetrics().widthPixels * 0.82),
                (int) (getResources().getDisplayMetrics().heightPixels * 0.88f)
            );
            window.setGravity(Gravity.CENTER);
            window.setDimAmount(0.7f);
        }
        // onViewCreated runs before onStart, so focusedInput is already chosen here; posting
        // defers the task until pending work on the view's queue has run.
        if (focusedInput != null) {
            focusedInput.post(new TaskRunnable(this, 3));
        }
        if (getDialog() != null) {
            getDialog().setOnKeyListener(new DialogKeyListener(this, 0));
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The insets listener is registered before insets are requested, so the requested pass
        // reaches it.
        InsetsSnapshot rootInsets = view != null ? ViewWindowInsetsHelper.getRootWindowInsets(view) : null;
        // 8 is the IME insets type
        insetsApplied = rootInsets != null && rootInsets.insetsCompat.isVisible(8);
        androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(view, new CallbackDispatcher(this, 10));
        ViewGroupCompatHelper.requestApplyInsets(view);

        Bundle args = getArguments();
        // Edit mode depends only on the presence of "arg_url". Missing arguments fall back to add
        // mode, position -1, no source id, priority 1 and enabled true.
        boolean isEdit = args != null && args.getString("arg_url") != null;
        int position = args != null ? args.getInt("arg_position", -1) : -1;
        long sourceId = args != null ? args.getLong("arg_source_id", -1) : -1;
        // The -1 sentinel becomes null, so the save listener gets either a real id (for example
        // 42L) or none.
        Long checkboxSourceId = sourceId != -1 ? sourceId : null;
        int sortOrder = args != null ? args.getInt("arg_priority", 1) : 1;
        boolean isEnabled = args == null || args.getBoolean("arg_enabled", true);

        TextView dialogTitle = view.findViewById(R.id.tvDialogTitle);
        TextView dialogSubtitle = view.findViewById(R.id.tvDialogSubtitle);
        EditText urlInput = view.findViewById(R.id.etSourceUrl);
        EditText labelInput = view.findViewById(R.id.etSourceLabel);
        View urlInputLayout = view.findViewById(R.id.tilSourceUrl);
        View labelInputLayout = view.findViewById(R.id.tilSourceLabel);
        Button cancelButton = view.findViewById(R.id.btnDialogCancel);
        Button saveButton = view.findViewById(R.id.btnDialogSave);
        View sourceTypeSection = view.findViewById(R.id.layoutDialogSourceTypeSection);
        View manualFieldsSection = view.findViewById(R.id.layoutDialogManualFields);
        View existingSourcesSection = view.findViewById(R.id.layoutDialogExistingSources);
        TextView existingSourcesEmptyText = view.findViewById(R.id.tvDialogExistingEmpty);
        RadioGroup sourceTypeGroup = view.findViewById(R.id.rgDialogSourceType);
        RadioButton existingSourceRadio = view.findViewById(R.id.rbDialogExistingSource);
        RadioButton newSourceRadio = view.findViewById(R.id.rbDialogNewSource);
        RecyclerView existingSourcesRecyclerView = view.findViewById(R.id.rvDialogExistingSources);

        // Cleared before rebuilding so a recreated view does not add duplicate entries.
        existingSourceList.clear();
        ArrayList<EpgSourceEntry> flattenedExistingSources = new ArrayList<>();
        if (args != null) {
            ArrayList<String> urls = args.getStringArrayList("arg_existing_urls");
            // The five lists are parallel by index. Only urls is required; each of the others may
            // be missing or shorter, which is why every lookup checks urlIndex against its size.
            if (urls != null && !urls.isEmpty()) {
                ArrayList<String> labels = args.getStringArrayList("arg_existing_labels");
                ArrayList<String> sourceSummaries = args.getStringArrayList("arg_existing_source_summaries");
                ArrayList<String> playlistSummaries = args.getStringArrayList("arg_existing_playlist_summaries");
                ArrayList<String> playlistNames = args.getStringArrayList("arg_existing_playlist_names");

                for (int urlIndex = 0; urlIndex < urls.size(); urlIndex++) {
                    // Blank URLs are skipped, so list positions need not match argument indexes:
                    // urls ["a", " ", "b"] yields two entries, with "b" at index 1.
                    String epgUrl = trimToNull(urls.get(urlIndex));
                    if (!isNotBlank(epgUrl)) {
                        continue;
                    }

                    EpgSourceEntry entry = new EpgSourceEntry();
                    entry.url = epgUrl;
                    entry.name = labels != null && urlIndex < labels.size() ? trimToNull(labels.get(urlIndex)) : null;
                    // When the summaries list covers this index but the value is blank, the label
                    // becomes the unknown-source text and does not fall back to the name. The name
                    // is used only when the summaries list is missing or too short.
                    if (sourceSummaries != null && urlIndex < sourceSummaries.size()) {
                        String source = sourceSummaries.get(urlIndex);
                        entry.label = isNotBlank(source)
                                ? source.trim()
                                : getString(R.string.epg_sources_advanced_existing_unknown_source);
                    } else {
                        entry.label = isNotBlank(entry.name)
                                ? entry.name.trim()
                                : getString(R.string.epg_sources_advanced_existing_unknown_source);
                    }
                    String playlist = playlistSummaries != null && urlIndex < playlistSummaries.size()
                            ? playlistSummaries.get(urlIndex)
                            : null;
                    entry.tag = isNotBlank(playlist)
                            ? playlist.trim()
                            : getString(R.string.epg_sources_advanced_existing_unknown_playlist);
                    // This is an alias for entry.items, so everything added below goes straight
                    // into the entry.
                    ArrayList<String> linkedPlaylists = entry.items;
                    String rawPlaylistNames = playlistNames != null && urlIndex < playlistNames.size()
                            ? playlistNames.get(urlIndex)
                            : null;
                    ArrayList<String> parsedPlaylistNames = new ArrayList<>();
                    if (isNotBlank(rawPlaylistNames)) {
                        // Playlist names are separated by the unit separator character
                        for (String playlistName : rawPlaylistNames.split("\u001F")) {
                            String normalized = trimToNull(playlistName);
                            if (isNotBlank(normalized)) {
                                parsedPlaylistNames.add(normalized);
                            }
                        }
                    }
                    linkedPlaylists.addAll(parsedPlaylistNames);
                    // When no names were parsed, the tag is split on commas instead, so "Main,
                    // Kids" gives [Main, Kids]. Since the tag is set just above, this can also
                    // turn the unknown-playlist text into the item list.
                    if (linkedPlaylists.isEmpty() && isNotBlank(entry.tag)) {
                        for (String playlistName : entry.tag.split(",")) {
                            String normalized = trimToNull(playlistName);
                            if (isNotBlank(normalized)) {
                                linkedPlaylists.add(normalized);
                            }
                        }
                    }
                    // Guarantees that every entry has at least one linked playlist item.
                    if (linkedPlaylists.isEmpty()) {
                        linkedPlaylists.add(getString(R.string.epg_sources_advanced_existing_unknown_playlist));
                    }
                    flattenedExistingSources.add(entry);
                }
            }
        }
        existingSourceList.addAll(flattenedExistingSources);

        boolean hasExistingSources = !existingSourceList.isEmpty();
        // Preselects the first entry whenever the list is not empty.
        selectedIndex = hasExistingSources ? 0 : -1;

        dialogTitle.setText(isEdit ? R.string.epg_sources_advanced_edit_title : R.string.epg_sources_advanced_add_title);
        dialogSubtitle.setText(isEdit
            ? R.string.epg_sources_advanced_dialog_subtitle
            : R.string.epg_sources_advanced_dialog_subtitle_choose_mode);

        if (args != null) {
            String existingUrl = args.getString("arg_url");
            String existingLabel = args.getString("arg_label");
            if (existingUrl != null) {
                urlInput.setText(existingUrl);
            }
            if (existingLabel != null) {
                labelInput.setText(existingLabel);
            }
        }

        configureInputField(urlInput);
        configureInputField(labelInput);
        // Clicks on the surrounding layouts are routed with their inner EditText, and the trailing
        // 0 or 1 tells the two fields apart.
        urlInputLayout.setOnClickListener(new EpgFragmentEditTextClickListener(this, urlInput, 0));
        labelInputLayout.setOnClickListener(new EpgFragmentEditTextClickListener(this, labelInput, 1));

        existingSourcesRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new MultiViewAdapter(this, 4);
        existingSourcesRecyclerView.setAdapter(adapter);
        existingSourcesRecyclerView.setHasFixedSize(false);

        // Edit mode hides the source-type choice and the existing list, leaving only the manual
        // fields.
        if (isEdit) {
            sourceTypeSection.setVisibility(View.GONE);
            existingSourcesSection.setVisibility(View.GONE);
            manualFieldsSection.setVisibility(View.VISIBLE);
            existingSourcesEmptyText.setVisibility(View.GONE);
            focusedInput = urlInput;
        } else {
            sourceTypeSection.setVisibility(View.VISIBLE);

            // With nothing to pick, the existing-source option is disabled and dimmed to 45%
            // alpha, "new" is forced on, and the empty message is shown.
            if (!hasExistingSources) {
                existingSourceRadio.setEnabled(false);
                existingSourceRadio.setAlpha(0.45f);
                newSourceRadio.setChecked(true);
                existingSourcesSection.setVisibility(View.GONE);
                manualFieldsSection.setVisibility(View.VISIBLE);
                existingSourcesEmptyText.setVisibility(View.VISIBLE);
                focusedInput = urlInput;
            } else {
                // With existing sources, nothing is queued for focus; the scroll to the selected
                // item is posted so it runs after the list has been laid out.
                existingSourceRadio.setChecked(true);
                existingSourcesSection.setVisibility(View.VISIBLE);
                manualFieldsSection.setVisibility(View.GONE);
                existingSourcesEmptyText.setVisibility(View.GONE);
                focusedInput = null;
                existingSourcesRecyclerView.post(new ScrollToSelectedRunnable(this, existingSourcesRecyclerView, 0));
            }

            // Only add mode gets this listener; it receives the sections and inputs it needs to
            // toggle.
            sourceTypeGroup.setOnCheckedChangeListener(new SourceTypeCheckedListener(this, hasExistingSources, existingSourcesSection, manualFieldsSection, urlInput, labelInput, existingSourcesRecyclerView));
        }

        cancelButton.setOnClickListener(new EpgFragmentClickListener(this, 1));

        // The listener receives the values read at view creation (mode, id, enabled flag, priority
        // and position) together with the input views, and reads the text of those views at save
        // time.
        saveButton.setOnClickListener(new SaveEpgSourceClickListener(this, isEdit, hasExistingSources, existingSourceRadio, checkboxSourceId, urlInput, labelInput, isEnabled, sortOrder, position));
    }

    /**
     * Detaches the insets listener from the root view and resets the per-view state, so the next
     * onViewCreated starts empty.
     */
    @Override
    public final void onDestroyView() {
        View rootView = getView();
        if (rootView != null) {
            ViewCompatHelper.setListener(rootView, null);
        }
        focusedView = null;
        inputFocused = false;
        existingSourceList.clear();
        adapter = null;
        selectedIndex = -1;
        super.onDestroyView();
        focusedInput = null;
    }

    /**
     * Marks the view as focused, forces it focusable in both input modes, requests focus, and then
     * runs a follow-up task with the view after 50 ms.
     */
    public final void requestFieldFocus(View view) {
        focusedView = view;
        inputFocused = true;
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.postDelayed(new EpgFragmentViewRunnable(this, view, 0), 50);
    }
}
