/*
 * Builds the launcher's whole object graph once from the Application: device-side stores,
 * repositories that all share one Supabase client, and the widget, mission and knowledge services.
 * Kotlin runs property initializers and the init block in textual order, so every dependency is
 * declared above its first user. Moving a line upward past its dependency would hand it a null
 * field at construction. One coroutine scope, backed by a SupervisorJob on Dispatchers.Default, is
 * handed to widget refresh, mission tracking and knowledge search, so a failed child coroutine
 * does not cancel the others.
 */
package com.galrano.launcher

import android.app.Application
import android.content.Intent
import android.content.pm.ApplicationInfo

import androidx.core.content.ContextCompat

import com.galrano.launcher.data.earth.GeomagRepository
import com.galrano.launcher.data.knowledge.KnowledgeBooksRepository
import com.galrano.launcher.data.knowledge.KnowledgeHistoryRepository
import com.galrano.launcher.data.missions.FakeMissionApi
import com.galrano.launcher.data.missions.MissionApi
import com.galrano.launcher.data.missions.MissionStore
import com.galrano.launcher.data.missions.MissionTracker
import com.galrano.launcher.data.missions.SupabaseMissionApi
import com.galrano.launcher.data.remote.AuthRepository
import com.galrano.launcher.data.remote.GalranoSupabaseClient
import com.galrano.launcher.data.remote.WebSessionRepository
import com.galrano.launcher.data.repository.AccountAccessRepository
import com.galrano.launcher.data.repository.AkashaRepository
import com.galrano.launcher.data.repository.AstraeRepository
import com.galrano.launcher.data.repository.AthanorRepository
import com.galrano.launcher.data.repository.BirthProfileRepository
import com.galrano.launcher.data.repository.ConstellaRepository
import com.galrano.launcher.data.repository.CorpusRepository
import com.galrano.launcher.data.repository.FcmTokenRepository
import com.galrano.launcher.data.repository.LocalConstellaRepository
import com.galrano.launcher.data.repository.NotificationsRepository
import com.galrano.launcher.data.repository.PrivateMessagesRepository
import com.galrano.launcher.data.repository.QuestsRepository
import com.galrano.launcher.data.repository.SapientiaRepository
import com.galrano.launcher.data.repository.SupabaseAkashaRepository
import com.galrano.launcher.data.repository.SupabaseAstraeRepository
import com.galrano.launcher.data.repository.SupabaseAthanorRepository
import com.galrano.launcher.data.repository.SupabaseCorpusRepository
import com.galrano.launcher.data.repository.SupabaseNotificationsRepository
import com.galrano.launcher.data.repository.SupabasePrivateMessagesRepository
import com.galrano.launcher.data.repository.SupabaseQuestsRepository
import com.galrano.launcher.data.repository.SupabaseSapientiaRepository
import com.galrano.launcher.data.settings.CustomPageRepository
import com.galrano.launcher.data.settings.DockRepository
import com.galrano.launcher.data.settings.PersonalizationRepository
import com.galrano.launcher.data.terradex.TerradexRepository
import com.galrano.launcher.data.widgets.WidgetStateRepository
import com.galrano.launcher.feature.polariswidgets.framework.WidgetEnvironment
import com.galrano.launcher.feature.widgets.GalranoWidgetsRefresh
import com.galrano.launcher.search.knowledge.KnowledgeHub
import com.galrano.launcher.search.knowledge.KnowledgeRepository
import com.galrano.launcher.search.knowledge.PersonalContextProvider
import com.galrano.launcher.system.AppOrganizerStore
import com.galrano.launcher.system.AppUsageStore
import com.galrano.launcher.system.ContactsRepository
import com.galrano.launcher.system.DeviceLocation
import com.galrano.launcher.system.HeadingSource
import com.galrano.launcher.system.InstalledAppsRepository
import com.galrano.launcher.system.LauncherImporter
import com.galrano.launcher.system.LauncherRoleManager
import com.galrano.launcher.system.LocalUsageSuggestionEngine
import com.galrano.launcher.system.GalranoNotificationPoster
import com.galrano.launcher.system.StepTracker
import com.galrano.launcher.system.WidgetHostManager
import com.galrano.launcher.system.WidgetPermissionManager
import com.galrano.launcher.system.WidgetRefreshManager

import io.github.jan.supabase.SupabaseClient

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

/**
 * Nothing here is lazy: creating one AppContainer eagerly constructs every service and launches
 * the two collectors in init.
 */
