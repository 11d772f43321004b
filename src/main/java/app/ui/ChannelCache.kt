package app.ui

import android.util.Log
import androidx.lifecycle.MutableLiveData
import android.util.LruCache
import com.albevo.wave_iptv.ChaineTVEntity

/**
 * Cache de chaînes et de métadonnées.
 *
 * Ce cache garde :
 * - La liste des chaînes pour la playlist active (peut être paginée).
 * - Les index rapides par tvgId et par internalId.
 * - Le lien vers la chaîne en cours de lecture (id + index).
 * - La session active (userId + playlistId) pour valider les accès.
 *
 * Les LiveData exposées servent à synchroniser l’UI (groupe, index, id, liste).
 */
object ChannelCache {
    // LiveData à observer depuis l’UI/Fragments
    val groupLiveData = MutableLiveData<String?>()
    val channelsLiveData = MutableLiveData<List<ChaineTVEntity>>()
    val indexLiveData = MutableLiveData<Int?>()
    val channelIdLiveData = MutableLiveData<String?>()

    // Session active
    @JvmField
    var currentUserId = -1L
    /**
     * Both ids start at -1, which isSessionValid rejects. Until setActiveSession runs, every
     * guarded getter returns null and every guarded setter is ignored.
     */
    @JvmField
    var currentPlaylistId = -1L
    
    @JvmField
    var currentGroup: String? = null
    @JvmField
    var channels: List<ChaineTVEntity> = emptyList()
    @JvmField
    var currentChannelIndex = -1
    @JvmField
    var lastSelectedChannelId: String? = null
    /**
     * -1L means unset, and getLastSelectedGroupId turns it into null. -999L marks the favorites
     * group.
     */
    @JvmField
    var lastSelectedGroupId: Long? = -1L // Utiliser -1L comme indicateur de valeur non définie
    
    // État favoris
    var favoritesMode: Boolean = false
    var groupBeforeFavorites: String? = null

    // Cache des chaînes paginé par clé de groupe (session + groupe)
    private val paginatedChannelsCache: MutableMap<String, MutableList<List<ChaineTVEntity>>> = LinkedHashMap()
    
    // Cache des correspondances TVG-ID
    // tvgId -> ChaineTVEntity
    private val tvgIdChannelMap: MutableMap<String, ChaineTVEntity> = LinkedHashMap()
    // tvgId -> position
    private val tvgIdPositionMap: MutableMap<String, Int> = LinkedHashMap()
    // tvgId -> internalId
    private val tvgIdInternalIdMap: MutableMap<String, Int> = LinkedHashMap()
    
    // LruCache de 100 entrées
    private val channelLruCache = LruCache<String, Any>(100)
    
    // Cache des timestamps
    private val cacheTimestamps: MutableMap<String, Long> = LinkedHashMap()

    /**
     * Efface complètement le cache et remet à -1 la session courante.
     */
    @JvmStatic
    fun clear() {
        Log.d("ChannelCache", "=== clear CALLED ===")
        Log.i("ChannelCache", "clear: Vidage complet du cache demandé")
        // Caches are emptied first, then the ids go back to -1. Afterwards the guarded getters
        // return null and the guarded setters do nothing until setActiveSession is called.
        clearAllCaches()
        val oldUserId = currentUserId
        val oldPlaylistId = currentPlaylistId
        currentUserId = -1L
        currentPlaylistId = -1L
        Log.i("ChannelCache", "clear: Session réinitialisée de ($oldUserId, $oldPlaylistId) vers (-1, -1)")
        Log.d("ChannelCache", "=== clear FINISHED ===")
    }

