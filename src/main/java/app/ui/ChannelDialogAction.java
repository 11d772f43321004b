package app.ui;

import android.content.DialogInterface;

import com.albevo.wave_iptv.ChaineTVEntity;

/**
 * Positive button of the programme dialogs. Kind 2: opens the channel of a programme still to
 * come; kind 3: opens the live channel of a finished programme that has no timeshift.
 */
public final class ChannelDialogAction implements DialogInterface.OnClickListener {
    private final ChannelDataOwner owner;
    private final ChaineTVEntity channel;
    private final int kind;

    public ChannelDialogAction(ChannelDataOwner owner, ChaineTVEntity channel, int kind) {
        this.owner = owner;
        this.channel = channel;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 2:
            case 3:
                // Both open the channel live: no finished programme is passed.
                owner.openChannelWithEpg(channel, null);
                break;
            default:
                break;
        }
    }
}
