/*
 * Draws a zoomable wheel of 52 week cards and lets the user browse it with pinch, drag, double
 * tap, tap and level chips. One Camera state (a scale plus a focus point, in units where the week
 * ring has radius 1) drives the whole view. levelFor derives the zoom level from the scale, and
 * drawCalendar projects ring positions to pixels through the camera. Gestures either write the
 * camera directly or go through animateTo. selectedWeek is set by taps and by panning at week
 * scale, and it feeds the highlight ring, the big card overlay and the details panel under the
 * canvas.
 */
package com.galrano.launcher.feature.polariswidgets.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.galrano.launcher.data.GalranoCalendar
import com.galrano.launcher.data.cards.CardCalendar
import com.galrano.launcher.data.cards.CardCalendarToday
import com.galrano.launcher.data.cards.CardSuit
import com.galrano.launcher.data.cards.WeekCard
import com.galrano.launcher.design.GalranoColors
import com.galrano.launcher.design.GalranoFonts
import com.galrano.launcher.feature.polariswidgets.framework.LocalWidgetEnvironment
import com.galrano.launcher.feature.polariswidgets.framework.WidgetPalette
import com.galrano.launcher.feature.polariswidgets.widgets.romanMonth
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.pow
import kotlin.math.round
import kotlin.math.sin
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Le calendrier-cosmos, plein écran : navigation zoomable. Pincer (ou
 * double-tapoter) pour descendre dans l'année → saison → mois → semaine →
 * carte ; tirer pour déplacer ; toucher une carte pour la choisir. Les
 * étiquettes ne sont dessinées qu'à la bonne échelle (LOD) et la carte en
 * grand n'apparaît qu'en entrant vraiment dans la semaine.
 *
 * Économie d'énergie : les animations de transition n'ont lieu que si le
 * profil d'énergie les autorise ; sinon la caméra saute à la cible instantanément.
 */
