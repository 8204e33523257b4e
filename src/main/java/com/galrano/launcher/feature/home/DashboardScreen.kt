/*
 * Builds the home dashboard in Compose: a treasure card showing two wallet balances with today's
 * gains and tier progress, a shortcut to a web page, and a collapsible codex of quests.
 * DashboardScreen collects the wallet and quest flows from DashboardViewModel and keeps the
 * screen-local state: the codex flag, collected quest ids, pending gain toasts and a reward
 * counter. It hands all of this to dashboardLazyContent, which lays out the LazyColumn items.
 * Collecting an approved quest runs onGain, which records the id, queues a floating toast, bumps
 * the counter that pulses the PI medallion and fires a haptic. Daily gains compare the wallet
 * against a per-UTC-day baseline kept in SharedPreferences, and every animation drops to zero
 * duration when the system animator scale is 0.
 */
package com.galrano.launcher.feature.home

import android.content.Context
import android.provider.Settings
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.galrano.launcher.data.model.AthanorWallet
import com.galrano.launcher.data.model.Quest
import com.galrano.launcher.data.model.QuestStatus
import com.galrano.launcher.design.GalranoAura
import com.galrano.launcher.design.GalranoColors
import com.galrano.launcher.design.GalranoShapes
import com.galrano.launcher.design.GalranoSpacing
import com.galrano.launcher.design.Resource
import com.galrano.launcher.design.components.GalranoGlow
import com.galrano.launcher.design.components.GalranoStateContainer
import java.text.NumberFormat
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.Locale
import kotlin.collections.getOrNull
import kotlin.math.cos
import kotlin.math.sin
import kotlin.ranges.coerceAtLeast
import kotlinx.coroutines.delay

/**
 * Quest id with special handling. questTarget sends it to the day page and toolActionPhrase gives
 * it its own sentence, and both check it before looking at toolScope.
 */
private const val CHECKIN_QUEST_ID = "system:checkin_quotidien"

/**
 * Upper bound on the quest rows drawn in CodexPages. Quests beyond it are only counted in the "+ N
 * autres" line, while DailyProgress still counts every quest passed in.
 */
private const val MAX_QUESTS_SHOWN = 12

/**
 * Integer formatter with French grouping, shared by every displayed balance. NumberFormat
 * instances are not thread-safe, and here it is only called from composable functions.
 */
private val pointsFormat: NumberFormat = NumberFormat.getIntegerInstance(Locale.FRANCE)
/**
 * Shared outline for each QuestRow, so its clip and its border follow the same rounded shape.
 */
private val RowShape = RoundedCornerShape(16.dp)

/** Gain affiché un instant au-dessus du trésor ; [id] distingue deux gains de même texte. */
private data class GainToast(val id: Long, val reward: String)

/** Écran Tableau de bord (Home). */
@Composable
fun DashboardScreen(
    model: DashboardViewModel,
    onOpenWebTool: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Both flows are collected only while the lifecycle is at least STARTED. wallet may be null
    // until a first value arrives, and quests is a Resource wrapper that GalranoStateContainer
    // consumes further down.
    val wallet by model.wallet.collectAsStateWithLifecycle()
    val quests by model.quests.collectAsStateWithLifecycle()

    // Rafraîchit les données à chaque retour sur l'accueil.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { model.refreshIfStale() }

    // Read once per Context. When true, the medallion pulse, the counters, the vial fill, the
    // sparkles and the codex transitions all skip their animation.
    val reducedMotion = rememberReducedMotion()
    // A missing wallet is replaced by an all-zero one, so the card can render before data arrives.
    val walletValue = wallet ?: AthanorWallet(incarnationPoints = 0L, stardust = 0L, polstar = 0.0)
    // Daily gains are only tracked once a real wallet exists, so the zero placeholder is never
    // stored as the day's baseline. Until then both gains show 0.
    val dailyGains = if (wallet != null) rememberDailyGains(walletValue) else DailyGains(0, 0)

    // Chooses between the codex pages and the cover. rememberSaveable keeps it across activity
    // recreation, whereas claimedIds, toasts and the counters below use plain remember and start
    // empty again whenever the screen re-enters composition.
    val checkedIn = rememberSaveable { mutableStateOf(false) }
    // Ids of quests whose reward was collected on this screen. It is a snapshot list, so QuestRow
    // and the cover badge recompose when it grows.
    val claimedIds = remember { mutableStateListOf<String>() }
    // Toasts still on screen. Each GainToastChip removes its own entry by id once its exit
    // animation ends.
    val toasts = remember { mutableStateListOf<GainToast>() }
    // Number of successful collects. It is passed as the PI medallion's pulseKey, so each
    // increment triggers one pulse and the starting 0 triggers none.
    var rewardCount by remember { mutableStateOf(0) }
    // Compteur monotone pour des ids de toasts uniques.
    var toastSeq by remember { mutableStateOf(0L) }

    // Retour haptique lorsqu'une quête est réclamée.
    val haptics = LocalHapticFeedback.current
    // Keyed on haptics only. The two lists are stable remembered objects and the counters are read
    // through their delegated states, so the cached lambda still sees current values. The contains
    // check turns a second tap on the same quest into a no-op: no duplicate toast, count or
    // haptic.
    val onGain: (Quest) -> Unit = remember(haptics) {
        { quest: Quest ->
            if (!claimedIds.contains(quest.id)) {
                claimedIds.add(quest.id)
                // The toast takes the sequence value before the increment, so ids run 0, 1, 2… and
                // two gains with identical reward text still get distinct keys for removal.
                toasts.add(GainToast(id = toastSeq, reward = displayReward(quest.pointsLabel)))
                toastSeq++
                rewardCount++
                haptics.performHapticFeedback(HapticFeedbackType.LongPress)
            }
        }
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Spacer(Modifier.height(24.dp))
        CenteredUnderlinedTitle("MA PROGRESSION")
        Spacer(Modifier.height(20.dp))

        // Every card sits in one LazyColumn. dashboardLazyContent receives the LazyListScope as an
        // explicit parameter rather than as a receiver.
        LazyColumn {
            dashboardLazyContent(
                wallet = walletValue,
                gains = dailyGains,
                toasts = toasts,
                reducedMotion = reducedMotion,
                onOpenWebTool = onOpenWebTool,
                rewardCount = rewardCount,
                model = model,
                quests = quests,
                checkedIn = checkedIn,
                claimedIds = claimedIds,
                onGain = onGain,
                scope = this,
            )
        }
    }
}

