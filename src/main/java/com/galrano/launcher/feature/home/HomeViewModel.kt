package com.galrano.launcher.feature.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.galrano.launcher.data.DayPolarity
import com.galrano.launcher.data.MonthCalendar
import com.galrano.launcher.data.SolarClock
import com.galrano.launcher.data.model.DockShortcut
import com.galrano.launcher.data.repository.ConstellaRepository
import com.galrano.launcher.data.repository.NotificationsRepository
import com.galrano.launcher.data.settings.DockRepository
import com.galrano.launcher.data.settings.PersonalizationRepository
import com.galrano.launcher.data.summary.buildTodayInsights
import com.galrano.launcher.search.AppSearchProvider
import com.galrano.launcher.search.GalranoFunctionSearchProvider
import com.galrano.launcher.search.SettingsSearchProvider
import com.galrano.launcher.search.ToolSectionSearchProvider
import com.galrano.launcher.search.UniversalSearchEngine
import com.galrano.launcher.search.knowledge.IntentMatch
import com.galrano.launcher.search.knowledge.KnowledgeHub
import com.galrano.launcher.search.knowledge.KnowledgeSearchProvider
import com.galrano.launcher.system.DeviceLocation
import com.galrano.launcher.system.InstalledApp
import com.galrano.launcher.system.InstalledAppsRepository
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Seven names, one per weekday entry; list order decides the mapping.
 */
private val ENERGY_NAMES = listOf("Mars", "Mercure", "Jupiter", "Vénus", "Saturne", "Soleil", "Lune")