@Composable
fun CardCalendarScreen(onClose: () -> Unit) {
    val env = LocalWidgetEnvironment.current
    // Computed once when the screen enters composition; later recompositions reuse the same value.
    val today = remember { CardCalendar.today() }
    // Saveable, so the selection survives configuration changes; it starts on the current card's
    // week.
    var selectedWeek by rememberSaveable { mutableIntStateOf(today.card.week) }
    // Scale 1 with the focus at the origin is the full-year view. This is plain remember, so after
    // recreation the view returns to the year even though the selection is kept.
    var camera by remember { mutableStateOf(Camera(1f, Offset.Zero)) }
    // Handle to the running camera animation. Any new animation or touch gesture cancels it before
    // writing the camera, so two writers never interleave frames.
    var camAnim by remember { mutableStateOf<Job?>(null) }
    val scope = rememberCoroutineScope()
    // Read when an animation is launched, not sampled per frame.
    val power by env.refresh.power.collectAsStateWithLifecycle()
    // derivedStateOf makes readers recompose only when the band changes, not on every scale frame:
    // zooming from 2 to 3 stays SEASON, so the chips are left alone.
    val level by remember { derivedStateOf { levelFor(camera.scale) } }

    /** Anime la caméra vers [target] (interpolation log de l'échelle, linéaire du focus). */
    fun animateTo(target: Camera) {
        // Cancelling first lets a new target take over smoothly from wherever the previous
        // animation had reached.
        camAnim?.cancel()
        // Snapshot taken before launching, so the interpolation starts from the current camera
        // even in the middle of an earlier animation.
        val start = camera
        camAnim = scope.launch {
            // With animations disallowed, the camera is set to the target in one assignment.
            if (!power.animationsAllowed) {
                camera = target
            } else {
                val a = Animatable(0f)
                // The progress value runs 0→1 over 480 ms with easing, and each frame rebuilds the
                // camera from it.
                a.animateTo(1f, animationSpec = tween(480, easing = FastOutSlowInEasing)) {
                    val t = value
                    // Scale is interpolated geometrically (start·(target/start)^t), so every frame
                    // zooms by the same ratio; from 1 to 10, t=0.5 gives about 3.16 instead of
                    // 5.5. The focus moves linearly.
                    camera = Camera(
                        scale = start.scale * (target.scale / start.scale).pow(t),
                        focus = Offset(start.focus.x + (target.focus.x - start.focus.x) * t, start.focus.y + (target.focus.y - start.focus.y) * t),
                    )
                }
            }
        }
    }

    // The default week is read at call time, so it targets whatever is selected then.
    fun goTo(level: Level, week: Int = selectedWeek) =
        animateTo(Camera(level.targetScale, focusFor(level, week)))

    ScreenScaffold(title = "52 Cartes", accent = WidgetPalette.goldAncient, onClose = onClose) {
        Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top) {
            // ── Contrôles de niveau (puces) ──
            Row(
                modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState())
                    .padding(horizontal = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // One chip per Level entry, in declaration order. The highlight follows the
                // derived level, so pinching past a threshold moves it.
                Level.entries.forEach { lv ->
                    LevelChip(lv.title, selected = lv == level) {
                        goTo(lv)
                    }
                }
            }

            // ── Le cosmos (zoomable / tirable) ──
            val measurer = rememberTextMeasurer(160)
            // Both pointerInput blocks are keyed on Unit and never restart; they read camera
            // through state on each event, so they always see the current value.
            Canvas(
                modifier = Modifier.weight(1f).fillMaxWidth()
                    .pointerInput(Unit) {
                        // Pan arrives in pixels and is divided by the ring radius in pixels to
                        // convert it to ring units. It is subtracted because dragging content
                        // right moves the focus left. On a 1000×2000 canvas at scale 2 the radius
                        // is 720, so a 72 px drag shifts the focus by 0.1.
                        detectTransformGestures { _, pan, zoom, _ ->
                            camAnim?.cancel()
                            // Clamped so the view can never zoom out past the year view or beyond
                            // MAX_SCALE.
                            val newScale = (camera.scale * zoom).coerceIn(1f, MAX_SCALE)
                            val radius = minOf(size.width, size.height) * 0.36f * newScale
                            camera = Camera(newScale, camera.focus - pan / radius)
                            // à l'échelle de la semaine, la sélection suit le centre de la vue
                            if (levelFor(newScale) >= Level.WEEK) selectedWeek = nearestWeek(camera.focus)
                        }
                    }
                    .pointerInput(Unit) {
                        // Double tap jumps straight to 10 (WEEK) from below 10, and otherwise
                        // multiplies by 1.6: 12 gives 19.2 (CARD), 20 gives 32, clamped to 28.
                        // Single tap inverts the projection used in drawCalendar, turning the
                        // pixel into ring coordinates, then snaps to the nearest week. Any tap,
                        // even at the centre, selects some week.
                        detectTapGestures(
                            onDoubleTap = { _ ->
                                val zIn = when (camera.scale.compareTo(10f)) {
                                    -1 -> 10f
                                    else -> camera.scale * 1.6f
                                }.coerceIn(1f, MAX_SCALE)
                                // The focus is the zoomed-in level's: from the year's centre, the view lands on the ring.
                                animateTo(Camera(zIn, focusFor(levelFor(zIn), selectedWeek)))
                            },
                            onTap = { tap ->
                                val radius = minOf(size.width, size.height) * 0.36f * camera.scale
                                val px = camera.focus.x + (tap.x - size.width / 2f) / radius
                                val py = camera.focus.y + (tap.y - size.height / 2f) / radius
                                // la semaine la plus proche du point touché
                                selectedWeek = nearestWeek(Offset(px, py))
                            },
                        )
                    },
            ) {
                // Reads camera and selectedWeek, so the canvas redraws whenever either changes.
                drawCalendar(camera, selectedWeek, today, measurer)
            }

            // ── Carte sélectionnée : détails + actions ──
            val sel = CardCalendar.card(selectedWeek)
            // Details for the selected week, padded clear of the navigation bar.
            Column(
                modifier = Modifier.navigationBarsPadding().padding(horizontal = 12.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Receives today's week and outOfTime so the panel can mark the current card.
                CardInfo(sel, today.card.week, today.outOfTime)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // Selects today's card and flies to WEEK level centred on it.
                    PillButton("Aujourd'hui", WidgetPalette.goldAncient, Modifier.weight(1f)) {
                        selectedWeek = today.card.week
                        goTo(Level.WEEK, today.card.week)
                    }
                    PillButton("Vue annuelle", WidgetPalette.violetSoft, Modifier.weight(1f)) {
                        // Returns the camera to the year view; the selection is kept.
                        animateTo(Camera(1f, Offset.Zero))
                    }
                }
            }
        }
    }
}