/**
 * SharedPreferences file for the daily baseline written by rememberDailyGains. The three keys
 * below hold the UTC date string and the PI and stardust balances from the day's first reading.
 */
private const val PROGRESS_PREFS = "dashboard_progress"

private const val PROGRESS_KEY_DATE = "baseline_date"

private const val PROGRESS_KEY_PI = "baseline_pi"

private const val PROGRESS_KEY_STARDUST = "baseline_stardust"

/** Paliers de trésor : seuil et libellé associé. */
private val TREASURE_TIERS = listOf(
    0L to "Éclat naissant",
    2_000L to "Réserve céleste",
    5_000L to "Trésor stellaire",
    8_000L to "Abondance cosmique",
)

// Contenu de la liste du tableau de bord : trésor d'Athanor, séparateur, puis les quêtes.
private fun dashboardLazyContent(
    wallet: AthanorWallet,
    gains: DailyGains,
    toasts: SnapshotStateList<GainToast>,
    reducedMotion: Boolean,
    onOpenWebTool: (String) -> Unit,
    rewardCount: Int,
    model: DashboardViewModel,
    quests: Resource<List<Quest>>,
    checkedIn: MutableState<Boolean>,
    claimedIds: SnapshotStateList<String>,
    onGain: (Quest) -> Unit,
    scope: LazyListScope,
) {
    // The treasure card, the shortcut and the hint dialog share one item, so the hint state lives
    // next to the gauges that set it.
    scope.item {
        // Texte d'aide d'une jauge touchée, montré dans une boîte de dialogue.
        var hint by remember { mutableStateOf<String?>(null) }
        // pending is the live toast list. onToastDone deletes every entry with the given id, which
        // matches at most one because ids come from toastSeq.
        TreasureOfAthanor(
            wallet = wallet,
            daily = gains,
            pending = toasts,
            onToastDone = { id -> toasts.removeAll { it.id == id } },
            streak = rewardCount,
            hasDone = reducedMotion,
            onHint = { hint = it },
        )
        Spacer(Modifier.height(12.dp))
        // Passes a relative page name to the same opener used for quest targets.
        AthanorShortcut(onClick = { onOpenWebTool("athanor.html") })
        // A non-null hint shows the dialog. Both the dismiss request and the Fermer button reset
        // it to null.
        hint?.let { text ->
            AlertDialog(
                onDismissRequest = { hint = null },
                confirmButton = { TextButton(onClick = { hint = null }) { Text("Fermer") } },
                text = { Text(text, color = GalranoColors.textDim) },
            )
        }
    }
    scope.item { Spacer(Modifier.height(32.dp)) }
    scope.item {
        // The quest list reaches QuestCodex only through GalranoStateContainer's content lambda.
        // Its retry action calls model.refreshQuests.
        GalranoStateContainer(
            state = quests,
            errorTitle = "Quêtes indisponibles",
            onRetry = model::refreshQuests,
        ) { list ->
            QuestCodex(
                quests = list,
                showPages = checkedIn.value,
                onOpen = { checkedIn.value = !checkedIn.value },
                doneIds = claimedIds,
                onQuestClick = onGain,
                onPageClick = onOpenWebTool,
                instant = reducedMotion,
            )
        }
    }
}

/**
 * Maps a quest toolScope to its page and its aura. Scopes missing here get no tool button, and
 * QuestRow falls back to gold styling for them.
 */
private val questLocations =
    mapOf(
        "constella" to ("constella.html" to GalranoAura.Constella),
        "astrae" to ("astrae.html" to GalranoAura.Astrae),
        "akasha" to ("akasha.html" to GalranoAura.Akasha),
        "sapientia" to ("sapientia.html" to GalranoAura.Sapientia),
        "corpus" to ("corpus.html" to GalranoAura.Corpus),
    )

/**
 * Returns null for any quest whose toolScope is not in questLocations, except the check-in quest,
 * which always targets the day page with the Constella aura.
 */
private fun questTarget(quest: Quest): Pair<String, GalranoAura>? =
    // Quête quotidienne : ouverture directe de la journée du jour.
    if (quest.id == CHECKIN_QUEST_ID) {
        "aujourdhui.html" to GalranoAura.Constella
    } else {
        questLocations[quest.toolScope]
    }

/**
 * Any scope not listed falls to the generic star glyph.
 */
private fun toolGlyph(toolScope: String): String = when (toolScope) {
    "constella" -> "◇"
    "astrae" -> "☾"
    "akasha" -> "❖"
    "sapientia" -> "◎"
    "corpus" -> "❋"
    else -> "✦"
}

/**
 * Branches are tried in order, so the check-in id wins over its toolScope. Any other unlisted
 * scope gets the generic sentence.
 */
private fun toolActionPhrase(quest: Quest): String = when {
    // Quête quotidienne : phrase dédiée à la journée du jour.
    quest.id == CHECKIN_QUEST_ID -> "Ouvrez votre journée du jour."
    quest.toolScope == "constella" -> "Alignez votre boussole intérieure."
    quest.toolScope == "astrae" -> "Consultez le ciel qui vous éclaire."
    quest.toolScope == "corpus" -> "Prenez soin de votre corps."
    quest.toolScope == "sapientia" -> "Éclairez votre esprit."
    quest.toolScope == "akasha" -> "Plongez dans la connaissance."
    else -> "Poursuivez votre chemin."
}

/** « 25 pts » → « +25 PI » : le suffixe « pts » est remplacé par « PI ». */
private fun displayReward(pointsLabel: String): String {
    // Strips a trailing "pts", along with any spaces before it, in any letter case, so "25 PTS"
    // gives "25". Text without that suffix passes through untouched apart from trimming.
    val core = pointsLabel.replace(Regex("\\s*pts$", RegexOption.IGNORE_CASE), "").trim()
    // A sign anywhere in the text is kept as it is, so "-10 pts" becomes "-10 PI". Otherwise a "+"
    // is prepended.
    val signed = if (core.any { it == '+' || it == '-' }) core else "+$core"
    return "$signed PI"
}

/** Total des récompenses des quêtes non encore approuvées. */
private fun remainingRewardTotal(quests: List<Quest>): Int =
    quests.filter { it.status != QuestStatus.APPROVED }
        .sumOf {
            // Only the first run of digits counts, and its sign is ignored. "+25 pts" adds 25,
            // while a label with no digits, or a number too large for Int, adds 0. AVAILABLE,
            // PENDING and REJECTED quests are all summed.
            Regex("\\d+").find(it.pointsLabel)?.value?.toIntOrNull() ?: 0
        }

/**
 * Bouton d'outil : on l'affiche seulement si la quête a une cible (voir questTarget).
 */
