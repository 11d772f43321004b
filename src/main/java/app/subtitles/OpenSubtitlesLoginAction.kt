package app.subtitles

import com.albevo.wave_iptv.opensubtitles.ui.OpenSubtitlesViewModel
import kotlinx.coroutines.CoroutineScope

/** The coroutine body of the OpenSubtitles sign-in (started on Dispatchers.IO in the view model's scope). */
class OpenSubtitlesLoginAction(
    val viewModel: OpenSubtitlesViewModel,
    val username: String,
    val password: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.login(username, password)
    }
}