    /**
     * Vide les structures internes et notifie l’UI (liste vide, index -1, etc.).
     * N’efface pas la session active (userId/playlistId).
     */
    @JvmStatic
    fun clearAllCaches() {
        Log.d("ChannelCache", "=== clearAllCaches CALLED ===")
        Log.i("ChannelCache", "clearAllCaches: Vidage de tous les caches en cours...")
        
        // Sauvegarde des valeurs actuelles pour le logging
        val oldCurrentGroup = currentGroup
        val oldChannelsSize = channels.size
        val oldCurrentChannelIndex = currentChannelIndex
        val oldLastSelectedChannelId = lastSelectedChannelId
        val oldLastSelectedGroupId = lastSelectedGroupId
        val oldTvgIdChannelMapSize = tvgIdChannelMap.size
        val oldPaginatedChannelsCacheSize = paginatedChannelsCache.size
        val oldEpgEventsCacheSize = channelLruCache.size()
        val oldCacheTimestampsSize = cacheTimestamps.size
        
        // 1. Vidage des variables d'état principales
        currentGroup = null
        // These fields are written directly, not through the setters. The setters do nothing while
        // the session is invalid, as it is on the first setActiveSession call and during clear().
        channels = emptyList()
        currentChannelIndex = -1
        lastSelectedChannelId = null
        lastSelectedGroupId = -1L
        
        // Réinitialiser favoris
        favoritesMode = false
        groupBeforeFavorites = null

        // 2. Émission des valeurs nulles pour les LiveData
        groupLiveData.postValue(null)
        channelsLiveData.postValue(emptyList())
        indexLiveData.postValue(-1)
        channelIdLiveData.postValue(null)

        // 3. Vidage de tous les caches
        tvgIdChannelMap.clear()
        tvgIdPositionMap.clear()
        tvgIdInternalIdMap.clear()
        paginatedChannelsCache.clear()
        channelLruCache.evictAll()
        cacheTimestamps.clear()
        
        Log.i("ChannelCache", "clearAllCaches: Caches vidés - " +
            "Groupe: '$oldCurrentGroup'->$currentGroup, " +
            "Chaînes: $oldChannelsSize->${channels.size}, " +
            "Index: $oldCurrentChannelIndex->$currentChannelIndex")
        Log.i("ChannelCache", "clearAllCaches: ChannelId: '$oldLastSelectedChannelId'->$lastSelectedChannelId, " +
            "GroupId: $oldLastSelectedGroupId->$lastSelectedGroupId")
        Log.i("ChannelCache", "clearAllCaches: Index: $oldTvgIdChannelMapSize->${tvgIdChannelMap.size}, " +
            "Paginé: $oldPaginatedChannelsCacheSize->${paginatedChannelsCache.size}, " +
            "EPG: $oldEpgEventsCacheSize->${channelLruCache.size()}, " +
            "Timestamps: $oldCacheTimestampsSize->${cacheTimestamps.size}")
        
        // IMPORTANT: Ne PAS réinitialiser currentUserId/currentPlaylistId ici
        
        Log.d("ChannelCache", "=== clearAllCaches FINISHED ===")
    }

    /**
     * Private helper that keeps only the part after the first underscore when that part is all digits.
     * e.g., "chaine_42" -> "42"; any other non-blank id is returned unchanged, a blank one gives null.
     */
    private fun stripNumericPrefix(tvgId: String?): String? {
        if (tvgId.isNullOrBlank()) return null
        val firstUnderscore = tvgId.indexOf('_')
        // The underscore must be neither the first nor the last character, so "_42" and "chaine_"
        // come back unchanged. Only the first underscore counts: "a_b_42" stays "a_b_42" because
        // "b_42" is not all digits.
        if (firstUnderscore > 0 && firstUnderscore < tvgId.length - 1) {
            val suffix = tvgId.substring(firstUnderscore + 1)
            if (suffix.all { it.isDigit() }) {
                return suffix
            }
        }
        return tvgId
    }

    /**
     * Helper method to find channel index by its ID, with fuzzy matching.
     * It also matches two IDs sharing the same numeric part after an underscore (e.g., "a_42" and "b_42").
     */
    private fun findChannelIndex(id: String?, list: List<ChaineTVEntity>): Int {
        if (id.isNullOrBlank()) {
            return -1
        }
        
        for ((index, channel) in list.withIndex()) {
            val channelId = channel.id.toString()
            
            // Vérifier que les deux IDs ne sont pas vides avant comparaison
            if (channelId.isNotBlank() && id.isNotBlank()) {
                // Match exact d'abord
                if (channelId == id) {
                    return index
                }
                
                // Match flou (partie numérique après '_')
                val channelStrippedId = stripNumericPrefix(channelId)
                val searchStrippedId = stripNumericPrefix(id)
                if (channelStrippedId == searchStrippedId) {
                    return index
                }
            }
        }
        
        return -1
    }