@Composable
private fun QuestToolButton(quest: Quest, onClick: (String) -> Unit) {
    // Returning before the Box means no button is emitted for a quest without a target, and that
    // slot of QuestRow stays empty.
    val (target, aura) = questTarget(quest) ?: return
    Box(
        modifier = Modifier
            .size(34.dp)
            .clip(CircleShape)
            .border(1.dp, aura.core.copy(alpha = 0.8f), CircleShape)
            .background(aura.core.copy(alpha = 0.16f))
            .clickable { onClick(target) },
        contentAlignment = Alignment.Center,
    ) {
        Text("↗", color = aura.core)
    }
}

/**
 * Gold pill shown for approved quests not yet collected. onClick is the row's onCollect.
 */
@Composable
private fun CollectButton(onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(Brush.horizontalGradient(listOf(GalranoColors.gold, GalranoColors.goldLight)))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
    ) {
        Text(
            "Récupérer",
            color = GalranoColors.surface,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * The when has no else branch, so it must list every QuestStatus. A new status needs a branch here
 * and in statusColor. collected only changes the APPROVED label.
 */
private fun statusLabel(status: QuestStatus, collected: Boolean): String = when (status) {
    QuestStatus.AVAILABLE -> "Disponible"
    QuestStatus.PENDING -> "En cours"
    QuestStatus.APPROVED -> if (collected) "Récupérée" else "Accomplie"
    QuestStatus.REJECTED -> "À refaire"
}

private fun statusColor(status: QuestStatus): Color = when (status) {
    QuestStatus.AVAILABLE -> GalranoColors.goldLight
    QuestStatus.PENDING -> GalranoColors.constella
    QuestStatus.APPROVED -> GalranoColors.corpus
    QuestStatus.REJECTED -> GalranoColors.textDim
}

// Daily progression card: counts approved quests and draws the progress bar and messages.
@Composable
private fun DailyProgress(active: List<Quest>) {
    // Counts APPROVED quests among all those passed in, not just the rows CodexPages draws.
    val done = active.count { it.status == QuestStatus.APPROVED }
    // An empty list gives 0 instead of dividing by zero. With 3 approved out of 5 the result is
    // 0.6, so the gold bar fills 60% of the track.
    val progress = if (active.isEmpty()) 0f else done / active.size.toFloat()
    val shape = RoundedCornerShape(20.dp)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(
                Brush.linearGradient(
                    listOf(
                        GalranoColors.gold.copy(alpha = 0.14f),
                        GalranoColors.surface.copy(alpha = 0.92f),
                    )
                )
            )
            .border(
                1.dp,
                Brush.linearGradient(
                    listOf(
                        GalranoColors.gold.copy(alpha = 0.7f),
                        GalranoColors.gold.copy(alpha = 0.18f),
                    )
                ),
                shape
            )
            .padding(16.dp)
    ) {
        Row(verticalAlignment = Alignment.Bottom) {
            Text(
                text = done.toString(),
                color = GalranoColors.goldLight,
                fontSize = 34.sp,
                fontWeight = FontWeight.Medium,
                style = TextStyle(
                    shadow = Shadow(
                        color = GalranoColors.gold.copy(alpha = 0.7f),
                        blurRadius = 24f
                    )
                )
            )
            Text(
                text = " / ${active.size}",
                color = GalranoColors.textDim,
                fontSize = 18.sp,
                modifier = Modifier.padding(bottom = 4.dp)
            )
            Spacer(Modifier.weight(1f))
            Text(
                text = "PROGRESSION DU JOUR",
                color = GalranoColors.textFaint,
                fontSize = 10.sp,
                letterSpacing = 2.sp,
                modifier = Modifier.padding(bottom = 6.dp)
            )
        }
        Spacer(modifier = Modifier.height(10.dp))
        // Barre de progression stellaire
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(8.dp)
                .clip(RoundedCornerShape(50))
                .background(Color.White.copy(alpha = 0.07f))
        ) {
            // coerceIn keeps the fraction inside the 0–1 range that fillMaxWidth accepts.
            Box(
                modifier = Modifier
                    .fillMaxWidth(progress.coerceIn(0f, 1f))
                    .height(8.dp)
                    .clip(RoundedCornerShape(50))
                    .background(
                        Brush.horizontalGradient(
                            listOf(GalranoColors.gold, GalranoColors.goldLight)
                        )
                    )
            )
        }
        Spacer(modifier = Modifier.height(10.dp))
        // Branch order matters here. The empty case comes first because 0 >= 0 would otherwise
        // read as a finished day, and done >= size is tested before done == 0. With 5 quests and 3
        // approved, the last branch gives "Encore 2 étapes…", and with one left the plural "s" is
        // dropped.
        val message = when {
            active.isEmpty() -> "Aucune quête active pour le moment."
            done >= active.size -> "Journée accomplie ✦ Vous êtes aligné."
            done == 0 -> "Choisissez une quête pour ouvrir votre journée."
            else -> "Encore ${active.size - done} étape${if (active.size - done > 1) "s" else ""} pour boucler votre journée."
        }
        Text(
            text = message,
            color = GalranoColors.textDim,
            fontSize = 13.sp
        )
        // Points encore à gagner aujourd'hui, affichés seulement s'il en reste.
        val dayAwardable = remainingRewardTotal(active)
        // The hint line and its spacer disappear together when nothing remains. With two open
        // quests worth 25 and 10 pts, it reads "+35 PI".
        if (dayAwardable > 0) {
            Spacer(modifier = Modifier.height(6.dp))
            Text(
                text = "Encore +$dayAwardable PI à portée aujourd'hui ✦",
                color = GalranoColors.textFaint,
                fontSize = 11.sp
            )
        }
    }
}

