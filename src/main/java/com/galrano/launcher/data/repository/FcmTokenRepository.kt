package com.galrano.launcher.data.repository

import com.galrano.launcher.data.remote.DeviceTokenDto
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.postgrest

/**
 * Enregistre le jeton FCM de l'appareil dans la table `ak_device_tokens`, en
 * upsert sur la colonne `fcm_token`. Sans utilisateur connecté, rien n'est écrit.
 */
class FcmTokenRepository(
    private val client: SupabaseClient,
) {

    /**
     * Failures from auth or the upsert are caught and returned as a failed Result instead of
     * thrown.
     */
    suspend fun registerToken(token: String): Result<Unit> = runCatching {
        // With no signed-in user this returns a successful Result without writing anything.
        val userId = client.auth.currentUserOrNull()?.id ?: return@runCatching
        client.postgrest.from("ak_device_tokens").upsert(DeviceTokenDto(userId = userId, fcmToken = token)) {
            // A conflict on the token updates the existing row, so a token already stored moves to
            // the current user instead of being duplicated.
            onConflict = "fcm_token"
        }
    }
}