    // Cache key dédié « FAVORIS » stable pour tous les chemins favoris
    private const val FAVORITES_CACHE_KEY = "groupId:-999"

    /**
     * API preferred: lookup channels by tvgId with O(1) average complexity.
     */
    @JvmStatic
    fun getChannelByTvgId(tvgId: String?): ChaineTVEntity? {
        if (!isSessionValid()) {
            Log.w("ChannelCache", "getChannelByTvgId: Session invalide -> null")
            return null
        }
        
        // Keys are the non-blank tvgIds of visible channels from the last setChannels call, so a
        // null or blank tvgId never matches.
        val ch = if (tvgId != null) tvgIdChannelMap[tvgId] else null
        Log.v("ChannelCache", "getChannelByTvgId: tvgId='$tvgId' -> ${ch?.name ?: "null"}")
        return ch
    }

    /**
     * API preferred: lookup channels by internal id with O(n) complexity.
     */
    @JvmStatic
    fun getChannelByInternalId(internalId: Int): ChaineTVEntity? {
        if (!isSessionValid()) {
            Log.w("ChannelCache", "getChannelByInternalId: Session invalide -> null")
            return null
        }
        // Linear scan of the visible channels. The first channel with that id wins.
        for (ch in channels) {
            if (ch.id == internalId) {
                Log.v("ChannelCache", "getChannelByInternalId: internalId=$internalId -> ${ch.name ?: "null"}")
                return ch
            }
        }
        Log.v("ChannelCache", "getChannelByInternalId: internalId=$internalId -> null")
        return null
    }

    /**
     * Getters rapides de la sélection courante.
     */
    @JvmStatic
    fun getLastSelectedChannelId(): String? {
        Log.v("ChannelCache", "getLastSelectedChannelId: Retour de '$lastSelectedChannelId'")
        return lastSelectedChannelId
    }

    @JvmStatic
    fun getChannels(): List<ChaineTVEntity> {
        Log.v("ChannelCache", "getChannels: Retour de ${channels.size} chaînes")
        return channels
    }

    /**
     * Returns null for an invalid session and for the -1 sentinel. -999 is returned as is.
     */
    @JvmStatic
    fun getLastSelectedGroupId(): Long? {
        if (!isSessionValid()) {
            Log.w("ChannelCache", "getLastSelectedGroupId: Session invalide, retour null")
            return null
        }
        // Retourner null si la valeur est la sentinelle -1L
        val result = if (lastSelectedGroupId == -1L) null else lastSelectedGroupId
        Log.v("ChannelCache", "getLastSelectedGroupId: Retour de $result (valeur interne: $lastSelectedGroupId)")
        return result
    }

    /**
     * Vérifie que la session active a un userId et un playlistId différents de -1.
     */
    @JvmStatic
    fun isSessionValid(): Boolean {
        // Only -1 marks an unset id. 0 or other negative ids pass.
        val isValid = currentUserId != -1L && currentPlaylistId != -1L
        if (!isValid) {
            Log.w("ChannelCache", "isSessionValid: Session INVALIDE - currentUserId=$currentUserId, currentPlaylistId=$currentPlaylistId")
        }
        return isValid
    }

    /**
     * Active la session userId/playlistId courante. Si elle a changé, vide les caches et
     * notifie l’UI.
     */
    @JvmStatic
    fun setActiveSession(userId: Long, playlistId: Long) {
        Log.d("ChannelCache", "=== setActiveSession CALLED ===")
        Log.d("ChannelCache", "setActiveSession: Paramètres reçus - userId=$userId, playlistId=$playlistId")
        Log.d("ChannelCache", "setActiveSession: Session actuelle - currentUserId=$currentUserId, currentPlaylistId=$currentPlaylistId")
        
        // Calling again with the same pair keeps every cache. On a change the caches are cleared
        // first and the new ids stored afterwards. Passing (-1, -1) clears the caches and leaves
        // the session invalid.
        if (currentUserId != userId || currentPlaylistId != playlistId) {
            Log.w("ChannelCache", "setActiveSession: CHANGEMENT DE SESSION détecté!")
            Log.w("ChannelCache", "setActiveSession: Ancienne session ($currentUserId, $currentPlaylistId) -> Nouvelle session ($userId, $playlistId)")
            
            // Vider tous les caches car la session a changé
            clearAllCaches()
            
            // Mettre à jour la session active
            currentUserId = userId
            currentPlaylistId = playlistId
            Log.i("ChannelCache", "setActiveSession: Session mise à jour et caches vidés pour utilisateur $userId, playlist $playlistId")
        } else {
            Log.d("ChannelCache", "setActiveSession: Session inchangée, pas de vidage de cache nécessaire")
        }
        Log.d("ChannelCache", "=== setActiveSession FINISHED ===")
    }
    