// Switches between the codex cover and its pages; instant skips the animation.
@Composable
private fun QuestCodex(
    quests: List<Quest>, showPages: Boolean,
    onOpen: () -> Unit,
    doneIds: List<String>, onQuestClick: (Quest) -> Unit,
    onPageClick: (String) -> Unit,
    instant: Boolean,
) {
    // A duration of 0 makes both AnimatedVisibility switches immediate under reduced motion.
    val animDur = if (instant) 0 else 400
    val approved = quests.count { it.status == QuestStatus.APPROVED }
    // Approved quests not yet collected on this screen. This count is shown as the cover badge,
    // which is hidden at 0.
    val pending = quests.count { it.status == QuestStatus.APPROVED && it.id !in doneIds }
    Column(Modifier.fillMaxWidth()) {
        // The two visibilities are complementary, so at rest exactly one of cover or pages is
        // shown. During a toggle both are laid out while one exits and the other enters.
        AnimatedVisibility(!showPages,
            enter = fadeIn(tween(animDur)) + expandVertically(tween(animDur)),
            exit = fadeOut(tween(animDur)) + shrinkVertically(tween(animDur))) {
            // approved feeds the "accomplie" count and quests.size the total, while pending
            // becomes the badge.
            CodexCover(approved, quests.size, pending, onOpen)
        }
        AnimatedVisibility(showPages,
            enter = fadeIn(tween(animDur)) + expandVertically(tween(animDur)) + scaleIn(tween(animDur), initialScale = 0.97f),
            exit = fadeOut(tween(animDur)) + shrinkVertically(tween(animDur))) {
            CodexPages(quests, doneIds, onQuestClick, onPageClick, onOpen)
        }
    }
}

// Draws the Codex card: a gradient row with a medallion, the quest progress text,
// an optional badge and an open action.
@Composable
private fun CodexCover(completed: Int, total: Int, badge: Int, onOpen: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(GalranoShapes.radiusLarge)
            .background(
                Brush.verticalGradient(
                    listOf(
                        GalranoColors.purpleDark.copy(alpha = 0.9f),
                        GalranoColors.surface.copy(alpha = 0.97f),
                    )
                )
            )
            .border(
                width = 1.dp,
                brush = Brush.verticalGradient(
                    listOf(
                        GalranoColors.gold.copy(alpha = 0.6f),
                        GalranoColors.astrae.copy(alpha = 0.35f),
                    )
                ),
                shape = GalranoShapes.radiusLarge,
            )
            .clickable(onClick = onOpen)
            .padding(GalranoSpacing.md),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Medallion stellaire
        Box(
            modifier = Modifier
                .size(46.dp)
                .clip(CircleShape)
                .background(GalranoColors.surface2)
                .border(1.dp, GalranoColors.gold.copy(alpha = 0.7f), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Text(text = "✧", color = GalranoColors.goldLight, fontSize = 20.sp)
        }
        Spacer(Modifier.width(GalranoSpacing.sm))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = "Codex des Quêtes",
                color = GalranoColors.text,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                letterSpacing = 0.5.sp,
            )
            Spacer(Modifier.height(2.dp))
            // The plural is used only above one, so 0 and 1 stay singular: "1 quête accomplie sur
            // 4", but "3 quêtes accomplies sur 4".
            Text(
                text = "$completed quête${if (completed > 1) "s" else ""} accomplie${if (completed > 1) "s" else ""} sur $total",
                color = GalranoColors.textDim,
                fontSize = 12.sp,
            )
        }
        // The badge and its trailing spacer are emitted only when at least one reward is waiting
        // to be collected.
        if (badge > 0) {
            Box(
                modifier = Modifier
                    .size(28.dp)
                    .clip(CircleShape)
                    .background(
                        Brush.radialGradient(
                            listOf(GalranoColors.goldLight, GalranoColors.gold)
                        )
                    )
                    .border(1.dp, GalranoColors.goldLight, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = badge.toString(),
                    color = GalranoColors.surface,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            Spacer(Modifier.width(GalranoSpacing.xs))
        }
        Text(text = "Ouvrir le Codex", color = GalranoColors.goldLight, fontSize = 12.sp)
    }
}

@Composable
private fun QuestRow(
    quest: Quest,
    collected: Boolean,
    onCollect: () -> Unit,
    onToolClick: (toolScope: String) -> Unit,
) {
    // Only APPROVED counts as terminal. Combined with collected it gives the faded look, and
    // without it the collect button.
    val terminal  = quest.status == QuestStatus.APPROVED
    val target    = questTarget(quest)
    // The tint comes from the target's aura, or gold when questTarget returns null.
    val toolColor = target?.second?.core ?: GalranoColors.gold
    val statusColor = statusColor(quest.status)
    val opacity   = if (terminal && collected) 0.6f else 1f
    // Background alpha steps down as a quest advances: 0.09 while open, 0.05 once approved, 0.03
    // once collected. The border alpha follows the same three steps (0.35, 0.20, 0.10).
    val alpha     = if (terminal && collected) 0.03f else if (terminal) 0.05f else 0.09f

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RowShape)
            .background(toolColor.copy(alpha = alpha))
            .border(1.dp, toolColor.copy(alpha = if (terminal && collected) 0.10f else if (terminal) 0.20f else 0.35f), RowShape)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Icône outil / escale
        Box(
            modifier = Modifier
                .size(34.dp)
                .clip(CircleShape)
                .background(statusColor.copy(alpha = 0.16f))
                .border(1.dp, statusColor.copy(alpha = 0.6f), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // The glyph is chosen by toolScope alone, so the check-in quest gets whatever glyph
            // its scope maps to. Its colour follows the status.
            Text(toolGlyph(quest.toolScope), color = statusColor, fontSize = 15.sp)
        }

        Spacer(Modifier.width(12.dp))

        Column(modifier = Modifier.weight(1f)) {
            Text(
                quest.title,
                color = if (terminal && collected) GalranoColors.textDim else GalranoColors.text,
                fontSize = 15.sp, overflow = TextOverflow.Ellipsis, maxLines = 1,
            )
            Text(
                // Une fois la récompense collectée, on remplace par un message positif neutre.
                text = if (terminal && collected) "Récompense obtenue" else toolActionPhrase(quest),
                color = if (terminal && collected) GalranoColors.success.copy(alpha = 0.8f) else GalranoColors.textFaint,
                fontSize = 11.sp, overflow = TextOverflow.Ellipsis, maxLines = 1,
            )
            // The label depends on both status and collected, so an approved row switches from
            // "Accomplie" to "Récupérée" when collected.
            Text(
                text = statusLabel(quest.status, collected),
                color = statusColor.copy(alpha = opacity),
                fontSize = 11.sp,
            )
        }

        Spacer(Modifier.width(8.dp))

        // Pill récompense
        Text(
            text = displayReward(quest.pointsLabel),
            modifier = Modifier
                .clip(RoundedCornerShape(50))
                .background(GalranoColors.gold.copy(alpha = if (terminal && collected) 0.08f else 0.14f))
                .border(1.dp, GalranoColors.gold.copy(alpha = if (terminal && collected) 0.2f else 0.45f), RoundedCornerShape(50))
                .padding(horizontal = 10.dp, vertical = 4.dp),
            color = GalranoColors.goldLight.copy(alpha = opacity),
            fontSize = 12.sp, fontWeight = FontWeight.Medium,
        )

        Spacer(Modifier.width(10.dp))

        // 3 états : à collecter / collecté / bouton outil
        when {
            // Tapping calls onCollect, which reaches onGain. Once the id lands in claimedIds, this
            // row recomposes into the check-mark branch.
            terminal && !collected -> CollectButton(onCollect)
            terminal && collected  -> Box(
                modifier = Modifier
                    .size(34.dp)
                    .clip(CircleShape)
                    .background(GalranoColors.success.copy(alpha = 0.12f))
                    .border(1.dp, GalranoColors.success.copy(alpha = 0.5f), CircleShape),
                contentAlignment = Alignment.Center,
            ) { Text("✓", color = GalranoColors.success, fontSize = 15.sp) }
            else -> QuestToolButton(quest, onToolClick)
        }
    }
}