/** Le niveau de zoom est déduit de l'échelle de la caméra (une seule source de vérité). */
private fun levelFor(scale: Float): Level = when {
    // Bands are half-open: [1, 1.55) YEAR, [1.55, 3.6) SEASON, [3.6, 8.1) MONTH, [8.1, 17) WEEK,
    // 17 and above CARD. For example, 5 gives MONTH, and exactly 17 gives CARD.
    scale < 1.55f -> Level.YEAR
    scale < 3.6f -> Level.SEASON
    scale < 8.1f -> Level.MONTH
    scale < 17.0f -> Level.WEEK
    else -> Level.CARD
}

/** Point du plan à l'angle [angle] et à la distance [radius] du centre. */
private fun polar(angle: Double, radius: Double): Offset =
    Offset((cos(angle) * radius).toFloat(), (radius * sin(angle)).toFloat())

/**
 * Per level, the focus is the origin for YEAR, the middle of the season's 13 weeks at 0.85 ring
 * radius for SEASON, the middle of the month's 4 weeks at 0.9 for MONTH, and the week's spot on
 * the ring itself for WEEK and CARD. The suit's ordinal is used as the season index, matching the
 * CardSuit.entries order used for the arcs.
 */
private fun focusFor(level: Level, selectedWeek: Int): Offset {
    val card = CardCalendar.card(selectedWeek)
    return when (level) {
        Level.YEAR -> Offset.Zero
        Level.SEASON -> polar(seasonAngle(card.suit.ordinal), 0.85)
        Level.MONTH -> polar(monthAngle(card.month), 0.9)
        Level.WEEK, Level.CARD -> polar(weekAngle(selectedWeek), 1.0)
    }
}

/** La semaine dont la position sur l'anneau est la plus proche de [point]. */
private fun nearestWeek(point: Offset): Int = (1..52).minBy { w ->
    val p = polar(weekAngle(w), 1.0)
    // Linear search over the 52 ring positions, measured in ring units. minBy keeps the first week
    // on ties, and any point yields a week.
    hypot(p.x - point.x, p.y - point.y)
}

// ─── Composants UI ─────────────────────────────────────────────────────────────

@Composable
private fun LevelChip(label: String, selected: Boolean, onClick: () -> Unit) {
    // The value 50 is a percentage, giving fully rounded pill ends.
    val shape = RoundedCornerShape(50)
    Text(
        label,
        modifier = Modifier
            .clip(shape)
            .background(if (selected) WidgetPalette.goldAncient.copy(alpha = 0.18f) else Color.Transparent)
            .border(1.dp, if (selected) WidgetPalette.goldAncient else GalranoColors.border, shape)
            .clickable(role = Role.Tab, onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 7.dp),
        color = if (selected) WidgetPalette.goldLight else GalranoColors.textDim,
        fontSize = 13.sp,
    )
}

/**
 * Shows the given card's symbol in its suit colour, its name (marked as this week only when it is
 * the current week and today is not out of time), its civil date range in French short-month form,
 * and its season, element, roman month, zodiac sign and day span.
 */
