package app.ui

import android.content.Context
import android.os.Looper
import android.text.format.DateFormat
import android.util.Log

import app.util.EpgTimeZone
import app.auth.SessionManager

import com.apollogroup.tvplayer.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EPGEntity

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.function.Function
import java.util.stream.Collectors

/**
 * Gestionnaire de l'historique des chaînes visitées.
 * Singleton qui maintient une liste des dernières chaînes accédées (10 par défaut)
 * et fournit leurs programmes actuels à la demande.
 */
class ChannelHistoryManager private constructor(context: Context) {

    /**
     * Classe interne pour représenter une entrée d'historique avec programme actuel
     */
    class ChannelHistoryItem(channel: ChaineTVEntity) {
        val channel: ChaineTVEntity
        internal var currentProgramTitle: String? = null
        internal var currentProgramStart: Long = 0
        internal var currentProgramEnd: Long = 0
        private var lastProgramUpdate: Long = 0
        internal var formattedTimeRange: String? = null

        init {
            this.channel = channel
        }

        init {
            lastProgramUpdate = 0
        }

        fun isProgramUpdateNeeded(): Boolean {
            val now = System.currentTimeMillis()
            // Mettre à jour si :
            // 1. Jamais fait
            // 2. Le programme actuel est terminé
            // 3. Le cache a plus de 30 minutes
            return lastProgramUpdate == 0L ||
                    (currentProgramEnd > 0 && now > currentProgramEnd) ||
                    (now - lastProgramUpdate > 30 * 60 * 1000)
        }

        fun getDisplayText(context: Context): String? {
            // There are three states. A non-empty title shows as "[20:00 - 21:00] Title", or the
            // bare title if there is no range. An empty string shows the loading text, and null
            // shows "not available".
            return if (currentProgramTitle != null && !currentProgramTitle!!.isEmpty()) {
                // Si on a le titre du programme, l'afficher
                var resultat = currentProgramTitle
                if (formattedTimeRange != null && !formattedTimeRange!!.isEmpty()) {
                    resultat = "[" + formattedTimeRange + "] " + currentProgramTitle
                }
                resultat
            } else if (currentProgramTitle != null) { // Chaîne vide
                // Si titre est vide, afficher "Chargement..."
                context.getString(R.string.text_chargement) + "..."
            } else {
                // Si titre est null, afficher "Sans information"
                context.getString(R.string.text_information_non_disponible)
            }
        }

        /**
         * Formate la plage horaire du programme actuel (début - fin)
         */
        fun formatTimeRange(context: Context): String {
            // getTimeFormat follows the device's 12/24-hour setting and formats in the default
            // time zone.
            val timeFormat = DateFormat.getTimeFormat(context)
            lastProgramUpdate = System.currentTimeMillis()
            return timeFormat.format(Date(currentProgramStart)) + " - " + timeFormat.format(Date(currentProgramEnd))
        }

        val programInfo: String?
            get() {
                return formattedTimeRange
            }

        val program: String?
            get() {
                return currentProgramTitle
            }

        fun getFormattedTimeRange(): String? {
            return formattedTimeRange
        }

        fun hasProgramInfo(): Boolean {
            return currentProgramTitle != null && !currentProgramTitle!!.isEmpty()
        }
    }

    private var historyEntries: MutableList<ChaineTVEntity>

    /**
     * Initialise le gestionnaire d'historique
     *
     * @param context Contexte pour accéder aux SharedPreferences
     */
    init {
        // appContext is shared by the companion object and must be set before loadHistory, which
        // reads it.
        appContext = context.applicationContext
        historyEntries = loadHistory()
        synchronized(this) {
            if (!historyEntries.isEmpty()) {
                val originalSize: Int = historyEntries.size
                // Filtrer les entrées corrompues
                val validEntries: MutableList<ChaineTVEntity> = ArrayList()
                // The element is typed as nullable because Gson can put null entries or null
                // fields into the list regardless of Kotlin types.
                for (chaine: ChaineTVEntity? in historyEntries) {
                    if (chaine != null && chaine.tvgId != null && !chaine.tvgId!!.isEmpty()) {
                        validEntries.add(chaine)
                        continue
                    }
                    Log.w(
                        "ChannelHistoryManager",
                        "Suppression entrée historique invalide: " +
                                (if (chaine != null) chaine.name + " (tvgId manquant)" else "entrée null")
                    )
                }

                // Si des entrées ont été supprimées, sauvegarder l'historique nettoyé
                if (originalSize - validEntries.size > 0) {
                    // Storage is rewritten only when at least one entry was dropped.
                    historyEntries = validEntries
                    saveHistory()
                }
            }
        }
    }