    /**
     * Met à jour la liste complète des canaux (par playlist). Les canaux masqués (isHidden=true)
     * sont ignorés. Met à jour les index tvgId→position/id, la pagination et réconcilie la sélection.
     */
    @JvmStatic
    fun setChannels(channelList: List<ChaineTVEntity>) {
        Log.d("ChannelCache", "=== setChannels CALLED ===")
        Log.d("ChannelCache", "setChannels: Paramètre reçu - ${channelList.size} chaînes")
        
        // Vérifier que la session est valide avant d'exécuter l'opération
        if (!isSessionValid()) {
            Log.e("ChannelCache", "setChannels: Session invalide, opération IGNORÉE")
            return
        }
        
        // Filtrer les chaînes masquées : elles ne doivent pas apparaître dans l'interface
        val filteredList = channelList.filter { !it.hidden }
        
        if (filteredList.size != channelList.size) {
            Log.d("ChannelCache", "setChannels: ${channelList.size - filteredList.size} chaînes filtrées car masquées")
        }
        
        // Journaliser la première et la dernière chaîne (après filtrage)
        if (filteredList.isNotEmpty()) {
            Log.d("ChannelCache", "setChannels: Première chaîne - ID=${filteredList[0].id}, nom='${filteredList[0].name}', tvgId='${filteredList[0].tvgId}'")
            if (filteredList.size > 1) {
                Log.d("ChannelCache", "setChannels: Dernière chaîne - ID=${filteredList.last().id}, nom='${filteredList.last().name}', tvgId='${filteredList.last().tvgId}'")
            }
        }
        
        // Compter les chaînes visibles
        val visibleChannelsCount = filteredList.size
        val sessionInfo = " pour session ($currentUserId, $currentPlaylistId)"
        Log.i("ChannelCache", "setChannels: Mise à jour avec $visibleChannelsCount chaînes visibles$sessionInfo, groupe '$currentGroup'")
        channels = filteredList
        
        // Ne pas réinitialiser l'index si on a une chaîne sélectionnée
        if (filteredList.isEmpty()) {
            // Si la liste est vide, réinitialiser l'index à -1
            currentChannelIndex = -1
            Log.d("ChannelCache", "setChannels: Liste vide, réinitialisation de l'index à -1")
            indexLiveData.postValue(-1)
            Log.d("ChannelCache", "setChannels: Liste vide, effacement de lastSelectedChannelId")
            // This goes through the setter. With null it clears the id without any index lookup
            // and leaves lastSelectedGroupId as it is.
            setLastSelectedChannelId(null)
        } else {
            // Essayer de restaurer la position de la chaîne précédemment sélectionnée
            val savedChannelId = lastSelectedChannelId 
            // Selection is restored in three steps: the saved id wherever it now sits, else the
            // old position if it is still in range, else position 0. A non-empty list therefore
            // always leaves currentChannelIndex at 0 or more.
            val foundIndex = findChannelIndex(savedChannelId, filteredList)
            // This local is channelIdLiveData, not indexLiveData, so the values given to it below
            // are channel ids.
            val currentIndexLiveData = channelIdLiveData
            
            // Vérifier que l'index trouvé est valide avant de l'utiliser
            if (foundIndex >= 0) {
                Log.d("ChannelCache", "setChannels: Chaîne sélectionnée '$savedChannelId' retrouvée à l'index $foundIndex, conservation du focus utilisateur.")
                if (currentChannelIndex != foundIndex) {
                    currentChannelIndex = foundIndex
                    indexLiveData.postValue(currentChannelIndex)
                }
                // Réémettre la valeur
                if (savedChannelId != null) currentIndexLiveData.postValue(savedChannelId)
            } else {
                // Si la chaîne sauvegardée n'est pas trouvée, vérifier l'index courant
                if (currentChannelIndex >= 0 && currentChannelIndex < filteredList.size) {
                    Log.d("ChannelCache", "setChannels: Index $currentChannelIndex reste valide, conservation du focus courant.")
                    // Mettre à jour l'ID sélectionné pour cohérence
                    val currentId = filteredList[currentChannelIndex].id.toString()
                    if (lastSelectedChannelId != currentId) {
                        // Written directly instead of through setLastSelectedChannelId, so no
                        // index lookup or setCurrentChannelIndex call follows, and
                        // lastSelectedGroupId keeps its value.
                        lastSelectedChannelId = currentId
                        currentIndexLiveData.postValue(currentId)
                    } else {
                        // Réémettre même si l'ID est identique
                        currentIndexLiveData.postValue(currentId)
                    }
                } else {
                    Log.w("ChannelCache", "setChannels: Index $currentChannelIndex invalide pour liste de ${filteredList.size} éléments, recentrage sur la première chaîne.")
                    currentChannelIndex = 0
                    indexLiveData.postValue(currentChannelIndex)
                    // Mettre à jour l'ID sélectionné
                    val firstId = filteredList[0].id.toString()
                    if (lastSelectedChannelId != firstId) {
                        lastSelectedChannelId = firstId
                        currentIndexLiveData.postValue(firstId)
                    } else {
                        // Réémettre même si l'ID est identique
                        currentIndexLiveData.postValue(firstId)
                    }
                }
            }
        }
        
        // Propagation UI : utiliser la liste filtrée
        channelsLiveData.postValue(filteredList)
        
        // Reconstruire les index après modification de la liste
        Log.d("ChannelCache", "setChannels: Reconstruction des index...")
        
        // Vider les index existants
        tvgIdChannelMap.clear()
        tvgIdPositionMap.clear()
        tvgIdInternalIdMap.clear()
        
        // Les index ne sont reconstruits QUE pour les chaînes visibles.
        for ((i, ch) in filteredList.withIndex()) {
            // Only non-blank tvgIds are indexed, and positions refer to the filtered list, not to
            // channelList. When two visible channels share a tvgId, the later one overwrites the
            // earlier in all three maps.
            if (ch.tvgId != null) {
                if (!ch.tvgId.isNullOrBlank()) {
                    ch.tvgId?.let { tvgId ->
                        tvgIdChannelMap[tvgId] = ch
                        tvgIdPositionMap[tvgId] = i
                        tvgIdInternalIdMap[tvgId] = ch.id
                        Log.v("ChannelCache", "setChannels: Index ajouté - tvgId='$tvgId' -> position=$i, internalId=${ch.id}")
                    }
                } else {
                    Log.w("ChannelCache", "setChannels: Chaîne ${ch.name} (ID ${ch.id}) a un tvgId vide")
                }
            } else {
                Log.w("ChannelCache", "setChannels: Chaîne ${ch.name} (ID ${ch.id}) a un tvgId null")
            }
        }
        
        Log.i("ChannelCache", "setChannels: Index reconstruits avec ${tvgIdChannelMap.size} entrées")
        
        // Repaginer et mettre à jour le cache si un groupe est actif
        val currentGroupValue = currentGroup
        // Pages are built only when a group is set. With no group, the pagination map is left
        // untouched.
        if (currentGroupValue != null) {
            // Clé de cache : userId_playlistId_groupe
            val cacheKey = "${currentUserId}_${currentPlaylistId}_$currentGroupValue"
            Log.v("ChannelCache", "generateCacheKey: '$currentGroupValue' -> '$cacheKey'")
            Log.d("ChannelCache", "setChannels: Mise à jour du cache paginé pour clé '$cacheKey'")
            
            // Mettre à jour le cache paginé avec les nouvelles données (pages de 20 chaînes)
            paginatedChannelsCache.computeIfAbsent(cacheKey) { ArrayList() }
            // Ceiling division into pages of 20. For example, 45 channels give (45 + 19) / 20 = 3
            // pages of 20, 20 and 5. An empty list gives 0 pages, but the key stays in the map.
            val pageCount = (filteredList.size + 19) / 20
            val pages = paginatedChannelsCache[cacheKey]!!
            pages.clear()
            for (page in 0 until pageCount) {
                val start = page * 20
                val end = minOf(start + 20, filteredList.size)
                if (start < filteredList.size) {
                    // subList returns a view of filteredList. filteredList is a new list built by
                    // filter in this call and is not changed afterwards.
                    pages.add(filteredList.subList(start, end))
                }
            }
            
            Log.i("ChannelCache", "setChannels: Cache paginé mis à jour pour '$currentGroupValue' avec ${pages.size} pages (session $currentUserId, $currentPlaylistId)")
        }
        
        Log.d("ChannelCache", "=== setChannels FINISHED ===")
    }

        
    /**
     * Définit l'index courant pour la navigation (sécurisé).
     * Ne notifie que si la valeur change.
     *
     * @param index Index dans la liste actuelle des chaînes.
     */
    @JvmStatic
    fun setCurrentChannelIndex(index: Int) {
        // Only an in-range index is applied, and only when it differs from the current one. -1 is
        // accepted only for an empty list. Any other value is logged and leaves the state
        // unchanged.
        Log.d("ChannelCache", "=== setCurrentChannelIndex CALLED ===")
        Log.d("ChannelCache", "setCurrentChannelIndex: Paramètre reçu - index=$index")
        Log.d("ChannelCache", "setCurrentChannelIndex: Index actuel - currentChannelIndex=$currentChannelIndex")
        Log.d("ChannelCache", "setCurrentChannelIndex: Taille de la liste - ${channels.size}")
        
        // Vérifier que la session est valide avant d'exécuter l'opération
        if (!isSessionValid()) {
            Log.e("ChannelCache", "setCurrentChannelIndex: Session invalide, opération IGNORÉE")
            return
        }
        
        // Vérifier que l'index est dans les limites valides
        if (index >= 0 && index < channels.size) {
            if (currentChannelIndex != index) {
                val oldIndex = currentChannelIndex
                // The index is stored before setLastSelectedChannelId is called below. That setter
                // looks the id up again and calls back into this method only when the index it
                // finds differs from currentChannelIndex, so assigning first ends the round trip.
                // If two channels share an id, the lookup returns the first one and the round trip
                // settles on it.
                currentChannelIndex = index
                indexLiveData.postValue(index)
                
                val selectedChannel = channels[index]
                Log.i("ChannelCache", "setCurrentChannelIndex: Index mis à jour de $oldIndex vers $index")
                Log.i("ChannelCache", "setCurrentChannelIndex: Chaîne sélectionnée - ID=${selectedChannel.id}, nom='${selectedChannel.name}', tvgId='${selectedChannel.tvgId}'")
                
                // Mettre à jour l'ID du canal et du groupe sélectionné
                setLastSelectedChannelId(selectedChannel.id.toString())
                
                // Mettre à jour l'ID du groupe sélectionné
                if (favoritesMode) {
                    // En mode favoris, le groupe sélectionné est le groupe favoris (-999)
                    try { setLastSelectedGroupId(-999L) } catch (e: Exception) { /* no-op */ }
                } else {
                    // Outside favorites mode the selected channel's sourceId becomes the group id.
                    // In favorites mode -999 is stored instead, the value that makes
                    // setCurrentGroup pin the favorites key.
                    setLastSelectedGroupId(selectedChannel.sourceId)
                }
            } else {
                Log.d("ChannelCache", "setCurrentChannelIndex: Index inchangé ($index), aucune action")
            }
        } else if (index == -1 && channels.isEmpty()) {
            // Cas spécial: réinitialisation pour une liste vide
            if (currentChannelIndex != -1) {
                val oldIndex = currentChannelIndex
                currentChannelIndex = -1
                indexLiveData.postValue(-1)
                setLastSelectedChannelId(null)
                // null is stored as the -1 sentinel.
                setLastSelectedGroupId(null)
                Log.i("ChannelCache", "setCurrentChannelIndex: Index mis à jour de $oldIndex vers -1 (liste vide)")
            } else {
                Log.d("ChannelCache", "setCurrentChannelIndex: Index déjà à -1 pour liste vide")
            }
        } else {
            // Index invalide : log l'erreur mais ne pas modifier l'état
            Log.e("ChannelCache", "setCurrentChannelIndex: Index INVALIDE $index pour liste de taille ${channels.size}")
        }
        
        Log.d("ChannelCache", "=== setCurrentChannelIndex FINISHED ===")
    }
    
