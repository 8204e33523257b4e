/*
 * Renders the hub's private messaging as one Compose screen with two views, chosen by the view
 * model's selected conversation: a conversation list with member search when it is null, and a
 * chat thread otherwise. MessagesScreen only switches between them. ConversationList reads the
 * conversations, the query and the search results, and shows the results in place of the list
 * whenever results is non-null. Rows call back into MessagesViewModel (open, openMember) or pass a
 * fixed target string to onSelect. ChatThread keeps the draft locally for each peer and hands it
 * to the view model's send, which clears it through a callback.
 */
package com.galrano.launcher.feature.hub

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.galrano.launcher.data.model.Conversation
import com.galrano.launcher.data.model.FriendRelation
import com.galrano.launcher.data.model.MemberResult
import com.galrano.launcher.data.model.PrivateMessage
import com.galrano.launcher.design.GalranoAura
import com.galrano.launcher.design.GalranoColors
import com.galrano.launcher.design.Resource
import com.galrano.launcher.design.isCompactHeight
import com.galrano.launcher.design.components.GalranoEmptyState
import com.galrano.launcher.design.components.GalranoPageTitle
import com.galrano.launcher.design.components.GalranoStateContainer
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Messagerie privée du hub (Nexus Privé) : liste des conversations puis fil de
 * discussion. Une seule écran piloté par [MessagesViewModel] dont la
 * sélection détermine la vue affichée (null = liste).
 */
@Composable
fun MessagesScreen(
    viewModel: MessagesViewModel,
    onClose: () -> Unit,
    onSelect: (String) -> Unit = {},
) {
    // The selection is collected with lifecycle awareness, so it is observed only while the host
    // lifecycle is at least started. Its value decides which view is composed on each
    // recomposition.
    val selected by viewModel.selected.collectAsStateWithLifecycle()

    // The handler is enabled only while a conversation is open, so system back in the thread calls
    // viewModel.back(). In the list view it is disabled and back falls through to whatever handles
    // it above this screen; it does not call onClose.
    BackHandler(selected != null) { viewModel.back() }

    // A property read through a delegate cannot be smart-cast, so it is copied into a local val
    // that Kotlin can narrow to non-null before it is passed to ChatThread.
    val current = selected
    if (current == null) {
        ConversationList(viewModel, onClose, onSelect)
    } else {
        ChatThread(viewModel, current)
    }
}