class AppContainer(app: Application) {
    val appUsageStore: AppUsageStore = AppUsageStore(app)
    val appOrganizerStore: AppOrganizerStore = AppOrganizerStore(app)
    val appSuggestionEngine: LocalUsageSuggestionEngine = LocalUsageSuggestionEngine()
    /**
     * The same appUsageStore instance created above is shared with the installed-apps repository
     * rather than a second store.
     */
    val installedAppsRepository: InstalledAppsRepository = InstalledAppsRepository(app, appUsageStore)
    /**
     * The importer works on the same installedAppsRepository and appOrganizerStore instances
     * exposed by this container.
     */
    val launcherImporter: LauncherImporter = LauncherImporter(app, installedAppsRepository, appOrganizerStore)
    val launcherRoleManager: LauncherRoleManager = LauncherRoleManager(app)
    val widgetHostManager: WidgetHostManager = WidgetHostManager(app)
    val personalizationRepository: PersonalizationRepository = PersonalizationRepository(app)
    val dockRepository: DockRepository = DockRepository(app)
    val customPageRepository: CustomPageRepository = CustomPageRepository(app)
    val notificationPoster: GalranoNotificationPoster = GalranoNotificationPoster(app)
    val deviceLocation: DeviceLocation = DeviceLocation(app)
    val contactsRepository: ContactsRepository = ContactsRepository(app)

    /**
     * A single client read from GalranoSupabaseClient is passed to every remote repository below,
     * so they all see one session.
     */
    private val supabaseClient: SupabaseClient = GalranoSupabaseClient.client
    val authRepository: AuthRepository = AuthRepository(supabaseClient)
    /**
     * accountAccess is built on authRepository; its signedOut flow is observed in init to redraw
     * home-screen widgets.
     */
    val accountAccess: AccountAccessRepository = AccountAccessRepository(authRepository)

    val birthProfileRepository: BirthProfileRepository = BirthProfileRepository(supabaseClient)

    val fcmTokenRepository: FcmTokenRepository = FcmTokenRepository(supabaseClient)
    val webSessionRepository: WebSessionRepository = WebSessionRepository(supabaseClient)

    /**
     * Unlike the repositories around it, Constella is backed by a local implementation and takes
     * no Supabase client.
     */
    val constellaRepository: ConstellaRepository = LocalConstellaRepository()

    val astraeRepository: AstraeRepository = SupabaseAstraeRepository(supabaseClient)
    val corpusRepository: CorpusRepository = SupabaseCorpusRepository(supabaseClient)
    val sapientiaRepository: SapientiaRepository = SupabaseSapientiaRepository(supabaseClient)
    val akashaRepository: AkashaRepository = SupabaseAkashaRepository(supabaseClient)
    val notificationsRepository: NotificationsRepository = SupabaseNotificationsRepository(supabaseClient)
    val athanorRepository: AthanorRepository = SupabaseAthanorRepository(supabaseClient)
    val questsRepository: QuestsRepository = SupabaseQuestsRepository(supabaseClient)
    val privateMessagesRepository: PrivateMessagesRepository =
        SupabasePrivateMessagesRepository(supabaseClient)

    // Scope applicatif partagé par les widgets, le suivi de mission et la recherche.
    private val widgetScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    val widgetStateRepository: WidgetStateRepository = WidgetStateRepository(app)
    val widgetPermissionManager: WidgetPermissionManager = WidgetPermissionManager(app)
    /**
     * stepTracker depends on widgetPermissionManager, which must therefore stay declared before
     * it.
     */
    val stepTracker: StepTracker = StepTracker(app, widgetPermissionManager)
    /**
     * headingSource reuses the container's deviceLocation instance.
     */
    val headingSource: HeadingSource = HeadingSource(app, deviceLocation)

    /**
     * The refresh manager launches its work in widgetScope, so that scope has to be initialized
     * before this line.
     */
    val widgetRefreshManager: WidgetRefreshManager = WidgetRefreshManager(app, widgetScope)

    val geomagRepository: GeomagRepository = GeomagRepository(app)
    val terradexRepository: TerradexRepository = TerradexRepository(supabaseClient)