    /**
     * Met à jour le groupe actif. Si changé, réinitialise la liste courante et notifie l’UI.
     * En mode favoris, force la clé de groupe favoris.
     *
     * @param group Nom du groupe.
     */
    @JvmStatic
    fun setCurrentGroup(group: String?) {
        Log.d("ChannelCache", "=== setCurrentGroup CALLED ===")
        Log.d("ChannelCache", "setCurrentGroup: Paramètre reçu - group='$group'")
        Log.d("ChannelCache", "setCurrentGroup: Groupe actuel - currentGroup='$currentGroup'")
        
        // Vérifier que la session est valide avant d'exécuter l'opération
        if (!isSessionValid()) {
            Log.e("ChannelCache", "setCurrentGroup: Session invalide, opération IGNORÉE")
            return
        }
        
        val groupLiveData = groupLiveData
        
        // In favorites mode the argument is ignored and currentGroup is pinned to
        // FAVORITES_CACHE_KEY, without resetting the list. lastSelectedGroupId == -999 alone also
        // takes this path. exitFavoritesMode, a selection outside favorites mode or
        // clearAllCaches replaces that value.
        if (favoritesMode || (lastSelectedGroupId == -999L)) {
            val forcedKey = FAVORITES_CACHE_KEY
            if (currentGroup != forcedKey) {
                Log.i("ChannelCache", "setCurrentGroup: Forcer clé de groupe FAVORIS stable -> '" + forcedKey + "'")
                currentGroup = forcedKey
                groupLiveData.postValue(forcedKey)
            } else {
                Log.d("ChannelCache", "setCurrentGroup: Déjà en clé FAVORIS stable, aucune action")
            }
            Log.d("ChannelCache", "=== setCurrentGroup FINISHED ===")
            return
        }
        
        if (currentGroup != group) {
            Log.i("ChannelCache", "setCurrentGroup: CHANGEMENT DE GROUPE détecté!")
            Log.i("ChannelCache", "setCurrentGroup: Ancien groupe '$currentGroup' -> Nouveau groupe '$group' pour session ($currentUserId, $currentPlaylistId)")
            
            // Réinitialiser la liste des chaînes UNIQUEMENT lors d'un changement de groupe
            currentGroup = group
            groupLiveData.postValue(group)
            // currentGroup already holds the new group, so setChannels clears the page list stored
            // under the new group's key. Pages of the previous group stay in the map. The reset
            // also drops the index to -1 and clears the selected channel id.
            setChannels(emptyList()) // Réinitialiser avec une liste vide
        } else {
            Log.d("ChannelCache", "setCurrentGroup: Groupe inchangé ('$group'), aucune action")
        }
        
        Log.d("ChannelCache", "=== setCurrentGroup FINISHED ===")
    }
    
