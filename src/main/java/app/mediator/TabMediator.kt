package app.mediator

import android.content.Context
import android.os.Bundle
import android.content.pm.ResolveInfo
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.o1_2
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.buffer.Buffers
import app.bytes.ByteArrays
import app.channel.ClientStream
import app.check.Checks
import app.codec.StreamCodec
import app.http.HttpResponse
import app.http.HttpResponseBody
import app.http.HttpResponseBuilder
import app.http2.ConnectionClosedException
import app.http2.Http2ErrorCode
import app.http2.StreamResetError
import app.message.MessageCodec
import app.message.MessageStream
import app.net.BodySource
import app.net.HttpCall
import app.net.HttpConnection
import app.net.RouteFinder
import app.pager.TabPageCallback
import app.strings.StringHelper
import app.support2.MyWaveSectionItem
import app.support2.SectionItemListener
import app.support2.SectionOrderAdapter
import app.support2.DependencyOps
import app.transport.TraceContext
import app.ui.M3ULoadingCallback
import app.ui.ViewPagerTabListener
import app.util.AppUtils
import app.util.PlayerSelectionListener
import com.apollogroup.tvplayer.R
import com.google.android.material.tabs.TabLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.albevo.wave_iptv.PreferencesFragment
import com.albevo.wave_iptv.mywave.MyWaveSettingsFragment
import java.io.IOException

// Clase de uso múltiple: los campos genéricos cambian de significado según el constructor usado.
@Suppress("UNCHECKED_CAST")
class TabMediator() : DependencyOps, PlayerSelectionListener, SectionItemListener {

    override fun setItemChecked(position: Int, checked: Boolean) {
        if (position >= 0) {
            val items = target as ArrayList<MyWaveSectionItem>
            if (position < items.size) {
                items[position].isItemEnabled = checked
                val currentAdapter = (holder as Array<SectionOrderAdapter?>)[0]
                currentAdapter?.notifyItemChanged(position)
            }
        }
    }

    override fun toggleSelection(position: Int) {
        val currentAdapter = (holder as Array<SectionOrderAdapter?>)[0]
        if (currentAdapter != null) {
            val holderArr = state as IntArray
            val selected = holderArr[0]
            // The slot holds -1 when no row is held. A press picks a row only when none is held
            // and releases it only on that same row. Pressing another row while one is held does
            // nothing.
            if (selected == -1) {
                holderArr[0] = position
                currentAdapter.setSelectedPosition(position)
            } else if (selected == position) {
                holderArr[0] = -1
                currentAdapter.setSelectedPosition(-1)
            }
        }
    }