class HomeViewModel(
    private val installedAppsRepository: InstalledAppsRepository,
    private val constellaRepository: ConstellaRepository,
    private val notificationsRepository: NotificationsRepository,
    private val personalizationRepository: PersonalizationRepository,
    private val dockRepository: DockRepository,
    private val deviceLocation: DeviceLocation,
    private val knowledgeHub: KnowledgeHub,
    onOpenWebTool: (String) -> Unit,
    onOpenSettings: () -> Unit,
) : ViewModel() {

    private val _uiState = MutableStateFlow(HomeUiState())
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    private val _apps = MutableStateFlow<List<InstalledApp>>(emptyList())
    val apps: StateFlow<List<InstalledApp>> = _apps.asStateFlow()

    /** Mis à vrai après le premier chargement des apps. */
    private val appsLoaded = MutableStateFlow(false)

    /** Catalogue chargé du launcher — accessible à la barre de recherche universelle. */
    private var allApps: List<InstalledApp> = emptyList()

    /** Moteur de recherche unifié : apps, fonctions, outils, réglages et fiches de connaissance. */
    private val searchEngine = UniversalSearchEngine(
        listOf(
            AppSearchProvider({ allApps }, ::launchApp),
            GalranoFunctionSearchProvider(onOpenWebTool),
            ToolSectionSearchProvider(onOpenWebTool),
            SettingsSearchProvider(onOpenSettings),
            KnowledgeSearchProvider({ knowledgeHub.service }) { id, intent -> openKnowledge(id, intent) },
        )
    )

    /** Dernier jour pour lequel la jauge d'énergie a été calculée. */
    private var energyDate: LocalDate? = null

    /** Horloge Polaris activée (reflète le réglage persisté). */
    private var polarisClock = false

    init {
        // The app load starts before the collectors. Until it finishes, appsLoaded is false and
        // the catalogue is empty.
        refreshApps()

        // Quand le service de connaissances, les favoris ou les récents changent, on
        // ré-interroge la requête courante et on rafraîchit les puces et exemples.
        viewModelScope.launch {
            // Any change to readiness, favorites or recents rebuilds the chips and examples.
            combine(knowledgeHub.ready, knowledgeHub.favorites, knowledgeHub.recents) { ready, fav, rec ->
                Triple(ready, fav, rec)
            }.collect { (ready, fav, rec) ->
                _uiState.update {
                    it.copy(
                        searchResults = if (it.searchQuery.isBlank() || ready == null) it.searchResults
                        else searchEngine.search(it.searchQuery),
                        knowledgeFavorites = knowledgeHub.chips(fav),
                        knowledgeRecents = knowledgeHub.chips(rec),
                        knowledgeExamples = knowledgeHub.examples(),
                    )
                }
            }
        }

        // Dock : combine les raccourcis persistés, le catalogue et le nombre de notifications
        // non lues par outil.
        viewModelScope.launch {
            combine(
                dockRepository.shortcuts.catch { emit(DockShortcut.DEFAULTS) },
                _apps,
                appsLoaded,
                notificationsRepository.notifications.catch { emit(emptyList()) },
            ) { shortcuts, apps, loaded, notifications ->
                val shown = notifications.filter { !it.isRead && !it.isAnnouncement }
                // The map counts unread, non-announcement notifications per tool; three unread for
                // one tool gives that tool a count of 3.
                val badges = shown.groupingBy { it.tool }.eachCount()
                Triple(
                    shortcuts,
                    buildDockSlots(shortcuts, apps, loaded, badges, shown.size),
                    shown.isNotEmpty(),
                )
            }.collect { (shortcuts, slots, hasUnread) ->
                _uiState.update {
                    it.copy(
                        dockShortcuts = shortcuts,
                        dockSlots = slots,
                        hasUnreadNotifications = hasUnread,
                    )
                }
            }
        }

        // Rafraîchit l'horloge toutes les 10 s.
        viewModelScope.launch {
            // This loop ends only when viewModelScope is cancelled at the ViewModel's clearing.
            while (true) {
                tickClock()
                delay(10_000L)
            }
        }

        // Bascule d'horloge lue depuis le magasin de préférences. Un tick synchrone est
        // déclenché à chaque émission afin que l'affichage bascule sans attendre le prochain
        // rafraîchissement.
        viewModelScope.launch {
            // Each emission sets the flag before ticking, so the immediate tick already uses the
            // new mode.
            personalizationRepository.settings.collect { cfg ->
                polarisClock = cfg.polarisClock
                tickClock()
            }
        }

        // Observe l'instantané Constella et les notifications, et en déduit les insights du jour.
        viewModelScope.launch {
            // Unlike the dock combine, this one has no catch, so the insights use the raw flows.
            combine(
                constellaRepository.observeSnapshot(),
                notificationsRepository.notifications,
            ) { snapshot, notifications ->
                Triple(
                    buildTodayInsights(snapshot.nextEvent, notifications),
                    // Notifications hors annonces, limitées aux 15 premières.
                    notifications.filter { !it.isAnnouncement }.take(15),
                    snapshot,
                )
            }.collect { (insights, notifications, snapshot) ->
                _uiState.update {
                    it.copy(todayInsights = insights, notifications = notifications, moon = snapshot)
                }
            }
        }
    }

    /** Fuseau de l'horloge : fuseau réel du système, y compris un fuseau à décalage nul. */
    private fun clockZone(): ZoneId = ZoneId.systemDefault()

    /** Recalcule la jauge d'énergie à chaque changement de jour (idempotent entre deux ticks). */
    private fun refreshEnergy(today: LocalDate) {
        // The date is recorded before the calendar lookup, so if no cell is marked as today, the
        // gauge is not retried until the date changes.
        if (energyDate == today) return
        energyDate = today

        val calendar = MonthCalendar.forDate(today)
        // With no cell marked as today, the previous energy value stays in the state.
        val todayCell = calendar.cells.firstOrNull { it.isToday } ?: return
        // Index 0..6, cyclique selon le jour du mois.
        val jourIndex = (todayCell.dayInMonth - 1) % 7
        val (polarite, hint) = when (todayCell.polarity) {
            DayPolarity.YANG -> "Yang · élan" to "Jour d'action et d'initiative"
            DayPolarity.YIN -> "Yin · écoute" to "Jour de réceptivité et de repos"
            DayPolarity.BALANCE -> "Équilibre" to "Jour d'harmonie entre action et repos"
        }
        val energy = DayEnergy(
            symbol = MonthCalendar.WEEKDAY_SYMBOLS[jourIndex],
            planet = ENERGY_NAMES[jourIndex],
            polarityLabel = polarite,
            hint = hint,
            moonEmoji = todayCell.moonEmoji,
        )
        _uiState.update { it.copy(dayEnergy = energy) }
    }

    /** Lit l'horloge courante (heure + date localisées) et pousse l'état. */
    private fun tickClock() {
        val now = ZonedDateTime.now(clockZone())
        val today = now.toLocalDate()
        refreshEnergy(today)
        val localNow = now.toLocalDateTime()
        // Date en toutes lettres, première lettre en majuscule.
        val dateText = localNow.format(DateTimeFormatter.ofPattern("EEEE d MMMM", Locale.FRENCH))
            .replaceFirstChar { it.uppercase() }
        val doy = localNow.dayOfYear
        var timeText: String
        val solarText: String
        if (polarisClock) {
            // Horloge solaire : position plausible, lever/coucher et écart à l'heure officielle.
            val coordinates = SolarClock.plausibleCoordinates(deviceLocation.lastKnown(), now)
            val solar = SolarClock.solarInfo(now, coordinates.first, coordinates.second)
            // The Polaris time text is built from the sunrise, which may be null.
            timeText = SolarClock.formatPolarisCivil(now, solar.sunrise)
            // A dash is shown when there is no sunrise or sunset, or when formatting returns null.
            val rise = solar.sunrise?.let { SolarClock.formatHM(it) ?: "—" } ?: "—"
            val set = solar.sunset?.let { SolarClock.formatHM(it) ?: "—" } ?: "—"
            solarText =
                "HEURE SOLAIRE · ☀ ${SolarClock.formatDiff(solar.deltaMinutes)} vs heure officielle" +
                    "\nLever $rise · Zénith ${SolarClock.formatHM(solar.solarNoon)} · Coucher $set"
        } else {
            timeText = localNow.format(DateTimeFormatter.ofPattern("HH:mm"))
            solarText = ""
        }
        _uiState.update {
            it.copy(
                time = timeText,
                date = dateText,
                guidanceSeed = doy,
                polarisClock = polarisClock,
                sunLine = solarText,
            )
        }
    }

    /** La localisation est-elle autorisée ? */
    fun hasLocationPermission(): Boolean = deviceLocation.hasPermission()

    /** Recale l'horloge immédiatement. */
    fun refreshClock() = tickClock()

    /** Bascule l'horloge Polaris et persiste le réglage. */
    fun togglePolarisClock() {
        viewModelScope.launch {
            // This writes the opposite of the cached flag. The UI only switches when the settings
            // collector below re-emits, updates polarisClock and ticks.
            personalizationRepository.setPolarisClock(!polarisClock)
        }
    }

    /** Met à jour la requête de recherche et ses résultats en temps réel, et referme la fiche ouverte. */
    fun onSearchQueryChange(query: String) {
        // The search runs on every keystroke and closes any open entry, so typing always returns
        // to the result list.
        _uiState.update {
            it.copy(
                searchQuery = query,
                searchResults = searchEngine.search(query),
                knowledge = null,
                knowledgeLoading = false,
            )
        }
    }

    /** Soumet la requête : ouvre la meilleure fiche si une intention est reconnue ou si son score suffit. */
    fun onSearchSubmit() {
        val query = _uiState.value.searchQuery
        // Nothing happens while the knowledge service is absent or returns no primary match.
        val interpretation = knowledgeHub.service?.interpret(query, limit = 1) ?: return
        val primary = interpretation.primary ?: return
        // Opening is automatic when an intent is recognised, whatever the score. Without an
        // intent, the top match must score at least 500, so weaker matches stay as plain results.
        if (interpretation.intent != null || primary.score >= 500) {
            openKnowledge(primary.entry.id, interpretation.intent)
        }
    }

    /** Ouvre une fiche de connaissance (par sélection ou par soumission). */
    fun openKnowledge(entryId: String, intent: IntentMatch? = null) {
        // Loading is raised synchronously, so the UI reflects it before the suspend lookup starts.
        _uiState.update { it.copy(knowledgeLoading = true) }
        viewModelScope.launch {
            val view = knowledgeHub.view(entryId, intent)
            _uiState.update {
                // An unknown entry only clears the loading flag. On success the query becomes the
                // entry title, but the search results are not recomputed.
                if (view == null) it.copy(knowledgeLoading = false)
                else it.copy(searchQuery = view.entry.title, knowledge = view, knowledgeLoading = false)
            }
        }
    }

    /** Referme la fiche et revient aux résultats de recherche. */
    fun closeKnowledge() {
        _uiState.update { it.copy(knowledge = null, knowledgeLoading = false) }
    }

    /** Bascule le favori sur la fiche ouverte et demande la persistance. */
    fun toggleKnowledgeFavorite(entryId: String) {
        knowledgeHub.toggleFavorite(entryId)
        // The open entry's flag is flipped locally rather than re-read from the hub. This only
        // applies when the open entry is shown.
        _uiState.update { state ->
            val k = state.knowledge
            if (k == null) state else state.copy(knowledge = k.copy(isFavorite = !k.isFavorite))
        }
    }

    /** Lance une application depuis un résultat de recherche ou le lanceur. */
    fun launchApp(app: InstalledApp) {
        installedAppsRepository.launch(app)
    }

    /** Charge le catalogue d'applications lançables dans le `StateFlow` observable, et alimente
     *  la recherche universelle. `runCatching` ignore un échec de chargement. */
    fun refreshApps() {
        viewModelScope.launch {
            // On failure the previous list stays and appsLoaded stays false.
            runCatching { installedAppsRepository.loadInstalledApps() }
                .onSuccess {
                    allApps = it
                    _apps.value = it
                    // The loaded flag is set after the list, so the dock sees the catalogue
                    // together with the loaded state.
                    appsLoaded.value = true
                }
        }
    }

    /** Lance une app du catalogue par son package ; faux si elle est introuvable. */
    fun launchPackage(packageName: String): Boolean {
        // Before the first successful load the catalogue is empty, so this returns false.
        val app = allApps.firstOrNull { it.packageName == packageName } ?: return false
        launchApp(app)
        return true
    }

    /** Persiste le raccourci de dock à un slot. */
    fun setDockShortcut(index: Int, shortcut: DockShortcut) {
        viewModelScope.launch { dockRepository.setShortcut(index, shortcut) }
    }

    companion object {
        /**
         * Fabrique de [HomeViewModel] : les repositories et les rappels de navigation
         * ([onOpenWebTool], [onOpenSettings]) sont injectés.
         */
        @Suppress("LongParameterList")
        fun factory(
            installedAppsRepository: InstalledAppsRepository,
            constellaRepository: ConstellaRepository,
            notificationsRepository: NotificationsRepository,
            personalizationRepository: PersonalizationRepository,
            dockRepository: DockRepository,
            deviceLocation: DeviceLocation,
            knowledgeHub: KnowledgeHub,
            onOpenWebTool: (String) -> Unit,
            onOpenSettings: () -> Unit,
        ): ViewModelProvider.Factory = viewModelFactory {
            // Each created instance receives the same repositories and callbacks given to the
            // factory.
            initializer {
                HomeViewModel(
                    installedAppsRepository = installedAppsRepository,
                    constellaRepository = constellaRepository,
                    notificationsRepository = notificationsRepository,
                    personalizationRepository = personalizationRepository,
                    dockRepository = dockRepository,
                    deviceLocation = deviceLocation,
                    knowledgeHub = knowledgeHub,
                    onOpenWebTool = onOpenWebTool,
                    onOpenSettings = onOpenSettings,
                )
            }
        }
    }
}