@Composable
private fun ConversationList(
    model: MessagesViewModel,
    onClose: () -> Unit,
    onSelect: (String) -> Unit,
) {
    // The list view observes these three flows independently. query feeds the search field, and
    // results, when non-null, replaces the conversation list entirely.
    val conversations by model.conversations.collectAsStateWithLifecycle()
    val query by model.query.collectAsStateWithLifecycle()
    val results by model.results.collectAsStateWithLifecycle()
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = "←",
                modifier = Modifier
                    .clickable(onClick = onClose)
                    .padding(8.dp),
                color = GalranoColors.textDim,
            )
        }
        // On a compact-height window the top gap shrinks from 32dp to 0 and the gap under the
        // title from 20dp to 10dp, leaving more room for the list.
        val compact = isCompactHeight()
        Spacer(Modifier.height(if (compact) 0.dp else 32.dp))
        GalranoPageTitle("Nexus Privé")
        Spacer(Modifier.height(if (compact) 10.dp else 20.dp))

        // Every keystroke goes straight to the view model. The field shows whatever query the view
        // model holds, so the text stays in sync only if onQueryChange updates that flow.
        MemberSearchField(query, model::onQueryChange)
        Spacer(Modifier.height(6.dp))
        Text(
            text = "Recherchez un membre par pseudo. Vous ne pouvez écrire qu'à vos amis.",
            color = GalranoColors.textFaint,
            fontSize = 11.sp,
        )
        Spacer(Modifier.height(14.dp))

        // A local copy again allows the nullable results to be smart-cast inside the when branch.
        val searchResults = results
        when {
            // Des résultats (ou une recherche en cours) remplacent la liste.
            searchResults != null -> GalranoStateContainer(
                state = searchResults,
                errorTitle = "Recherche indisponible",
            ) { members ->
                if (members.isEmpty()) {
                    // This is shown when the search succeeded but matched nobody, which is
                    // different from the loading and error states handled by
                    // GalranoStateContainer.
                    GalranoEmptyState(
                        title = "Aucun membre trouvé",
                        subtitle = "Essayez un autre pseudo.",
                        icon = "✦",
                    )
                } else {
                    LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Rows are keyed by member id so Compose keeps each row's identity when
                        // results change. Two members with the same id in one list would make
                        // LazyColumn throw.
                        items(members, key = { it.id }) { member ->
                            MemberRow(
                                result = member,
                                onClick = { model.openMember(member) },
                                onAction = { onSelect("akasha.html?panel=comm") },
                            )
                        }
                    }
                }
            }
            else -> GalranoStateContainer(
                state = conversations,
                errorTitle = "Messagerie indisponible",
                onRetry = model::loadConversations,
            ) { list ->
                if (list.isEmpty()) {
                    // This appears only when loading succeeded with zero conversations. The
                    // subtitle sends the user to friendships because writing is limited to
                    // friends.
                    GalranoEmptyState(
                        title = "Aucune conversation",
                        subtitle = "Ajoutez des initiés comme amis dans Akasha (Membres & Amis) pour leur écrire ici.",
                        icon = "✦",
                    )
                } else {
                    LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Keying by peerId means the list expects one conversation per peer. A
                        // repeated peerId would be a duplicate key.
                        items(list, key = { it.peerId }) { conversation ->
                            ConversationRow(
                                conversation = conversation,
                                onClick = { model.open(conversation) },
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun MemberSearchField(query: String, onQueryChange: (String) -> Unit) {
    // The same shape object is used for the clip and the border so that the outline follows the
    // clipped corners exactly.
    val shape = RoundedCornerShape(24.dp)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(GalranoColors.surface)
            .border(1.dp, GalranoColors.borderStrong, shape)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("⌕", color = GalranoColors.gold, fontSize = 16.sp)
        Spacer(Modifier.width(10.dp))
        Box(modifier = Modifier.weight(1f)) {
            // The placeholder is drawn underneath the transparent BasicTextField in the same Box.
            // It disappears as soon as the query has any character, including a space.
            if (query.isEmpty()) {
                Text("Rechercher un pseudo…", color = GalranoColors.textFaint, fontSize = 15.sp)
            }
            BasicTextField(
                value = query,
                onValueChange = onQueryChange,
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                textStyle = TextStyle(color = GalranoColors.text, fontSize = 15.sp),
                cursorBrush = SolidColor(GalranoColors.gold),
            )
        }
        // The clear button is shown only for a non-empty query. It sends an empty string through
        // the same callback as typing does.
        if (query.isNotEmpty()) {
            Text(
                text = "✕",
                modifier = Modifier
                    .clickable { onQueryChange("") }
                    .padding(start = 8.dp),
                color = GalranoColors.textDim,
            )
        }
    }
}

/**
 * Only friends get a clickable row that calls onClick (openMember). Every other relation leaves
 * the row inert and shows either a pending glyph or an action chip wired to onAction.
 */
@Composable
private fun MemberRow(
    result: MemberResult,
    onClick: () -> Unit,
    onAction: () -> Unit,
) {
    val color = GalranoAura.Akasha.core
    // isFriend drives three things: a stronger background alpha (0.09 vs 0.04), a stronger border
    // alpha (0.45 vs 0.2), and whether the row gets a click modifier through then.
    val isFriend = result.relation == FriendRelation.Friend
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(color.copy(alpha = if (isFriend) 0.09f else 0.04f))
            .border(1.dp, color.copy(alpha = if (isFriend) 0.45f else 0.2f), RoundedCornerShape(16.dp))
            .then(if (isFriend) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Avatar(result.name)
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(result.name, color = GalranoColors.text, fontSize = 16.sp, maxLines = 1)
            // This when is used as an expression with no else, so it must cover every
            // FriendRelation value. Adding a relation makes this line fail to compile until it
            // gets a label.
            val label = when (result.relation) {
                FriendRelation.Friend -> "Ami"
                FriendRelation.RequestSent -> "Demande d'ami envoyée"
                FriendRelation.RequestReceived -> "Demande d'ami reçue"
                FriendRelation.None -> "Pas encore amis"
            }
            Text(label, color = if (isFriend) color else GalranoColors.textFaint, fontSize = 11.sp)
        }
        // Friends get a plain "Écrire" hint, since the row itself is the click target. A sent
        // request shows an hourglass with no action.
        when (result.relation) {
            FriendRelation.Friend -> Text("Écrire ›", color = color, fontSize = 14.sp)
            FriendRelation.RequestSent -> Text("⌛", color = GalranoColors.textDim, fontSize = 16.sp)
            // A received request and no relation share the same gold chip and the same onAction
            // callback; only the label text differs. The chip carries its own clickable, separate
            // from the row.
            FriendRelation.RequestReceived, FriendRelation.None -> {
                val actionLabel = if (result.relation == FriendRelation.None) {
                    "🔒 Ajouter ↗"
                } else {
                    "🔒 Répondre ↗"
                }
                Text(
                    text = actionLabel,
                    modifier = Modifier
                        .clip(RoundedCornerShape(50))
                        .background(GalranoColors.gold.copy(alpha = 0.12f))
                        .border(1.dp, GalranoColors.gold.copy(alpha = 0.5f), RoundedCornerShape(50))
                        .clickable(onClick = onAction)
                        .padding(horizontal = 10.dp, vertical = 5.dp),
                    color = GalranoColors.goldLight,
                    fontSize = 12.sp,
                )
            }
        }
    }
}

/**
 * Every conversation row is clickable and calls onClick, which the list wires to model.open for
 * that conversation. Unlike MemberRow, nothing here depends on friendship.
 */
@Composable
private fun ConversationRow(conversation: Conversation, onClick: () -> Unit) {
    val color = GalranoAura.Akasha.core
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(color.copy(alpha = 0.07f))
            .border(1.dp, color.copy(alpha = 0.35f), RoundedCornerShape(16.dp))
            .clickable(onClick = onClick)
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Avatar(conversation.peerName)
        Spacer(Modifier.width(12.dp))
        Text(conversation.peerName, modifier = Modifier.weight(1f), color = GalranoColors.text, fontSize = 16.sp)
        Text("›", color = color, fontSize = 20.sp)
    }
}

@Composable
private fun Avatar(name: String) {
    val color = GalranoAura.Akasha.core
    Box(
        modifier = Modifier
            .size(40.dp)
            .clip(CircleShape)
            .background(color.copy(alpha = 0.18f))
            .border(1.dp, color.copy(alpha = 0.6f), CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        // The initial is the first character, uppercased. Char.uppercase returns a String, so "ß"
        // becomes "SS". An empty name has no first character and shows "?".
        Text(name.firstOrNull()?.uppercase() ?: "?", color = color, fontSize = 16.sp)
    }
}

/**
 * The thread reads the messages, the sending flag and the send-failure flag from the view model.
 * The conversation parameter supplies only the peer's name and id for the header and the draft
 * key.
 */
@Composable
private fun ChatThread(model: MessagesViewModel, conversation: Conversation) {
    val resource by model.messages.collectAsStateWithLifecycle()
    val sending by model.sending.collectAsStateWithLifecycle()
    val sendFailed by model.sendFailed.collectAsStateWithLifecycle()
    // Keying remember on peerId resets the draft to empty when the thread switches to a different
    // peer without leaving composition. For the same peer, the draft survives recompositions.
    var draft by remember(conversation.peerId) { mutableStateOf("") }
    val listState = rememberLazyListState()
    // The count is zero while loading and on error, so the scroll effect below never targets an
    // index in a list that is not displayed. The effect is keyed on the count and the newest
    // message, not the list, so it scrolls only when a message is added, also to a thread at its
    // 200-message limit. A reload that returns the same messages does not scroll again.
    val messages = (resource as? Resource.Success)?.data
    val messageCount = messages?.size ?: 0
    val newestId = messages?.lastOrNull()?.id
    // Défilement jusqu’au dernier message à chaque chargement / réception.
    LaunchedEffect(messageCount, newestId) {
        // With 12 loaded messages this animates to index 11. When the keys change again
        // mid-animation, LaunchedEffect cancels the running scroll and starts a new one.
        if (messageCount > 0) listState.animateScrollToItem(messageCount - 1)
    }

    // Arranged top to bottom: header, message area, failure notice, then composer, with the IME
    // padding applied to the whole column.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp)
            // Le clavier pousse la zone de saisie au-dessus de lui.
            .imePadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The on-screen arrow calls the same model.back as the system back handler in
            // MessagesScreen, so both leave the thread the same way.
            Text(
                text = "←",
                modifier = Modifier
                    .clickable(onClick = model::back)
                    .padding(8.dp),
                color = GalranoColors.textDim,
            )
            Spacer(Modifier.width(4.dp))
            Avatar(conversation.peerName)
            Spacer(Modifier.width(10.dp))
            Text(conversation.peerName, color = GalranoColors.text, fontSize = 18.sp)
        }
        Spacer(Modifier.height(12.dp))

        // weight(1f) gives the message area all the height left after the header and composer,
        // which keeps the composer pinned at the bottom of the column.
        Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
            GalranoStateContainer(
                state = resource,
                errorTitle = "Conversation indisponible",
            ) { list ->
                if (list.isEmpty()) {
                    // An empty but successfully loaded thread shows this state instead of an empty
                    // LazyColumn. The scroll effect does nothing because the count is zero.
                    GalranoEmptyState(
                        title = "Aucun message",
                        subtitle = "Ouvrez la conversation avec ${conversation.peerName}.",
                        icon = "✦",
                    )
                } else {
                    LazyColumn(
                        state = listState,
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        // The same listState is attached here that the scroll effect drives, so
                        // the effect scrolls this list. Keying by message id keeps bubbles stable
                        // as new messages arrive.
                        items(list, key = { it.id }) { message -> Bubble(message) }
                    }
                }
            }
        }

        // The notice appears whenever the view model's sendFailed flag is true and stays until
        // that flag changes. The draft itself is not touched here.
        if (sendFailed) {
            Text(
                text = "Message non envoyé : vous ne pouvez écrire qu'à vos amis (ou vérifiez votre connexion).",
                color = GalranoColors.goldLight,
                fontSize = 12.sp,
                modifier = Modifier.padding(bottom = 6.dp),
            )
        }
        Spacer(Modifier.height(8.dp))
        // onSend reads the current draft and passes a callback that clears it. The text is cleared
        // only if the view model calls that callback, so a failed send can leave the draft in
        // place.
        Composer(draft, { draft = it }, sending) { model.send(draft) { draft = "" } }
    }
}