    /**
     * Charge l'historique depuis les SharedPreferences
     */
    private fun loadHistory(): MutableList<ChaineTVEntity> {
        // Without a context, history starts empty and nothing is read.
        if (appContext == null) {
            Log.e(
                "ChannelHistoryManager",
                "Impossible de charger l'historique : contexte d'application null"
            )
            return ArrayList()
        }

        val prefs = appContext!!.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val historyJson = prefs.getString(KEY_HISTORY, null)
        if (historyJson == null) {
            return ArrayList()
        }

        try {
            val gson = Gson()
            // The anonymous TypeToken subclass keeps the generic element type. Without it, Gson
            // would build maps instead of ChaineTVEntity objects.
            val type = object : TypeToken<MutableList<ChaineTVEntity>>() {
            }.type
            return gson.fromJson<MutableList<ChaineTVEntity>>(historyJson, type)
        } catch (e: Exception) {
            Log.e("ChannelHistoryManager", "Erreur lors du chargement de l'historique", e)
            return ArrayList()
        }
    }

    /**
     * Sauvegarde l'historique dans les SharedPreferences
     */
    fun saveHistory() {
        if (appContext == null) {
            Log.e(
                "ChannelHistoryManager",
                "Impossible de sauvegarder l'historique : contexte d'application null"
            )
            return
        }

        val prefs = appContext!!.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        try {
            val gson = Gson()
            val json = synchronized(this) { gson.toJson(historyEntries) }
            editor.putString(KEY_HISTORY, json)
            // apply writes to disk asynchronously. The in-memory list is already up to date when
            // it returns.
            editor.apply()
        } catch (e: Exception) {
            Log.e("ChannelHistoryManager", "Erreur lors de la sauvegarde de l'historique", e)
        }
    }

    /**
     * Ajoute une chaîne à l'historique
     *
     * @param chaine La chaîne à ajouter
     */
    @Synchronized
    fun addToHistory(chaine: ChaineTVEntity?) {
        if (chaine == null) {
            return // Ignorer silencieusement les chaînes null
        }

        // The existing copy is removed before the disabled check, so selecting a channel moves it
        // to the front. While history is disabled, this still drops that channel from the stored
        // list.
        removeEntry(chaine)

        var historyDisabled = false
        try {
            // If the preference cannot be read, history stays enabled.
            val prefs = appContext!!.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
            historyDisabled = prefs.getBoolean("history_disabled", false)
        } catch (e: Exception) {
            historyDisabled = false
        }

        if (historyDisabled) {
            Log.d(
                "ChannelHistoryManager",
                "Historique désactivé par préférences - la chaîne ne sera pas ajoutée"
            )
            return
        }

        historyEntries.add(0, chaine) // Ajouter au début

        val maxCount: Int = getMaxHistoryCount(appContext)
        // The new entry is inserted before trimming. With a limit of 10 and 10 stored entries, the
        // 11th (oldest) is dropped.
        while (historyEntries.size > maxCount) {
            historyEntries.removeAt(historyEntries.size - 1) // Supprimer le dernier
        }

        saveHistory()
    }

    /**
     * Supprime une chaîne de l'historique
     *
     * @param chaine La chaîne à supprimer
     */
    @Synchronized
    fun removeEntry(chaine: ChaineTVEntity?): Boolean {
        for (i in historyEntries.indices) {
            // Entries match by id, and only the first match is removed. Because addToHistory
            // always removes before inserting, the list holds each id at most once. The argument
            // must be non-null.
            if (historyEntries.get(i).id == chaine!!.id) {
                historyEntries.removeAt(i)
                return true
            }
        }
        return false
    }

    /**
     * Crée une liste d'items d'historique avec les programmes actuels.
     * Ne doit pas être appelée depuis le thread principal.
     */
    fun createHistoryItemsWithPrograms(context: Context): ArrayList<ChannelHistoryItem> {
        // The EPG query below runs synchronously, so calling this on the main thread throws
        // instead of blocking the UI.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw IllegalStateException("Cette méthode ne doit pas être appelée depuis le thread principal")
        }

