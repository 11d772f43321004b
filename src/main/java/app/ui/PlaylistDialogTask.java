/*
 * Runs one of two UI steps for the My Wave fragment, chosen by which constructor built the task.
 * Kind 0 shows a dialog listing playlists to pick from, and passes the target ID to the adapter.
 * Kind 1 rebuilds the fragment's map from playlist ID to display name. Neither step does anything
 * unless the fragment is still added.
 */
package app.ui;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.MyWaveFragment;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.List;

public final class PlaylistDialogTask implements Runnable {
    public final int kind;
    public final List playlists;
    public final long targetId;
    public final MyWaveFragment fragment;

    /**
     * Passing the list before the ID selects kind 0, the selection dialog.
     */
    public PlaylistDialogTask(MyWaveFragment myWaveFragment, List list, long id) {
        this.kind = 0;
        this.fragment = myWaveFragment;
        this.playlists = list;
        this.targetId = id;
    }

    /**
     * Passing the ID before the list selects kind 1, the name-map rebuild, which happens only if
     * this ID still equals the repository's active ID.
     */
    public PlaylistDialogTask(MyWaveFragment myWaveFragment, long id, List list) {
        this.kind = 1;
        this.fragment = myWaveFragment;
        this.targetId = id;
        this.playlists = list;
    }

    @Override
    public final void run() {
        int i = this.kind;
        MyWaveFragment myWaveFragment = this.fragment;
        switch (i) {
            case 0:
                // An empty list shows no dialog.
                if (myWaveFragment.isAdded() && !this.playlists.isEmpty()) {
                    View inflate = LayoutInflater.from(myWaveFragment.requireContext()).inflate(R.layout.dialog_multiple_playlist_selection, null);
                    RecyclerView recyclerView = (RecyclerView) inflate.findViewById(R.id.rvDialogPlaylists);
                    Button button = (Button) inflate.findViewById(R.id.btnDialogCancel);
                    TextView textView = (TextView) inflate.findViewById(R.id.tvDialogTitle);
                    if (textView != null) {
                        textView.setText(myWaveFragment.getString(R.string.dialog_choisir_playlist_title));
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(myWaveFragment.requireContext(), R.style.PlaylistSelectionDialogTheme);
                    builder.setView(inflate);
                    builder.setCancelable(true);
                    AlertDialog create = builder.create();
                    // The adapter receives the list, the target ID and a MultiCallback built with
                    // this dialog.
                    PlaylistAdapter playlistAdapter = new PlaylistAdapter(this.playlists, this.targetId, new MultiCallback(myWaveFragment, create, 1), 3);
                    myWaveFragment.requireContext();
                    recyclerView.setLayoutManager(new LinearLayoutManager(myWaveFragment.requireContext()));
                    recyclerView.setAdapter(playlistAdapter);
                    // The cancel button is wired to a DialogDismissListener that holds this
                    // dialog.
                    button.setOnClickListener(new DialogDismissListener(create, 7));
                    create.show();
                    // Focus is requested in a posted task, so the request runs after show() has
                    // returned.
                    recyclerView.post(new FocusRequestTask2(recyclerView, 5));
                    return;
                }
                return;
            default:
                // The rebuild is skipped when the active playlist no longer matches targetId, so
                // names for another playlist are not written into the map.
                if (myWaveFragment.isAdded() && myWaveFragment.dataRepository.getActiveId() == this.targetId) {
                    myWaveFragment.playlistNames.clear();
                    // A null list leaves the map empty after the clear. Entries that are null, or
                    // that have an ID of 0 or less, are skipped.
                    if (this.playlists != null) {
                        for (PlaylistEntity playlistEntity : (List<PlaylistEntity>) this.playlists) {
                            if (playlistEntity != null && playlistEntity.getPlaylistId() > 0) {
                                String name = playlistEntity.getName();
                                // A missing or empty name is replaced by text_playlist_default
                                // formatted with the ID, so every stored entry has a label.
                                if (TextUtils.isEmpty(name)) {
                                    name = myWaveFragment.getString(R.string.text_playlist_default, Long.valueOf(playlistEntity.getPlaylistId()));
                                }
                                myWaveFragment.playlistNames.put(playlistEntity.getPlaylistId(), name);
                            }
                        }
                    }
                    return;
                }
                return;
        }
    }
}
