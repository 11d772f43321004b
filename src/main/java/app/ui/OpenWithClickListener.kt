package app.ui

import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.Toast
import app.util.AppUtils
import app.util.PlayerSelectionListener
import com.albevo.wave_iptv.EpgFragment
import com.apollogroup.tvplayer.R
import kotlin.jvm.internal.Ref

/**
 * "Open with" of the guide's options popup: the channel's stream (the channel at channelIndex
 * when set, else channelId) opens in a video app the user picks. The chosen app is kept in
 * extraRef and the time of the choice in timeRef; programRef holds the programme opened.
 */
class OpenWithClickListener(
    private val programRef: Ref.ObjectRef<Any?>,
    private val fragment: EpgFragment,
    private val program: ProgramInfo?,
    private val timeRef: Ref.LongRef,
    private val anchorView: View,
    private val channelTag: String,
    private val channelIndex: Ref.IntRef,
    private val channelId: Int,
    private val extraRef: Ref.ObjectRef<Any?>,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.dismissPopups()
        val activity = fragment.activity ?: return
        val id = if (channelIndex.element > 0) channelIndex.element else channelId
        val channel = fragment.channels.firstOrNull { it.id == id }
            ?: fragment.channels.firstOrNull { it.tvgId == channelTag }
        val url = channel?.url
        if (url.isNullOrBlank()) {
            Toast.makeText(activity, R.string.replay_not_available, Toast.LENGTH_SHORT).show()
            return
        }
        val apps = AppUtils.findVideoPlayerApps(activity)
        if (apps.isEmpty()) {
            Toast.makeText(activity, R.string.chooser_title_open_with, Toast.LENGTH_SHORT).show()
            return
        }
        programRef.element = program
        AppUtils.showComponentChooser(activity, apps, null, false, object : PlayerSelectionListener {
            override fun onPlayerSelected(resolveInfo: ResolveInfo) {
                extraRef.element = resolveInfo
                timeRef.element = System.currentTimeMillis()
                AppUtils.launchResolveInfoWithData(activity, resolveInfo, Uri.parse(url))
            }

            override fun onPlayerDismissed() {
                anchorView.requestFocus()
            }
        }, R.string.chooser_title_open_with)
    }
}
