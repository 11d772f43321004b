/*
 * newInstance packs every value into the fragment arguments under the ARG_ keys, and
 * onCreateDialog reads them back, so a re-created dialog is rebuilt from its arguments alone.
 * onCreateDialog fills the inflated layout field by field (name, joined time line, description,
 * image) and wraps it in an AlertDialog with a single OK button.
 */
package dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.apollogroup.tvplayer.R;
import com.bumptech.glide.Glide;

import java.util.Date;

/**
 * Details of one programme of the guide: title, channel and group, time range, description and
 * image. The flags say whether the programme is on now and whether the channel offers catch-up
 * (shown as a line under the time).
 */
public class ProgramDetailsDialog extends DialogFragment {
    /**
     * Keys written by newInstance and read by onCreateDialog; both sides must use the same
     * constant, or the read falls back to its default.
     */
    public static final String ARG_TITLE = "title";
    public static final String ARG_DESCRIPTION = "description";
    public static final String ARG_START = "start";
    public static final String ARG_END = "end";
    public static final String ARG_LOGO = "logo";
    public static final String ARG_GROUP = "group";
    public static final String ARG_STREAM_ID = "stream_id";
    public static final String ARG_CHANNEL = "channel";
    public static final String ARG_ICON = "icon";
    public static final String ARG_ON_NOW = "on_now";
    public static final String ARG_CATCHUP = "catchup";
    public static final String ARG_TIMESHIFT = "timeshift";

    public static ProgramDetailsDialog newInstance(String title, String description, long start, long end,
                                                   String logoUrl, String groupName, String streamId,
                                                   String channelName, String iconUrl, boolean onNow,
                                                   boolean catchup, boolean timeshift) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_DESCRIPTION, description);
        args.putLong(ARG_START, start);
        args.putLong(ARG_END, end);
        args.putString(ARG_LOGO, logoUrl);
        args.putString(ARG_GROUP, groupName);
        args.putString(ARG_STREAM_ID, streamId);
        args.putString(ARG_CHANNEL, channelName);
        args.putString(ARG_ICON, iconUrl);
        args.putBoolean(ARG_ON_NOW, onNow);
        args.putBoolean(ARG_CATCHUP, catchup);
        args.putBoolean(ARG_TIMESHIFT, timeshift);
        ProgramDetailsDialog dialog = new ProgramDetailsDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Without arguments an empty bundle is read, so the title shows empty, the time line has
        // no range and the description and image are hidden.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_program_details, null);
        ((TextView) view.findViewById(R.id.tvProgramName)).setText(args.getString(ARG_TITLE, ""));

        long start = args.getLong(ARG_START);
        long end = args.getLong(ARG_END);
        // Clock times follow the device's 12- or 24-hour setting.
        java.text.DateFormat time = DateFormat.getTimeFormat(requireContext());
        // A start or end of 0 or less leaves the range empty, e.g. start 0 and end 3600000 give no
        // time text.
        String range = start > 0 && end > 0 ? time.format(new Date(start)) + " - " + time.format(new Date(end)) : "";
        String channel = args.getString(ARG_CHANNEL);
        String group = args.getString(ARG_GROUP);
        StringBuilder line = new StringBuilder(range);
        // Channel then group are added, skipping null or empty parts, with the bullet only between
        // non-empty pieces: empty range, channel "News", group "Info" gives "News  •  Info".
        for (String part : new String[]{channel, group}) {
            if (TextUtils.isEmpty(part)) continue;
            if (line.length() > 0) line.append("  •  ");
            line.append(part);
        }
        // Catch-up appends "Replay", preceded by a separator only when the line already has text.
        if (args.getBoolean(ARG_CATCHUP)) {
            line.append(line.length() > 0 ? "  •  " : "").append("Replay");
        }
        ((TextView) view.findViewById(R.id.tvProgramTime)).setText(line);

        String description = args.getString(ARG_DESCRIPTION);
        TextView descriptionView = view.findViewById(R.id.tvProgramDescription);
        descriptionView.setText(description == null ? "" : description);
        // A null or empty description hides its view.
        descriptionView.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);

        ImageView image = view.findViewById(R.id.ivProgramImage);
        // The icon URL wins; the logo is used when the icon is null or empty, and with neither the
        // image view is hidden.
        String icon = !TextUtils.isEmpty(args.getString(ARG_ICON)) ? args.getString(ARG_ICON) : args.getString(ARG_LOGO);
        if (!TextUtils.isEmpty(icon)) {
            Glide.with(this).load(icon).into(image);
        } else {
            image.setVisibility(View.GONE);
        }

        // The OK button has no listener, so pressing it only dismisses the dialog.
        return new AlertDialog.Builder(requireContext())
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