@Composable
private fun CardInfo(card: WeekCard, currentWeek: Int, outOfTime: Boolean) {
    val range = CardCalendar.civilRange(card.week)
    val dateFmt = DateTimeFormatter.ofPattern("d MMM", Locale.FRANCE)
    val zodiac = GalranoCalendar.zodiacFor(card.month)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(GalranoColors.surface.copy(alpha = 0.78f))
            .border(1.dp, Color(card.suit.argb).copy(alpha = 0.5f), RoundedCornerShape(18.dp))
            .padding(14.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            card.short,
            color = Color(card.suit.argb),
            fontSize = 30.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = GalranoFonts.display,
        )
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(
                card.name + (if (card.week == currentWeek && !outOfTime) " · cette semaine" else ""),
                color = GalranoColors.text,
                fontSize = 15.sp,
            )
            Text(
                "Semaine ${card.week} · ${range.first.format(dateFmt)} – ${range.second.format(dateFmt)}",
                color = GalranoColors.textDim,
                fontSize = 12.sp,
            )
            Text(
                "${card.suit.season} · ${card.suit.element} · Mois ${romanMonth(card.month)} ($zodiac) · J.${card.dayStart}–${card.dayEnd}",
                color = GalranoColors.textFaint,
                fontSize = 11.sp,
            )
        }
    }
}

// ─── Dessin du cosmos ──────────────────────────────────────────────────────────

/** Place un texte centré en [at] ; rien n'est dessiné s'il est trop petit ou loin hors de l'écran. */
private fun DrawScope.drawLabel(
    measurer: TextMeasurer,
    text: String,
    at: Offset,
    sizePx: Float,
    color: Color,
    weight: FontWeight = FontWeight.Normal,
) {
    // Sizes under 5 px are skipped. The zodiac labels at radius·0.028, for example, need a radius
    // of about 179 px before they draw at all.
    if (sizePx < 5f) return
    // The 200 px margin lets labels whose centre is just off-screen still show their visible part.
    if (at.x < -200f || at.y < -200f || at.x > size.width + 200f || at.y > size.height + 200f) return
    // The pixel size is rounded, then converted to sp through the draw scope's density, so the
    // drawn glyphs match sizePx.
    val layout = measurer.measure(
        text,
        TextStyle(color = color, fontSize = sizePx.roundToWholePx().toSp(), fontWeight = weight, fontFamily = GalranoFonts.serif),
    )
    // Offsets by half the measured size, so at is the text's centre.
    drawText(layout, topLeft = Offset(at.x - layout.size.width / 2f, at.y - layout.size.height / 2f))
}

/** Arrondit une taille en pixels à l'entier le plus proche. */
private fun Float.roundToWholePx(): Float = round(this)

/**
 * Every ring element is placed in unit coordinates and projected by scr. Labels and details are
 * gated by scale ramps or by pixel sizes, giving the level of detail.
 */