    // Navegación con mando: mover, activar o seleccionar secciones.
    override fun onKeyDown(position: Int, keyCode: Int): Boolean {
        if (position >= 0) {
            val items = target as ArrayList<MyWaveSectionItem>
            if (position < items.size) {
                val currentAdapter = (holder as Array<SectionOrderAdapter?>)[0]
                val holderArr = state as IntArray
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_UP -> {
                        // Moves by -1 or +1. Without an adapter the key is not consumed.
                        return currentAdapter != null && MyWaveSettingsFragment.moveItem(owner as MyWaveSettingsFragment, position, -1, holderArr, items, currentAdapter)
                    }
                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        return currentAdapter != null && MyWaveSettingsFragment.moveItem(owner as MyWaveSettingsFragment, position, 1, holderArr, items, currentAdapter)
                    }
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        // The enabled flag flips only when attached is set and no row is held for
                        // moving; otherwise the key is not consumed.
                        if (attached && holderArr[0] == -1) {
                            items[position].isItemEnabled = items[position].isItemEnabled.not()
                            currentAdapter?.notifyItemChanged(position)
                            return true
                        }
                        return false
                    }
                    KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER -> {
                        if (currentAdapter != null) {
                            val selected = holderArr[0]
                            if (selected == -1) {
                                holderArr[0] = position
                                currentAdapter.setSelectedPosition(position)
                            } else if (selected == position) {
                                holderArr[0] = -1
                                currentAdapter.setSelectedPosition(-1)
                            }
                        }
                        return true
                    }
                    KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DPAD_LEFT -> {
                        // With a row held, the key releases it and is consumed; with none held, it
                        // falls through to return false.
                        if (holderArr[0] != -1) {
                            holderArr[0] = -1
                            currentAdapter?.setSelectedPosition(-1)
                            return true
                        }
                    }
                    else -> return false
                }
            }
        }
        return false
    }

    override fun isClosed(): Boolean = attached

    override fun flush() {}

    override fun setHeaders(timeout: PaletteOption) = this

    override fun setEnabled(writeCallback: Boolean) = this

    override fun writePayload(data: MessageStream) {
        // Only one message is allowed; its bytes stay in state until close sends them.
        Checks.checkState(state == null, "writePayload should not be called multiple times")
        try { state = ByteArrays.readAll(data) }
        catch (e: IOException) { throw RuntimeException(e) }

        val traceContext = holder as TraceContext
        for (tracer in traceContext.tracers) {
            tracer.onOutboundMessage(0)
        }
        // The raw byte count is reported as both uncompressed and wire size, always for message
        // index 0.
        val len = (state as ByteArray).size.toLong()
        for (tracer in traceContext.tracers) {
            tracer.onOutboundMessageSent(0, len, len)
        }
        for (tracer in traceContext.tracers) {
            tracer.onOutboundUncompressedSize(len)
        }
        for (tracer in traceContext.tracers) {
            tracer.onOutboundWireSize(len)
        }
    }

    override fun onProgress(totalBytesSent: Int) {}

    override fun onPlayerSelected(info: ResolveInfo) {
        val context = target as Context
        // attached picks the preference pair: the trailer player when true, the external player
        // otherwise.
        val trailer = attached
        if (trailer) AppUtils.saveResolvedActivity(context, "pref_trailer_player_package", "pref_trailer_player_activity", info)
        else AppUtils.saveResolvedActivity(context, "pref_external_player_package", "pref_external_player_activity", info)
        (owner as PreferencesFragment).bindPlayerChoice(state as ImageView, holder as TextView, trailer)
    }

    override fun onPlayerDismissed() {
        val context = target as Context
        val trailer = attached
        if (trailer) AppUtils.removePrefs(context, "pref_trailer_player_package", "pref_trailer_player_activity")
        else AppUtils.removePrefs(context, "pref_external_player_package", "pref_external_player_activity")
        (owner as PreferencesFragment).bindPlayerChoice(state as ImageView, holder as TextView, trailer)
    }

    override fun close() {
        // Set before the check, so the stream counts as closed even when no payload was written.
        attached = true
        Checks.checkState(state != null, "Lack of request message. GET request is only supported for unary requests")
        (owner as ClientStream).sink.writeHeaders(target as PrefsChangeListener, state as ByteArray)
        // Cleared after the write so the payload and headers are not kept.
        state = null
        target = null
    }

    @JvmField
    var target: Any? = null
    @JvmField
    var holder: Any? = null
    @JvmField
    var state: Any? = null
    @JvmField
    var owner: Any? = null
    @JvmField
    var attached: Boolean = false

    constructor(
        baseUrl: String?, username: String?, password: String?, enabled: Boolean, payload: String?, params: HashMap<*, *>?
    ) : this() {
        this.owner = baseUrl
        this.target = username
        this.holder = password
        this.attached = enabled
        this.state = payload
    }

    @Throws(IOException::class)
    fun takeTrailers(expectContinue: Boolean): HttpResponseBuilder? {
        try {
            val invokeResp = (state as StreamCodec).readHeaders(expectContinue)
            // The builder keeps a reference to this object; a read error is tracked and then
            // rethrown.
            invokeResp?.deferredTrailers = this
            return invokeResp
        } catch (e: IOException) { trackFailure(e); throw e }
    }

    fun bodyComplete(responseDone: Boolean, requestDone: Boolean, e: IOException?): IOException? {
        // Failure is tracked before the call is told, so connection state is updated first.
        if (e != null) {
            trackFailure(e)
        }
        val call = target as HttpCall
        return call.messageDone(this, requestDone, responseDone, e)
    }

    fun build(): RequestSpec {
        return RequestSpec(state as RequestTarget?, owner as String?, target as MessageCodec?, holder as MessageCodec?, attached)
    }

    /**
     * Returns null unless enabled. Example: base "B", user "u", password "p" gives
     * "B/get.php?username=u&password=p&type=m3u_plus&output=ts".
     */
    fun buildM3uUrl(): String? {
        if (!attached) {
            return null
        }
        return StringHelper.appendAll(
            StringBuilder().append(owner as String?).append("/get.php?username=").append(target as String?)
                .append("&password="), holder as String?, "&type=m3u_plus&output=ts"
        )
    }

    @Throws(IOException::class)
    fun openResponseBody(response: HttpResponse): HttpResponseBody {
        val codec = state as StreamCodec
        try {
            val contentType = HttpResponse.header("Content-Type", response)
            val contentLength = codec.bodyLength(response)
            val source = codec.openBodySource(response)
            val bodySource = BodySource(this, source, contentLength)
            return HttpResponseBody(contentType, contentLength, Buffers.buffer(bodySource))
        } catch (e: IOException) {
            trackFailure(e)
            throw e
        }
    }

    // Marca la conexión como no reutilizable según el tipo de error recibido.
    fun trackFailure(e: IOException) {
        // Set first, so isClosed reports true from here on, even if the later casts throw.
        attached = true
        (holder as RouteFinder).onFailure(e)
        val connection = (state as StreamCodec).connection()
        val call = target as HttpCall
        // These counters are shared by every call on the connection, so they change only under its
        // lock.
        synchronized(connection) {
            if (e is StreamResetError) {
                if (e.errorCode == Http2ErrorCode.REFUSED_STREAM) {
                    // The count is raised before the check, so the first refused stream is
                    // tolerated (count 1); from the second refusal the connection takes no new
                    // streams and counts a failure.
                    if (++connection.refusedStreamCount > 1) {
                        connection.noNewStreams = true
                        connection.failureCount++
                    }
                } else if (e.errorCode != Http2ErrorCode.CANCEL || !call.canceled) {
                    connection.noNewStreams = true
                    connection.failureCount++
                }
            } else if (connection.multiplexer == null || e is ConnectionClosedException) {
                connection.noNewStreams = true
                // The route is recorded as failed only if this connection never succeeded, so a
                // route that once worked is not penalised.
                if (connection.successCount == 0) {
                    HttpConnection.recordFailure(call.client, connection.route, e)
                    connection.failureCount++
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun fromPayload(payload: String?): TabMediator {
            // Only the payload is set; attached stays false, so buildM3uUrl returns null.
            return TabMediator(null, null, null, false, payload, null)
        }
    }

    // Onboarding analytics (AppIntroActivity): analytics holds the FirebaseAnalytics instance,
    // startTimestamp the moment onboarding started.
    @JvmField
    var analytics: Any? = null
    @JvmField
    var startTimestamp: Long = 0L

    constructor(context: Context) : this() {
        this.analytics = FirebaseAnalytics.getInstance(context)
    }

    fun trackError(method: String, errorType: String, message: String?) {
        val bundle = Bundle()
        bundle.putString("connection_method", method)
        bundle.putString("error_type", errorType)
        bundle.putString("error_message", message?.take(100) ?: "")
        (analytics as FirebaseAnalytics).logEvent("onboarding_error", bundle)
    }

    fun logSkipNavigation() {
        val bundle = Bundle()
        bundle.putString("destination", "M3ULoadingActivity")
        (analytics as FirebaseAnalytics).logEvent("onboarding_skip_navigation", bundle)
    }

    fun logEvent(timestamp: Long, playlistType: String?) {
        val bundle = Bundle()
        bundle.putString("playlist_type", playlistType ?: "unknown")
        bundle.putLong("time_to_first_playlist_ms", timestamp - startTimestamp)
        (analytics as FirebaseAnalytics).logEvent("onboarding_playlist_added", bundle)
    }

    constructor(tabLayout: TabLayout, viewPager: ViewPager2, tabConfigurationStrategy: M3ULoadingCallback) : this() {
        this.target = tabLayout
        this.holder = viewPager
        this.state = tabConfigurationStrategy
    }

    fun attach() {
        if (this.attached) {
            throw IllegalStateException("TabLayoutMediator is already attached")
        }

        val vp2 = holder as ViewPager2
        // The pager must have an adapter before attach; attaching twice throws.
        this.owner = vp2.adapter
        if (this.owner == null) {
            throw IllegalStateException("TabLayoutMediator attached before ViewPager2 has an adapter")
        }

        // Set before listeners and tabs are added, so a second attach fails even if a later step
        // throws.
        this.attached = true

        val tabLayout = target as TabLayout

        // Sincronizar TabLayout con ViewPager2
        val onPageChangeCallback = TabPageCallback(tabLayout)
        (vp2.c.b as ArrayList<Any>).add(onPageChangeCallback)

        // Sincronizar ViewPager con TabLayout
        val onTabSelectedListener = ViewPagerTabListener(vp2, 2)
        tabLayout.addOnTabSelectedListener(onTabSelectedListener)

        val adapterDataObserver = o1_2(this@TabMediator, 3)

        (owner as RecyclerView.Adapter<*>).registerAdapterDataObserver(adapterDataObserver)

        populateTabs()
        // Tabs are built first so the current page's tab exists before it is selected.
        tabLayout.setScrollPosition(vp2.currentItem, 0f, true, true)
    }

    fun populateTabs() {
        val tabLayout = target as TabLayout
        tabLayout.removeAllTabs()
        val adapter = owner as RecyclerView.Adapter<*>?

        if (adapter != null) {
            val itemCount = adapter.itemCount
            for (i in 0 until itemCount) {
                val tab = tabLayout.newTab()
                val strategy = state as M3ULoadingCallback
                when (strategy.kind) {
                    // Both kinds give the same titles; only positions 0 to 2 get one, and later
                    // tabs have none.
                    2 -> {
                        val context = strategy.context
                        when (i) {
                            0 -> tab.b(context.getString(R.string.btn_qr_code))
                            1 -> tab.b(context.getString(R.string.identifiants))
                            2 -> tab.b(context.getString(R.string.btn_url_directe))
                        }
                    }
                    else -> {
                        val context = strategy.context
                        when (i) {
                            0 -> tab.b(context.getString(R.string.btn_qr_code))
                            1 -> tab.b(context.getString(R.string.identifiants))
                            2 -> tab.b(context.getString(R.string.btn_url_directe))
                        }
                    }
                }
                tabLayout.addTab(tab, false)
            }

            if (itemCount > 0) {
                val lastItem = tabLayout.tabCount - 1
                val currentItem = (holder as ViewPager2).currentItem
                // The selection is clamped to the last tab: page 5 with 3 tabs selects tab 2.
                val valueToSet = minOf(currentItem, lastItem)
                // Selecting is skipped when the tab is already selected.
                if (valueToSet != tabLayout.selectedTabPosition) {
                    tabLayout.selectTab(tabLayout.getTabAt(valueToSet), true)
                }
            }
        }
    }
}