/**
 * Milliseconds a gain toast stays fully shown, between its enter and exit animations.
 */
internal const val GAIN_TOAST_VISIBLE_MS = 650L

/**
 * Opens the Athanor page at the PI wallet anchor through the given opener. The stardust variant
 * below differs only in its anchor.
 */
internal fun openAthanorPiLink(openUrl: (String) -> Unit) {
    openUrl("athanor.html#wallet-pi")
}

internal fun openAthanorStardustLink(openUrl: (String) -> Unit) {
    openUrl("athanor.html#wallet-stardust")
}

@Composable
private fun GainToastChip(toast: GainToast, onExpire: (Long) -> Unit) {
    // Starts hidden, so the enter transition runs when the effect first sets it to true.
    var show by remember { mutableStateOf(false) }
    // Show the chip briefly, hide it, then let the exit animation finish before expiring it.
    LaunchedEffect(toast.id) {
        // Per toast the timeline is 150 ms enter, 650 ms shown, 200 ms exit, then removal. The
        // effect is keyed on id, so recomposition does not restart the timer.
        show = true
        delay(GAIN_TOAST_VISIBLE_MS)
        show = false
        // Matches the 200 ms exit tween, so the chip has finished leaving before onExpire removes
        // its entry from the list.
        delay(200)
        onExpire(toast.id)
    }
    // The chip enters rising from half its height below and exits drifting 20 px upward.
    AnimatedVisibility(
        visible = show,
        enter = fadeIn(tween(150)) + slideInVertically(tween(150)) { it / 2 },
        exit = fadeOut(tween(200)) + slideOutVertically(tween(200)) { -20 },
    ) {
        Text(
            toast.reward,
            color = GalranoColors.goldLight,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(bottom = 4.dp),
            style = androidx.compose.ui.text.TextStyle(
                shadow = Shadow(
                    color = GalranoColors.gold.copy(alpha = 0.85f),
                    blurRadius = 18f,
                ),
            ),
        )
    }
}

@Composable
private fun DailyGainsLine(gains: DailyGains) {
    // Four cases on the two signs: nothing yet, both positive, PI only, stardust only. For
    // example, pi = 30 with stardust = 0 gives "Aujourd'hui : +30 PI".
    val text = when {
        gains.pi <= 0 && gains.stardust <= 0 ->
            "Aujourd'hui : le trésor attend son premier éclat ✦"
        gains.pi > 0 && gains.stardust > 0 ->
            "Aujourd'hui : +${gains.pi} PI · +${gains.stardust} STARDUST"
        gains.pi > 0 -> "Aujourd'hui : +${gains.pi} PI"
        else -> "Aujourd'hui : +${gains.stardust} STARDUST"
    }
    Text(
        text,
        color = GalranoColors.textDim,
        fontSize = 12.sp,
        modifier = Modifier.fillMaxWidth(),
        textAlign = TextAlign.Center,
    )
}

@Composable
private fun NextTierHint(nextTier: Long?) {
    // Null means there is no tier above the current one. A threshold of 2000 is printed with
    // French digit grouping.
    val text = if (nextTier != null) {
        "Prochain palier du trésor : ${pointsFormat.format(nextTier)} STARDUST"
    } else {
        "Abondance cosmique atteinte ✦"
    }
    Text(
        text,
        color = GalranoColors.textFaint,
        fontSize = 11.sp,
        modifier = Modifier.fillMaxWidth().padding(top = 2.dp),
        textAlign = TextAlign.Center,
    )
}