private fun DrawScope.drawCalendar(cam: Camera, selectedWeek: Int, today: CardCalendarToday, measurer: TextMeasurer) {
    // 0.36 of the shorter side, so at scale 1 the season labels at ring radius 1.2 sit at 0.432 of
    // that side, inside the half-width.
    val base = minOf(size.width, size.height) * 0.36f
    val radius = base * cam.scale
    val centre = Offset(size.width / 2f, size.height / 2f)

    // Forward projection: the camera focus lands at the canvas centre, and one ring unit equals
    // radius pixels.
    fun scr(p: Offset) = Offset(
        centre.x + (p.x - cam.focus.x) * radius,
        centre.y + (p.y - cam.focus.y) * radius,
    )

    // centre du cosmos, projeté à l'écran
    val origin = scr(Offset.Zero)
    // Only used to decide whether the big card overlay is drawn.
    val level = levelFor(cam.scale)
    val goldAncient = WidgetPalette.goldAncient

    // ── 4 suites (arcs de saison) ─────────────────────────────────────────
    for (s in 0 until 4) {
        // Suit s takes quadrant s: it starts at −90+90s+1 degrees and sweeps 88°, leaving 2° gaps
        // between suits. Suit 0 runs from −89° to −1°, around seasonAngle(0) = −45°.
        val suit = CardSuit.entries[s]
        // Arcs sit just inside the card ring at radius 1.
        val soft = radius * 0.93f
        drawArc(
            color = Color(suit.argb).copy(alpha = 0.50f),
            startAngle = -90f + s * 90f + 1f,
            sweepAngle = 88f,
            useCenter = false,
            topLeft = Offset(origin.x - soft, origin.y - soft),
            size = Size(soft * 2, soft * 2),
            style = Stroke(width = radius * 0.030f),
        )
        // Season name and symbol go outside the ring at 1.2, in the suit colour.
        drawLabel(
            measurer,
            suit.season.uppercase() + "  " + suit.symbol,
            scr(polar(seasonAngle(s), 1.2)),
            radius * 0.05f,
            Color(suit.argb).copy(alpha = 0.95f),
            FontWeight.Medium,
        )
    }

    // ── 13 mois + zodiaque + chiffres romains ─────────────────────────────
    for (m in 1..13) {
        // bordure du slot ; le mois s'étend d'un demi-mois (0.2416… rad) de part et d'autre de son angle
        drawArc(
            color = goldAncient.copy(alpha = if (m % 2 == 0) 0.32f else 0.18f),
            startAngle = Math.toDegrees(monthAngle(m) - 0.24166097335306103).toFloat() + 0.6f,
            sweepAngle = 26.49f,
            useCenter = false,
            topLeft = Offset(origin.x - radius * 0.84f, origin.y - radius * 0.84f),
            size = Size(radius * 0.84f * 2, radius * 0.84f * 2),
            style = Stroke(width = radius * 0.012f, cap = StrokeCap.Round),
        )
        // chiffre romain (à partir du zoom mois)
        val romanAlpha = ramp(cam, 1.4f, 2.2f)
        // The slot arc drawn above starts 0.6° late and sweeps 26.49° of the 27.69° month span,
        // leaving about 0.6° at each end. Numerals fade in between scales 1.4 and 2.2; scale 1.8
        // gives alpha 0.5.
        if (romanAlpha > 0f) {
            drawLabel(measurer, romanMonth(m), scr(polar(monthAngle(m), 0.76)), radius * 0.05f, WidgetPalette.goldLight.copy(alpha = romanAlpha))
        }
        // zodiaque (à partir du zoom semaine)
        val zodiacAlpha = ramp(cam, 3.4f, 4.6f)
        // Zodiac names fade in from 3.4 to 4.6, at a smaller size just inside the numerals.
        if (zodiacAlpha > 0f) {
            drawLabel(measurer, GalranoCalendar.zodiacFor(m), scr(polar(monthAngle(m), 0.69)), radius * 0.028f, WidgetPalette.textMuted.copy(alpha = zodiacAlpha))
        }
    }

    // ── Anneau de progression de l'année ──────────────────────────────────
    run {
        // The sweep starts at the top and runs clockwise: a yearProgress of 0.25 reaches 3
        // o'clock. The stroke width grows with the radius.
        val pr = radius * 0.62f
        drawArc(
            color = goldAncient.copy(alpha = 0.7f),
            startAngle = -90f,
            sweepAngle = 360f * today.yearProgress,
            useCenter = false,
            topLeft = Offset(origin.x - pr, origin.y - pr),
            size = Size(pr * 2, pr * 2),
            style = Stroke(width = 1f + 0.006f * radius, cap = StrokeCap.Round),
        )
    }

    // ── Les 52 cartes ──────────────────────────────────────────────────────
    val cardR = maxOf(2f, radius * 0.022f)
    for (w in 1..52) {
        // Each card dot sits at the centre of its week slot on the ring.
        val card = CardCalendar.card(w)
        // Culling uses a margin of three card radii, so the halo (1.9·cardR) and the selection
        // ring still show at the edges.
        val p = scr(polar(weekAngle(w), 1.0))
        // coupe grossière du hors-écran
        if (p.x < -cardR * 3 || p.y < -cardR * 3 || p.x > size.width + cardR * 3 || p.y > size.height + cardR * 3) continue
        val isCurrent = w == today.card.week
        // Past and current cards are drawn near-opaque (0.92); future ones at 0.40.
        val isPast = w < today.card.week

        // A soft halo marks the current week.
        if (isCurrent) drawCircle(Color(card.suit.argb).copy(alpha = 0.30f), radius = cardR * 1.9f, center = p)
        drawCircle(
            color = Color(card.suit.argb).copy(alpha = if (isPast || isCurrent) 0.92f else 0.40f),
            radius = cardR,
            center = p,
        )
        // The selection ring is hidden in the plain year view (scale 1.2 or below).
        if (w == selectedWeek && cam.scale > 1.2f) {
            drawCircle(WidgetPalette.starlight, radius = cardR + 3f, center = p, style = Stroke(width = 1.6f))
        }
        // initiales de carte dès que le cercle est assez grand
        if (cardR >= 10f) {
            // cardR reaches 10 px when the radius reaches about 455 px, which is about scale 1.26
            // with a 360 px base.
            drawLabel(measurer, card.short, p, cardR * 0.78f, WidgetPalette.starlight, FontWeight.SemiBold)
        }
        // détail hiérarchique au niveau carte, quand le cercle s'ouvre vraiment
        if (cardR >= 22f) {
            // numéro de semaine + plage civile
            val toc = scr(polar(weekAngle(w), 1.0 + cardR * 1.7f / radius))
            val range = CardCalendar.civilRange(w)
            val dateFmt = DateTimeFormatter.ofPattern("d MMM", Locale.FRANCE)
            // Pixel offsets are turned into ring units by dividing by radius. The week tag sits
            // 1.5 card radii outward, and the dates sit 1.7 radii outward plus half a radius
            // lower. This tier needs cardR ≥ 22, which is about scale 2.78 with a 360 px base.
            drawLabel(measurer, "S$w", scr(polar(weekAngle(w), 1.0 + cardR * 1.5f / radius)), cardR * 0.42f, WidgetPalette.goldLight)
            drawLabel(
                measurer,
                "${range.first.format(dateFmt)} – ${range.second.format(dateFmt)}",
                Offset(toc.x, toc.y + cardR * 0.5f),
                cardR * 0.32f,
                WidgetPalette.textMuted,
            )
            // les 7 jours-planètes autour de la carte ; 0.1208… rad = l'arc d'une semaine
            for (i in 0..6) {
                // i=3 is centred on the week's angle, and the seven days spread over 90% of the
                // week's arc; i=0 falls at about −3/7·0.1208·0.9 ≈ −0.0466 rad.
                val a = weekAngle(w) + (i - 3) / 7.0 * 0.1208304866765305 * 0.9
                // Day dots sit just inside the ring, at 0.955.
                val pd = scr(polar(a, 0.955))
                // A day is highlighted only in the current week, when dayStart + i equals today's
                // dayInMonth.
                val isToday = w == today.card.week && (card.dayStart + i) == today.dayInMonth
                drawCircle(if (isToday) WidgetPalette.goldLight else WidgetPalette.textFaint, radius = if (isToday) cardR * 0.09f else cardR * 0.05f, center = pd)
                // Day numbers appear only when cardR reaches 40 px.
                if (cardR >= 40f) {
                    drawLabel(measurer, "${card.dayStart + i}", scr(polar(a, 0.925)), cardR * 0.15f, WidgetPalette.textMuted)
                }
            }
        }
    }

    // ── Onglet cosmos (vue d'ensemble uniquement) ──
    val tabAlpha = 1f - ramp(cam, 1.0f, 1.7f)
    // The centre tab is fully shown at scale 1, at alpha 0.5 at 1.35, and gone from 1.7 on.
    if (tabAlpha > 0f) {
        val tabTitle = if (today.outOfTime) "HORS DU TEMPS" else "SEMAINE ${today.card.week}"
        drawLabel(measurer, tabTitle, Offset(origin.x, origin.y - radius * 0.20f), radius * 0.05f, WidgetPalette.goldLight.copy(alpha = tabAlpha), FontWeight.Medium)
        drawLabel(measurer, today.card.short, origin, radius * 0.17f, Color(today.card.suit.argb).copy(alpha = tabAlpha), FontWeight.SemiBold)
        // The percentage is truncated: a progress of 0.457 shows 45 %.
        drawLabel(measurer, "Cycle annuel : ${(today.yearProgress * 100).toInt()} %", Offset(origin.x, origin.y + radius * 0.20f), radius * 0.045f, WidgetPalette.textMuted.copy(alpha = tabAlpha))
    }

    // ── Carte en grand, dans la vraie semaine ──
    val bigAlpha = ramp(cam, 15f, 20f)
    // The big card fades in from 15 to 20 (17.5 gives 0.5), so it starts before the CARD band at
    // 17; drawBigCard returns early while alpha is zero.
    if (level == Level.CARD || bigAlpha > 0f) {
        drawBigCard(CardCalendar.card(selectedWeek), alpha = bigAlpha, measurer = measurer)
    }
}