    /**
     * Met à jour l’identifiant de la chaîne en cours de lecture. Si la valeur change,
     * notifie l’UI et met à jour l’index courant lorsqu’il est résolu dans la liste.
     *
     * @param channelId ID interne (string) de la chaîne.
     */
    @JvmStatic
    fun setLastSelectedChannelId(channelId: String?) {
        Log.d("ChannelCache", "=== setLastSelectedChannelId CALLED ===")
        Log.d("ChannelCache", "setLastSelectedChannelId: Paramètre reçu - channelId='$channelId'")
        Log.d("ChannelCache", "setLastSelectedChannelId: ID actuel - lastSelectedChannelId='$lastSelectedChannelId'")
        
        // Vérifier que la session est valide avant d'exécuter l'opération
        if (!isSessionValid()) {
            Log.e("ChannelCache", "setLastSelectedChannelId: Session invalide, opération IGNORÉE")
            return
        }
        
        if (lastSelectedChannelId != channelId) {
            val oldChannelId = lastSelectedChannelId
            lastSelectedChannelId = channelId
            channelIdLiveData.postValue(channelId)
            Log.i("ChannelCache", "setLastSelectedChannelId: ID mis à jour de '$oldChannelId' vers '$channelId'")
            
            // Mettre à jour l'index correspondant si la chaîne est dans la liste
            if (channelId != null) {
                // When the id is not in channels, currentChannelIndex is left unchanged. When it
                // is found at the current index, no call is made.
                val newIndex = findChannelIndex(channelId, channels)
                if (newIndex != -1 && currentChannelIndex != newIndex) {
                    Log.d("ChannelCache", "setLastSelectedChannelId: Chaîne trouvée à l'index $newIndex, mise à jour de l'index")
                    setCurrentChannelIndex(newIndex)
                } else if (newIndex == -1) {
                    Log.w("ChannelCache", "setLastSelectedChannelId: Chaîne avec ID '$channelId' NON trouvée dans la liste actuelle")
                }
            }
            
        } else {
            Log.d("ChannelCache", "setLastSelectedChannelId: ID inchangé ('$channelId'), aucune action")
        }
        
        Log.d("ChannelCache", "=== setLastSelectedChannelId FINISHED ===")
    }
    
