/*
 * Serves private messaging over Supabase Postgrest tables: member search tagged with friendship
 * state, a conversation list built from accepted friendships, a live message thread, and sending.
 * Each operation first resolves the signed-in user id and gives up with an error, false or nothing
 * when there is no session. Friendship rows are re-read on every call and drive the search
 * relations, the conversation list and the send guard. Postgrest failures are caught with
 * runCatching and turned into Resource.Error or false.
 */
package com.galrano.launcher.data.repository

import com.galrano.launcher.data.model.Conversation
import com.galrano.launcher.data.model.FriendRelation
import com.galrano.launcher.data.model.MemberResult
import com.galrano.launcher.data.model.PrivateMessage
import com.galrano.launcher.data.remote.DirectoryRowDto
import com.galrano.launcher.data.remote.DmInsertDto
import com.galrano.launcher.data.remote.DmReadDto
import com.galrano.launcher.data.remote.DmRowDto
import com.galrano.launcher.data.remote.FriendshipRowDto
import com.galrano.launcher.data.remote.PseudoRowDto
import com.galrano.launcher.data.remote.TableChangeNotifier
import com.galrano.launcher.design.Resource

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Order

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.flow

import java.time.Instant
import java.util.Locale

/**
 * Messagerie privée via Supabase (`ak_dm_messages`). Les conversations
 * possibles sont restreintes aux amis (acceptés).
 */
