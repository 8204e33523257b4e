/*
 * Runs one physical mission at a time and publishes its progress through state. start checks
 * location permission, sign-in and the server's list of actions credited today, opens a server
 * session, then either starts a GPS loop or leaves the mission active. The GPS loop adds one
 * checkpoint per interval, saves the mission through store after each one, asks MissionRules for
 * progress, and then submits or fails on that result. finish and fail are the shared exits: they
 * stop tracking, drop the pending session and clear the store. resume rebuilds the active state
 * from the store after a restart, and retrySubmit resends a submission that failed with a
 * retryable error.
 */
package com.galrano.launcher.data.missions

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Orchestre une mission physique : démarrage auprès du serveur, suivi GPS,
 * persistance et soumission.
 *
 * La mission survit à la mort du processus ([MissionStore], [resume]).
 */
class MissionTracker(
    context: Context,
    private val api: MissionApi,
    private val store: MissionStore,
    private val scope: CoroutineScope,
    /** Facteur appliqué aux durées de suivi. */
    val timeScale: Double = 1.0,
    private val clock: () -> Long = System::currentTimeMillis
) {
    /**
     * Only the application context is kept, so the tracker does not hold on to the screen that
     * created it.
     */
    private val appContext = context.applicationContext

    /**
     * Holds the mission state shown to the UI; every phase change either replaces this value or
     * copies it with changes.
     */
    private val _state = MutableStateFlow(MissionState())
    val state: StateFlow<MissionState> = _state.asStateFlow()

    /** Actions créditées aujourd'hui selon le serveur ; null tant qu'inconnu. */
    private val _doneToday = MutableStateFlow<Set<String>?>(null)
    val doneToday: StateFlow<Set<String>?> = _doneToday.asStateFlow()

    /**
     * Time of the last server request for doneToday. It is set before the call, so a request that
     * returns nothing still counts toward the throttle.
     */
    private var lastDoneRefresh = 0L

    /**
     * Each job is cancelled before it is replaced, so this tracker runs at most one GPS loop at a
     * time.
     */
    private var trackingJob: Job? = null
    private var startJob: Job? = null
    /**
     * Set after start or resume and kept until finish, fail, cancel or a non-retryable submit
     * error; retrySubmit cannot run without it.
     */
    private var pendingSession: MissionSession? = null

    fun hasLocationPermission(): Boolean =
        ContextCompat.checkSelfPermission(
            appContext, Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED

    /**
     * Rafraîchit auprès du serveur la liste des missions créditées aujourd'hui.
     * Sans [force], pas plus d'un appel toutes les 30 s. Si le serveur ne
     * renvoie rien, l'état précédent est conservé.
     */
    suspend fun refreshDone(force: Boolean = false) {
        val now = clock()
        // The throttle applies only once a list is known. With the last refresh at 10 000 and now
        // at 35 000, the gap of 25 000 is below 30 000, so the call returns early.
        if (!force && _doneToday.value != null && now - lastDoneRefresh < DONE_REFRESH_MIN_MS) return
        lastDoneRefresh = now
        val done = api.creditedToday() ?: return
        _doneToday.value = done
        // Ciel déjà crédité alors que la mission est active : elle est terminée.
        val current = _state.value
        // A CIEL mission that is still ACTIVE is completed here as soon as the server lists its
        // ledger action, with no submit from this class.
        if (current.kind == MissionKind.CIEL &&
            current.phase == MissionPhase.ACTIVE &&
            done.contains(MissionKind.CIEL.ledgerAction)) {
            finish(MissionState(MissionKind.CIEL, MissionPhase.DONE,
                message = "Observation validée — points crédités."))
        }
    }

    /** Démarre une mission si permission GPS et connexion sont réunies. */
    fun start(kind: MissionKind) {
        val current = _state.value
        // A second start leaves the running mission untouched and only sets a message on it.
        if (current.isRunning) {
            val name = current.kind?.title ?: "Une mission"
            _state.update { it.copy(message = "$name est déjà en cours.") }
            return
        }

        // The state is set before the coroutine runs. Each check below that fails moves the
        // mission to FAILED through fail.
        _state.value = MissionState(kind, MissionPhase.STARTING)
        startJob = scope.launch {
            if (kind.nativeTracking && !hasLocationPermission()) {
                fail(kind, "Autorisez la localisation précise pour suivre la mission.")
                return@launch
            }
            if (!api.isSignedIn()) {
                fail(kind, "Connectez-vous dans Réglages pour activer une quête.")
                return@launch
            }
            // The forced refresh skips the 30 s throttle. If the server returns nothing, the
            // previous list decides, or an empty set while no list is known yet.
            refreshDone(force = true)
            if ((_doneToday.value ?: emptySet()).contains(kind.ledgerAction)) {
                fail(kind, "${kind.title} est déjà validée aujourd'hui.")
                return@launch
            }
            val session = try {
                api.start(kind)
            } catch (e: MissionException) {
                fail(kind, e.message ?: "Impossible de démarrer la mission.")
                return@launch
            }
            // cancel may have run while api.start was suspended; returning here keeps its IDLE
            // state instead of overwriting it with ACTIVE.
            if (!isActive) return@launch
            val startedAt = clock()
            _state.value = MissionState(kind, MissionPhase.ACTIVE, startedAt = startedAt)
            // The mission is saved before tracking starts, so a process death from this point on
            // can be resumed with the same session id.
            persist(kind, session.sessionId, startedAt, emptyList())
            pendingSession = session
            // Kinds without native tracking stay ACTIVE with no loop and end through refreshDone,
            // cancel or abort.
            if (kind.nativeTracking) track(kind, session, startedAt, emptyList())
        }
    }

    /** Reprend une mission persistée avec ses checkpoints. */
    fun resume() {
        if (_state.value.isRunning) return
        val persisted = store.load() ?: return
        // Expiry uses the same scaled limit as the tracking loop. With maxTrackingMs at 3 600 000
        // and timeScale at 0.5, a mission started more than 1 800 000 ms ago is discarded.
        if (clock() - persisted.startedAt > persisted.kind.maxTrackingMs * timeScale) {
            store.clear() // expirée
            return
        }
        // Only the saved session id is restored, and the session object is rebuilt from it.
        val session = MissionSession(persisted.sessionId)
        pendingSession = session
        _state.value = MissionState(
            kind = persisted.kind,
            phase = MissionPhase.ACTIVE,
            startedAt = persisted.startedAt,
            checkpoints = persisted.checkpoints
        )
        if (persisted.kind.nativeTracking) {
            track(persisted.kind, session, persisted.startedAt, persisted.checkpoints)
        }
    }

    fun cancel() {
        // The kind is read before the reset so the message can name the cancelled mission.
        val kind = _state.value.kind
        startJob?.cancel()
        startJob = null
        trackingJob?.cancel()
        trackingJob = null
        pendingSession = null
        store.clear()
        _state.value = MissionState(kind, MissionPhase.IDLE,
            message = kind?.let { "${it.title} annulée." })
    }

    /**
     * Interrompt la mission en cours (permission retirée, etc.) et la marque
     * en échec.
     */
    fun abort(message: String) {
        val kind = _state.value.kind ?: return
        if (_state.value.isRunning) fail(kind, message)
    }

    /** Efface le résultat d'une mission terminée. */
    fun dismiss() {
        if (!_state.value.isRunning) _state.value = MissionState()
    }

    /** Réémet une soumission déjà collectée après panne réseau. */
    fun retrySubmit() {
        val current = _state.value
        val kind = current.kind ?: return
        val session = pendingSession ?: return
        if (!current.canRetry) return
        // canRetry is cleared before launching, so a second tap finds it false and returns.
        _state.value = current.copy(phase = MissionPhase.SUBMITTING, message = null, canRetry = false)
        // current.checkpoints are the points that submit stored in the FAILED state.
        scope.launch { submit(kind, session, current.checkpoints) }
    }

    private fun track(
        kind: MissionKind,
        session: MissionSession,
        startedAt: Long,
        initial: List<Checkpoint>
    ) {
        trackingJob?.cancel()
        trackingJob = scope.launch {
            val points = initial.toMutableList()
            // One scaled minute with a floor of 1 s: timeScale 0.5 gives 30 000, and 0.01 gives
            // 600, which is raised to 1 000.
            val intervalMs = (60_000.0 * timeScale).toLong().coerceAtLeast(1_000L)
            // Written by the listener on the main looper and read by the loop below; only the last
            // accepted fix is kept.
            var latest: Location? = null
            val listener = LocationListener { location ->
                // Mesures trop imprécises ignorées.
                val acc = if (location.hasAccuracy()) location.accuracy else null
                // A fix that reports no accuracy is accepted. One reporting 60 m is dropped, while
                // one reporting 50 m passes.
                if (acc == null || acc <= MAX_ACCURACY_METERS) latest = location
            }
            val locationManager = appContext.getSystemService(LocationManager::class.java)

            registerGps(locationManager, intervalMs, listener)
            try {
                while (isActive) {
                    // Checkpoint uniquement sur une position récente.
                    val location = latest?.takeIf {
                        // A fix counts as recent within three intervals, and never under 30 s: an
                        // interval of 60 000 gives 180 000, and 1 000 gives 30 000.
                        clock() - it.time < maxOf(intervalMs * 3L, 30_000L)
                    }
                    if (location != null) {
                        // The timestamp is the tracker clock at sampling time, not the fix time,
                        // so one fix can produce several checkpoints until a newer one arrives.
                        points.add(
                            Checkpoint(location.latitude, location.longitude, clock())
                        )
                        // Saved before the progress check, so every recorded checkpoint survives a
                        // restart.
                        persist(kind, session.sessionId, startedAt, points)
                        val progress = MissionRules.progress(kind, points, timeScale)
                        _state.update {
                            it.copy(checkpoints = points.toList(), progress = progress)
                        }
                        if (progress.ready) {
                            submit(kind, session, points.toList())
                            return@launch
                        }
                        // An average speed that is too high fails the mission only once the
                        // duration criterion is met; before that, the loop keeps collecting.
                        if (progress.durationOk && !progress.speedOk) {
                            fail(
                                kind,
                                "Vitesse moyenne trop élevée pour une marche (maximum 20 km/h) : " +
                                    "mission non envoyée."
                            )
                            return@launch
                        }
                    }
                    // The timeout is checked on every pass, with or without a fix, so losing the
                    // GPS signal still ends the mission.
                    if (clock() - startedAt > kind.maxTrackingMs * timeScale) {
                        fail(kind, incompleteMessage(kind, points))
                        return@launch
                    }
                    // Sans position récente, nouvel essai plus rapproché.
                    delay(if (location == null) minOf(intervalMs, 5_000L) else intervalMs)
                }
            } finally {
                // Runs on submit, on failure, on timeout and on cancellation, so the listener
                // never outlives the loop.
                locationManager?.removeUpdates(listener)
            }
        }
    }

    private fun registerGps(manager: LocationManager?, intervalMs: Long, listener: LocationListener) {
        // Without a manager or the permission, nothing is registered; latest then stays null and
        // the loop ends on timeout.
        if (manager == null || !hasLocationPermission()) return
        // Un refus du système est ignoré.
        runCatching {
            manager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER, intervalMs, 0f, listener, Looper.getMainLooper()
            )
        }
    }

    private suspend fun submit(kind: MissionKind, session: MissionSession, points: List<Checkpoint>) {
        // Called from the tracking loop or from retrySubmit; in both cases points are the
        // checkpoints to send.
        _state.update { it.copy(phase = MissionPhase.SUBMITTING) }
        try {
            val result = api.submit(kind, session, points)
            // Liste du jour toujours rafraîchie, même sans point crédité.
            refreshDone(force = true)
            if (result.pointsCredited > 0) {
                finish(MissionState(kind, MissionPhase.DONE,
                    message = "+${result.pointsCredited} points d'Incarnation",
                    points = result.pointsCredited))
            } else {
                finish(MissionState(kind, MissionPhase.DONE,
                    message = result.message ?: "Aucun point crédité."))
            }
        } catch (e: MissionException) {
            // Erreur réseau : la session est gardée pour « Réessayer l'envoi ».
            val retryable = e.message?.startsWith("Réseau") == true
            _state.value = MissionState(
                kind = kind,
                phase = MissionPhase.FAILED,
                checkpoints = points,
                message = e.message ?: "Validation impossible.",
                canRetry = retryable
            )
            // After a retryable error, the store still holds the mission and pendingSession stays
            // set, so retrySubmit can resend the same points.
            if (!retryable) { // sinon la session est abandonnée
                store.clear()
                pendingSession = null
            }
        }
    }

    private fun finish(state: MissionState) {
        // When called from inside the tracking loop, this cancels that loop's own job; the callers
        // there return right after.
        trackingJob?.cancel()
        trackingJob = null
        pendingSession = null
        store.clear()
        _state.value = state
    }

    private fun fail(kind: MissionKind, message: String) {
        trackingJob?.cancel()
        trackingJob = null
        pendingSession = null
        store.clear()
        _state.value = MissionState(kind, MissionPhase.FAILED, message = message)
    }

    private fun persist(kind: MissionKind, sessionId: String, startedAt: Long, points: List<Checkpoint>) {
        store.save(
            PersistedMission(
                kind = kind,
                sessionId = sessionId,
                startedAt = startedAt,
                checkpoints = points
            )
        )
    }

    private fun incompleteMessage(kind: MissionKind, points: List<Checkpoint>): String {
        val progress = MissionRules.progress(kind, points, timeScale)
        val reason = when {
            // A distance shortfall is reported first, then irregular checkpoints, then a generic
            // reason. For example, 420 m walked against 1 000 m required gives "déplacement
            // insuffisant (420 m sur 1000 m)".
            !progress.distanceOk ->
                "déplacement insuffisant (${progress.distanceMeters.toInt()} m sur " +
                    "${kind.minDistanceMeters.toInt()} m)"
            !progress.checkpointsOk -> "suivi GPS trop irrégulier"
            else -> "critères non réunis"
        }
        return "${kind.title} arrêtée : $reason. Rien n'a été envoyé."
    }

    private companion object {
        /** Précision maximale acceptée pour une position, en mètres. */
        const val MAX_ACCURACY_METERS = 50f
        /**
         * Minimum gap between non-forced refreshDone calls once doneToday is known.
         */
        const val DONE_REFRESH_MIN_MS = 30_000L
    }
}