/** Rampe 0→1 de l'échelle dans l'intervalle [a, b]. */
private fun ramp(cam: Camera, a: Float, b: Float): Float =
    ((cam.scale - a) / (b - a)).coerceIn(0f, 1f)

/** La semaine, à son vrai niveau de détail : une grande carte. */
private fun DrawScope.drawBigCard(card: WeekCard, alpha: Float, measurer: TextMeasurer) {
    // Invisible overlays cost nothing.
    if (alpha <= 0f) return
    // The card is sized to fit both axes with a 1.4 aspect ratio. On 1000×2000 this gives w=620
    // and h=868, centred.
    val w = minOf(size.width * 0.62f, size.height * 0.50f)
    val h = w * 1.4f
    val topLeft = Offset((size.width - w) / 2f, (size.height - h) / 2f)
    val c = Color(card.suit.argb)
    // voile sombre sur tout le fond
    drawRect(WidgetPalette.void.copy(alpha = alpha * 0.82f), topLeft = Offset.Zero, size = size)
    drawRoundRect(WidgetPalette.void.copy(alpha = alpha), topLeft = topLeft, size = Size(w, h), cornerRadius = CornerRadius(w * 0.07f))
    // filet doré
    drawRoundRect(WidgetPalette.goldAncient.copy(alpha = alpha), topLeft = topLeft, size = Size(w, h), cornerRadius = CornerRadius(w * 0.07f), style = Stroke(width = 2f))
    // cadre intérieur teinté symbole
    drawRoundRect(
        c.copy(alpha = alpha * 0.55f),
        topLeft = Offset(topLeft.x + w * 0.04f, topLeft.y + w * 0.04f),
        size = Size(w * 0.92f, h - w * 0.08f),
        cornerRadius = CornerRadius(w * 0.05f),
        style = Stroke(width = 1f),
    )
    // The corner index (rank, then symbol below it) uses offsets proportional to w, so it scales
    // with the card.
    drawLabel(measurer, card.rankShort, Offset(topLeft.x + w * 0.16f, topLeft.y + w * 0.16f), w * 0.15f, c.copy(alpha = alpha), FontWeight.SemiBold)
    drawLabel(measurer, card.suit.symbol, Offset(topLeft.x + w * 0.16f, topLeft.y + w * 0.31f), w * 0.13f, c.copy(alpha = alpha))
    // The central symbol, at 0.55·w, is the card's main mark.
    drawLabel(measurer, card.suit.symbol, Offset(topLeft.x + w / 2f, topLeft.y + h / 2f), w * 0.55f, c.copy(alpha = alpha))
    drawLabel(measurer, card.name.uppercase(), Offset(topLeft.x + w / 2f, topLeft.y + h - w * 0.13f), w * 0.075f, WidgetPalette.goldLight.copy(alpha = alpha), FontWeight.Medium)
}

// Angles sur l'anneau : l'année fait 52 semaines, la semaine 1 commence en haut.
private fun monthAngle(month: Int): Double = ((month - 1) * 4 + 2.0) / 52.0 * TWO_PI - PI / 2

/**
 * The centre of season block s, 13 weeks wide: s=0 gives −π/4, s=1 gives π/4.
 */
private fun seasonAngle(season: Int): Double = (season * 13 + 6.5) / 52.0 * TWO_PI - PI / 2

/**
 * The centre of week slot w: week 1 lies π/52 clockwise of the top, and week 14 at about 0.06 rad,
 * just past 3 o'clock.
 */
private fun weekAngle(week: Int): Double = (week - 0.5) / 52.0 * TWO_PI - PI / 2

/**
 * The upper bound for pinch and double-tap zoom; it lies in the CARD band.
 */
private const val MAX_SCALE = 28f
/**
 * Used by all three angle helpers.
 */
private const val TWO_PI = 6.283185307179586