        // Copie thread-safe
        val workingEntries: MutableList<ChaineTVEntity>
        synchronized(this) {
            // This snapshot is taken under the lock so the database query below runs without
            // holding it. Concurrent addToHistory calls then never wait on the query.
            workingEntries = ArrayList<ChaineTVEntity>(historyEntries)
        }

        val historyItems: ArrayList<ChannelHistoryItem> = ArrayList<ChannelHistoryItem>()

        if (workingEntries.isEmpty()) {
            return historyItems
        }

        try {
            // Récupérer les programmes en batch
            val database: AppDatabase? = AppDatabase.getInstance(context)
            // Programme times are stored as "yyyyMMddHHmmss Z" strings. With the formatter in UTC,
            // the digits of currentTimeStr are exactly the instant returned by toLocalMillis.
            val timeFormat: SimpleDateFormat = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US)
            timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"))

            // Heure locale courante au format EPG
            val localMillis = EpgTimeZone.toLocalMillis(context, System.currentTimeMillis())
            val currentTimeStr = timeFormat.format(Date(localMillis))

            // Collecter tous les tvgIds valides
            val tvgIds: MutableList<String?> = ArrayList<String?>()
            for (chaine in workingEntries) {
                if (chaine.tvgId != null && !chaine.tvgId!!.isEmpty()) {
                    tvgIds.add(chaine.tvgId)
                }
            }

            if (tvgIds.isEmpty()) {
                // Créer des items sans programme si pas de tvgId
                for (chaine in workingEntries) {
                    val historyItem: ChannelHistoryItem = ChannelHistoryItem(chaine)
                    historyItems.add(historyItem)
                }
                return historyItems
            }

            // -1 means there is no active playlist. In that case the result is empty, even though
            // channels exist.
            val activePlaylistId: Long = SessionManager.getInstance(context)!!.getActivePlaylistId()
            if (activePlaylistId == -1L) {
                Log.e("ChannelHistoryManager", "Erreur : PlaylistID invalide dans updateCurrentPrograms")
                return historyItems
            }

            // Requête batch pour récupérer tous les programmes en une fois
            val batchPrograms: List<EPGEntity> = database!!.getEPGDao()!!.getCurrentPrograms(
                activePlaylistId,
                tvgIds,
                currentTimeStr
            )

            // Associer les programmes aux chaînes (premier programme conservé par chaîne)
            val channelsWithPrograms = batchPrograms.stream().collect(
                Collectors.toMap<EPGEntity, String, EPGEntity>(
                    Function { program: EPGEntity -> program.epgChannelId },
                    Function.identity()
                ) { existing: EPGEntity, _: EPGEntity -> existing })