    // Échelle de test des missions : lue seulement sur un build debuggable, depuis le fichier
    // mission_test_scale ; elle remplace alors l'API Supabase par une API factice.
    private val missionTestScale: Double? = run {
        // Tests the FLAG_DEBUGGABLE bit of the application flags; on a release build the file is
        // never read.
        val debuggable = (app.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        // The file lives in the app's private files directory, so only the app itself can place it
        // there.
        val flag = File(app.filesDir, "mission_test_scale")
        if (debuggable && flag.exists()) {
            // Trimmed text that is empty or not a number gives null, and the real API is used.
            // Numbers are clamped: "0.001" becomes 0.005, "3" becomes 1.0, and "0.1" stays 0.1.
            flag.readText().trim().toDoubleOrNull()?.coerceIn(0.005, 1.0)
        } else {
            null
        }
    }
    /**
     * The fake API is chosen exactly when a scale was read, so test timing and fake data always go
     * together.
     */
    private val missionApi: MissionApi = if (missionTestScale != null) FakeMissionApi() else SupabaseMissionApi(supabaseClient)
    /**
     * Without a test scale the tracker runs at timeScale 1.0. Its MissionStore is created here and
     * held only by the tracker.
     */
    val missionTracker: MissionTracker = MissionTracker(
        context = app,
        api = missionApi,
        store = MissionStore(app),
        scope = widgetScope,
        timeScale = missionTestScale ?: 1.0
    )

    /**
     * Both collectors run for the lifetime of widgetScope. The second one drops the first
     * signedOut value, so the state present at startup causes no refresh; only later sign-in or
     * sign-out changes do.
     */
    init {
        // Runs before widgetEnvironment and the knowledge services exist, so this block may only
        // touch properties declared above it.
        widgetScope.launch {
            // Démarre le service de premier plan au passage en suivi actif.
            var wasTracking = false
            // The service is started only on a false-to-true edge of isTracking. For example,
            // states false, true, true, false, true start it twice, not three times.
            missionTracker.state.collect { state ->
                if (state.isTracking && !wasTracking) {
                    val intent = Intent(app, MissionService::class.java)
                    try {
                        // Any exception from this call is caught, and tracking is aborted with a
                        // user-facing message instead of crashing the collector.
                        ContextCompat.startForegroundService(app, intent)
                    } catch (e: Exception) {
                        // Android peut refuser le service de premier plan : on abandonne le suivi.
                        missionTracker.abort(
                            "Android a refusé le suivi en arrière-plan : " +
                                "gardez le launcher ouvert puis réessayez."
                        )
                    }
                }
                // Recorded after handling, so the next emission is compared with this one; a
                // failed start followed by abort lets a later true emission retry.
                wasTracking = state.isTracking
            }
        }
        // Corpus, Sapientia et Akasha montrent le membre connecté : les widgets d'écran d'accueil
        // posés sont redessinés à chaque connexion ou déconnexion.
        widgetScope.launch { accountAccess.signedOut.drop(1).collect { GalranoWidgetsRefresh.refreshAll(app) } }
    }

    /**
     * Gathers the device sensors, the widget state and the remote repositories that widgets read,
     * all sharing widgetScope. It is built after init, so the collectors above cannot reach it.
     */
    val widgetEnvironment: WidgetEnvironment = WidgetEnvironment(
        context = app,
        stateRepository = widgetStateRepository,
        refresh = widgetRefreshManager,
        steps = stepTracker,
        heading = headingSource,
        permissions = widgetPermissionManager,
        location = deviceLocation,
        geomag = geomagRepository,
        terradex = terradexRepository,
        missions = missionTracker,
        astrae = astraeRepository,
        corpus = corpusRepository,
        scope = widgetScope
    )

    /**
     * Knowledge search runs its work in the same widgetScope as widgets and mission tracking.
     */
    val knowledgeRepository: KnowledgeRepository = KnowledgeRepository(app, widgetScope)
    val knowledgeHistoryRepository: KnowledgeHistoryRepository = KnowledgeHistoryRepository(app)
    val knowledgeBooksRepository: KnowledgeBooksRepository = KnowledgeBooksRepository(app, supabaseClient)
    /**
     * Reads the same astrae, constella, step and geomagnetic instances that the widgets use, so
     * search and widgets see the same data.
     */
    val personalContextProvider: PersonalContextProvider = PersonalContextProvider(
        astrae = astraeRepository,
        constella = constellaRepository,
        steps = stepTracker,
        geomag = geomagRepository
    )
    /**
     * Declared last because it needs the repository, the personal context, the history and the
     * books objects built just above.
     */
    val knowledgeHub: KnowledgeHub = KnowledgeHub(
        repository = knowledgeRepository,
        personal = personalContextProvider,
        history = knowledgeHistoryRepository,
        books = knowledgeBooksRepository,
        scope = widgetScope
    )
}
