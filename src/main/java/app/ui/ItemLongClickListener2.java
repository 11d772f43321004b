/*
 * Handles long clicks for three kinds of target. Kind 0, on a channel row, opens a rename dialog
 * after a premium check. Kind 1, on a film details screen, builds a player intent and a stream
 * URL, and tries a saved external player before the built-in one. Any other kind forwards a group
 * row's adapter position to GroupListFragment. Every branch returns true except kind 1 when the
 * activity has no film entity.
 */
package app.ui;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.albevo.wave_iptv.ChannelVisibilityListFragment;
import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.GroupListFragment;
import com.albevo.wave_iptv.VideoPlayerActivity;

import app.dialog.AlertDialogBuilder;
import app.ui2.DialogUtils;
import app.util.AppUtils;
import app.util.UrlValidationUtils;

import java.util.Locale;

/**
 * Longs clics sur les éléments de liste et sur la fiche film.
 */
public final class ItemLongClickListener2 implements View.OnLongClickListener {
    public final int kind;
    public final Object target;

    public ItemLongClickListener2(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (kind) {
            case 0:
                ChannelViewHolder vh = (ChannelViewHolder) target;
                ChannelVisibilityListFragment f = (ChannelVisibilityListFragment) vh.adapter.fragment;
                // Returning true consumes the long press even when the fragment is gone and
                // nothing else happens.
                if (f == null) return true;
                int pos = vh.getBindingAdapterPosition();
                // The adapter position is NO_POSITION (-1) while the holder is unbound and may lag
                // behind the fragment's list, so both bounds are checked before get.
                if (pos < 0 || pos >= f.channels.size()) return true;

                // Without premium, the help is shown instead and no dialog opens.
                if (!f.ensurePremium()) {
                    f.showPremiumHelp();
                    return true;
                }

                ChannelRow current = (ChannelRow) f.channels.get(pos);
                final androidx.appcompat.view.ContextThemeWrapper ctx = new androidx.appcompat.view.ContextThemeWrapper(f.requireContext(), R.style.AppTheme);
                View dialogView = LayoutInflater.from(ctx).inflate(R.layout.dialog_custom_group_text_input, null);

                TextInputLayout layout = dialogView.findViewById(R.id.dialogInputLayout);
                TextInputEditText edit = dialogView.findViewById(R.id.dialogInputEditText);
                if (layout != null) layout.setHint(f.getString(R.string.custom_groups_dialog_name_hint));
                if (edit != null) {
                    edit.setText(current.name);
                    // Puts the cursor after the current name, so typing appends to it.
                    if (edit.getText() != null) edit.setSelection(edit.getText().length());
                }

                AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(ctx);
                dialogBuilder.setTitle(R.string.dialog_rename_channel);
                // A null listener is passed for the rename button, and DialogShowListener5 is
                // handed the input field, the channel row and its position.
                final Dialog dialog =
                        DialogUtils.createAndSetupDialog(
                                dialogBuilder.setView(dialogView)
                                        .setNegativeButton(R.string.text_annuler, new androidx.media3.ui.o_2(f, edit, 1))
                                        .setPositiveButton(R.string.btn_renommer, null),
                                new DialogShowListener5(f, edit, current, pos, 0));
                // RenameDismissListener receives the fragment and the input field for when the
                // dialog closes.
                DialogUtils.setDismissListener(dialog, new RenameDismissListener(f, edit, 0));
                dialog.show();
                return true;
            case 1:
                FilmDetailsActivity context = ((FilmDetailsActivity) target);
                boolean handled = false;

                if (context.filmEntity != null) {
                    Intent intent = new Intent(context, VideoPlayerActivity.class);
                    intent.putExtra("filmId", context.filmEntity.localId);
                    intent.putExtra("filmName", context.title);
                    intent.putExtra("videoUrl", context.originalTitle);
                    intent.putExtra("userId", context.userId);
                    intent.putExtra("playlistId", context.playlistId);

                    // The server URL, username and password are copied as extras only when
                    // credentials exist.
                    ProviderCredentials credentials = context.getProviderCredentials();
                    if (credentials != null) {
                        intent.putExtra("serverUrl", credentials.serverUrl);
                        intent.putExtra("username", credentials.username);
                        intent.putExtra("password", credentials.password);
                    }

                    String extension = context.filmEntity.filePath;
                    // filePath serves as the container extension, and a null or empty value falls
                    // back to mp4.
                    if (extension == null || extension.isEmpty()) extension = "mp4";

                    String streamUrl = null;
                    ProviderCredentials streamCredentials = context.getProviderCredentials();
                    if (streamCredentials != null) {
                        String base = UrlValidationUtils.trimTrailingSlashes(streamCredentials.serverUrl);
                        if (!TextUtils.isEmpty(base)) {
                            // For example, base B (after trimming trailing slashes), user u,
                            // password p, film id 42 and extension mkv give B/movie/u/p/42.mkv; an
                            // empty base leaves streamUrl null.
                            streamUrl = String.format(
                                    Locale.US,
                                    "%s%s",
                                    base,
                                    new StringBuilder("/movie/").append(streamCredentials.username)
                                            .append("/")
                                            .append(streamCredentials.password)
                                            .append("/")
                                            .append(context.filmEntity.localId)
                                            .append(".")
                                            .append(extension).toString()
                            );
                        }
                    } else {
                        // Without credentials, the activity's originalTitle, which is also sent as
                        // videoUrl, becomes the stream address when it is not blank.
                        if (context.originalTitle != null && !context.originalTitle.trim().isEmpty()) {
                            streamUrl = context.originalTitle;
                        }
                    }

                    // Normalised to empty, so the later isEmpty check and startPlayer never
                    // receive null.
                    if (streamUrl == null) streamUrl = "";

                    ComponentName pref = AppUtils.loadComponentName(
                        context,
                        "pref_external_player_package",
                        "pref_external_player_activity"
                    );
                    // An external player is tried only when both a saved component and a non-empty
                    // stream URL exist.
                    if (pref != null && !TextUtils.isEmpty(streamUrl)) {
                        boolean ok = false;
                        // Any exception thrown while launching counts as failure, the same as a
                        // false return.
                        try {
                            ok = AppUtils.startBrowsableIntent(context, pref, Uri.parse(streamUrl), "video/*");
                        } catch (Exception ignored) {}
                        // On failure the saved player preference is removed, a toast is shown, and
                        // the intent is handed to startPlayer with the same stream URL.
                        if (!ok) {
                            AppUtils.removePrefs(
                                context,
                                "pref_external_player_package",
                                "pref_external_player_activity"
                            );
                            AppUtils.makeToast(context, context.getString(R.string.toast_external_player_unavailable), Toast.LENGTH_SHORT).show();
                            AppUtils.startPlayer(context, intent, streamUrl);
                        }
                    } else {
                        AppUtils.startPlayer(context, intent, streamUrl);
                    }

                    handled = true;
                }
                return handled;
            default:
                GroupViewHolder2 groupHolder = (GroupViewHolder2) target;
                int groupPos = groupHolder.getBindingAdapterPosition();
                // NO_POSITION means the holder is not bound to an adapter item, so the press is
                // ignored but still consumed.
                if (groupPos != RecyclerView.NO_POSITION) {
                        GroupListFragment.onItemLongClick(
                                (GroupListFragment) groupHolder.adapter.fragment,
                                groupPos
                        );
                }
                return true;
        }
    }
}