            // Traiter chaque chaîne
            for (currentEntry in workingEntries) {
                // Each item starts with a null title. It keeps that state only when a programme
                // exists but its dates cannot be used.
                val item: ChannelHistoryItem = ChannelHistoryItem(currentEntry)

                if (currentEntry.tvgId != null && !currentEntry.tvgId!!.isEmpty()) {
                    // A channel's tvgId is matched against the programme's channelId.
                    val program: EPGEntity? = channelsWithPrograms.get(currentEntry.tvgId!!)
                    if (program != null) {
                        try {
                            // Parser les dates du programme
                            val startDate = timeFormat.parse(program.start)
                            val endDate = timeFormat.parse(program.stop)

                            // If parsing fails or returns null, the title stays null and
                            // getDisplayText shows the "not available" text.
                            if (startDate != null && endDate != null) {
                                // Les dates sont déjà en millisecondes depuis l'epoch
                                item.currentProgramStart = startDate.getTime()
                                item.currentProgramEnd = endDate.getTime()
                                item.currentProgramTitle = program.title
                                item.formattedTimeRange = item.formatTimeRange(context)
                            }
                        } catch (e: Exception) {
                            Log.e("ChannelHistoryManager", "Erreur lors de la conversion des dates du programme", e)
                        }
                    } else {
                        // Pas de programme trouvé, afficher "Sans information"
                        item.currentProgramTitle = context.getString(R.string.text_information_non_disponible)
                    }
                } else {
                    // Pas de tvgId, afficher "Sans information"
                    item.currentProgramTitle = context.getString(R.string.text_information_non_disponible)
                }

                historyItems.add(item)
            }
        } catch (e: Exception) {
            Log.e("ChannelHistoryManager", "Erreur createHistoryItemsWithPrograms", e)
        }

        return historyItems
    }

    /**
     * Retourne une copie de la liste des entrées d'historique
     *
     * @return Liste des entrées d'historique
     */
    @Synchronized
    fun getHistoryEntries(): ArrayList<ChaineTVEntity> {
        // The limit may have been lowered since the last add, so the stored list can be longer
        // than the setting. The returned copy is cut to the limit.
        val maxCount: Int = getMaxHistoryCount(appContext)

        // S'assurer qu'on retourne au maximum le nombre configuré
        val count = Math.min(historyEntries.size, maxCount)
        return ArrayList<ChaineTVEntity>(historyEntries.subList(0, count))
    }

    // Names the history panel uses for the members above.
    fun getChannels(): ArrayList<ChaineTVEntity> = getHistoryEntries()

    fun remove(chaine: ChaineTVEntity?): Boolean = removeEntry(chaine)

    fun save() = saveHistory()

    // Names the live player uses: the history channels, and the history with the programme on air.
    fun getHistoryChannels(): ArrayList<ChaineTVEntity> = getHistoryEntries()

    fun loadRecentItems(context: Context): ArrayList<ChannelProgress> {
        val items = ArrayList<ChannelProgress>()
        for (entry in createHistoryItemsWithPrograms(context)) {
            val progress = ChannelProgress(entry.channel)
            progress.title = entry.program
            progress.startTime = entry.currentProgramStart
            progress.endTime = entry.currentProgramEnd
            items.add(progress)
        }
        return items
    }

    companion object {
        val PREFS_NAME: String = "channel_history_prefs"
        val KEY_HISTORY: String = "channel_history"
        val DEFAULT_MAX_HISTORY_COUNT: Int = 10
        val MIN_HISTORY_COUNT: Int = 1
        val MAX_HISTORY_COUNT: Int = 50

        private var instance: ChannelHistoryManager? = null
        private var appContext: Context? = null

        /**
         * Obtient une instance du gestionnaire d'historique
         *
         * @param context Contexte pour accéder aux SharedPreferences
         * @return Instance du gestionnaire d'historique
         */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context?): ChannelHistoryManager? {
            if (instance == null) {
                // The first call must pass a non-null context. Later calls may pass null and get
                // the existing instance.
                instance = ChannelHistoryManager(context!!)
            } else if (appContext == null && context != null) {
                // Méthode de rattrapage si appContext est NULL
                appContext = context.applicationContext
            }
            return instance
        }

        @JvmStatic
        @Synchronized
        fun requireInstance(): ChannelHistoryManager {
            // Unlike getInstance, this never creates the instance. It throws until getInstance has
            // run once.
            return instance ?: throw IllegalStateException(
                "ChannelHistoryManager n'a pas été initialisé. Appelez getInstance(Context) d'abord."
            )
        }

        @JvmStatic
        fun getMaxHistoryCount(context: Context?): Int {
            try {
                val prefs = context!!.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                // Stored values are clamped to 1..50, so 0 gives 1 and 80 gives 50. A null context
                // or read error falls back to 10.
                var value = prefs.getInt("history_max_count", DEFAULT_MAX_HISTORY_COUNT)

                // S'assurer que la valeur est dans la plage valide
                if (value < MIN_HISTORY_COUNT) value = MIN_HISTORY_COUNT
                if (value > MAX_HISTORY_COUNT) value = MAX_HISTORY_COUNT

                return value
            } catch (e: Exception) {
                return DEFAULT_MAX_HISTORY_COUNT
            }
        }
    }

    /** The history holds more channels than the history size setting now allows. */
    val needsRefresh: Boolean
        get() = synchronized(this) { historyEntries.size > getMaxHistoryCount(appContext) }

    /** Trims the history to the history size setting (oldest entries go) and stores it. */
    fun refresh() {
        synchronized(this) {
            val max = getMaxHistoryCount(appContext)
            while (historyEntries.size > max) historyEntries.removeAt(historyEntries.size - 1)
        }
        saveHistory()
    }

    /** The live history list itself (not a copy), for callers that clear it under this object's lock. */
    val value: MutableList<ChaineTVEntity>
        get() = historyEntries
}