/** "PI" — medallion proéminent avec micro-pulse à chaque changement de [pulseKey]. */
@Composable
private fun PiMedallion(
    points: Long,
    pulseKey: Int,
    reducedMotion: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // The displayed count animates toward points, while the coin count below uses the raw value.
    val animatedPoints = rememberAnimatedLong(points, reducedMotion)
    val scale = remember { Animatable(1f) }

    // Keyed on pulseKey, so each collect restarts the pulse, while 0, the untouched starting
    // count, produces none. The scale rises to 1.10 over 150 ms and returns over 350 ms.
    LaunchedEffect(pulseKey) {
        if (pulseKey == 0 || reducedMotion) return@LaunchedEffect
        scale.animateTo(1.10f, tween(durationMillis = 150))
        scale.animateTo(1f, tween(durationMillis = 350))
    }

    // The coin count is 2 plus one per 8 points, clamped to 2..9. So 0 points give 2, 40 give 7,
    // and 56 or more give 9, while a negative balance also gives 2.
    val coins = (2 + points / 8L).coerceIn(2, 9).toInt()
    Column(
        modifier = modifier
            .clip(GalranoShapes.radiusLarge)
            .background(
                Brush.verticalGradient(
                    listOf(
                        GalranoColors.gold.copy(alpha = 0.18f),
                        GalranoColors.surface.copy(alpha = 0.95f)
                    )
                )
            )
            .border(
                width = 1.dp,
                brush = Brush.verticalGradient(
                    listOf(
                        GalranoColors.goldLight.copy(alpha = 0.7f),
                        GalranoColors.gold.copy(alpha = 0.2f)
                    )
                ),
                shape = GalranoShapes.radiusLarge
            )
            .clickable(onClick = onClick)
            .padding(horizontal = GalranoSpacing.xs, vertical = GalranoSpacing.md),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // "Pièce" — disque Or central + explosion de billes
        Box(modifier = Modifier.size(84.dp).graphicsLayer { scaleX = scale.value; scaleY = scale.value },
            contentAlignment = Alignment.Center) {
            // Layers stack in declaration order: glow first, then the coin ring, then the central
            // disc on top.
            GalranoGlow(GalranoColors.goldLight, size = 90.dp, alpha = 0.4f)
            CoinScatter(coins, 38.dp, GalranoColors.gold)
            Box(
                modifier = Modifier
                    .size(56.dp)
                    .clip(CircleShape)
                    .background(
                        Brush.radialGradient(
                            listOf(GalranoColors.goldLight, GalranoColors.gold, GalranoColors.goldDim)
                        )
                    )
                    .border(1.5.dp, GalranoColors.goldLight.copy(alpha = 0.9f), CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Text("✦", color = GalranoColors.surface, fontSize = 20.sp)
            }
        }

        Spacer(Modifier.height(GalranoSpacing.xs))

        Text(
            text = pointsFormat.format(animatedPoints),
            color = GalranoColors.text,
            fontSize = 28.sp,
            fontWeight = FontWeight.Medium,
            style = TextStyle(shadow = Shadow(color = GalranoColors.gold.copy(alpha = 0.6f), blurRadius = 22f))
        )
        Text(
            text = "Points d'Incarnation",
            color = GalranoColors.textDim,
            fontSize = 10.sp,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(4.dp))
        Text(
            text = "PI",
            modifier = Modifier
                .clip(RoundedCornerShape(50))
                .background(GalranoColors.gold.copy(alpha = 0.14f))
                .padding(horizontal = 8.dp, vertical = 2.dp),
            color = GalranoColors.goldLight.copy(alpha = 0.9f),
            fontSize = 10.sp,
            letterSpacing = 2.sp,
        )
    }
}

@Composable
private fun CoinScatter(
    count: Int,
    radius: Dp,
    color: androidx.compose.ui.graphics.Color,
) {
    Box(Modifier.size(radius * 2)) {
        // Coins sit on evenly spaced angles starting at 0°. With 4 coins and a 38 dp radius, coin
        // 0 lands 31.2 dp right of centre (scaled by 0.82) and coin 1 lands 38 dp below it, since
        // positive y points down.
        repeat(count) { i ->
            val angle = Math.toRadians((360.0f / count * i).toDouble())
            // Every other coin sits slightly closer to the centre.
            val scale = if (i % 2 == 0) 0.82f else 1.0f
            val xOff = (cos(angle) * radius.value * scale).dp
            val yOff = (sin(angle) * radius.value * scale).dp
            Box(
                Modifier
                    .align(androidx.compose.ui.Alignment.Center)
                    .offset(x = xOff, y = yOff)
                    .size(7.dp).clip(androidx.compose.foundation.shape.CircleShape)
                    .background(color.copy(alpha = 0.85f))
                    .border(0.5.dp, GalranoColors.goldLight.copy(alpha = 0.6f), androidx.compose.foundation.shape.CircleShape),
            )
        }
    }
}

/**
 * Étoiles sobres du Stellarium — quelques points doux, dans les teintes
 * sapientia, astrae et or clair. Leur opacité pulse, sauf en mouvement réduit.
 */
@Composable
private fun StardustSparkles(reducedMotion: Boolean, modifier: Modifier = Modifier) {
    // Positions are BiasAlignment pairs in the -1..1 range across the vial box, each with its
    // colour. The list is remembered, so it is built only once.
    val sparkles = remember {
        listOf(
            Triple(-0.5f, -0.6f, GalranoColors.sapientia),
            Triple(0.4f, -0.1f, GalranoColors.astrae),
            Triple(-0.1f, 0.6f, GalranoColors.goldLight),
        )
    }
    val transition = rememberInfiniteTransition(label = "sparkle")
    Box(modifier = modifier) {
        // Each sparkle gets a longer period (1400, 1620, 1840 ms), so the three drift out of
        // phase. Under reduced motion they hold a fixed alpha of 0.8.
        sparkles.forEachIndexed { i, (x, y, color) ->
            val alpha = if (reducedMotion) 0.8f else transition.animateFloat(
                initialValue = 0.35f,
                targetValue = 0.95f,
                animationSpec = infiniteRepeatable(
                    animation = tween(durationMillis = 1400 + i * 220, easing = LinearEasing),
                    repeatMode = RepeatMode.Reverse,
                ),
                label = "sparkle$i",
            ).value
            Box(
                Modifier
                    .align(BiasAlignment(x, y))
                    .size(4.dp)
                    .clip(CircleShape)
                    .background(color.copy(alpha = alpha)),
            )
        }
    }
}

/** Raccourci vers l'Athanor. */
@Composable
private fun AthanorShortcut(onClick: () -> Unit) {
    val shape = RoundedCornerShape(50)
    Row(
        Modifier
            .fillMaxWidth()
            .height(48.dp)
            .clip(shape)
            .background(
                Brush.horizontalGradient(
                    listOf(
                        GalranoColors.gold.copy(alpha = 0.3f),
                        GalranoColors.akasha.copy(alpha = 0.18f),
                    ),
                ),
            )
            .border(1.dp, GalranoColors.gold.copy(alpha = 0.85f), shape)
            .clickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center,
    ) {
        Text("✦", color = GalranoColors.goldLight, fontSize = 15.sp)
        Spacer(Modifier.width(10.dp))
        Text(
            "Ouvrir l'Athanor",
            color = GalranoColors.goldLight,
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium,
            letterSpacing = 0.5.sp,
        )
        Spacer(Modifier.width(10.dp))
        Text("↗", color = GalranoColors.goldLight, fontSize = 15.sp)
    }
}

// The codex panel: daily progress, the sorted quest rows, the remaining-count line
// and the close button.
@Composable
private fun CodexPages(
    quests: List<Quest>,
    selectedIds: List<String>,
    onQuestClick: (Quest) -> Unit,
    onEntryClick: (String) -> Unit,
    onClose: () -> Unit,
) {
    // selectedIds is the claimed id list. onClose is the same toggle the cover uses to open, so
    // the Refermer row flips the codex flag back.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(GalranoShapes.radiusLarge)
            .background(
                Brush.verticalGradient(
                    listOf(
                        GalranoColors.surface3.copy(alpha = 0.92f),
                        GalranoColors.surface.copy(alpha = 0.97f),
                    )
                )
            )
            .border(
                1.dp,
                GalranoColors.gold.copy(alpha = 0.35f),
                GalranoShapes.radiusLarge,
            )
            .padding(GalranoSpacing.md),
    ) {
        // En-tête Codex
        DailyProgress(active = quests)

        Spacer(Modifier.height(GalranoSpacing.sm))
        Box(
            Modifier
                .fillMaxWidth()
                .height(1.dp)
                .background(
                    Brush.horizontalGradient(
                        listOf(Color.Transparent, GalranoColors.gold.copy(alpha = 0.4f), Color.Transparent)
                    )
                )
        )
        Spacer(Modifier.height(GalranoSpacing.sm))

        // Liste des quêtes (Limitée à 12 max, triées : approuvées en bas)
        val sortedQuests = quests.sortedBy { if (it.status == QuestStatus.APPROVED) 1 else 0 }
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The stable sort moves APPROVED quests to the bottom while the others keep their
            // order. The cut to MAX_QUESTS_SHOWN happens after sorting, so approved quests are the
            // first to be dropped.
            sortedQuests.take(MAX_QUESTS_SHOWN).forEach { quest ->
                 QuestRow(
                    quest = quest,
                    collected = selectedIds.contains(quest.id),
                    onCollect = { onQuestClick(quest) },
                    onToolClick = onEntryClick
                )
            }
            // This counts against the unsorted list size, so with 15 quests the line reads "+ 3
            // autres sur le site" and covers exactly the rows that take(MAX_QUESTS_SHOWN) dropped.
            if (quests.size > MAX_QUESTS_SHOWN) {
                Text(
                    text = "+ ${quests.size - MAX_QUESTS_SHOWN} autres sur le site",
                    color = GalranoColors.textFaint,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }

        Spacer(Modifier.height(GalranoSpacing.sm))

        // Bouton Refermer
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(50))
                .background(GalranoColors.surface2.copy(alpha = 0.6f))
                .clickable { onClose() }
                .padding(vertical = 10.dp),
            horizontalArrangement = Arrangement.Center,
        ) {
            Text("Refermer le Codex", color = GalranoColors.textDim, fontSize = 13.sp)
        }
    }
}