@Composable
private fun Bubble(message: PrivateMessage) {
    // The user's own messages use gold and sit at the end of the row; the peer's use the Akasha
    // color and sit at the start. Width is capped at 280dp so long texts wrap.
    val accent = if (message.mine) GalranoColors.gold else GalranoAura.Akasha.core
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = if (message.mine) Arrangement.End else Arrangement.Start,
    ) {
        Column(
            modifier = Modifier
                .widthIn(max = 280.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(accent.copy(alpha = if (message.mine) 0.16f else 0.1f))
                .border(1.dp, accent.copy(alpha = 0.4f), RoundedCornerShape(16.dp))
                .padding(horizontal = 12.dp, vertical = 8.dp),
        ) {
            Text(message.content, color = GalranoColors.text, fontSize = 15.sp)
            Text(
                text = formatTime(message.createdAt),
                modifier = Modifier.align(Alignment.End).padding(top = 2.dp),
                color = GalranoColors.textFaint,
                fontSize = 10.sp,
            )
        }
    }
}

@Composable
private fun Composer(
    draft: String,
    onDraftChange: (String) -> Unit,
    sending: Boolean,
    onSend: () -> Unit,
) {
    // enabled needs a non-blank draft and no send in flight. A draft of "   " keeps the button
    // dimmed and unclickable, and so does any draft while sending is true.
    val gold = GalranoColors.gold
    val enabled = draft.isNotBlank() && !sending
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(24.dp))
            .background(GalranoColors.surface)
            .border(1.dp, GalranoColors.borderStrong, RoundedCornerShape(24.dp))
            .padding(start = 16.dp, top = 6.dp, end = 6.dp, bottom = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(modifier = Modifier.weight(1f)) {
            if (draft.isEmpty()) {
                Text("Votre message…", color = GalranoColors.textFaint, fontSize = 15.sp)
            }
            // Multi-line input allows newlines. maxLines = 4 limits the visible height to four
            // lines and scrolls longer text inside the field.
            BasicTextField(
                value = draft,
                onValueChange = onDraftChange,
                modifier = Modifier.fillMaxWidth(),
                singleLine = false,
                maxLines = 4,
                textStyle = TextStyle(color = GalranoColors.text, fontSize = 15.sp),
                cursorBrush = SolidColor(gold),
            )
        }
        // The send target is a 38dp circle. Its alpha (0.3 vs 0.1) mirrors enabled, and
        // clickable(enabled) blocks taps while it is disabled.
        Box(
            modifier = Modifier
                .size(38.dp)
                .clip(CircleShape)
                .background(gold.copy(alpha = if (enabled) 0.3f else 0.1f))
                .clickable(enabled = enabled, onClick = onSend),
            contentAlignment = Alignment.Center,
        ) {
            Text("➤", color = gold, fontSize = 16.sp)
        }
    }
}

// Affichage de l’horodatage HH:mm local ; tolère une date illisible.
private val TIME_FORMAT: DateTimeFormatter =
    DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneId.systemDefault())
/**
 * Instant.parse accepts only ISO-8601 instants. Any parse failure yields an empty string rather
 * than an exception. The zone is read once, when TIME_FORMAT is initialized, so a later change of
 * system zone is not reflected.
 */
private fun formatTime(iso: String): String =
    runCatching { TIME_FORMAT.format(Instant.parse(iso)) }.getOrDefault("")