    /**
     * Met à jour l’identifiant de groupe source. null est stocké comme -1.
     *
     * @param groupId ID de groupe, ou null.
     */
    @JvmStatic
    fun setLastSelectedGroupId(groupId: Long?) {
        Log.d("ChannelCache", "=== setLastSelectedGroupId CALLED ===")
        Log.d("ChannelCache", "setLastSelectedGroupId: Paramètre reçu - groupId=$groupId")
        Log.d("ChannelCache", "setLastSelectedGroupId: GroupId actuel - lastSelectedGroupId=$lastSelectedGroupId")
        
        // Vérifier que la session est valide avant d'exécuter l'opération
        if (!isSessionValid()) {
            Log.e("ChannelCache", "setLastSelectedGroupId: Session invalide, opération IGNORÉE")
            return
        }
        
        // Utiliser la valeur sentinelle -1L si null
        val valueToStore = groupId ?: -1L
        
        // The field is a public nullable var, so a null value always counts as a change and is
        // replaced.
        if (lastSelectedGroupId == null || lastSelectedGroupId != valueToStore) {
            val oldGroupId = lastSelectedGroupId
            lastSelectedGroupId = valueToStore
            Log.i("ChannelCache", "setLastSelectedGroupId: GroupId mis à jour de $oldGroupId vers $valueToStore (session $currentUserId, $currentPlaylistId)")
        } else {
            Log.d("ChannelCache", "setLastSelectedGroupId: GroupId inchangé ($valueToStore), aucune action")
        }
        
        Log.d("ChannelCache", "=== setLastSelectedGroupId FINISHED ===")
    }