/** Respects the system "remove/reduce animations" setting. */
@Composable
private fun rememberReducedMotion(): Boolean {
    val context = LocalContext.current
    // Remembered per Context, so the setting is read once and not again while this screen stays
    // composed.
    return remember(context) {
        // Falls back to 1 when the setting is absent or the read throws, so animations stay on
        // unless the scale is exactly 0. A reduced but non-zero scale such as 0.5 still counts as
        // full motion.
        val scale = runCatching {
            Settings.Global.getFloat(
                context.contentResolver,
                Settings.Global.ANIMATOR_DURATION_SCALE, 1f,
            )
        }.getOrDefault(1f)
        scale == 0f
    }
}

/** Today's gains since the day's first open. */
@Composable
private fun rememberDailyGains(wallet: AthanorWallet): DailyGains {
    val context = LocalContext.current
    // Private preferences holding a single baseline, which is overwritten on each new UTC day.
    val prefs = remember(context) {
        context.getSharedPreferences(PROGRESS_PREFS, Context.MODE_PRIVATE)
    }
    // Holds zero until the effect below has read the baseline.
    val gains = remember { mutableStateOf(DailyGains(0, 0)) }
    // Re-runs whenever a different wallet value arrives, so the gains follow every refresh.
    LaunchedEffect(wallet) {
        // ISO yyyy-MM-dd in UTC, so the day rolls over at UTC midnight rather than local midnight.
        val today = LocalDate.now(ZoneOffset.UTC).toString()
        val storedDate = prefs.getString(PROGRESS_KEY_DATE, null)
        // A missing stored date and an older one both count as a new day.
        if (storedDate != today) {
            // New day: this open becomes the baseline.
            prefs.edit()
                .putString(PROGRESS_KEY_DATE, today)
                .putLong(PROGRESS_KEY_PI, wallet.incarnationPoints)
                .putLong(PROGRESS_KEY_STARDUST, wallet.stardust)
                .apply()
            // The day's first reading is its own baseline, so both gains start at zero. apply
            // writes the new baseline asynchronously.
            gains.value = DailyGains(0, 0)
        } else {
            // Missing keys default to the current balance, which gives a gain of 0 rather than the
            // whole balance.
            val basePi = prefs.getLong(PROGRESS_KEY_PI, wallet.incarnationPoints)
            val baseStar = prefs.getLong(PROGRESS_KEY_STARDUST, wallet.stardust)
            // A balance below the baseline is clamped to 0. With a PI baseline of 100, a current
            // 130 gives +30 and a current 90 gives 0.
            gains.value = DailyGains(
                pi = (wallet.incarnationPoints - basePi).coerceAtLeast(0),
                stardust = (wallet.stardust - baseStar).coerceAtLeast(0),
            )
        }
    }
    // Reading the state here makes the caller recompose when the effect updates it.
    return gains.value
}

/** Stardust treasure tiers. */
private fun treasureTier(stardust: Long): Pair<String, Long?> {
    // returns (current tier name, next threshold or null)
    val tiers = TREASURE_TIERS
    // TREASURE_TIERS must stay in ascending threshold order for indexOfLast to find the highest
    // tier reached. 5500 gives index 2, "Trésor stellaire", with next 8000, and 9000 gives index 3
    // with next null. Negative stardust matches no tier, and its -1 is clamped to the first tier.
    val idx = tiers.indexOfLast { stardust >= it.first }.coerceAtLeast(0)
    val current = tiers[idx].second
    val next = tiers.getOrNull(idx + 1)?.first
    return current to next
}

/** Animates a number to its target, or jumps instantly if reduced motion. */
@Composable
private fun rememberAnimatedLong(target: Long, reduceMotion: Boolean): Long {
    // Initialised at the first target, so the initial composition shows the value without counting
    // up from 0. Later targets animate from wherever the value currently stands.
    val value = remember { Animatable(target.toFloat()) }
    // Keyed on both inputs. A new target during a running animation cancels it and restarts from
    // the current value.
    LaunchedEffect(target, reduceMotion) {
        if (reduceMotion) {
            value.snapTo(target.toFloat())
        } else {
            value.animateTo(target.toFloat(), animationSpec = tween(700))
        }
    }
    // Truncates the animated float toward zero for display.
    return value.value.toLong()
}