class SupabasePrivateMessagesRepository(
    private val client: SupabaseClient,
) : PrivateMessagesRepository {

    /**
     * Null when no session is open; every operation uses it as its gate.
     */
    private fun userId(): String? = client.auth.currentUserOrNull()?.id

    /**
     * Created once per repository; observeMessages subscribes to its change stream.
     */
    private val notifier = TableChangeNotifier(client)

    /** Les demandes/relations impliquant [me]. */
    private suspend fun myFriendships(me: String): List<FriendshipRowDto> =
        client.postgrest.from("ak_friendships").select {
            // Returns rows where the user is on either side, whatever their status, so callers
            // filter on status themselves.
            filter { or { eq("requester_id", me); eq("addressee_id", me) } }
        }.decodeList()

    override suspend fun search(query: String): Resource<List<MemberResult>> {
        val me = userId()
            ?: return Resource.Error("Connectez-vous dans Réglages pour accéder à la messagerie")
        // Removing % and _ keeps user input from acting as ilike wildcards; "a_b%" becomes "ab". A
        // term shorter than two characters returns an empty success without any request.
        val term = query.trim().replace("%", "").replace("_", "")
        if (term.length < 2) return Resource.Success(emptyList())
        return runCatching {
            val rows = client.postgrest.from("profiles_directory").select {
                filter {
                    // The % on both sides gives a case-insensitive substring match; the user's own
                    // profile is excluded, and at most 20 rows come back, sorted by pseudo.
                    ilike("pseudo", "%$term%")
                    neq("id", me)
                }
                order("pseudo", Order.ASCENDING)
                limit(20)
            }.decodeList<DirectoryRowDto>()
            // If the friendship lookup fails, the search still succeeds and every result gets
            // FriendRelation.None.
            val friendships = runCatching { myFriendships(me) }.getOrDefault(emptyList())
            rows.mapNotNull { row ->
                val pseudo = row.pseudo?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
                val rel = friendships.firstOrNull {
                    it.requesterId == row.id || it.addresseeId == row.id
                }
                val relation = when {
                    rel == null -> FriendRelation.None
                    rel.status == "accepted" -> FriendRelation.Friend
                    rel.requesterId == me -> FriendRelation.RequestSent
                    else -> FriendRelation.RequestReceived
                }
                MemberResult(row.id, pseudo, relation)
            }
        }.fold(
            onSuccess = { Resource.Success(it) },
            onFailure = { Resource.Error(it.message) },
        )
    }

    override suspend fun conversations(): Resource<List<Conversation>> {
        val me = userId()
            ?: return Resource.Error("Connectez-vous dans Réglages pour accéder à la messagerie")
        return runCatching {
            val accepted = myFriendships(me).filter { it.status == "accepted" }
            // The peer is whichever side of the friendship is not me.
            val peerIds = accepted.map { if (it.requesterId == me) it.addresseeId else it.requesterId }
            // Pseudo à jour depuis le répertoire.
            val directoryPseudos = if (peerIds.isEmpty()) emptyMap() else runCatching {
                // If this lookup fails, the map is empty and names fall back to the snapshot
                // stored on the friendship row.
                client.postgrest.from("profiles_directory").select {
                    filter { isIn("id", peerIds) }
                }.decodeList<DirectoryRowDto>().associate { it.id to it.pseudo }
            }.getOrDefault(emptyMap())
            accepted.map { row ->
                val isMe = row.requesterId == me
                val peerId = if (isMe) row.addresseeId else row.requesterId
                // The name comes from the directory pseudo if it is not blank, then this snapshot
                // of the peer's side, then "Initié".
                val lastSnapshot = if (isMe) row.addresseePseudo else row.requesterPseudo
                Conversation(
                    peerName = directoryPseudos[peerId]?.takeIf { it.isNotBlank() }
                        ?: lastSnapshot ?: "Initié",
                    peerId = peerId,
                )
            }.sortedBy { it.peerName.lowercase(Locale.ROOT) }
        }.fold(
            onSuccess = { Resource.Success(it) },
            onFailure = { Resource.Error(it.message) },
        )
    }

    override fun observeMessages(peerId: String): Flow<Resource<List<PrivateMessage>>> = flow {
        emit(Resource.Loading)
        // Once a success has been emitted, later failed fetches emit nothing, so the screen keeps
        // the last good list. Errors only appear before the first success.
        var lastGood: Resource.Success<List<PrivateMessage>>? = null
        suspend fun refresh() {
            val result = fetch(peerId)
            if (result is Resource.Success) { lastGood = result; emit(result) }
            else if (lastGood == null) emit(result)
        }
        refresh()
        // This runs after the first fetch, whether or not that fetch succeeded, and again after
        // each refetch below, so messages arriving while the thread is open are marked read too.
        markRead(peerId)
        // Debouncing by 250 ms turns a burst of change events into one refetch. Any change on the
        // table triggers a refetch, not only changes to this thread. collect keeps the flow alive
        // until the collector is cancelled or the change stream ends.
        notifier.changes("ak_dm_messages").debounce(250).collect { refresh(); markRead(peerId) }
    }

    private suspend fun fetch(peerId: String): Resource<List<PrivateMessage>> {
        val me = userId()
            ?: return Resource.Error("Connectez-vous dans Réglages pour accéder à la messagerie")
        return runCatching {
            val rows = client.postgrest.from("ak_dm_messages").select {
                filter {
                    or {
                        // Each and-branch matches one direction of the conversation, so both sent
                        // and received messages are returned.
                        and { eq("sender_id", me); eq("receiver_id", peerId) }
                        and { eq("sender_id", peerId); eq("receiver_id", me) }
                    }
                }
                order("created_at", Order.DESCENDING)
                // Descending order with a limit of 200 keeps the newest 200 messages of the thread;
                // the list is reversed below so they are shown oldest first.
                limit(200)
            }.decodeList<DmRowDto>()
            rows.reversed()
        }.mapCatching { list ->
            list.map { row ->
                PrivateMessage(
                    id = row.id,
                    mine = row.senderId == me,
                    content = row.content,
                    createdAt = row.createdAt,
                )
            }
        }.fold(
            onSuccess = { Resource.Success(it) },
            onFailure = { Resource.Error(it.message) },
        )
    }

    /**
     * Does nothing without a session, and any upsert failure is ignored. onConflict keeps one row
     * per user and peer pair, whose readAt is overwritten with the current ISO-8601 instant.
     */
    private suspend fun markRead(peerId: String) {
        val me = userId() ?: return
        runCatching {
            client.postgrest.from("ak_dm_reads").upsert(
                DmReadDto(userId = me, peerId = peerId, readAt = Instant.now().toString())
            ) { onConflict = "user_id,peer_id" }
        }
    }

    /**
     * Stays null until the first lookup that succeeds; a null result is not stored, so the next
     * send looks it up again.
     */
    private var myPseudo: String? = null

    private suspend fun ownPseudo(me: String): String? {
        myPseudo?.let { return it }
        val fetched = runCatching {
            client.postgrest.from("profiles_directory").select {
                filter { eq("id", me) }
            }.decodeList<PseudoRowDto>().firstOrNull()?.pseudo
        }.getOrNull()
        if (fetched != null) myPseudo = fetched
        return fetched
    }

    /**
     * Returns false for a missing session, blank content, a non-friend peer or a failed friendship
     * lookup. Otherwise it reports whether the insert threw.
     */
    override suspend fun send(peer: Conversation, content: String): Boolean {
        val me = userId() ?: return false
        val text = content.trim()
        if (text.isEmpty()) return false
        // Garde-fou client : envoi seulement à un ami accepté.
        val isFriend = runCatching {
            // Only an accepted row counts, and it can have the peer on either side.
            myFriendships(me).any {
                it.status == "accepted" &&
                    (it.requesterId == peer.peerId || it.addresseeId == peer.peerId)
            }
        }.getOrDefault(false)
        if (!isFriend) return false
        return runCatching {
            client.postgrest.from("ak_dm_messages").insert(
                DmInsertDto(
                    senderId = me,
                    receiverId = peer.peerId,
                    senderPseudo = ownPseudo(me),
                    receiverPseudo = peer.peerName,
                    content = text,
                )
            )
        }.isSuccess
    }
}
