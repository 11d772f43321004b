package com.albevo.wave_iptv.opensubtitles.ui

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.auth.SubscriptionManager
import com.apollogroup.tvplayer.R
import org.json.JSONObject
import subtitles.OpenSubtitlesAuthStore
import java.net.HttpURLConnection
import java.net.URL

/**
 * Account state of the OpenSubtitles settings screen: whether an API key is set, the login in
 * progress, the connected state and the error to show (a string resource id).
 */
class OpenSubtitlesViewModel(application: Application) : AndroidViewModel(application) {

    private val prefs = application.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)

    /** The app's key, else the one kept in the subtitles account store. */
    val apiKey: String?
        get() = API_KEY.ifEmpty { ra.AuthStore(getApplication()).apiKey }

    val hasApiKey = MutableLiveData<Boolean>(!apiKey.isNullOrBlank())
    val isLoading = MutableLiveData<Boolean>(false)
    val isConnected = MutableLiveData<Boolean>(prefs.getBoolean("open_subtitles_connected", false))
    val errorMessage = MutableLiveData<Int>()

    fun isPremiumUser(): Boolean = SubscriptionManager.getInstance(getApplication()).isPremium()

    /**
     * Signs in (blocking; call it off the main thread). The token and user name are kept in the
     * subtitles account store and the connected flag in IPTVPrefs; a failure posts an error.
     */
    fun login(username: String, password: String) {
        try {
            val connection = URL("$BASE_URL/login").openConnection() as HttpURLConnection
            val response = try {
                connection.connectTimeout = 10_000
                connection.readTimeout = 15_000
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Api-Key", apiKey)
                connection.setRequestProperty("Content-Type", "application/json")
                connection.setRequestProperty("Accept", "application/json")
                connection.setRequestProperty("User-Agent", "WaveIPTV v1")
                val body = JSONObject().put("username", username).put("password", password).toString()
                connection.outputStream.use { it.write(body.toByteArray()) }
                if (connection.responseCode / 100 != 2) null
                else connection.inputStream.bufferedReader().use { it.readText() }
            } finally {
                connection.disconnect()
            }
            val token = response?.let { JSONObject(it).optString("token") }
            if (token.isNullOrEmpty()) {
                errorMessage.postValue(R.string.opensubtitles_login_failed)
                isConnected.postValue(false)
            } else {
                OpenSubtitlesAuthStore(getApplication()).createEncryptedPreferences().edit()
                    .putString("token", token)
                    .putString("username", username)
                    .apply()
                prefs.edit().putBoolean("open_subtitles_connected", true).apply()
                isConnected.postValue(true)
            }
        } catch (e: Exception) {
            Log.w("OpenSubtitlesViewModel", "Login failed", e)
            errorMessage.postValue(R.string.opensubtitles_login_failed)
        } finally {
            isLoading.postValue(false)
        }
    }

    companion object {
        const val BASE_URL = "https://api.opensubtitles.com/api/v1"
        private const val API_KEY = ""
    }
}
