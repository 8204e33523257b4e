package com.galrano.launcher.system

import android.content.Context
import android.content.SharedPreferences
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import java.time.LocalDate
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Counts steps from the hardware TYPE_STEP_COUNTER sensor.
 *
 * The raw counter is a cumulative total since the phone last booted, so the
 * count is derived as a daily delta against a baseline that is rebased
 * whenever the day rolls over or the counter goes backwards (reboot). The
 * daily total is computed as `carry + (raw - base)`, where a backwards jump
 * folds the lost prefix into `carry` instead of losing it. Persisted in local
 * preferences only; the only history kept is the daily total.
 *
 * The sensor listens only while the user opted in, the activity-recognition
 * permission is granted, and the launcher is in the foreground.
 */
class StepTracker(context: Context, private val permissions: WidgetPermissionManager) {

    private val appContext = context.applicationContext
    private val prefs = appContext.getSharedPreferences("galrano_steps", Context.MODE_PRIVATE)
    private val sensorManager = appContext.getSystemService(SensorManager::class.java)
    /**
     * Null when the device has no step counter; hasSensor is derived from this.
     */
    private val stepSensor = sensorManager?.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)

    private val _state = MutableStateFlow(
        StepState(
            enabled = prefs.getBoolean(KEY_ENABLED, false),
            hasSensor = stepSensor != null,
            hasPermission = permissions.hasActivityRecognition(),
            steps = readSteps(),
        ),
    )
    val state: StateFlow<StepState> = _state.asStateFlow()

    private var foreground = false
    /**
     * Mirrors whether registerListener succeeded, so unregister is only called after a successful
     * register.
     */
    private var registered = false

    fun refreshPermission() {
        _state.value = _state.value.copy(hasPermission = permissions.hasActivityRecognition())
        syncRegistration()
    }

    fun setEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_ENABLED, enabled).apply()
        if (enabled) {
            // Don't count steps taken before opt-in; rebase on the next sample.
            prefs.edit().putInt(KEY_CARRY, readSteps()).putLong(KEY_LAST_RAW, -1L).apply()
        }
        _state.value = _state.value.copy(enabled = enabled)
        syncRegistration()
    }

    fun onForeground() {
        foreground = true
        refreshPermission()
    }

    fun onBackground() {
        foreground = false
        syncRegistration()
    }

    private fun syncRegistration() {
        // Listens only in the foreground, which keeps the sensor off while the launcher is hidden.
        val shouldListen = foreground && _state.value.tracking
        if (shouldListen && !registered && sensorManager != null) {
            registered = sensorManager.registerListener(
                listener,
                stepSensor,
                SensorManager.SENSOR_DELAY_NORMAL,
                5_000_000,
            )
        } else if (!shouldListen && registered) {
            sensorManager?.unregisterListener(listener)
            registered = false
        }
        // Published even when registration fails, so listening reflects the real registration
        // state.
        _state.value = _state.value.copy(listening = registered)
    }

    private val listener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) = onRawTotal(event.values[0].toLong())
        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
    }

    private fun onRawTotal(raw: Long) {
        val now = System.currentTimeMillis()
        val today = LocalDate.now().toEpochDay().toInt()
        val savedDay = prefs.getInt(KEY_DAY, -1)
        // With no stored base the current reading becomes the base, giving zero new steps for that
        // sample.
        var base = prefs.getLong(KEY_BASE, raw)
        var carry = prefs.getInt(KEY_CARRY, 0)
        val lastRaw = prefs.getLong(KEY_LAST_RAW, -1L)
        val lastReadMs = prefs.getLong(KEY_LAST_READ_MS, 0L)
        if (lastRaw < 0) {
            base = raw // first reading after opt-in
            if (savedDay != today) carry = 0
        } else if (savedDay == today) {
            if (raw < lastRaw) {
                // Device rebooted mid-day: fold the lost prefix into carry.
                carry += (lastRaw - base).coerceAtLeast(0L).toInt()
                base = 0L
            }
        } else {
            // Day rollover. A reboot (raw < lastRaw) or a gap of six hours or
            // more rebases on the current reading; otherwise the previous
            // reading becomes the base, so steps since it count for the new day.
            val rebase = raw < lastRaw || (now - lastReadMs) >= SIX_HOURS_MS
            // Example: last raw 10,000 at 23:50 and raw 10,200 at 00:10 gives 200 steps for the
            // new day.
            base = if (rebase) raw else lastRaw
            carry = 0
        }
        // Clamped so a reading below base never shows a negative count.
        val today_total = (carry + (raw - base)).coerceAtLeast(0L).toInt()
        prefs.edit()
            .putInt(KEY_DAY, today)
            .putLong(KEY_BASE, base)
            .putInt(KEY_CARRY, carry)
            .putLong(KEY_LAST_RAW, raw)
            .putLong(KEY_LAST_READ_MS, now)
            .putInt(KEY_STEPS, today_total)
            .apply()
        _state.value = _state.value.copy(steps = today_total)
    }

    private fun readSteps(): Int {
        val today = LocalDate.now().toEpochDay().toInt()
        // Returns 0 once the stored day is not today, so yesterday's total is never shown before
        // the first new sample.
        return if (prefs.getInt(KEY_DAY, -1) == today) prefs.getInt(KEY_STEPS, 0) else 0
    }

    private companion object {
        const val KEY_ENABLED = "enabled"
        const val KEY_STEPS = "steps"
        const val KEY_DAY = "day"
        const val KEY_BASE = "base"
        const val KEY_CARRY = "carry"
        const val KEY_LAST_RAW = "last_raw"
        const val KEY_LAST_READ_MS = "last_read_ms"

        /** Gap between readings after which a new day rebases on the current reading. */
        const val SIX_HOURS_MS = 6 * 60 * 60 * 1000L
    }
}
