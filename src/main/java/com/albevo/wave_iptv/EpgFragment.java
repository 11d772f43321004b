package com.albevo.wave_iptv;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.apollogroup.tvplayer.R;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.jvm.functions.Function0;

import app.auth.SessionManager;
import app.ui.ErrorMessage;
import app.ui.EpgLoadState;
import app.ui.ErrorState;
import app.ui.GroupChannelsCacheKey;
import app.ui.GuideMessage;
import app.ui.ViewMode;
import app.ui.ProgramEntry;
import app.ui.SimpleProgram;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.dao.ReminderDao;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import app.util.AppUtils;

/**
 * Guide TV en direct hébergé par MainActivity2 : liste des chaînes de la playlist active et
 * programmes de la chaîne choisie.
 */
public class EpgFragment extends ProgramGuideFragment {
    private static final String TAG = "EpgFragment";
    public static final int DEFAULT_VALUE = 0;
    public static final int INITIAL_STATE = 0;
    private static final long MENU_ANIMATION_MS = 200L;

    /** Last numeric path segment of a stream URL: /live/u/p/123.ts, /timeshift/u/p/60/2024-01-01:10-00/123.ts */
    private static final Pattern STREAM_ID = Pattern.compile("/(\\d+)(?:\\.[A-Za-z0-9]+)?(?:\\?.*)?$");

