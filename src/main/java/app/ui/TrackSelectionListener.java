/*
 * Click handler for two subtitle dialogs, chosen by which. When which is 0, the clicked entry of
 * items is read as a language string and saved as open_subtitles_pref_lang in IPTVPrefs. Then, if
 * OpenSubtitles is enabled, the current language and subtitle config are cleared and a new fetch
 * starts. Any other value casts the clicked item to Notice and passes it to handleSubtitleAction.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.ArrayList;

public final class TrackSelectionListener implements DialogInterface.OnClickListener {
    public final int which;
    public final VideoPlayerActivity activity;
    public final ArrayList items;
    public TrackSelectionListener(VideoPlayerActivity activity, ArrayList items, int which) {
        this.activity = activity;
        this.items = items;
        this.which = which;
    }
    @Override
    public final void onClick(DialogInterface unused, int localIdx) {
        int which = this.which;
        VideoPlayerActivity player = activity;
        ArrayList subtitleList = items;
        switch (which) {
            case 0: {
                String[] forcedKeywords = VideoPlayerActivity.FORCED_KEYWORDS;
                // An index past the end of the list yields null, which removes the preference
                // instead of throwing.
                String lang = subtitleList.size() > localIdx ? (String)subtitleList.get(localIdx) : null;

                try {
                    SharedPreferences.Editor editor = player.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit();
                    // An empty or null language removes the key rather than storing an empty
                    // value.
                    if (TextUtils.isEmpty(lang)) {
                        editor.remove("open_subtitles_pref_lang");
                    } else {
                        editor.putString("open_subtitles_pref_lang", lang);
                    }

                    // apply writes to disk asynchronously, and any preferences error is swallowed
                    // so the subtitle refetch below still runs.
                    editor.apply();
                } catch (Exception e) {
                }

                if (player.isOpenSubtitlesEnabled()) {
                    player.audioLanguage = null;
                    player.subtitleConfig = null;
                    androidx.media3.exoplayer.audio.m_2.r(player, R.string.opensubtitles_searching, player, Toast.LENGTH_SHORT);
                    player.fetchSubtitles(player.currentSubtitleLabel, true);
                }
            } break;
            default: {
                String[] forcedKeywords = VideoPlayerActivity.FORCED_KEYWORDS;
                // Unlike mode 0, there is no bounds check here, so localIdx must be within items
                // and each item must be a Notice.
                player.handleSubtitleAction((Notice) items.get(localIdx));
            } break;

        }
    }
}