    /**
     * Quitte le mode favoris et restaure le groupe précédent
     */
    @JvmStatic
    fun exitFavoritesMode() {
        Log.d("ChannelCache", "=== exitFavoritesMode CALLED ===")
        
        if (!isSessionValid()) {
            Log.e("ChannelCache", "exitFavoritesMode: Session invalide, opération IGNORÉE")
            return
        }
        
        if (!favoritesMode) {
            Log.d("ChannelCache", "exitFavoritesMode: Pas en mode favoris, aucune action")
            return
        }
        
        // Réinitialiser l'état favoris
        favoritesMode = false
        val prevGroup = groupBeforeFavorites
        groupBeforeFavorites = null
        
        Log.i("ChannelCache", "exitFavoritesMode: Mode favoris désactivé, restauration du groupe: '$prevGroup'")
        
        // Restaurer le groupe précédent si nécessaire
        val restoredGroup: String? = prevGroup
        // The previous group is written directly rather than through setCurrentGroup, which would
        // pin the favorites key again while lastSelectedGroupId is -999. With no saved group,
        // currentGroup keeps FAVORITES_CACHE_KEY. The empty setChannels call that follows clears
        // the pages under whichever key is then current.
        if (restoredGroup != null) {
            currentGroup = restoredGroup
            groupLiveData.postValue(restoredGroup)
        }
        if (lastSelectedGroupId == -999L) {
            lastSelectedGroupId = -1L
        }
        
        // Réinitialiser complètement les données des chaînes pour forcer le rechargement
        setChannels(emptyList())
        
        Log.d("ChannelCache", "=== exitFavoritesMode FINISHED ===")
    }

}
