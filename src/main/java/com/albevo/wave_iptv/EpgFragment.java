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
public class EpgFragment extends Fragment {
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
        channelList.setOnItemClickListener((parent, item, position, id) -> selectChannel(channels.get(position)));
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
        loadChannels();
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
        backgroundExecutor.execute(() -> {
            ArrayList<ChaineTVEntity> loaded = new ArrayList<>();
            for (Object o : dao.findAllByPlaylist(playlist)) {
                loaded.add((ChaineTVEntity) o);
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
                channelList.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, names));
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
        EPGDao dao = epgDao;
        if (dao == null || channel == null || channel.tvgId == null || channel.tvgId.isEmpty()) {
            showPrograms(new ArrayList<>());
            return;
        }
        long playlist = playlistId;
        long now = System.currentTimeMillis();
        ArrayList<String> ids = new ArrayList<>();
        ids.add(channel.tvgId);
        String start = formatXmltv(guideFrom >= 0 ? guideFrom : now);
        String end = formatXmltv(guideTo >= 0 ? guideTo : now + 24L * 3600_000L);
        backgroundExecutor.execute(() -> {
            ArrayList<EPGEntity> loaded = new ArrayList<>();
            ArrayList result = dao.getProgramsForChannelsInRange(playlist, ids, start, end);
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

    private void showPrograms(List<EPGEntity> loaded) {
        isLoading = false;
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
        programList.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, lines));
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
        if (currentChannel != null) {
            selectChannel(currentChannel);
        } else {
            loadChannels();
        }
    }

    public void loadEpgDataSilently(long groupId, LocalDate date, long from, long to, Long token, boolean retry) {
        loadEpgData(groupId, date, from, to, token, true);
    }

    /** True when the user moved to another group (or a newer request token) since the request was made. */
    public boolean isSelectionChanged(long groupId, Long token) {
        return selectedGroupId != groupId || !Objects.equals(token, reloadToken);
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
        ArrayList<ChaineTVEntity> candidates = new ArrayList<>(fragment.channels);
        if (candidates.isEmpty()) {
            for (Object o : fragment.channelDao.findAllByPlaylist(playlist)) {
                candidates.add((ChaineTVEntity) o);
            }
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
            PlaylistEntity account = fragment.playlistDao != null ? fragment.playlistDao.findById(playlist) : null;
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
                .putExtra("actualGroupId", fragment.selectedGroupId)
                .putExtra("playlistId", playlist)
                .putExtra("userId", fragment.sessionManager != null ? fragment.sessionManager.getActiveUserId() : -1L);
        fragment.mainHandler.post(() -> {
            if (fragment.isAdded()) {
                fragment.startActivity(intent);
            }
        });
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
        for (Object o : database.getChaineTVDao().findAllByPlaylist(playlistId)) {
            ChaineTVEntity channel = (ChaineTVEntity) o;
            if (channel.userId == userId && name != null && name.equals(channel.groupName)) {
                result.add(channel);
            }
        }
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
        releasePreviewPlayer();
        super.onDestroy();
        backgroundExecutor.shutdown();
    }
}
