package com.galrano.launcher.data.repository

import com.galrano.launcher.data.model.Conversation
import com.galrano.launcher.data.model.MemberResult
import com.galrano.launcher.data.model.PrivateMessage
import com.galrano.launcher.design.Resource
import kotlinx.coroutines.flow.Flow

/**
 * Contrat de la messagerie privée entre constellés.
 */
interface PrivateMessagesRepository {

    /** Conversations de l'utilisateur courant. */
    suspend fun conversations(): Resource<List<Conversation>>

    /** Fil des messages avec un contact. */
    fun observeMessages(peerId: String): Flow<Resource<List<PrivateMessage>>>

    /** Envoie un message au contact d'une conversation. */
    suspend fun send(peer: Conversation, content: String): Boolean

    /** Recherche des constellés à qui écrire. */
    suspend fun search(query: String): Resource<List<MemberResult>>
}