/** La grande carte du Trésor — tier, les deux jauges tapables, remplissage quotidien. */
@Composable
private fun TreasureOfAthanor(
    wallet: AthanorWallet,
    daily: DailyGains,
    pending: List<GainToast>,
    onToastDone: (Long) -> Unit,
    streak: Int,
    hasDone: Boolean,
    onHint: (String) -> Unit,
) {
    // The tier lookup re-runs only when stardust changes. nextTier also drives the vial fill and
    // NextTierHint.
    val (tierName, nextTier) = remember(wallet.stardust) { treasureTier(wallet.stardust) }
    val shape = GalranoShapes.radiusLarge

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(
                Brush.verticalGradient(
                    colors = listOf(
                        GalranoColors.surface3.copy(alpha = 0.90f),
                        GalranoColors.surface.copy(alpha = 0.96f),
                    ),
                ),
            )
            .border(
                width = 1.dp,
                brush = Brush.verticalGradient(
                    colors = listOf(
                        GalranoColors.gold.copy(alpha = 0.55f),
                        GalranoColors.sapientia.copy(alpha = 0.25f),
                    ),
                ),
                shape = shape,
            )
            .padding(GalranoSpacing.md),
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            // ── En-tête : Trésor de l'Athanor + tier du trésor
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                androidx.compose.material3.Text(
                    "✦ TRÉSOR DE L'ATHANOR",
                    modifier = Modifier.weight(1f),
                    color = GalranoColors.goldLight,
                    fontSize = 12.sp,
                    letterSpacing = 1.5.sp,
                )
                androidx.compose.material3.Text(
                    tierName.uppercase(),
                    color = GalranoColors.textFaint,
                    fontSize = 10.sp,
                    letterSpacing = 1.sp,
                )
            }

            Spacer(Modifier.height(28.dp))

            // ── Les deux monnaies : deux jauges tapables
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(GalranoSpacing.sm),
                verticalAlignment = Alignment.Top,
            ) {
                // streak is the collect counter used as the pulseKey, and hasDone is the
                // reduced-motion flag. Tapping the medallion sends its text to onHint, which opens
                // the dialog.
                PiMedallion(
                    wallet.incarnationPoints,
                    streak,
                    hasDone,
                    Modifier.weight(1f),
                    { onHint("Les Incarnations — l'Athanor les mesure au compteur de points. Des missions soulignées les rapportent, par déclaration. Elles alimentent la Caverne, le multiplicateur de lecture et, bientôt, le palier de l'arbre.") },
                )
                // nextTier is the vial's fill target, and it is null once the top tier is reached.
                StardustVial(
                    wallet.stardust,
                    nextTier,
                    hasDone,
                    Modifier.weight(1f),
                    { onHint("Le Stardust — une monnaie qui ne se gagne qu'aux missions soulignées. Prochain palier : retraite offerte à l'Archipel, badge spécial, skin alternatif.") },
                )
            }

            Spacer(Modifier.height(GalranoSpacing.sm))
            DailyGainsLine(daily)
            NextTierHint(nextTier)
        }

        // Feedback des gains (flottent au-dessus de la carte)
        Column(
            modifier = Modifier.align(Alignment.TopCenter).padding(top = 30.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Declared after the column inside the Box, so the chips float over the top of the
            // card. Each chip removes itself through onToastDone.
            pending.forEach { toast ->
                GainToastChip(toast, onToastDone)
            }
        }
    }
}

/** Jauge de Stardust avec compteur animé. [target] = prochain niveau ; vide = fiole pleine. */
@Composable
private fun StardustVial(
    points: Long,
    target: Long?,
    instant: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // The count animates here, while the fill uses the raw points and its own animateFloatAsState.
    val displayed = rememberAnimatedLong(points, instant)
    val fraction = remember(points, target) {
        // With no next tier the divisor is points + 1, so the vial reads almost full, while 3000
        // toward 5000 gives 0.6. The 0.08 floor keeps some liquid visible at zero, and
        // coerceAtLeast(1) guards the division.
        val t = target ?: (points + 1L)
        (points.toFloat() / t.coerceAtLeast(1L)).coerceIn(0.08f, 1f)
    }
    // Moves the fill between fractions over 700 ms, or jumps at 0 ms when instant.
    val animFill by animateFloatAsState(
        targetValue = fraction,
        animationSpec = tween(durationMillis = if (instant) 0 else 700),
        label = "stardustFill"
    )
    // Coins en pourcentage : haut 25 %, bas 45 %
    val vialShape = RoundedCornerShape(25, 25, 45, 45)
    Column(
        modifier = modifier
            .clip(GalranoShapes.radiusLarge)
            .background(
                Brush.verticalGradient(listOf(GalranoColors.sapientia.copy(alpha = 0.16f), GalranoColors.surface.copy(alpha = 0.95f)))
            )
            .border(
                1.dp,
                Brush.verticalGradient(listOf(GalranoColors.sapientia.copy(alpha = 0.7f), GalranoColors.astrae.copy(alpha = 0.25f))),
                GalranoShapes.radiusLarge
            )
            .clickable(onClick = onClick)
            .padding(horizontal = GalranoSpacing.xs, vertical = GalranoSpacing.md),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // BottomCenter anchors the liquid box to the bottom, so a partial height fills upward
        // inside the vial outline while the sparkles cover the whole box.
        Box(
            modifier = Modifier.size(width = 40.dp, height = 60.dp),
            contentAlignment = Alignment.BottomCenter
        ) {
            // Fond de la fiole
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight()
                    .clip(vialShape)
                    .background(GalranoColors.surface2.copy(alpha = 0.6f))
                    .border(1.dp, GalranoColors.sapientia.copy(alpha = 0.5f), vialShape)
            )
            // Liquide stardust qui monte
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(animFill)
                    .clip(vialShape)
                    .background(
                        Brush.verticalGradient(
                            listOf(GalranoColors.astrae.copy(alpha = 0.85f), GalranoColors.sapientia.copy(alpha = 0.85f))
                        )
                    )
            )
            // Étincelles
            StardustSparkles(
                reducedMotion = instant,
                modifier = Modifier.fillMaxWidth().fillMaxHeight()
            )
        }
        Spacer(Modifier.height(GalranoSpacing.xs))
        // pointsFormat uses French grouping, so 12345 shows as "12 345".
        val formatted = pointsFormat.format(displayed)
        Text(
            text = formatted,
            color = GalranoColors.text,
            fontSize = 24.sp,
            fontWeight = FontWeight.Medium,
            style = TextStyle(
                shadow = Shadow(
                    color = GalranoColors.sapientia.copy(alpha = 0.6f),
                    blurRadius = 22f
                )
            )
        )
        Text(
            text = "Poussières d'étoiles",
            color = GalranoColors.textDim,
            fontSize = 10.sp,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(4.dp))
        // Badge Stardust
        Text(
            text = "STARDUST",
            modifier = Modifier
                .clip(RoundedCornerShape(50))
                .background(GalranoColors.sapientia.copy(alpha = 0.14f))
                .padding(horizontal = 8.dp, vertical = 2.dp),
            color = GalranoColors.sapientia.copy(alpha = 0.9f),
            fontSize = 10.sp,
            letterSpacing = 2.sp
        )
    }
}
