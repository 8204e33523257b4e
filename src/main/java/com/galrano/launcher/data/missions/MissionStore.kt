/*
 * Each save replaces the single stored entry as a whole, load rebuilds it or returns null, and
 * clear drops it; the JSON keys that save writes must match the ones load reads.
 */
package com.galrano.launcher.data.missions

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

/**
 * Keeps the in-flight mission as JSON in SharedPreferences so it survives process
 * death; it is loaded back with its kind, session id, start time and checkpoints.
 */
class MissionStore(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("galrano_mission", Context.MODE_PRIVATE)

    fun load(): PersistedMission? {
        val raw = prefs.getString(KEY, null) ?: return null
        return runCatching {
            val obj = JSONObject(raw)
            // An unrecognised kind name makes load return null, and because runCatching is inline
            // this return exits load itself.
            val kind = MissionKind.fromServerName(obj.getString("kind")) ?: return null
            val pts = obj.getJSONArray("points")
            val checkpoints = (0 until pts.length()).map { i ->
                pts.getJSONObject(i).let { Checkpoint(it.getDouble("lat"), it.getDouble("lon"), it.getLong("t")) }
            }
            PersistedMission(kind, obj.getString("session"), obj.getLong("startedAt"), checkpoints)
        }.getOrNull()
    }

    fun save(mission: PersistedMission) {
        val pts = JSONArray()
        mission.checkpoints.forEach {
            // Checkpoints are written as lat, lon and t objects in list order, the same keys load
            // reads back.
            pts.put(JSONObject().put("lat", it.lat).put("lon", it.lon).put("t", it.t))
        }
        prefs.edit().putString(
            KEY,
            JSONObject()
                .put("kind", mission.kind.serverName)
                .put("session", mission.sessionId)
                .put("startedAt", mission.startedAt)
                .put("points", pts)
                .toString(),
        ).apply()
    }

    fun clear() {
        prefs.edit().remove(KEY).apply()
    }

    private companion object {
        const val KEY = "active"
    }
}