    public AppDatabase database;
    public SessionManager sessionManager;
    public EPGDao epgDao;
    public ChaineTVDao channelDao;
    public PlaylistDao playlistDao;
    public ReminderDao reminderDao;
    public long playlistId = -1L;
    public final ArrayList<ChaineTVEntity> channels = new ArrayList<>();
    public final ArrayList<EPGEntity> programs = new ArrayList<>();
    public ChaineTVEntity currentChannel;
    /** Channel to open first (MainActivity2 extra targetChannelId in warm start-up), or null. */
    public Integer pendingFocusChannelId;
    public ListView channelList;
    public ListView programList;
    public View updateOverlay;
    public UpdateStatusReceiver updateStatusReceiver;
    /** EPG update state, EPG updates, group and channel changes, preload requests (all sent locally). */
    public GroupOrderChangedReceiver groupOrderChangedReceiver;
    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Channel grid or EPG timeline. */
    public ViewMode viewMode = ViewMode.EPG;
    /** Id of the favourites group in the group menu, -1 while it does not exist. */
    public long favoritesGroupId = -1L;
    /** Group shown in the guide, -1 when none is selected. */
    public long selectedGroupId = -1L;
    /** True while the selected group is a custom group (its channels come from the custom group). */
    public boolean contextLocked;
    /** Options popup of a programme, while it is shown. */
    public PopupWindow contextMenuPopup;
    /** Profile header of the guide. */
    public TextView inviteText;
    public ImageView avatarImage;
    /** Group menu shown beside the guide, and the guide panel it pushes aside. */
    public View integratedMenuContainer;
    public DrawerLayout drawerLayout;
    public View chainesMenuView;
    public RecyclerView channelRecyclerView;
    /** Guide entry (programme) last selected, null while none is. */
    public ProgramEntry channelSelectionListener;
    /** Last view of the guide that had the focus. */
    public View activeFocusView;
    /** Current width of the integrated menu (px). */
    public int currentMenuOffset;
    public boolean hasPanelOffset;
    public boolean autoFocusEnabled;
    public boolean isGridReady;
    /** Focus targets waiting for their view (day selector position, menu position), -1 when none. */
    public int currentDayOffset = -1;
    public int menuAnimationDuration = -1;
    /** Name of the channel group shown. */
    public String currentGroupName = "";
    public ErrorState playbackState = ErrorState.READY;
    /** Label of the search field over the channel list. */
    public TextView searchLabel;
    /** Small player that previews the focused channel. */
    public ExoPlayer previewPlayer;
    /** Number of guide requests made (each request of a day's programmes adds one). */
    public static int epgRequestCount;
    /** Day shown by the guide. */
    public LocalDate selectedDate = LocalDate.now();
    public boolean isLoading;
    /** Token of the newest guide request (null for plain requests). */
    public Long reloadToken;
    /** Group of the newest guide request, and group whose programmes are on screen (null before the first). */
    public long requestedGroupId = -1L;
    public Long renderedGroupId;
    /** Time window of the programmes shown (ms), -1 for "from now, 24 hours". */
    private long guideFrom = -1L;
    private long guideTo = -1L;
    /** The guide's channels and programmes were loaded once. */
    public boolean guideLoaded;
    /** Channels of each group already read from the database. */
    public final HashMap<GroupChannelsCacheKey, List<ChaineTVEntity>> groupChannelsCache = new HashMap<>();
    /** True while the integrated menu opens or closes. */
    public boolean menuTransitioning;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_epg, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        channelList = view.findViewById(R.id.epg_channel_list);
        programList = view.findViewById(R.id.epg_program_list);
        updateOverlay = view.findViewById(R.id.epg_update_overlay);
        updateStatusReceiver = new UpdateStatusReceiver(this);
        IntentFilter filter = new IntentFilter("com.albevo.wave_iptv.UPDATE_STATUS");
        filter.addAction("com.albevo.wave_iptv.UPDATE_COMPLETE");
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(updateStatusReceiver, filter);
        // Registered for the view's life: the senders (EPG assignment, EPG sources, group and channel screens) are
        // other screens, shown while the guide is stopped.
        groupOrderChangedReceiver = new GroupOrderChangedReceiver(this);
        IntentFilter changes = new IntentFilter();
        for (String action : new String[] {"EPG_UPDATE_IN_PROGRESS", "EPG_UPDATED", "GROUP_ORDER_CHANGED", "FAVORITES_ORDER_CHANGED",
                "CHANNEL_METADATA_CHANGED", "GROUP_VISIBILITY_CHANGED", "GROUP_NAME_CHANGED", "PRELOAD_EPG"}) {
            changes.addAction("com.albevo.wave_iptv.ACTION_" + action);
        }
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(groupOrderChangedReceiver, changes);
        channelList.setOnItemClickListener((parent, item, position, id) -> playChannel(channels.get(position), item));
        channelList.setOnItemLongClickListener((parent, item, position, id) -> showOptions(channels.get(position), null, item));
        // OK on a programme opens its channel: live, or its catch-up once it ended (TaskRunnable2 kind 1).
        programList.setOnItemClickListener((parent, item, position, id) -> {
            if (position < programs.size() && currentChannel != null) {
                new app.ui.TaskRunnable2(this, programEntry(currentChannel, programs.get(position)), String.valueOf(currentChannel.id)).run();
            }
        });
        programList.setOnItemLongClickListener((parent, item, position, id) ->
                position >= 0 && position < programs.size() && showOptions(currentChannel, programs.get(position), item));
        channelList.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View item, int position, long id) {
                // No current channel while the guide shows none (no visible group, a locked group's PIN asked): a
                // selection still pending from the list it replaces plays nothing.
                if (currentChannel != null && channels.get(position) != currentChannel) selectChannel(channels.get(position));
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
            }
        });
        sessionManager = SessionManager.getInstance(requireContext());
        if (database == null) {
            database = sessionManager.database;
        }
        if (epgDao == null && database != null) {
            epgDao = database.getEPGDao();
        }
        if (channelDao == null && database != null) {
            channelDao = database.getChaineTVDao();
        }
        if (playlistDao == null && database != null) {
            playlistDao = database.playlistDao();
        }
        if (reminderDao == null && database != null) {
            reminderDao = database.getReminderDao();
        }
        if (playlistId < 0) {
            playlistId = sessionManager.getActivePlaylistId();
        }
        // In warm start-up MainActivity2 leaves the target in its intent for this fragment.
        android.content.Intent intent = requireActivity().getIntent();
        if (intent != null && intent.getBooleanExtra("extraWarmStartupEpg", false)) {
            int target = intent.getIntExtra("targetChannelId", -1);
            pendingFocusChannelId = target != -1 ? target : null;
            long targetPlaylist = intent.getLongExtra("targetPlaylistId", -1L);
            if (targetPlaylist != -1L) {
                playlistId = targetPlaylist;
            }
        }
        bindViewModes(view);
        bindDayFilter(view);
        loadChannels();
        loadGroups(view);
        applyDisplayScaling();
    }

    /** Loads the channels of the active playlist off the UI thread, then selects the first one. */
    public void loadChannels() {
        ChaineTVDao dao = channelDao;
        if (dao == null) {
            Log.w(TAG, "loadChannels: base de donnees indisponible");
            return;
        }
        long playlist = playlistId;
        long group = selectedGroupId;
        long user = sessionManager != null ? sessionManager.getActiveUserId() : -1L;
        boolean favorites = favoritesContext && database != null;
        // A locked group's channels stay out until its PIN is given (onGroupClicked asks it).
        boolean locked = isGroupPinLocked(group);
        // With no live group visible (loadGroups) none of the playlist's channels shows.
        boolean noGroup = noVisibleGroup;
        backgroundExecutor.execute(() -> {
            ArrayList<ChaineTVEntity> loaded = new ArrayList<>();
            try {
                if (favorites) {
                    loaded.addAll(database.getChaineFavoriteDao().getVisibleFavoriteChannels(user, playlist));
                } else if (group > 0L && !locked) {
                    List<ChaineTVEntity> inGroup = VideoPlayerActivity_TV.loadChannels(database, user, playlist, group);
                    if (inGroup != null) loaded.addAll(inGroup);
                } else if (!locked && !noGroup) {
                    loaded.addAll(fullChannels(dao, dao.findAllByPlaylist(playlist), user, playlist));
                }
            } catch (RuntimeException e) {
                // The channels stay as they were; the user is told the group's channels could not be read.
                Log.e(TAG, "loadChannels: group " + group, e);
                mainHandler.post(() -> {
                    if (isAdded() && getView() != null) launchInView((scope, continuation) -> new app.ui.ChannelLoadErrorToast(this).run(continuation));
                });
                return;
            }
            mainHandler.post(() -> {
                if (!isAdded()) {
                    return;
                }
                channels.clear();
                channels.addAll(loaded);
                ArrayList<String> names = new ArrayList<>();
                for (ChaineTVEntity channel : channels) {
                    names.add(channel.name);
                }
                channelList.setAdapter(new ArrayAdapter<>(requireContext(), R.layout.epg_channel_row, names));
                showChannelsInGrid();
                refreshHeader(); // the header names the group shown
                if (!channels.isEmpty()) {
                    int index = 0;
                    for (int i = 0; i < channels.size(); i++) {
                        if (pendingFocusChannelId != null && channels.get(i).id == pendingFocusChannelId) {
                            index = i;
                        }
                    }
                    pendingFocusChannelId = null;
                    channelList.setSelection(index);
                    selectChannel(channels.get(index));
                }
            });
        });
    }

    /** Shows the programmes of one channel from now to 24 hours ahead (XMLTV times, UTC). */
    public void selectChannel(ChaineTVEntity channel) {
        currentChannel = channel;
        // A favourite of a locked group shows and plays once its group's PIN is given.
        if (channel != null && askGroupPin(channel.groupId, () -> selectChannel(channel))) {
            releasePreviewPlayer();
            showPrograms(new ArrayList<>());
            return;
        }
        // The selected channel plays in the guide's preview (player_view_epg), its stream not started twice;
        // while the guide is stopped, onStart starts it.
        if (isStarted && channel != null && (previewPlayer == null || !java.util.Objects.equals(channel.getUrl(), currentUrl))) {
            playMedia(channel.getUrl());
        }
        EPGDao dao = epgDao;
        if (dao == null || channel == null) {
            showPrograms(new ArrayList<>());
            return;
        }
        long playlist = playlistId;
        long user = sessionManager != null ? sessionManager.getActiveUserId() : -1L;
        long now = System.currentTimeMillis();
        String start = formatXmltv(guideFrom >= 0 ? guideFrom : now);
        String end = formatXmltv(guideTo >= 0 ? guideTo : now + 24L * 3600_000L);
        backgroundExecutor.execute(() -> {
            ArrayList<String> ids = guideChannelIds(channel, user, playlist);
            ArrayList<EPGEntity> loaded = new ArrayList<>();
            ArrayList result = ids.isEmpty() ? null : dao.getProgramsForChannelsInRange(playlist, ids, start, end);
            if (result != null) {
                for (Object o : result) {
                    loaded.add((EPGEntity) o);
                }
            }
            mainHandler.post(() -> {
                if (isAdded() && channel == currentChannel) {
                    showPrograms(loaded);
                }
            });
        });
    }

    /**
     * Guide channel ids of a channel: the ones its manual EPG assignment (EpgChannelAssignmentActivity)
     * gives it on the playlist's sources, else its own tvg id. Reads the database.
     */
    public ArrayList<String> guideChannelIds(ChaineTVEntity channel, long user, long playlist) {
        ArrayList<String> ids = new ArrayList<>();
        if (database != null) {
            for (com.albevo.wave_iptv.entity.EpgManualChannelMapEntity mapping
                    : database.getEpgManualChannelMapDao().getMappingsByType(channel.id, user, playlist)) {
                String key = AppUtils.normalizeChannelKey(mapping.sourceChannelId);
                if (!key.isEmpty() && !ids.contains(key)) ids.add(key);
            }
        }
        if (ids.isEmpty() && channel.tvgId != null && !channel.tvgId.isEmpty()) ids.add(channel.tvgId);
        return ids;
    }

    private void showPrograms(List<EPGEntity> loaded) {
        setLoadingVisible(false);
        renderedGroupId = requestedGroupId;
        programs.clear();
        programs.addAll(loaded);
        ArrayList<String> lines = new ArrayList<>();
        for (EPGEntity program : programs) {
            lines.add(program.title);
        }
        if (lines.isEmpty()) {
            lines.add(getString(R.string.programguide_title_no_program));
        }
        ArrayList<EPGEntity> shown = new ArrayList<>(programs);
        programList.setAdapter(new ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1, lines) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The row reads "start - end  title" (time format and EPG time-zone prefs); the item stays the title.
                TextView row = (TextView) super.getView(position, convertView, parent);
                if (position < shown.size()) row.setText(formatTimeRange(app.util.DateFormatter.toMillis(shown.get(position).start),
                        app.util.DateFormatter.toMillis(shown.get(position).stop)) + "  " + getItem(position));
                return row;
            }
        });
        // The line under the preview: the channel shown and the progress of its programme on air.
        View root = getView();
        TextView detail = root != null ? root.findViewById(R.id.programguide_detail_title) : null;
        if (detail != null) detail.setText(currentChannel != null ? currentChannel.name : "");
        onSelectedItemChanged(programOnAir());
    }

    /** The programme of the shown channel on air now, null when none is. */
    public ProgramEntry programOnAir() {
        ProgramEntry onAir = null;
        long now = System.currentTimeMillis();
        for (EPGEntity program : programs) {
            if (app.util.DateFormatter.toMillis(program.start) <= now && now < app.util.DateFormatter.toMillis(program.stop)) {
                onAir = programEntry(currentChannel, program);
            }
        }
        return onAir;
    }

    private static String formatXmltv(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /** Shows the programmes of the selected group for a whole day. */
    public void requestProgramGuide(LocalDate date) {
        epgRequestCount++;
        ZoneId zone = ZoneId.systemDefault();
        long from = date.atStartOfDay(zone).toInstant().toEpochMilli();
        long to = date.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli();
        loadEpgData(selectedGroupId, date, from, to, reloadToken, false);
    }

    /** Loads the guide of a group for a time window; a silent load keeps the programmes on screen until the new ones arrive. */
    public void loadEpgData(long groupId, LocalDate date, long from, long to, Long token, boolean silent) {
        requestedGroupId = groupId;
        reloadToken = token;
        selectedDate = date;
        guideFrom = from;
        guideTo = to;
        isLoading = true;
        logEpgEvent("loadEpgData", "group=" + groupId + " date=" + date + " silent=" + silent);
        if (!silent && programList != null) {
            programList.setAdapter(null);
        }
        // Once, a little later: the guide asks again when another group (or none) is on screen.
        if (!silent && getView() != null) launchInView(app.ui.EpgRetryCoroutineKt.epgRetryBlock(groupId, from, to, this, date, token));
        if (currentChannel != null) {
            selectChannel(currentChannel);
        } else {
            loadChannels();
        }
    }

    /** Runs a suspend block in the view's lifecycle scope (cancelled with the view). */
    public void launchInView(kotlin.jvm.functions.Function2<? super kotlinx.coroutines.CoroutineScope, ? super kotlin.coroutines.Continuation<? super kotlin.Unit>, ?> block) {
        kotlinx.coroutines.BuildersKt.launch(androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(getViewLifecycleOwner()),
                kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, block);
    }

    public void loadEpgDataSilently(long groupId, LocalDate date, long from, long to, Long token, boolean retry) {
        loadEpgData(groupId, date, from, to, token, true);
    }

    /** True when the user moved to another group since the request was made (token: the group shown then). */
    public boolean isSelectionChanged(long groupId, Long token) {
        return selectedGroupId != groupId && !Objects.equals(token, selectedGroupId);
    }

    /** True when a newer guide request replaced this one. */
    public boolean isRequestSuperseded(long groupId, Long token) {
        return requestedGroupId != groupId || !Objects.equals(token, reloadToken);
    }

    public Long renderedGroupId() {
        return renderedGroupId;
    }

    /** Group whose programmes should be on screen: the newest request's, else the given one. */
    public long expectedGroupId(long groupId) {
        return requestedGroupId != -1L ? requestedGroupId : groupId;
    }

    public void logEpgEvent(String event, String details) {
        logSecondVisit(event, details);
    }

    /** Shows or hides the "update in progress" banner over the guide. */
    public void setOverlayVisible(boolean visible) {
        if (updateOverlay != null) {
            updateOverlay.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        if (updateStatusReceiver != null) {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(updateStatusReceiver);
            updateStatusReceiver = null;
        }
        if (groupOrderChangedReceiver != null) {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(groupOrderChangedReceiver);
            groupOrderChangedReceiver = null;
        }
        super.onDestroyView();
    }

    /** Applies the user's text size to the whole guide. */
    public void applyDisplayScaling() {
        View root = getView();
        if (root != null) {
            AppUtils.applyScaleToViews(root, AppUtils.getUiTextSize(requireContext()));
        }
    }

    /**
     * Opens the player on a channel for a programme of the guide: live while the programme is on air
     * or to come, as a catch-up (timeshift) stream once it ended on a channel with archive. Reads the
     * database on the calling thread.
     */
    public static void resolveWatchStream(EpgFragment fragment, String channelId, String logoUrl, long startTime, long endTime,
            String matchedChannelName, String momentDiffusion, String matchedChannelSource, String matchedChannelCategory,
            boolean isFromMenu, boolean isSilent, boolean isFromWatchPlayPause) {
        Context context = fragment.getContext();
        if (context == null || fragment.channelDao == null || channelId == null) {
            return;
        }
        long playlist = fragment.playlistId;
        ChaineTVEntity channel = null;
        ArrayList<ChaineTVEntity> candidates = copyChannels(fragment);
        if (candidates.isEmpty()) {
            candidates = fullChannels(fragment.channelDao, fragment.channelDao.findAllByPlaylist(playlist),
                    fragment.sessionManager != null ? fragment.sessionManager.getActiveUserId() : -1L, playlist);
        }
        for (ChaineTVEntity candidate : candidates) {
            if (channelId.equals(String.valueOf(candidate.id)) || channelId.equals(candidate.tvgId)) {
                channel = candidate;
                break;
            }
        }
        if (channel == null || channel.getUrl() == null) {
            Log.w(TAG, "resolveWatchStream: chaine introuvable " + channelId);
            return;
        }
        String url = channel.getUrl();
        if (endTime > 0 && endTime < System.currentTimeMillis()) {
            PlaylistEntity account = fragment.playlistDao != null ? fragment.playlistDao.getPlaylist(playlist) : null;
            String streamId = extractStreamId(url);
            if (channel.tvArchive == 0 || account == null || account.serverUrl == null || streamId == null) {
                if (!isSilent) {
                    fragment.mainHandler.post(() -> Toast.makeText(context, R.string.replay_not_available, Toast.LENGTH_SHORT).show());
                }
                return;
            }
            SimpleDateFormat start = new SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US);
            long minutes = Math.max(1L, (endTime - startTime) / 60_000L);
            String server = account.serverUrl.endsWith("/") ? account.serverUrl.substring(0, account.serverUrl.length() - 1) : account.serverUrl;
            url = server + "/timeshift/" + account.username + "/" + account.password + "/" + minutes + "/"
                    + start.format(new Date(startTime)) + "/" + streamId + ".ts";
        }
        Intent intent = new Intent(context, VideoPlayerActivity_TV.class)
                .putExtra("videoUrl", url)
                .putExtra("channelId", String.valueOf(channel.id))
                .putExtra("channelName", matchedChannelName != null ? matchedChannelName : channel.name)
                .putExtra("channelLogo", logoUrl)
                .putExtra("programTitle", momentDiffusion)
                .putExtra("startTime", startTime)
                .putExtra("endTime", endTime)
                .putExtra("currentGroup", matchedChannelCategory != null ? matchedChannelCategory : fragment.currentGroupName)
                .putExtra("actualGroupId", fragment.isFavoritesMode() ? fragment.favoritesGroupId2 : fragment.selectedGroupId)
                .putExtra("playlistId", playlist)
                .putExtra("userId", fragment.sessionManager != null ? fragment.sessionManager.getActiveUserId() : -1L);
        fragment.mainHandler.post(() -> {
            if (fragment.isAdded()) {
                fragment.startActivity(intent);
            }
        });
    }

    /** A copy of the fragment's channels; a reload clearing them on the main thread meanwhile leaves empty slots, left out. */
    private static ArrayList<ChaineTVEntity> copyChannels(EpgFragment fragment) {
        ArrayList<ChaineTVEntity> copy = new ArrayList<>(fragment.channels);
        copy.removeIf(java.util.Objects::isNull);
        return copy;
    }

    /** Catch-up streams of Xtream servers live under /timeshift/. */
    public static boolean isTimeshiftUrl(String url) {
        return url != null && url.contains("/timeshift/");
    }

    /** The stream id of a live or timeshift URL, or null when the URL does not end with one. */
    public static String extractStreamId(String url) {
        if (url == null) {
            return null;
        }
        Matcher matcher = STREAM_ID.matcher(url);
        return matcher.find() ? matcher.group(1) : null;
    }

    /** Reloads the guide of the active playlist. */
    public void reloadGuide() {
        loadChannels();
    }

    public void refresh() {
        // The channel shown stays selected.
        if (pendingFocusChannelId == null && currentChannel != null) pendingFocusChannelId = currentChannel.id;
        loadChannels();
    }

    /** Reloads the channels of the group shown. */
    public void reloadActiveGroup() {
        loadChannels();
    }

    /** Highlights the item that gets the focus and remembers it to give the focus back later. */
    public void updateSelectedView(View view, boolean hasFocus) {
        view.setSelected(hasFocus);
        if (hasFocus) {
            activeFocusView = view;
        }
    }

    /** Follows the group chosen in the drawer in the integrated menu; the menu shows only for ordinary groups. */
    public void syncIntegratedMenuWithDrawer(Long groupId, boolean showMenu) {
        if (groupId != null) {
            selectedGroupId = groupId;
        }
        if (integratedMenuContainer != null) {
            integratedMenuContainer.setVisibility(showMenu ? View.VISIBLE : View.GONE);
        }
    }

    /** Lays a text out again after its content changed. */
    public static void refreshText(TextView textView) {
        if (textView != null) {
            textView.requestLayout();
            textView.invalidate();
        }
    }

    /** Closes the integrated menu at once, leaving it at the given alpha. */
    public void enforceIntegratedMenuClosed(float alpha) {
        View menu = integratedMenuContainer;
        if (menu != null) {
            ViewGroup.LayoutParams params = menu.getLayoutParams();
            if (params != null) {
                params.width = 0;
                menu.setLayoutParams(params);
            }
            menu.setAlpha(alpha);
            menu.setVisibility(View.GONE);
        }
        currentMenuOffset = 0;
        if (drawerLayout != null) {
            drawerLayout.setTranslationX(0f);
        }
        hasPanelOffset = false;
    }

    /** Slides the guide panel beside the integrated menu's current width. */
    public static void animatePanelTranslation(EpgFragment fragment) {
        if (fragment.drawerLayout == null) {
            return;
        }
        fragment.drawerLayout.animate().translationX(fragment.currentMenuOffset).setDuration(MENU_ANIMATION_MS).start();
        fragment.hasPanelOffset = fragment.currentMenuOffset != 0;
    }

    /** Gives the focus to the group menu, else to the channel list. */
    public void requestMenuFocus() {
        View target = ensureFocusableView(chainesMenuView);
        if (target == null) {
            target = ensureFocusableView(channelRecyclerView);
        }
        if (target != null) {
            target.requestFocus();
        }
    }

    /** Closes the integrated menu, then runs the action once the close is laid out. */
    public void closeMenuThen(Function0<?> action) {
        menuTransitioning = true;
        enforceIntegratedMenuClosed(1f);
        mainHandler.post(() -> {
            menuTransitioning = false;
            if (isAdded()) {
                action.invoke();
            }
        });
    }

    public static boolean isTransitioning(EpgFragment fragment) {
        return fragment.menuTransitioning;
    }

    public void releasePreviewPlayer() {
        if (previewPlayer != null) {
            previewPlayer.release();
            previewPlayer = null;
            // The preview's view shows no released player (playMedia gives it the next one).
            View view = getView() != null ? getView().findViewById(R.id.player_view_epg) : null;
            if (view instanceof androidx.media3.ui.PlayerView) ((androidx.media3.ui.PlayerView) view).setPlayer(null);
        }
    }

    /** The group menu is in place: the guide takes input. */
    public void onFragmentReady() {
        isGridReady = true;
        logSecondVisit("onFragmentReady", "group=" + selectedGroupId);
    }

    /** The view if it can take the focus now (attached, shown, focusable), else null. */
    public static View ensureFocusableView(View view) {
        if (view == null || !view.isAttachedToWindow() || !view.isShown() || !view.isFocusable()) {
            return null;
        }
        return view;
    }

    /** Shows the guide's content, or hides it when the guide could not load (the error was told apart). */
    public void applyPlaybackState(ErrorState state) {
        playbackState = state;
        if (programList != null) {
            programList.setVisibility(state == ErrorState.ERROR ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public static void applyPlaybackState(EpgFragment fragment, ErrorState state) {
        fragment.applyPlaybackState(state);
    }

    public void showError(ErrorMessage error) {
        showMessage(new GuideMessage(error.getMessage()));
    }

    public void showMessage(GuideMessage message) {
        Context context = getContext();
        if (context != null) {
            Toast.makeText(context, message.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /** Trace of the guide's load and focus steps. */
    public void logSecondVisit(String event, String details) {
        Log.d(TAG, event + " " + details);
    }

    /** Channels of the playlist that belong to the group (by the group's name in the playlist). */
    public List<ChaineTVEntity> fetchChannelsForGroup(long userId, long playlistId, long groupId, GroupEntity group) {
        GroupChannelsCacheKey key = new GroupChannelsCacheKey(userId, playlistId, groupId);
        synchronized (groupChannelsCache) {
            List<ChaineTVEntity> cached = groupChannelsCache.get(key);
            if (cached != null) {
                return cached;
            }
        }
        ArrayList<ChaineTVEntity> result = new ArrayList<>();
        String name = group != null ? group.originalName : currentGroupName;
        result.addAll(database.getChaineTVDao().getChannelsByGroupId(userId, playlistId, groupId));
        synchronized (groupChannelsCache) {
            groupChannelsCache.put(key, result);
        }
        return result;
    }

    /** Forgets the channels read per group (after an update or a change of channel data). */
    public void clearGroupChannelsCache(String reason) {
        synchronized (groupChannelsCache) {
            groupChannelsCache.clear();
        }
        logSecondVisit("clearGroupChannelsCache", reason);
    }

    /** Forgets the programmes shown so that the next request reads them again; clears asked for together run once. */
    public static void clearEpgCacheCoalesced(EpgFragment fragment, String reason) {
        fragment.mainHandler.removeCallbacks(fragment.clearEpgCache);
        fragment.mainHandler.post(fragment.clearEpgCache);
        fragment.logSecondVisit("clearEpgCache", reason);
    }

    public void clearEpgCacheCoalesced(String reason) {
        clearEpgCacheCoalesced(this, reason);
    }

    private final Runnable clearEpgCache = () -> {
        programs.clear();
        renderedGroupId = null;
    };

    public static void updateLoadState(EpgFragment fragment, EpgLoadState state) {
        if (state == EpgLoadState.ERROR) {
            fragment.applyPlaybackState(ErrorState.ERROR);
        }
    }

    /** One-off events for the guide's screen; an error message is shown. */
    public void emitUiEvent(Object event) {
        if (event instanceof ErrorMessage) {
            showError((ErrorMessage) event);
        }
    }

    /** Closes the programme popup, if one is shown. */
    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public void dismissPopups() {
        if (contextMenuPopup != null && contextMenuPopup.isShowing()) {
            contextMenuPopup.dismiss();
        }
    }

    /** Channel number (playlist channel id) of a guide entry: its channel's id, else the loaded channel with that tvg id or name. */
    public Integer resolveChannelNumber(ProgramEntry entry) {
        SimpleProgram program = entry != null && entry.getProgram() instanceof SimpleProgram ? (SimpleProgram) entry.getProgram() : null;
        if (program == null) return null;
        String key = program.getChannel() != null ? program.getChannel().getId() : null;
        if (key != null && key.matches("\\d+")) return Integer.valueOf(key);
        for (ChaineTVEntity channel : channels) {
            if ((key != null && key.equals(channel.tvgId)) || program.getChannelName().equals(channel.name)) return channel.id;
        }
        return null;
    }

    @Override
    public void onDestroy() {
        mainHandler.removeCallbacks(clockTick);
        releasePreviewPlayer();
        super.onDestroy();
        backgroundExecutor.shutdown();
    }

    // ---- Guide grid, channel grid mode and their focus ----

    /** Channel grid of the GRID view mode, and its adapter (created on the first switch to it). */
    public RecyclerView gridRecyclerView;
    public app.ui.EpgGridAdapter gridAdapter;
    /** Switches between the EPG timeline and the channel grid; guideView is the timeline's panel. */
    public android.widget.ViewSwitcher viewSwitcher;
    public View guideView;
    /** Header button toggling the view mode (its text names the other mode). */
    public TextView rightButton;
    public View defaultFocusView;
    public android.widget.ProgressBar progressBar;
    public View emptyView;
    public TextView emptyText;
    /** Channel list popup of the guide, while shown. */
    public PopupWindow channelPopup;
    /** View the playlist / settings shortcut was opened from, focused again on return. */
    public View anchorView2;
    /** The integrated menu was open when a shortcut left the guide. */
    public boolean isMenuVisible;
    /** Day / time-of-day filters of the list mode are enabled (the guide shows a filtered day). */
    public boolean filterEnabled;
    public boolean drawerOpen;
    /** The next focus fallback gives the focus to the mode button once. */
    public boolean focusLocked;
    /** The guide shows the favourites group. */
    public boolean favoritesContext;
    public boolean refreshing;
    public boolean busy;
    public int pendingRequests;
    public boolean modeSwitchPending;
    public boolean initialScrollDone;
    public boolean suppressMenuFocusEvents;
    public boolean isLoading2;
    /** Uptime (ms) of the newest group scroll request; older posted steps compare against it. */
    public long lastUptime;
    /** Uptime until which the overlay's scheduled hide is held back. */
    public long suppressUntil;
    /** How long a focus request may wait for its row before falling back (ms). */
    public long cacheWindowMs = 1500L;
    /** How long a grid focus request may wait for its row (ms). */
    public long gridFocusTimeoutMs = 1500L;
    /** Channel row to focus once the channels are in place, -1 when none. */
    public int channelIndex = -1;
    /** Group item whose channel focus is pending (null when none). */
    public app.ui.PendingChannelFocus activeGroupItem;
    /** Day and time of day of the list mode, and the ones saved while the EPG mode shows today. */
    public int selectedTimeOfDay;
    public Integer savedDayIndex;
    public Integer savedTimeOfDay;
    public LocalDate savedDate;
    public LocalDate epgEntryDate;
    public int epgEntryPosition;
    public ZoneId zoneId = ZoneId.systemDefault();
    /** Programme highlighted in the guide and the ones of the playing channel. */
    public ProgramEntry selectedEntry;
    public ProgramEntry currentProgram;
    public ProgramEntry currentProgram2;
    /** Stream playing in the preview, and what the settings screen shows as preview. */
    public String currentUrl;
    public boolean previewEnabled;
    public String previewUrl;
    public ProgramEntry previewChannel;
    public String previewName;
    /** Detail load of the highlighted programme, cancelled when another starts. */
    public kotlinx.coroutines.Job downloadLastCall;
    /** Schedules received per channel id, applied to the programme cache in batches. */
    public final Object cacheLock = new Object();
    public final java.util.LinkedHashMap<String, List<ProgramEntry>> epgCache = new java.util.LinkedHashMap<>();
    /** Number of attempts made to render the guide after an update. */
    public int renderRetryCount;
    private final Runnable clockTick = new Runnable() {
        @Override
        public void run() {
            refreshNowIndicator();
            mainHandler.postDelayed(this, TICK_INTERVAL_MS);
        }
    };

    /** Index of today in the day selector. */
    public int getTodayIndex() {
        return DAYS_BACK;
    }

    public View requireRootView() {
        return getView();
    }

    public RecyclerView gridRecycler() {
        return getProgramGrid();
    }

    /** The list the user works in: the channel grid in GRID mode, else the guide rows. */
    public RecyclerView getActiveRecyclerView() {
        return viewMode == ViewMode.GRID && gridRecyclerView != null ? gridRecyclerView : getProgramGrid();
    }

    public boolean hasItems() {
        return !channels.isEmpty() || !programCache.getChannels().isEmpty();
    }

    public boolean isEpgVisible() {
        return isAdded() && getView() != null && getView().isShown() && viewMode == ViewMode.EPG;
    }

    /** The focus is inside the guide rows or the channel grid. */
    public boolean isFocusInGuide() {
        View root = getView();
        View focus = root != null ? root.findFocus() : null;
        return focus != null && (isDescendant(getProgramGrid(), focus) || isDescendant(gridRecyclerView, focus));
    }

    private static boolean isDescendant(View parent, View child) {
        for (View v = child; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == parent) return true;
        }
        return false;
    }

    public static boolean hasFocusWithin(View view) {
        return view != null && view.hasFocus();
    }

    /** {@code view} got the focus (logged as a hit), or failing that {@code fallback} did. */
    public boolean hasFocusInMenu(View view, View fallback) {
        if (view != null && (view.hasFocus() || view.requestFocus())) return true;
        return false;
    }

    public void logFocusEvent(String event, boolean success) {
        Log.d(TAG, "focus " + event + (success ? " ok" : " failed"));
    }

    /** A focus request is still waiting for its row: try again shortly. */
    public void checkSessionTimeout() {
        scheduleGridRetry(1);
    }

    public void focusFirstFocusableView() {
        View root = getView();
        if (root == null) return;
        java.util.ArrayList<View> focusables = root.getFocusables(View.FOCUS_FORWARD);
        if (!focusables.isEmpty()) focusables.get(0).requestFocus();
    }

    /** Gives the focus back to the last focused guide view, else to the first row of the active list. */
    public void restoreFocus() {
        View target = ensureFocusableView(activeFocusView);
        if (target != null) {
            target.requestFocus();
            return;
        }
        RecyclerView list = getActiveRecyclerView();
        if (list != null) {
            View first = list.getChildCount() > 0 ? list.getChildAt(0) : list;
            first.requestFocus();
        }
    }

    public void restoreFocusIfNeeded() {
        Context context = getContext();
        View focus = getActivity() != null ? getActivity().getCurrentFocus() : null;
        if (context != null && (focus == null || !focus.isShown())) restoreFocus();
    }

    /** Focus goes to the pending channel (channelIndex or pendingFocusChannelId), else the focus is restored. */
    public void applyPendingFocus(String reason) {
        logSecondVisit("applyPendingFocus", reason);
        String id = channelIndex != -1 ? String.valueOf(channelIndex) : pendingFocusChannelId != null ? String.valueOf(pendingFocusChannelId) : null;
        activeGroupItem = null;
        if (id == null || !focusOnChannel(id)) restoreFocus();
        else pendingFocusChannelId = null;
    }

    /** Scrolls the active list to the channel and focuses its row. */
    public boolean focusOnChannel(String channelId) {
        Integer index = programCache.indexOfChannel(channelId);
        RecyclerView list = getActiveRecyclerView();
        if (index == null || index < 0 || list == null) return false;
        list.scrollToPosition(index);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(index);
        return holder != null && holder.itemView.requestFocus();
    }

    /** Gives the focus to the group shown in the menu. */
    public void focusCurrentGroup() {
        if (channelRecyclerView == null) {
            requestMenuFocus();
            return;
        }
        RecyclerView.Adapter<?> adapter = channelRecyclerView.getAdapter();
        int position = adapter instanceof app.ui.ChannelGroupAdapter ? ((app.ui.ChannelGroupAdapter) adapter).indexOfId(selectedGroupId) : -1;
        RecyclerView.ViewHolder holder = position >= 0 ? channelRecyclerView.findViewHolderForAdapterPosition(position) : null;
        if (holder != null) holder.itemView.requestFocus();
        else requestMenuFocus();
    }

    /** Focus on the first visible row of the active list, tried again after {@code attempt} * 100 ms. */
    public void scheduleGridRetry(int attempt) {
        mainHandler.postDelayed(new app.ui.EpgTask(this, 5), 100L * (attempt + 1));
    }

    public void scrollGridToTop() {
        RecyclerView list = getActiveRecyclerView();
        if (list != null) list.scrollToPosition(0);
    }

    public void postGridUpdate() {
        RecyclerView list = getActiveRecyclerView();
        if (list != null && list.getAdapter() != null) list.post(() -> list.getAdapter().notifyDataSetChanged());
    }

    /** Scroll position of the active list (first visible row). */
    public int currentScrollPosition() {
        RecyclerView list = getActiveRecyclerView();
        if (list != null && list.getLayoutManager() instanceof androidx.recyclerview.widget.LinearLayoutManager) {
            return ((androidx.recyclerview.widget.LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
        }
        return 0;
    }

    public void restoreGridPosition() {
        RecyclerView list = getActiveRecyclerView();
        if (list != null && epgEntryPosition >= 0) list.scrollToPosition(epgEntryPosition);
    }

    public void restoreGridState() {
        restoreGridPosition();
        restoreFocusIfNeeded();
    }

    /** Back in the list mode: rows start again at the position held when the EPG mode was entered. */
    public void restoreListLayout() {
        restoreGridPosition();
        epgEntryPosition = 0;
    }

    /** Offset (px) of the current time from the start of the day shown. */
    public long nowTimeOffset() {
        return app.ui.GuideUtils.widthBetween(programCache.getStartTime(), System.currentTimeMillis());
    }

    /** Scrolls the timeline and the rows to {@code offset} px. */
    public void scrollToTime(long offset) {
        if (timelineRow != null) timelineRow.scrollTo((int) offset, false);
        onProgramGridScrolled(this);
    }

    public void selectDay(int index) {
        selectedDayIndex = index;
        dayIndex = index;
    }

    /** Scrolls the guide to the time of day chosen (0 morning 06:00, 1 afternoon 12:00, 2 evening 19:00). */
    public void applyTimeOfDay() {
        int hour = selectedTimeOfDay == 0 ? 6 : selectedTimeOfDay == 1 ? 12 : 19;
        long target = selectedDate.atTime(hour, 0).atZone(zoneId).toInstant().toEpochMilli();
        scrollToTime(app.ui.GuideUtils.widthBetween(programCache.getStartTime(), target));
    }

    public void setGuideReady(boolean ready) {
        gridReady = ready;
        isGridReady = ready;
    }

    /** Loads the programmes of {@code date} for the group shown. */
    public void loadDate(LocalDate date) {
        selectedDate = date;
        updateDateLabel(date);
        requestProgramGuide(date);
    }

    public void updateDateLabel(LocalDate date) {
        View root = getView();
        TextView label = root != null ? root.findViewById(R.id.programguide_filter_title) : null;
        if (label != null) label.setText(date.format(java.time.format.DateTimeFormatter.ofPattern("EEEE d MMMM", Locale.getDefault())));
    }

    public void setFilterControlsEnabled(boolean enabled) {
        filterEnabled = enabled;
        View root = getView();
        if (root == null) return;
        for (int id : new int[]{R.id.programguide_day_filter, R.id.programguide_time_of_day_filter}) {
            View filter = root.findViewById(id);
            if (filter != null) {
                filter.setAlpha(enabled ? 1f : 0.5f);
                filter.setClickable(enabled);
                filter.setFocusable(enabled);
            }
        }
    }

    public void setLoadingVisible(boolean visible) {
        View root = getView();
        View loading = root != null ? root.findViewById(R.id.programguide_loading) : null;
        if (loading != null) loading.setVisibility(visible ? View.VISIBLE : View.GONE);
        isLoading = visible;
    }

    /** The mode button names the mode not shown. */
    public void refreshViewModeToggle() {
        updateModeState();
        if (rightButton != null) {
            rightButton.setText(viewMode == ViewMode.EPG ? R.string.programguide_mode_grid : R.string.programguide_mode_epg);
        }
    }

    /** The view mode follows the panel the switcher shows (child 1 is the channel grid). */
    public void updateModeState() {
        if (viewSwitcher != null) {
            viewMode = viewSwitcher.getDisplayedChild() == 1 ? ViewMode.GRID : ViewMode.EPG;
        }
        showChannelsInGrid();
    }

    /** Header: the group shown and the day. */
    public void refreshHeader() {
        View root = getView();
        TextView title = root != null ? root.findViewById(R.id.epg_group_title) : null;
        if (title != null) title.setText(currentGroupName);
        updateDateLabel(selectedDate);
    }

    /** Redraws the guide's rows; {@code reload} reads the day's programmes again. */
    public void refreshGuide(boolean reload) {
        if (reload) requestProgramGuide(selectedDate);
        else programCache.notifyListeners();
    }

    public void startClockUpdates() {
        mainHandler.removeCallbacks(clockTick);
        mainHandler.postDelayed(clockTick, TICK_INTERVAL_MS);
    }

    public void refreshNowIndicator() {
        updateCurrentTime(System.currentTimeMillis());
        onTimeTick();
    }

    /** Hides the update overlay; with {@code force} even while a request is running. */
    public void hideOverlay(boolean force) {
        if (force || (!busy && pendingRequests == 0)) setOverlayVisible(false);
    }

    public void hideOverlayLabel() {
        if (updateOverlay != null) updateOverlay.setVisibility(View.GONE);
    }

    public boolean isWithinSuppressWindow() {
        return android.os.SystemClock.uptimeMillis() < suppressUntil;
    }

    public void cancelScheduledHide() {
        suppressUntil = 0L;
        hideOverlay(false);
    }

    /** Shows or hides the integrated group menu. */
    public void showIntegratedMenu(boolean show) {
        if (integratedMenuContainer == null) return;
        integratedMenuContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show && !suppressMenuFocusEvents) requestMenuFocus();
    }

    public void openMenu() {
        showIntegratedMenu(true);
    }

    /** Gives the focus to the view id waiting for it (menuAnimationDuration); true when it took it. */
    public boolean requestPendingMenuFocus() {
        View root = getView();
        if (menuAnimationDuration == -1 || root == null) return false;
        View target = root.findViewById(menuAnimationDuration);
        if (target != null && target.requestFocus()) {
            menuAnimationDuration = -1;
            return true;
        }
        return false;
    }

    /** Ids of the views of the integrated menu (the group list and its shortcuts). */
    public static boolean isMenuViewId(int id) {
        return id == R.id.epg_channel_list;
    }

    /** Moves the focus to the view {@code viewId} once it can take it. */
    public void animateFocusTo(int viewId) {
        menuAnimationDuration = viewId;
        View root = getView();
        if (root != null) root.post(new app.ui.EpgTask(this, 12));
    }

    public boolean hasActivePlayback() {
        return previewPlayer != null && previewPlayer.isPlaying() || currentUrl != null;
    }

    /** Name of the channel of a guide entry, from the loaded channels. */
    public String resolveChannelName(ProgramEntry entry) {
        Integer number = resolveChannelNumber(entry);
        if (number == null) return null;
        for (ChaineTVEntity channel : channels) {
            if (channel.id == number) return channel.name;
        }
        return null;
    }

    /** The channel playing has this id (its name or id matches the current channel). */
    public boolean matchesChannelName(String channelId) {
        return currentChannel != null && channelId != null && (channelId.equals(String.valueOf(currentChannel.id)) || channelId.equals(currentChannel.name));
    }

    public String getCurrentChannelId() {
        return currentChannel != null ? String.valueOf(currentChannel.id) : null;
    }

    /** Channel number in a channel id ("123", "ch_123"), null when there is none. */
    public static Integer parseChannelNumber(String channelId) {
        if (channelId == null) return null;
        Matcher m = Pattern.compile("(\\d+)").matcher(channelId);
        return m.find() ? Integer.valueOf(m.group(1)) : null;
    }

    /** Loads the highlighted programme's poster into the details panel; null clears it. */
    public void loadPosterImage(String url) {
        View root = getView();
        ImageView poster = root != null ? root.findViewById(R.id.programguide_detail_channel_logo) : null;
        if (poster == null) return;
        if (url == null) {
            poster.setImageDrawable(null);
        } else {
            com.bumptech.glide.Glide.with(this).load(url).into(poster);
        }
    }

    /** Progress of the highlighted programme in the details panel (none: the progress line goes). */
    public void refreshDetailProgress() {
        View root = getView();
        View container = root != null ? root.findViewById(R.id.programguide_detail_progress_container) : null;
        if (container == null) return;
        if (channelSelectionListener == null) container.setVisibility(View.GONE);
        else updateProgressDisplay(channelSelectionListener, root.findViewById(R.id.programguide_detail_progress), container,
                root.findViewById(R.id.programguide_detail_progress_text));
    }

    /** Progress of the entry in the grid's detail line; the empty text tells the minutes left. */
    public void updateProgressDisplay(ProgramEntry entry, android.widget.ProgressBar bar, View empty, TextView text) {
        long now = System.currentTimeMillis();
        // The preview's programme ended while the guide stayed open (EpgRefreshTask2's tick): the line follows the one on air.
        if (entry == channelSelectionListener && now >= entry.getEndTime() && programOnAir() != null) {
            entry = channelSelectionListener = programOnAir();
        }
        long start = entry.getStartTime();
        long end = entry.getEndTime();
        boolean live = now >= start && now < end;
        bar.setVisibility(live ? View.VISIBLE : View.GONE);
        empty.setVisibility(live ? View.VISIBLE : View.GONE);
        if (live) {
            bar.setMax(100);
            bar.setProgress((int) ((now - start) * 100 / (end - start)));
            text.setText(getString(R.string.programguide_minutes_left, (int) ((end - now) / 60000L)));
        }
    }

    /** Reloads the group counts of the menu from the database (in the background). */
    public void refreshGroupCounts() {
        RecyclerView.Adapter<?> adapter = channelRecyclerView != null ? channelRecyclerView.getAdapter() : null;
        if (adapter != null) mainHandler.post(adapter::notifyDataSetChanged);
    }

    /** Refresh asked for while the guide was busy: run it once the current one ends. */
    public void postDeferredRefresh() {
        refreshing = true;
        mainHandler.post(() -> {
            requestProgramGuide(selectedDate);
            refreshing = false;
        });
    }

    public void renderRetryAttempts() {
        renderRetryCount++;
        if (guideLoaded && renderedGroupId == null) scheduleGridRetry(renderRetryCount);
    }

    /** A remote key mapped to an action while the guide shows; true when the guide handled it. */
    public boolean handleEpgMappedAction(Object action) {
        String name = String.valueOf(action);
        if ((name.contains("GUIDE") || name.contains("EPG")) && viewSwitcher != null) {
            viewSwitcher.post(new app.ui.EpgViewSwitchRunnable(this, null, null, viewMode == ViewMode.EPG ? 0 : 1));
            return true;
        }
        return false;
    }

    /** Long press on Back: the menu opens (and takes the focus). */
    public boolean handleBackLongPress(android.view.KeyEvent event) {
        if (event.getRepeatCount() == 1) {
            openMenu();
            return true;
        }
        return event.getRepeatCount() > 1;
    }

    /** Group menus: the integrated one and the drawer's. */
    public app.ui.ChannelGroupAdapter channelAdapter;
    public app.ui.ChannelGroupAdapter channelGroupAdapter;

    /** Day shown, as the favourites loader reads it (ThreeTen date). */
    public org.threeten.bp.LocalDate getChannelInfo() {
        return org.threeten.bp.LocalDate.ofEpochDay(selectedDate.toEpochDay());
    }

    /** Group id and menu position of a group; the group at fallback when the id is not in the menu, null when neither. */
    public static kotlin.Pair<Long, Integer> findGroupPosition(app.ui.ChannelGroupAdapter adapter, long groupId, Integer fallback) {
        int position = adapter.indexOfId(groupId);
        if (position >= 0) return new kotlin.Pair<>(groupId, position);
        if (fallback != null && fallback >= 0 && fallback < adapter.getItemCount()) {
            return new kotlin.Pair<>(adapter.getItemId(fallback), fallback);
        }
        return null;
    }

    /** True while the channel list is drawn with the group-filter presenter. */
    public boolean groupFilterActive;
    public androidx.leanback.widget.k1_2 channelPresenter;

    /** Swaps the presenter the channel rows are drawn with and redraws the list. */
    public void applyPresenter(androidx.leanback.widget.k1_2 presenter) {
        channelPresenter = presenter;
        if (channelRecyclerView != null && channelRecyclerView.getAdapter() != null) {
            channelRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Groups of one type of a playlist, the favourites group (favoriteGroupId) first when it is among them, then the
     * profile's custom groups of that type that hang on another of its playlists (a custom group belongs to the profile).
     */
    public java.util.List<com.albevo.wave_iptv.entity.GroupEntity> loadGroupsWithFavorites(long playlistId, long favoriteGroupId, String type) {
        ArrayList<com.albevo.wave_iptv.entity.GroupEntity> groups = new ArrayList<>();
        for (Object group : database.getGroupDao().getGroupsByType(playlistId, type)) {
            com.albevo.wave_iptv.entity.GroupEntity entity = (com.albevo.wave_iptv.entity.GroupEntity) group;
            if (entity.getId() == favoriteGroupId) {
                groups.add(0, entity);
            } else {
                groups.add(entity);
            }
        }
        for (GroupEntity custom : database.getGroupDao().getCustomGroupsForUser(sessionManager.getActiveUserId(), type)) {
            if (custom.getPlaylistId() != playlistId) groups.add(custom);
        }
        return groups;
    }

    /** The loaded channels as stream rows (URL, stream id), for finding the channel of a stream. */
    public static final class ChannelState {
        public final List<app.ui.ChannelEntry> channels = new ArrayList<>();

        /** Makes the loaded channel with this id the selected one (in the channel cache); false when it is not loaded. */
        public boolean selectChannel(long channelId) {
            for (app.ui.ChannelEntry entry : channels) {
                if (entry.id == channelId) {
                    app.ui.ChannelCache.setLastSelectedChannelId(String.valueOf(channelId));
                    return true;
                }
            }
            return false;
        }
    }

    public ChannelState getChannelState() {
        ChannelState state = new ChannelState();
        for (ChaineTVEntity channel : channels) {
            String name = channel.name;
            app.ui.ChannelEntry entry = new app.ui.ChannelEntry(channel.id, channel.userId, channel.hidden, name, channel.logoUrl,
                    channel.position != null ? channel.position : 0, channel.sortIndex, channel.tvgName != null && !channel.tvgName.isEmpty(), null);
            entry.streamUrl = channel.getUrl() != null ? channel.getUrl() : "";
            entry.streamId = extractStreamId(channel.getUrl());
            entry.alternateId = String.valueOf(channel.id);
            state.channels.add(entry);
        }
        return state;
    }

    // ---- Live TV group drawer: state and helpers used by ChannelGroupsSetup, GroupMenuSetup,
    // GroupSelectAction, GroupVisibilityChange, GroupRenameAction and SaveGroupOrderCoroutine ----

    /** Id under which the Favorites group is shown, counted and remembered (the -999 marker). */
    public long favoritesGroupId2 = -999L;
    /** Group whose channels are loaded next; -1 when Favorites (or nothing) is to be shown. */
    public long pendingLoadId = -1L;
    /** True once the preview player reported lastPlayTime: the group id last played (-999: Favorites). */
    public boolean isPreviewReady;
    public long lastPlayTime = -1L;
    /** Favorites are to be opened once the guide is ready. */
    public boolean favoritesPending;
    /** Channel rows wait for a group order save before they are applied. */
    public boolean applyPendingChannels;
    /** The drawer was left open by a group selection from the integrated menu. */
    public boolean drawerOpen2;

    /** Records the group to load next; it also becomes the selected and requested group. */
    public void setPendingLoadId(long groupId) {
        pendingLoadId = groupId;
        requestedGroupId = groupId;
        selectedGroupId = groupId;
    }

    /** A channel or guide fetch is running. */
    public boolean getFetchInProgress() {
        return isLoading;
    }

    /** The day the guide shows. */
    public LocalDate getCurrentDay() {
        return selectedDate;
    }

    /** The drawer's group list (the fragment's view must exist). */
    public RecyclerView getRecyclerViewChannelGroups() {
        View root = getView();
        return root != null ? root.findViewById(R.id.recyclerViewGroups) : null;
    }

    /** Favorites are shown: by context or because the selected group is the Favorites group. */
    public boolean isFavoritesMode() {
        return favoritesContext || selectedGroupId == favoritesGroupId2;
    }

    /**
     * A profile and a playlist are active, and (when a Favorites count is given) there is at least
     * one favourite channel to show.
     */
    public boolean hasActiveSession(Integer favoritesCount) {
        if (sessionManager == null) return false;
        if (sessionManager.getActiveUserId() == -1L || sessionManager.getActivePlaylistId() == -1L) return false;
        return favoritesCount == null || favoritesCount > 0;
    }

    /** The Favorites entry of the group lists, for the playlist. */
    public GroupEntity createFavoritesGroup(long playlistId) {
        GroupEntity favorites = new GroupEntity();
        favorites.id = favoritesGroupId2;
        favorites.playlistId = playlistId;
        favorites.type = "LIVE";
        favorites.originalName = getString(R.string.favoris);
        favorites.customName = favorites.originalName;
        favorites.isVisible = true;
        favorites.order = -1;
        return favorites;
    }

    /**
     * Group to highlight among groups: Favorites when asked for and listed, else the selected
     * group when listed; -1 when neither is in the list.
     */
    public long resolveGroupId(List<GroupEntity> groups, boolean favorites) {
        if (groups == null) return -1L;
        long wanted = favorites ? favoritesGroupId2 : selectedGroupId;
        for (GroupEntity group : groups) {
            if (group != null && group.id == wanted) return wanted;
        }
        return -1L;
    }

    /** While disabled, focus changes of the static menu are not acted on. */
    public void enableStaticMenuFocus(boolean enabled) {
        suppressMenuFocusEvents = !enabled;
    }

    /** Forgets the preview restore state; the preview player is released unless kept. */
    public void resetPreviewState(boolean keepPlayer) {
        isPreviewReady = false;
        lastPlayTime = -1L;
        if (!keepPlayer) {
            releasePreviewPlayer();
        }
    }

    /** Shows the Favorites group for the day; with focus, the guide takes focus once loaded. */
    public void loadFavoriteChannels(LocalDate day, boolean focus) {
        favoritesContext = true;
        favoritesPending = false;
        setPendingLoadId(-1L);
        currentGroupName = getString(R.string.favoris);
        if (day != null) selectedDate = day;
        autoFocusEnabled = focus;
        loadChannels();
        requestProgramGuide(selectedDate);
    }

    /** Opens a group from the drawer: it becomes the current group and its channels load. */
    public void onGroupClicked(GroupEntity group) {
        if (group == null) return;
        // A group locked in Settings > group visibility opens once its parental PIN is given.
        if (askGroupPin(group.id, () -> onGroupClicked(group))) {
            if (selectedGroupId == group.id) {
                // The guide was opening it: nothing of the playlist shows or plays meanwhile.
                currentChannel = null;
                releasePreviewPlayer();
                loadChannels();
            }
            return;
        }
        favoritesContext = group.id == favoritesGroupId2;
        setPendingLoadId(favoritesContext ? -1L : group.id);
        currentGroupName = group.customName != null ? group.customName : group.originalName;
        contextLocked = group.isCustom;
        if (sessionManager != null) {
            sessionManager.saveLastLiveGroupId(playlistId, favoritesContext ? -999L : group.id);
        }
        app.ui.ChannelCache.setLastSelectedGroupId(favoritesContext ? -999L : group.id);
        if (channelGroupAdapter != null) channelGroupAdapter.selectGroupById(group.id);
        loadChannels();
        requestProgramGuide(selectedDate);
    }

    /** The playlist's group locks (group_locks, read with the groups), and the locked groups whose PIN dialog shows. */
    public volatile java.util.Map<Long, Boolean> lockedGroups = new HashMap<>();
    public final java.util.Set<Long> pinAskedGroups = new java.util.HashSet<>();

    /** A locked group the PIN has not opened yet (ActionConfirmListener type 0 keeps the opened ones in EpisodeDaoImpl's pendingIds). */
    public boolean isGroupPinLocked(Long groupId) {
        if (groupId == null || !Boolean.TRUE.equals(lockedGroups.get(groupId))) return false;
        java.util.Set<Long> open = app.auth.EpisodeDaoImpl.getInstance(requireContext()).pendingIds.get(app.auth.EpisodeDaoImpl.cacheKey(sessionManager.getActiveUserId(), playlistId));
        return open == null || !open.contains(groupId);
    }

    /**
     * A locked group not yet opened asks its parental PIN once (false for any other group); once the PIN is
     * given it stays open and {@code then} runs. Its channels wait for it wherever they show (Favourites too).
     */
    public boolean askGroupPin(Long groupId, Runnable then) {
        if (!isGroupPinLocked(groupId)) return false;
        if (!pinAskedGroups.add(groupId)) return true;
        GroupEntity group = new GroupEntity();
        group.id = groupId;
        long user = sessionManager.getActiveUserId();
        app.ui.ActionConfirmListener unlock = new app.ui.ActionConfirmListener(this, selectedGroupId, group,
                app.auth.EpisodeDaoImpl.getInstance(requireContext()), user, playlistId, () -> {
                    if (isAdded()) then.run();
                    return kotlin.Unit.INSTANCE;
                });
        app.support.CommonUtils.showPinConfirmDialog(requireActivity(), user,
                getString(R.string.dialog_parental_verify_title), getString(R.string.dialog_parental_verify_message),
                getString(R.string.dialog_parental_verify_button), (app.ui2.ParentalAccessListener) (close, button) -> {
                    pinAskedGroups.remove(groupId);
                    unlock.onConfirm((app.ui.DispatchRunnable2) close, button);
                }, () -> pinAskedGroups.remove(groupId), null);
        return true;
    }

    public static void onGroupClicked(EpgFragment fragment, GroupEntity group) {
        fragment.onGroupClicked(group);
    }

    /**
     * Opens the group after reading its channels once in the background, so the list shows from a
     * warm cache.
     */
    public static void warmUpGroup(long playlistId, EpgFragment fragment, GroupEntity group) {
        if (group == null) return;
        long userId = fragment.sessionManager != null ? fragment.sessionManager.getActiveUserId() : -1L;
        fragment.backgroundExecutor.execute(() -> {
            fragment.fetchChannelsForGroup(userId, playlistId, group.id, group);
            fragment.mainHandler.post(() -> {
                if (fragment.isAdded()) fragment.onGroupClicked(group);
            });
        });
    }

    /** Brings the group's row into view in the drawer (at index when given). */
    public void scrollToChannelPosition(long groupId, Integer index) {
        RecyclerView list = getRecyclerViewChannelGroups();
        if (list == null || channelGroupAdapter == null) return;
        int position = index != null ? index : channelGroupAdapter.indexOfId(groupId);
        if (position >= 0) list.scrollToPosition(position);
    }

    /** Keeps the overlay and menu focus handling quiet a little longer after a group change. */
    public void extendSuppressionWindow() {
        suppressUntil = android.os.SystemClock.uptimeMillis() + cacheWindowMs;
    }

    public static void extendSuppressionWindow(EpgFragment fragment) {
        fragment.extendSuppressionWindow();
    }

    /** A group action (rename, order, visibility) finished: the group list is usable again. */
    public void onSeekRestored(long groupId) {
        busy = false;
        if (channelGroupAdapter != null && selectedGroupId == groupId) {
            channelGroupAdapter.selectGroupById(groupId);
        }
    }

    public static void onSeekRestored(EpgFragment fragment, long groupId) {
        fragment.onSeekRestored(groupId);
    }

    /** Shows the error in place of the guide; with every live group hidden, none of the playlist's channels shows or plays. */
    public void applyUiState(app.ui.EpgErrorState state) {
        setLoadingVisible(false);
        if (noVisibleGroup) {
            currentChannel = null;
            releasePreviewPlayer();
            loadChannels(); // none: noVisibleGroup
            if (programList != null) programList.setAdapter(null);
        }
        if (emptyText != null) emptyText.setText(state.getMessage());
        if (emptyView != null) emptyView.setVisibility(View.VISIBLE);
        showMessage(new app.ui.GuideMessage(state.getMessage()));
    }

    /** Keys on the drawer's group list: back or right closes the drawer and focus returns to the guide. */
    public static void setChannelGroupsKeyListener(EpgFragment fragment) {
        RecyclerView list = fragment.getRecyclerViewChannelGroups();
        if (list == null) return;
        list.setOnKeyListener((v, keyCode, event) -> {
            fragment.heldKeys.put(keyCode, event.getAction() == android.view.KeyEvent.ACTION_DOWN && event.getRepeatCount() > 0);
            if (event.getAction() != android.view.KeyEvent.ACTION_DOWN) return false;
            if (keyCode == android.view.KeyEvent.KEYCODE_BACK || keyCode == android.view.KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (fragment.drawerLayout != null) fragment.drawerLayout.closeDrawers();
                fragment.restoreFocus();
                return true;
            }
            return false;
        });
    }

    /** Makes the group current (custom groups lock the context menu) and loads its channels. */
    public void applyGroupSelection(long groupId, GroupEntity group) {
        favoritesContext = false;
        setPendingLoadId(groupId);
        contextLocked = group != null && group.isCustom;
        if (group != null) {
            currentGroupName = group.customName != null ? group.customName : group.originalName;
        }
        if (sessionManager != null) sessionManager.saveLastLiveGroupId(playlistId, groupId);
        loadChannels();
    }

    /** Requests the guide of the shown day; the channel, when given, takes the focus once it is loaded. */
    public void requestProgramGuide(ChaineTVEntity channel) {
        if (channel != null) pendingFocusChannelId = channel.id;
        requestProgramGuide(selectedDate);
    }

    /** Guide row of a channel: its id, display name and logo. */
    public static app.ui.ChannelItem buildChannelItem(ChaineTVEntity channel) {
        String name = channel.getDisplayName();
        app.ui.ChannelItem item = new app.ui.ChannelItem(String.valueOf(channel.id), name != null ? name : "", channel.logoUrl);
        item.setTvgId(channel.tvgId);
        return item;
    }

    /** Starts loading the guide for the group (the current group when null) in the background. */
    public void preloadEpgAsync(GroupEntity group) {
        long groupId = group != null ? group.id : selectedGroupId;
        if (groupId == -1L && !favoritesContext) return;
        requestProgramGuide(selectedDate);
    }

    /** Programmes of the shown channels for the shown day; its listeners redraw the guide. */
    public app.ui.ProgramCache programCache = new app.ui.ProgramCache();

    /** The group whose channels are on screen (null before the first one). */
    public Long getCurrentGroupId() {
        return renderedGroupId;
    }

    /** The group's channels for that day are already on screen, so nothing needs reloading. */
    public boolean canReuseExistingData(long groupId, org.threeten.bp.LocalDate day) {
        return renderedGroupId != null && renderedGroupId == groupId && hasItems()
                && day != null && day.equals(getChannelInfo());
    }

    /** Shows the group's channels and guide. */
    public void showGroupContent(long groupId, GroupEntity group) {
        applyGroupSelection(groupId, group);
        requestProgramGuide(selectedDate);
    }

    /** Opens or closes the group drawer. */
    public void setDrawerOpen(boolean open) {
        drawerOpen = open;
        if (drawerLayout == null) return;
        if (open) {
            drawerLayout.openDrawer(androidx.core.view.GravityCompat.START);
        } else {
            drawerLayout.closeDrawers();
        }
    }

    /** Remembers the group as the playlist's last live group. */
    public void applyPlaylistSelection(long playlistId, long groupId, org.threeten.bp.LocalDate day) {
        if (sessionManager != null) sessionManager.saveLastLiveGroupId(playlistId, groupId);
        app.ui.ChannelCache.setLastSelectedGroupId(groupId);
    }

    /** After a group change from the integrated menu, focus goes to that group's row. */
    public void requestIntegratedFocus(long groupId, org.threeten.bp.LocalDate day, String reason, long playlistId) {
        logFocusEvent(reason, true);
        focusGroup(groupId);
    }

    /** Scrolls the group's row into view in the integrated menu and focuses it. */
    public void focusGroup(long groupId) {
        if (channelAdapter == null || channelRecyclerView == null) return;
        int position = channelAdapter.indexOfId(groupId);
        if (position < 0) return;
        channelRecyclerView.scrollToPosition(position);
        channelRecyclerView.post(() -> {
            RecyclerView.ViewHolder holder = channelRecyclerView.findViewHolderForAdapterPosition(position);
            if (holder != null) holder.itemView.requestFocus();
        });
    }

    /** Hides the loading indicator (reason is traced). */
    public void clearLoadingUi(String reason) {
        setLoadingVisible(false);
        logSecondVisit(reason, "loading cleared");
    }
    // ---- Clock loop of the guide (EpgRefreshTask2) ----

    /** Between onStart and onStop: the 10 s clock loop runs. */
    public boolean isStarted;
    public final Handler dismissHandler = new Handler(Looper.getMainLooper());
    public final Handler delayHandler = new Handler(Looper.getMainLooper());
    /** Last refresh of the guide by the clock loop (ms), 0 before the first. */
    public long lastRefreshMillis;
    /** Programmes of the GRID mode are read again once this old (ms). */
    public long guideWindowMillis = 5 * 60_000L;
    public long gridProgramsLoadedAt;
    public boolean isGridMode;
    public boolean focusRestoring;
    public int retryCount;
    /** Until this uptime the static menu keeps its focusability (a focus move is settling). */
    public long bufferStartMillis;
    public app.ui.EpgRepository epgRepository;

    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
        dismissHandler.removeCallbacksAndMessages(null);
        dismissHandler.post(new app.ui.EpgRefreshTask2(this, 1));
        // Every minute while the guide shows, the line under the preview and the grid's cards follow their programmes on air.
        uiHandler.post(new app.ui.EpgRefreshTask2(this, 3));
        // Back on the guide (from the live player, settings ...): the selected channel plays in the preview again.
        if (currentChannel != null && previewPlayer == null && !isGroupPinLocked(currentChannel.groupId)) {
            playMedia(currentChannel.getUrl());
        }
    }

    @Override
    public void onStop() {
        isStarted = false;
        // The preview stops while the guide is hidden (the live player or another screen plays).
        releasePreviewPlayer();
        dismissHandler.removeCallbacksAndMessages(null);
        delayHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    /** Clock tick in GRID mode: the cards redraw their programme progress. */
    public void onGridTick() {
        if (gridAdapter != null && gridAdapter.getItemCount() > 0) {
            gridAdapter.notifyItemRangeChanged(0, gridAdapter.getItemCount(), new app.ui.ChannelUpdatePayload());
        }
    }

    /** The programmes on air of the GRID mode are read again, at most once per guideWindowMillis. */
    public void refreshGridPrograms() {
        long now = System.currentTimeMillis();
        if (now - gridProgramsLoadedAt < guideWindowMillis) {
            isGridMode = true;
            return;
        }
        gridProgramsLoadedAt = now;
        isGridMode = false;
        requestProgramGuide(selectedDate);
    }

    /** The integrated menu can take the focus (or not) while the guide moves the focus. */
    public void setStaticMenuFocusable(boolean focusable) {
        if (integratedMenuContainer != null) {
            integratedMenuContainer.setFocusable(focusable);
            if (integratedMenuContainer instanceof ViewGroup) {
                ((ViewGroup) integratedMenuContainer).setDescendantFocusability(focusable
                        ? ViewGroup.FOCUS_AFTER_DESCENDANTS : ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            }
        }
    }

    // ---- Focus of a row of the guide grid (GridFocusRequest attempts) ----

    /** A grid focus request is waiting for its row; attempts made so far. */
    public boolean pendingGridFocus;
    public boolean gridFocusRequested;
    public int gridFocusRetryCount;
    /** Attempts after which a grid focus request gives up. */
    public static final int MAX_GRID_FOCUS_RETRIES = 10;

    /** The guide's programmes (rows and their cells). */
    public app.ui.ProgramCache getGuideData() {
        return programCache;
    }

    /** The row's item takes the focus, else the grid itself. */
    public boolean tryFocusRow(View itemView, RecyclerView grid) {
        return (itemView != null && itemView.requestFocus()) || (grid != null && grid.requestFocus());
    }

    /** The grid focus request ends (taken or given up). */
    public void finishGridFocus(String reason, boolean success) {
        pendingGridFocus = false;
        gridFocusRequested = false;
        gridFocusRetryCount = 0;
        logFocusEvent("grid-" + reason, success);
    }

    /** One more attempt at the grid focus request, a little later; it gives up after MAX_GRID_FOCUS_RETRIES. */
    public void retryGridFocus() {
        gridFocusRetryCount++;
        if (gridFocusRetryCount > MAX_GRID_FOCUS_RETRIES) {
            finishGridFocus("retries-exhausted", false);
            return;
        }
        pendingGridFocus = true;
        scheduleGridRetry(gridFocusRetryCount);
    }

    /** Cell position in row of the programme whose id is programId, null when it is not in the row. */
    public Integer findProgramPosition(int row, String programId) {
        if (programId == null) return null;
        app.ui.ChannelItem channel = programCache.channelAt(row);
        if (channel == null) return null;
        int count = programCache.getProgramCount(channel.getId());
        for (int i = 0; i < count; i++) {
            if (programId.equals(String.valueOf(programCache.getProgram(i, channel.getId()).getId()))) return i;
        }
        return null;
    }

    // ---- Broadcasts of EPG updates and group changes (GroupOrderChangedReceiver) ----

    /** The "EPG update running" overlay is shown. */
    public boolean hasOverlay;
    /** The guide's data was loaded since the last update; activeSelection is the day it showed. */
    public boolean dataLoaded;
    public LocalDate activeSelection;
    /** Group broadcasts are ignored until this uptime (ms). */
    public long lastFocusedTime;
    /** Loads are held back until this uptime (ms), e.g. right after coming back from the player. */
    public long loadingSuppressedUntil;
    /** Running guide refresh and channel cache refresh (cancelled when a new one starts). */
    public kotlinx.coroutines.Job liveSession;
    public kotlinx.coroutines.Job dateFormatter;

    public void resetFocusTimer() {
        lastFocusedTime = 0L;
    }

    public boolean isLoadingSuppressed() {
        return android.os.SystemClock.uptimeMillis() < loadingSuppressedUntil;
    }

    /** Holds loads back for 3 s (the player is closing and the guide comes back). */
    public void suppressLoadingForPlayerReturn(String reason) {
        loadingSuppressedUntil = android.os.SystemClock.uptimeMillis() + 3000L;
        logSecondVisit("suppressLoading", reason);
    }

    public void refreshOnUiThread() {
        mainHandler.post(() -> {
            if (isAdded()) refresh();
        });
    }

    /** Playlist of the guide: the session's active one, else the fragment's, else fallback. */
    public long resolvePlaylistId(long groupId, long fallback) {
        long active = sessionManager != null ? sessionManager.getActivePlaylistId() : -1L;
        if (active > 0L) return active;
        return playlistId > 0L ? playlistId : fallback;
    }

    /** Shows the channels of a group for a day. */
    public void loadChannelsForGroup(long groupId, long playlist, LocalDate day) {
        if (groupId != -1L) selectedGroupId = groupId;
        clearGroupChannelsCache("loadChannelsForGroup");
        loadDate(day != null ? day : selectedDate);
    }

    /** A channel's programmes were asked for ahead of time: the shown group is read again when it is theirs. */
    public void handlePreloadRequest(String channelId, String source, long playlist, long groupId) {
        logSecondVisit("preload", source + " channel=" + channelId);
        if (playlist > 0L && playlist != resolvePlaylistId(selectedGroupId, playlist)) return;
        if (groupId <= 0L || groupId == selectedGroupId) {
            clearEpgCacheCoalesced("preload:" + source);
            requestProgramGuide(selectedDate);
        }
    }

    /** Session of the guide's data (the playlist shown); a refresh started for another one is dropped. */
    public long cachedSessionId = -1L;

    /** The guide's time window (start of the day shown and its end). */
    public app.ui.ProgramCache getTimeline() {
        return programCache;
    }

    public View requireEpgView() {
        return requireView();
    }

    /** Grid row that last took the focus (-1 when none) and the channel key of that row. */
    public int cachedPosition = -1;
    public String lastFocusedKey;
    /** A group row focus was requested and is being applied. */
    public boolean focusRequested;
    /** Uptime (ms) of the last focus change in the group list. */
    public long lastWatchedTime;

    /** Ends a grid focus request: it is logged, and a row that was not there is retried later. */
    public void refreshGridFocus(String reason, boolean focused) {
        logFocusEvent(reason, focused);
        if (!focused) {
            scheduleGridRetry(1);
        }
    }

    public void updateLastWatchedTime() {
        lastWatchedTime = android.os.SystemClock.uptimeMillis();
    }

    /** The screen was opened to focus the integrated menu first (extra_focus_integrated_menu_on_start); cleared once applied. */
    public boolean focusIntegratedMenuOnStart;

    /** Set while a channel search filters the guide; switching to Favorites ends it. */
    public boolean searchActive;

    /** Short status messages of the guide (favourites sync), shown as a toast while the screen is up. */
    public final java.util.function.Consumer<String> showStatusMessage = message -> {
        if (isAdded() && message != null) {
            Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
        }
    };

    /** Favorites on or off: the selection follows the Favorites group and the header is redrawn. */
    public void updateFavoritesState(boolean favorites) {
        favoritesContext = favorites;
        if (favorites) {
            selectedGroupId = favoritesGroupId2;
        }
        refreshHeader();
    }

    /** The playlist whose channels the guide shows (-1: every playlist, as Favorites does). */
    public void selectPlaylist(long id) {
        playlistId = id;
    }

    /** The preview's player view, while a preview player exists. */
    public View getPlayerView() {
        View root = getView();
        return previewPlayer != null && root != null ? root.findViewById(R.id.player_view_epg) : null;
    }

    public ExoPlayer getPlaybackController() {
        return previewPlayer;
    }

    /** Shows the given channels in the channel list; focus selects the first one. */
    public void showChannels(List<ChaineTVEntity> shown, boolean focus) {
        if (!isAdded() || channelList == null) return;
        ArrayList<ChaineTVEntity> copy = new ArrayList<>(shown);
        channels.clear();
        channels.addAll(copy);
        ArrayList<String> names = new ArrayList<>();
        for (ChaineTVEntity channel : channels) {
            names.add(channel.name);
        }
        channelList.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, names));
        if (focus && !channels.isEmpty()) {
            channelList.setSelection(0);
            selectChannel(channels.get(0));
        }
    }

    /** Position of the focused card of the GRID mode (0 when none has focus). */
    public int getFocusedPosition() {
        if (gridRecyclerView == null) return 0;
        View focused = gridRecyclerView.getFocusedChild();
        int position = focused != null ? gridRecyclerView.getChildAdapterPosition(focused) : RecyclerView.NO_POSITION;
        return position == RecyclerView.NO_POSITION ? 0 : position;
    }

    /**
     * GRID mode after a change of channels: the programmes on air are read again and the card at
     * position is brought into view (and focused when asked). keepPlaying leaves the preview on.
     */
    public void refreshGrid(boolean keepPlaying, int position, boolean focus) {
        if (!keepPlaying) releasePreviewPlayer();
        refreshGridPrograms();
        if (gridRecyclerView == null) return;
        int target = Math.max(0, position);
        gridRecyclerView.scrollToPosition(target);
        if (focus) {
            gridRecyclerView.post(() -> {
                RecyclerView.ViewHolder holder = gridRecyclerView.findViewHolderForAdapterPosition(target);
                if (holder != null) holder.itemView.requestFocus();
            });
        }
    }

    /** A day picked in the guide's day filter: the guide shows it (its programmes are loaded). */
    @Override
    public void loadGuide(org.threeten.bp.LocalDate date) {
        super.loadGuide(date);
        loadDate(LocalDate.ofEpochDay(date.toEpochDay()));
    }
    /** Re-posts a focus request may make, cacheWindowMs apart, before the list itself takes focus. */
    public int maxRetries = 1;

    /** Group load posted for a day (ProfileUpdateTask kind 1) that has not run yet, null when none. */
    public Runnable pendingGroupTask;

    // ---- After the guide's data is applied (UiTaskRunnable kind 13) ----

    /** The day was picked by the user (not followed automatically). */
    public boolean dateSelectedManually;

    /** The channel playing, as last chosen in the channel cache, becomes the guide's current channel. */
    public void syncPlayingChannelFromCache() {
        String id = app.ui.ChannelCache.INSTANCE.getLastSelectedChannelId();
        if (id == null) return;
        for (ChaineTVEntity channel : channels) {
            if (id.equals(String.valueOf(channel.id))) {
                currentChannel = channel;
                break;
            }
        }
        if (gridAdapter != null) gridAdapter.setSelectedChannelId(id);
    }

    public void scrollToNow(boolean smooth) {
        scrollToTime(nowTimeOffset());
    }

    public void setCurrentDate(LocalDate date) {
        selectedDate = date;
        updateDateLabel(date);
    }

    /** Focus goes to the channel (the playing one after a reload). */
    public void setCurrentChannel(String channelId, String reason, long groupId, long playlist) {
        logSecondVisit("setCurrentChannel", reason + " channel=" + channelId + " group=" + groupId);
        Integer number = parseChannelNumber(channelId);
        if (number != null) pendingFocusChannelId = number;
        if (focusOnChannel(channelId)) pendingFocusChannelId = null;
    }

    // ---- Group options dialog of the menu (MultiHelper kind 15, EpgDismissListener) ----

    /** Keys are ignored until blockedUntil (uptime ms), e.g. while a dialog opens. */
    public static final class InputGuard {
        public long blockedUntil;
    }

    public final InputGuard inputGuard = new InputGuard();
    /** Dialogs of the guide open now. */
    public int dialogOpenCount;
    /** Refresh waiting to run (cancelled while a dialog is open). */
    public Runnable pendingRefresh;

    /** Name of a group as the menu shows it (its custom name, else its own). */
    public String groupDisplayName(GroupEntity group) {
        if (group == null) return "";
        if (group.customName != null && !group.customName.trim().isEmpty()) return group.customName;
        return group.originalName != null ? group.originalName : "";
    }

    public void cancelCallback(Runnable callback) {
        if (callback != null) mainHandler.removeCallbacks(callback);
    }

    /** Navigation keys are ignored for ms milliseconds. */
    public void blockNavigationFor(long ms) {
        long until = android.os.SystemClock.uptimeMillis() + Math.max(0L, ms);
        if (until > inputGuard.blockedUntil) inputGuard.blockedUntil = until;
    }

    // ---- Grid focus follow-ups (ScrollFocusTask) ----

    /** A preview / fullscreen asked for while the grid focus was pending; run once it lands. */
    public boolean pendingPreview;
    public boolean pendingFullscreen;
    /** The preview was started from the grid. */
    public boolean previewRequested;
    /** Fullscreen may follow the preview. */
    public boolean fullscreenAllowed = true;
    /** Keys are held back until the grid focus lands; pendingInputUnlock releases them then. */
    public boolean inputLocked;
    public boolean pendingInputUnlock;
    /** A scroll-and-focus of the list is waiting / has landed. */
    public boolean scrollFocusPending;
    public boolean scrollFocusApplied;
    /** The preview's player view fills the screen; its own size is kept to go back. */
    public boolean isFullscreen;
    private int previewWidth;
    private int previewHeight;

    /** Plays previewUrl in the preview player (made on first use) while the preview is on. */
    public void startPreview() {
        if (!previewEnabled || previewUrl == null || !isAdded()) return;
        if (previewPlayer == null) {
            previewPlayer = new ExoPlayer.Builder(requireContext()).build();
            View root = getView();
            View view = root != null ? root.findViewById(R.id.player_view_epg) : null;
            if (view instanceof androidx.media3.ui.PlayerView) {
                ((androidx.media3.ui.PlayerView) view).setPlayer(previewPlayer);
            }
        }
        previewPlayer.setMediaItem(androidx.media3.common.MediaItem.fromUri(previewUrl));
        previewPlayer.prepare();
        previewPlayer.setPlayWhenReady(true);
    }

    /** The preview's player view fills its parent (true) or goes back to its own size. */
    public void setFullscreen(boolean fullscreen) {
        View player = getPlayerView();
        if (player == null || isFullscreen == fullscreen) return;
        ViewGroup.LayoutParams params = player.getLayoutParams();
        if (params == null) return;
        isFullscreen = fullscreen;
        if (fullscreen) {
            previewWidth = params.width;
            previewHeight = params.height;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            player.bringToFront();
        } else {
            params.width = previewWidth;
            params.height = previewHeight;
        }
        player.setLayoutParams(params);
    }

    /** The posted scroll-and-focus landed: nothing is waiting any more. */
    public void onScrollFocusApplied() {
        scrollFocusPending = false;
    }

    /** Stream URL of the channel set up for the preview, null when no preview is set up. */
    public String getCurrentChannelName2() {
        return previewEnabled ? previewUrl : null;
    }

    /** The preview gives way to another stream: it stops and forgets the stream it played. */
    public void preparePlayerSwitch() {
        if (previewPlayer != null) {
            previewPlayer.stop();
            previewPlayer.clearMediaItems();
        }
        currentUrl = null;
    }

    /** Plays a stream in the guide's preview player (created on first use, shown in player_view_epg). */
    public void playMedia(String url) {
        if (!isAdded() || url == null || url.isEmpty()) return;
        if (previewPlayer == null) {
            previewPlayer = new ExoPlayer.Builder(requireContext()).build();
            View root = getView();
            View view = root != null ? root.findViewById(R.id.player_view_epg) : null;
            if (view instanceof androidx.media3.ui.PlayerView) {
                ((androidx.media3.ui.PlayerView) view).setPlayer(previewPlayer);
            }
        }
        previewPlayer.setMediaItem(androidx.media3.common.MediaItem.fromUri(url));
        previewPlayer.prepare();
        previewPlayer.setPlayWhenReady(true);
        currentUrl = url;
    }

    /** The first group row is being focused (set before the request, cleared if it fails). */
    public boolean focusingFirstItem;
    /** The first group row took the focus once. */
    public boolean firstItemFocused;

    /** The first group row has the focus: that view becomes the one focus returns to. */
    public void onFirstItemFocused() {
        focusingFirstItem = false;
        View root = getView();
        View focus = root != null ? root.findFocus() : null;
        if (focus != null) activeFocusView = focus;
    }

    /** Focuses view, else fallback when view can't take it; true when one of them did. */
    public boolean restoreFocus(View view, View fallback) {
        View target = ensureFocusableView(view);
        if (target != null && target.requestFocus()) return true;
        target = ensureFocusableView(fallback);
        return target != null && target.requestFocus();
    }

    /** A focus restore succeeded: the focused view is remembered for the next one. */
    public void onFocusRestored(String reason) {
        View root = getView();
        View focus = root != null ? root.findFocus() : null;
        if (focus != null) activeFocusView = focus;
        Log.d(TAG, "focus restored: " + reason);
    }

    /** A programme's time span, e.g. "20:30 - 21:15", in the time format and EPG time zone prefs (as the live player's EPG panel). */
    public String formatTimeRange(long start, long end) {
        Context context = getContext();
        if (context == null) return "";
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(AppUtils.getTimePattern(context), Locale.getDefault());
        return format.format(new Date(AppUtils.extendWithMinutes(context, start))) + " - "
                + format.format(new Date(AppUtils.extendWithMinutes(context, end)));
    }

    /** The options popup's Details: the programme's details dialog (DetailsDialogLoader reads its channel's catch-up). */
    public void showProgramDetails(ProgramEntry entry) {
        app.ui.ChannelInfo channel = entry != null && entry.getProgram() instanceof SimpleProgram ? ((SimpleProgram) entry.getProgram()).getChannel() : null;
        if (channel == null || !isAdded() || getView() == null) return;
        long now = System.currentTimeMillis();
        app.ui.DetailsDialogLoader loader = new app.ui.DetailsDialogLoader(this, channel.getId(), channel.getHasTimeshift(), entry.getTvgId(),
                entry, entry.getStartTime(), entry.getEndTime(), now >= entry.getStartTime() && now < entry.getEndTime());
        kotlinx.coroutines.BuildersKt.launch(androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(getViewLifecycleOwner()),
                kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, continuation) -> loader.run(continuation));
    }

    /** Holds the overlay and menu focus handling back while a group rename is applied. */
    public void extendScrollSuppression() {
        extendSuppressionWindow();
    }
    /** A programme of the guide got the highlight: it becomes the details panel's programme. */
    public void onSelectedItemChanged(ProgramEntry entry) {
        channelSelectionListener = entry;
        selectedEntry = entry;
        refreshDetailProgress();
    }

    /** The header chip focus moves up to: the chip in use when it can take focus, else the first one that can. */
    public static View findHeaderView(app.ui.FilterViews filters) {
        if (filters == null) return null;
        View selected = ensureFocusableView(filters.selected);
        if (selected != null) return selected;
        for (View chip : filters.chips) {
            View usable = ensureFocusableView(chip);
            if (usable != null) return usable;
        }
        return null;
    }

    /** Moves the focus to view (when there is one) and remembers it; reason goes to the log. */
    public static void focusView(EpgFragment fragment, View view, String reason) {
        if (view == null) return;
        if (view.requestFocus()) {
            fragment.activeFocusView = view;
        }
        Log.d(TAG, "focusView " + reason);
    }

    /** Favorites on or off while the selected group stays: the header is redrawn. */
    public void updateFavoritesUi(boolean favorites) {
        favoritesContext = favorites;
        refreshHeader();
    }

    /** Highlights the group in the drawer and brings its row into view. */
    public void updateGroupSelection(long groupId) {
        if (channelGroupAdapter != null) channelGroupAdapter.selectGroupById(groupId);
        scrollToChannelPosition(groupId, null);
    }

    /**
     * Name of the channel the channel cache remembers for the group of the playlist (null when the
     * cache holds another group or playlist, or no channel).
     */
    public String findCachedProgramTitle(long groupId, long playlistId) {
        app.ui.ChannelCache cache = app.ui.ChannelCache.INSTANCE;
        Long cachedGroupId = cache.getLastSelectedGroupId();
        String channelId = cache.getLastSelectedChannelId();
        if (channelId == null || cachedGroupId == null || cachedGroupId != groupId) return null;
        if (app.ui.ChannelCache.currentPlaylistId != -1L && app.ui.ChannelCache.currentPlaylistId != playlistId) return null;
        for (ChaineTVEntity channel : cache.getChannels()) {
            if (channelId.equals(String.valueOf(channel.id))) return channel.getDisplayName();
        }
        return null;
    }

    /** The channel the channel cache remembers becomes the channel to focus once the group is loaded. */
    public static void restoreChannelSelection(EpgFragment fragment, long groupId, long playlistId, String reason) {
        String channelId = app.ui.ChannelCache.INSTANCE.getLastSelectedChannelId();
        if (channelId == null) return;
        fragment.lastFocusedKey = channelId;
        try {
            fragment.channelIndex = Integer.parseInt(channelId);
        } catch (NumberFormatException ignored) {
            fragment.channelIndex = -1;
        }
        fragment.logSecondVisit("storedSelection:restoreChannel",
                "playlistId=" + playlistId + " groupId=" + groupId + " reason=" + reason + " channelId=" + channelId);
    }

    /** Group id as the guide resolves it: every Favorites id is the Favorites group. */
    public long resolveTimestamp(long groupId) {
        return groupId == favoritesGroupId || groupId == favoritesGroupId2 ? favoritesGroupId2 : groupId;
    }

    /** Guide key of a channel of the playlist (the channel id, as guide rows name it); null for no channel. */
    public static String buildEpgKey(long playlistId, int channelId) {
        return channelId > 0 ? String.valueOf(channelId) : null;
    }
    /** Handler of the details panel's progress updates (every 60 s). */
    public final Handler uiHandler = new Handler(Looper.getMainLooper());

    /** Keys of the drawer's group list currently held down (auto-repeating), by key code. */
    public final android.util.SparseBooleanArray heldKeys = new android.util.SparseBooleanArray();

    /** Whether the key is being held down on the group list (a long press still repeating). */
    public boolean isKeyHeld(int keyCode) {
        return heldKeys.get(keyCode, false);
    }

    /** Set while a cache-based focus restore is posted; TaskRunnable kind 3 clears it. */
    public boolean restoreScheduled;

    /** Loose channel id match: the same id once trimmed, ignoring case. */
    public static boolean isSameChannelId(String a, String b) {
        if (a == null || b == null) return false;
        return a.trim().equalsIgnoreCase(b.trim());
    }

    /**
     * Opens the channel of a guide entry (channelId, else the entry's tvg id) on the background
     * executor: live, or catch-up once the programme ended.
     */
    public static void launchChannelLoad(EpgFragment fragment, ProgramEntry entry, String channelId) {
        String id = channelId != null ? channelId : entry.getTvgId();
        if (fragment == null || id == null || fragment.backgroundExecutor.isShutdown()) return;
        fragment.backgroundExecutor.execute(() -> resolveWatchStream(fragment, id, entry.getLogoUrl(), entry.getStartTime(),
                entry.getEndTime(), fragment.resolveChannelName(entry), entry.getTitle(), null, entry.getGroupName(),
                false, false, false));
    }

    /** Programme of the options popup shown last (null for a channel's popup); its Replay row plays it. */
    public ProgramEntry optionsProgram;

    /** Cell the programme options popup (contextMenuPopup) was opened from; focused again when it closes. */
    public View menuAnchorView;
    // ---- Guide data applied from the cache or the database (ApplyCacheCoroutine, DbLoadCompleteHandler) ----

    /**
     * Puts a day's channels and programmes into the guide: the rows (ChannelItem or ChaineTVEntity, in
     * order) and, per channel id, its cells (a list of ProgramEntry, or a ChannelItem carrying them).
     */
    public static void applyEpgData(EpgFragment fragment, List<?> channels, java.util.Map<?, ?> programs, LocalDate date) {
        ArrayList<app.ui.ChannelItem> rows = new ArrayList<>();
        for (Object channel : channels) {
            if (channel instanceof app.ui.ChannelItem) {
                rows.add((app.ui.ChannelItem) channel);
            } else if (channel instanceof ChaineTVEntity) {
                rows.add(buildChannelItem((ChaineTVEntity) channel));
            }
        }
        java.util.LinkedHashMap<String, List<ProgramEntry>> schedules = new java.util.LinkedHashMap<>();
        for (java.util.Map.Entry<?, ?> entry : programs.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof app.ui.ChannelItem) {
                value = ((app.ui.ChannelItem) value).getPrograms();
            }
            ArrayList<ProgramEntry> cells = new ArrayList<>();
            if (value instanceof List) {
                for (Object cell : (List<?>) value) {
                    if (cell instanceof ProgramEntry) cells.add((ProgramEntry) cell);
                }
            }
            schedules.put(String.valueOf(entry.getKey()), cells);
        }
        app.ui.ProgramCache cache = fragment.programCache;
        cache.setDay(org.threeten.bp.LocalDate.ofEpochDay(date.toEpochDay()));
        cache.setChannels(rows);
        synchronized (cache.getScheduleLock()) {
            cache.getSchedules().clear();
            cache.getSchedules().putAll(schedules);
            cache.getAllSchedules().clear();
            cache.getAllSchedules().putAll(schedules);
        }
        fragment.selectedDate = date;
        fragment.guideLoaded = true;
        fragment.isLoading = false;
        cache.markUpdated(System.currentTimeMillis());
    }

    public void applyEpgData(List<?> channels, java.util.Map<?, ?> programs, epg.ChannelInfo day) {
        applyEpgData(this, channels, programs, day != null ? day.getDate() : selectedDate);
    }

    /** The guide's window starts at startMillis (its length stays, one day when it has none). */
    public void applyStartTime(long startMillis) {
        app.ui.ProgramCache cache = programCache;
        long length = cache.getEndTime() - cache.getStartTime();
        cache.setStartTime(startMillis);
        cache.setEndTime(startMillis + (length > 0 ? length : 24L * 3600_000L));
        cache.notifyListeners();
    }

    /** RESET: the selected programme and the remembered focus row are dropped. */
    public void handleUiEvent(app.ui.UiEvent event) {
        if (event == app.ui.UiEvent.RESET) {
            selectedEntry = null;
            channelSelectionListener = null;
            cachedPosition = -1;
            lastFocusedKey = null;
            refreshDetailProgress();
        }
    }

    /** Set until the guide rows were scrolled to the top once after the first data. */
    public boolean isInitialized = true;

    /** The guide's rows (the programme grid). */
    public RecyclerView getGuideView() {
        return getProgramGrid();
    }

    /** Scrolls the guide's timeline and rows to a time (ms) of the window shown. */
    public final class TimeScroller {
        public void scrollTo(long timeMillis) {
            scrollToTime(app.ui.GuideUtils.widthBetween(programCache.getStartTime(), timeMillis));
        }
    }

    public final TimeScroller timeScroller = new TimeScroller();

    /** The group's channels and programmes are on screen. */
    public void onGroupLoaded(long groupId) {
        renderedGroupId = groupId;
        guideLoaded = true;
        dataLoaded = true;
        activeSelection = selectedDate;
        isLoading = false;
    }

    // ---- Cache-based focus restore (TaskRunnable kind 3) ----

    /** Rows of the EPG timeline (one per channel of the group shown). */
    public RecyclerView getRowRecycler() {
        return getProgramGrid();
    }

    /**
     * The focus goes back to the playing channel rather than to the requested one: a channel plays
     * in the preview and the pending group focus (if any) names no channel of its own.
     */
    public boolean shouldResume(app.ui.PendingChannelFocus group) {
        if (currentChannel == null || previewPlayer == null) return false;
        return group == null || group.getChannelKey() == null;
    }

    /**
     * Position in the channel grid of the first candidate id found (exact id, else the loose
     * isSameChannelId match), -1 when none is there. Null candidates are skipped.
     */
    public int findChannelPosition(String first, String second, String third, String fourth, long sessionId) {
        if (gridAdapter == null) return -1;
        String[] candidates = {first, second, third, fourth};
        List<app.ui.ChannelItem> gridChannels = gridAdapter.getChannels();
        for (String candidate : candidates) {
            if (candidate == null) continue;
            int position = gridAdapter.indexOfChannelId(candidate);
            if (position < 0) {
                for (int i = 0; i < gridChannels.size(); i++) {
                    if (isSameChannelId(gridChannels.get(i).getId(), candidate)) {
                        position = i;
                        break;
                    }
                }
            }
            if (position >= 0) {
                logSecondVisit("findChannelPosition", "channel=" + candidate + " position=" + position + " session=" + sessionId);
                return position;
            }
        }
        return -1;
    }

    /** The channel grid of the GRID mode. */
    public RecyclerView getChannelRecycler() {
        return gridRecyclerView;
    }

    /** The GRID mode catches up: programmes on air read again (at most once per window), cards redrawn. */
    public void update() {
        refreshGridPrograms();
        onGridTick();
    }

    // ---- Live TV: channel groups of the playlist and starting a channel ----

    /**
     * The channels of findAllByPlaylist's rows: the DAO gives name rows (ChannelNameItem: id, name,
     * tvg id), whose full rows (URL, archive, group) are read once from the playlist's channels.
     */
    public static ArrayList<ChaineTVEntity> fullChannels(ChaineTVDao dao, List<?> rows, long userId, long playlistId) {
        ArrayList<ChaineTVEntity> result = new ArrayList<>();
        HashMap<Integer, ChaineTVEntity> byId = null;
        for (Object row : rows) {
            if (row instanceof ChaineTVEntity) {
                result.add((ChaineTVEntity) row);
            } else if (row instanceof app.ui.ChannelNameItem) {
                if (byId == null) {
                    byId = new HashMap<>();
                    for (ChaineTVEntity channel : dao.findByStartTime(userId, playlistId)) {
                        byId.put(channel.id, channel);
                    }
                }
                ChaineTVEntity channel = byId.get(((app.ui.ChannelNameItem) row).id);
                if (channel != null) {
                    result.add(channel);
                }
            }
        }
        return result;
    }

    /** The playlist's live groups are all hidden (Settings > group visibility): the guide shows none of its channels. */
    public boolean noVisibleGroup;

    /** Reads the playlist's live groups, then shows them in the group list and opens the remembered (or first) one. */
    public void loadGroups(View anchor) {
        if (database == null) return;
        long playlist = playlistId;
        long user = sessionManager != null ? sessionManager.getActiveUserId() : -1L;
        backgroundExecutor.execute(() -> {
            List<GroupEntity> groups = new ArrayList<>();
            // The group_visibility rows of Settings > group visibility win over a group's own flag.
            app.ui.GroupVisibilityFilter visible = new app.ui.GroupVisibilityFilter(database.getGroupVisibilityDao().getVisibilityMap(playlist), true);
            List<GroupEntity> live = loadGroupsWithFavorites(playlist, favoritesGroupId2, "LIVE");
            for (GroupEntity group : live) {
                if (visible.test(group)) groups.add(group);
            }
            boolean allHidden = !live.isEmpty() && groups.isEmpty();
            lockedGroups = database.getGroupLockDao().getLocks(playlist, user);
            int favoriteCount = database.getChaineFavoriteDao().countFavoriteChannels(user, playlist);
            // The group rows read their channel counts from GroupCountCache, read again here: custom group entries and
            // favourites change elsewhere too (the player's favourites, search, the popup's "Add to group").
            app.ui.GroupCountCache.INSTANCE.invalidate();
            app.ui.GroupCountCache.INSTANCE.loadCountsObservable(user, playlist, database).blockingGet();
            mainHandler.post(() -> {
                if (!isAdded() || getRecyclerViewChannelGroups() == null) return;
                // Favourite channels come first, as their own group, while there are any.
                if (!groups.isEmpty() && hasActiveSession(favoriteCount)) groups.add(0, createFavoritesGroup(playlist));
                noVisibleGroup = allHidden;
                getRecyclerViewChannelGroups().setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(requireContext()));
                int channelId = sessionManager != null ? sessionManager.getLastLiveChannelId(playlist) : -1;
                new app.ui.ChannelGroupsSetup(groups, this, playlist, groups, channelId, false, anchor).execute();
            });
        });
    }

    /** Starts the channel's stream in the live player (ChannelClickListener picks the player and passes the group). */
    public void playChannel(ChaineTVEntity channel, View itemView) {
        if (askGroupPin(channel.groupId, () -> playChannel(channel, itemView))) return;
        kotlin.jvm.internal.Ref.ObjectRef<String> url = new kotlin.jvm.internal.Ref.ObjectRef<>();
        url.element = channel.getUrl();
        kotlin.jvm.internal.Ref.LongRef offset = new kotlin.jvm.internal.Ref.LongRef();
        offset.element = isFavoritesMode() ? favoritesGroupId2 : -1L;
        kotlin.jvm.internal.Ref.IntRef index = new kotlin.jvm.internal.Ref.IntRef();
        index.element = channel.id;
        kotlin.jvm.internal.Ref.ObjectRef<String> groupName = new kotlin.jvm.internal.Ref.ObjectRef<>();
        groupName.element = currentGroupName;
        new app.ui.ChannelClickListener(url, this, null, offset, itemView, String.valueOf(channel.id), index,
                (int) selectedGroupId, groupName).onClick(itemView);
    }

    /** The list / grid switch: the mode button swaps the channel list (with its programmes) and the channel grid. */
    public void bindViewModes(View view) {
        viewSwitcher = view.findViewById(R.id.epg_view_switcher);
        guideView = view.findViewById(R.id.epg_list_panel);
        gridRecyclerView = view.findViewById(R.id.epg_channel_grid);
        rightButton = view.findViewById(R.id.epg_mode_toggle);
        // Remote keys nothing on screen handled: the keys mapped in Settings, a held Back.
        androidx.core.view.ViewCompat.addOnUnhandledKeyEventListener(view, new app.ui.EpgKeyListener(this));
        bindStaticMenu(view);
        if (rightButton != null && viewSwitcher != null) {
            rightButton.setOnClickListener(v -> viewSwitcher.post(
                    new app.ui.EpgViewSwitchRunnable(this, null, null, viewSwitcher.getDisplayedChild() == 0 ? 0 : 1)));
        }
    }

    /** The static side menu's ways out: films (OpenFilmsCoroutine, no group) and settings (EpgClickAction 1). */
    public void bindStaticMenu(View view) {
        View films = view.findViewById(R.id.menuFilmsClickable);
        if (films != null) films.setOnClickListener(v -> new app.ui.OpenFilmsCoroutine(this, null).run());
        View settings = view.findViewById(R.id.menuSettingsClickable);
        if (settings != null) settings.setOnClickListener(v -> new app.ui.EpgClickAction(1, v, this).invoke());
    }

    /**
     * The day selector (ClickHandler kind 5): DAYS_BACK days back to DAYS_BACK days ahead, today
     * selected; a pick loads that day's guide (FilterSelectionCallback -> selectDate -> loadGuide).
     */
    public void bindDayFilter(View view) {
        TextView dayFilter = view.findViewById(R.id.programguide_day_filter);
        if (dayFilter == null) return;
        ArrayList<app.ui.DayFilterOption> options = new ArrayList<>();
        for (int i = 0; i <= 2 * DAYS_BACK; i++) {
            options.add(new app.ui.DayFilterOption(dateForDayIndex(i).format(
                    org.threeten.bp.format.DateTimeFormatter.ofPattern("EEE d MMM", Locale.getDefault())), i));
        }
        dayFilter.setText(options.get(selectedDayIndex).label);
        dayFilter.setOnClickListener(new app.ui.ClickHandler(this, options, dayFilter, 5));
    }

    /** In grid mode the grid shows the channels on screen, the one playing highlighted, each card with its programme on air. */
    public void showChannelsInGrid() {
        if (gridAdapter == null || viewMode != ViewMode.GRID) return;
        ArrayList<app.ui.ChannelItem> items = new ArrayList<>();
        for (ChaineTVEntity channel : channels) {
            items.add(buildChannelItem(channel));
        }
        gridAdapter.updateData(items, new HashMap<>());
        // Each channel's programme on air, read from the guide's programmes as selectChannel reads them
        // (none for a locked group's channel until its PIN is given).
        ArrayList<ChaineTVEntity> shown = new ArrayList<>(channels);
        shown.removeIf(channel -> isGroupPinLocked(channel.groupId));
        EPGDao dao = epgDao;
        long playlist = playlistId;
        long user = sessionManager != null ? sessionManager.getActiveUserId() : -1L;
        String now = formatXmltv(System.currentTimeMillis());
        if (dao != null) backgroundExecutor.execute(() -> {
            for (ChaineTVEntity channel : shown) {
                ArrayList<String> ids = guideChannelIds(channel, user, playlist);
                ArrayList onAir = ids.isEmpty() ? null : dao.getProgramsForChannelIds(playlist, ids, now);
                if (onAir == null || onAir.isEmpty()) continue;
                ProgramEntry entry = programEntry(channel, (EPGEntity) onAir.get(0));
                mainHandler.post(() -> {
                    if (isAdded() && gridAdapter != null) gridAdapter.updateProgram(String.valueOf(channel.id), entry);
                });
            }
        });
    }

    /** A programme of a channel as the guide's entry (its popup, the programme's OK). */
    public ProgramEntry programEntry(ChaineTVEntity channel, EPGEntity program) {
        app.ui.ChannelInfo info = new app.ui.ChannelInfo(String.valueOf(channel.id), channel.name, channel.logoUrl,
                channel.tvArchive > 0, sessionManager != null ? sessionManager.getActiveUserId() : -1L, playlistId);
        return new ProgramEntry(program.id, app.util.DateFormatter.toMillis(program.start),
                app.util.DateFormatter.toMillis(program.stop), true, program.title,
                new SimpleProgram(String.valueOf(program.id), program.description != null ? program.description : "",
                        channel.name, info, program.icon), channel.logoUrl, currentGroupName);
    }

    /**
     * Long press on a channel (program null) or on one of its programmes: the options popup (favourite
     * with the channel's favourite state, reminder for programmes to come, details, manual EPG
     * assignment, open with). The popup's two numbers are the profile and the playlist (its reminder,
     * favourite and assignment actions read them so).
     */
    public boolean showOptions(ChaineTVEntity channel, EPGEntity program, View anchor) {
        if (channel == null || database == null) return false;
        if (askGroupPin(channel.groupId, () -> showOptions(channel, program, anchor))) return true;
        long user = sessionManager != null ? sessionManager.getActiveUserId() : -1L;
        long playlist = playlistId;
        ProgramEntry entry = program != null ? programEntry(channel, program) : null;
        ProgramEntry shown = entry;
        // The Replay row: a programme that has ended, on a channel with catch-up.
        boolean replay = entry != null && entry.getEndTime() < System.currentTimeMillis() && channel.tvArchive > 0;
        backgroundExecutor.execute(() -> {
            boolean favorite = database.getChaineFavoriteDao().isFavorite(channel.id, user, playlist);
            ArrayList<GroupEntity> groups = database.getGroupDao().getCustomGroupsForUser(user, "LIVE");
            mainHandler.post(() -> {
                if (!isAdded()) return;
                kotlin.jvm.internal.Ref.IntRef index = new kotlin.jvm.internal.Ref.IntRef();
                index.element = channel.id;
                kotlin.jvm.internal.Ref.BooleanRef isFavorite = new kotlin.jvm.internal.Ref.BooleanRef();
                isFavorite.element = favorite;
                kotlin.jvm.internal.Ref.BooleanRef hasHistory = new kotlin.jvm.internal.Ref.BooleanRef();
                hasHistory.element = replay;
                optionsProgram = shown;
                new app.ui.ShowOptionsTooltip(this, index, channel.id, groups, shown, anchor, String.valueOf(channel.id),
                        isFavorite, hasHistory, user, playlist, new kotlin.jvm.internal.Ref.ObjectRef<>(),
                        new kotlin.jvm.internal.Ref.LongRef(), new kotlin.jvm.internal.Ref.ObjectRef<>()).show();
            });
        });
        return true;
    }
}
