/*
 * Plays a one-shot, staged splash animation and then reports completion. Six Animatables each run
 * once from 0 to 1: a LaunchedEffect starts five entrance animations together with staggered
 * delays, waits for all of them, then fades the whole overlay out, sets SplashState.shown and
 * calls onFinished. Two infinite transitions supply continuous glow breathing and sparkle twinkle.
 * The composable reads these values during layout and drawing, and hands them to two DrawScope
 * helpers that draw the backdrop behind the logo image and the ring and sparkles over it.
 */
package com.galrano.launcher

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.sin
import kotlin.random.Random

/**
 * Splash drawn inside the home UI: the logo with a radial glow behind it,
 * a gold ring sweeping around it, twinkling sparkles, and the wordmark fading
 * up underneath. It covers the full screen and swallows all input until done.
 */

private val Gold = Color(0xFFD4A820)
private val GoldLight = Color(0xFFFFE87A)
private val Ivory = Color(0xFFF4EBD6)

/**
 * The fixed seed 11 gives the same star field on every launch. Each of the 46 triples is (x
 * fraction, y fraction, alpha), and the alpha lies in [0.15, 0.5) because nextFloat is in [0, 1).
 */
private val BG_STARS =
    run {
        val r = Random(11)
        List(46) { Triple(r.nextFloat(), r.nextFloat(), r.nextFloat() * 0.35f + 0.15f) }
    }

/**
 * Positions are fractions of the logo box's width and height, mirrored around 0.5 horizontally.
 * The index of each entry also sets its twinkle phase in drawRingAndSparkles.
 */
private val LOGO_SPARKLES =
    listOf(
        0.35f to 0.20f,
        0.65f to 0.19f,
        0.20f to 0.36f,
        0.80f to 0.36f,
        0.17f to 0.62f,
        0.83f to 0.62f,
        0.35f to 0.80f,
        0.65f to 0.80f,
    )

@Composable
fun GalranoSplash(onFinished: () -> Unit) {
    // remember keeps each Animatable's progress across recompositions, so a redraw does not
    // restart the sequence.
    val bg = remember { Animatable(0f) }
    val ring = remember { Animatable(0f) }
    val logoFade = remember { Animatable(0f) }
    val sparkle = remember { Animatable(0f) }
    val textFade = remember { Animatable(0f) }
    val leave = remember { Animatable(0f) }

    // The Unit key runs this block once per entry into composition. If the splash leaves
    // composition early, the coroutine is cancelled and onFinished is not called.
    LaunchedEffect(Unit) {
        // coroutineScope returns only after every child finishes. The slowest is sparkle at 700 +
        // 500 = 1200 ms, so the fade-out starts at about 1320 ms and onFinished fires at about
        // 1550 ms.
        coroutineScope {
            launch { bg.animateTo(1f, tween(250)) }
            launch {
                delay(100)
                ring.animateTo(1f, tween(420, easing = FastOutSlowInEasing))
            }
            launch {
                delay(350)
                logoFade.animateTo(1f, tween(450))
            }
            launch {
                delay(700)
                sparkle.animateTo(1f, tween(500))
            }
            launch {
                delay(750)
                textFade.animateTo(1f, tween(400, easing = FastOutSlowInEasing))
            }
        }
        delay(120)
        leave.animateTo(1f, tween(230))
        // The flag is set before the callback, so whatever onFinished triggers already sees shown
        // as true.
        SplashState.shown = true
        onFinished()
    }

    // Ping-pongs between 0.85 and 1 over 1600 ms each way and scales the golden glow's alpha.
    val breathe by rememberInfiniteTransition("splashBreathe")
        .animateFloat(
            0.85f,
            1f,
            infiniteRepeatable(tween(1600, easing = LinearEasing), RepeatMode.Reverse),
            label = "splashBreatheValue",
        )
    // Ramps from 0 to 2π every 2400 ms and restarts. Since sin(2π) equals sin(0), the twinkle
    // shows no jump at the wrap.
    val twinkle by rememberInfiniteTransition("splashTwinkle")
        .animateFloat(0f, (2 * Math.PI).toFloat(), infiniteRepeatable(tween(2400, easing = LinearEasing)), label = "splashTwinkleValue")

    // Fading by 1 - leave takes the stars, logo and text out together during the final 230 ms.
    Box(
        Modifier
            .fillMaxSize()
            .alpha(1f - leave.value)
            .pointerInput(Unit) {
                // The loop never exits on its own; it ends only when the pointerInput coroutine is
                // cancelled as the splash leaves composition.
                awaitPointerEventScope {
                    while (true) awaitPointerEvent().changes.forEach { it.consume() }
                }
            },
    ) {
        // The starry background fades in with bg over the first 250 ms.
        Canvas(Modifier.fillMaxSize().alpha(bg.value)) {
            drawRect(
                Brush.verticalGradient(
                    listOf(Color(0xFF040210), Color(0xFF080522), Color(0xFF130B34)),
                ),
            )
            // Stars are placed by fraction of the canvas size, so they spread to any screen shape;
            // each has a 1.1 dp radius.
            BG_STARS.forEach { (fx, fy, a) ->
                drawCircle(Color.White.copy(alpha = a), 1.1.dp.toPx(), Offset(size.width * fx, size.height * fy))
            }
        }

        // The safe-drawing insets keep the logo and text clear of system bars and cutouts, while
        // the backdrop canvas above still covers the full screen.
        BoxWithConstraints(
            Modifier
                .fillMaxSize()
                .windowInsetsPadding(WindowInsets.safeDrawing),
            contentAlignment = Alignment.Center,
        ) {
            // Takes the smallest of three limits. On a 400 × 800 dp area that is min(232, 272,
            // 300), which gives 232 dp.
            val logoSize = minOf(maxWidth * 0.58f, maxHeight * 0.34f, 300f.dp)
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // Logo with its glow, ring and sparkles.
                Box(
                    Modifier
                        .size(logoSize)
                        .drawBehind {
                            // drawBehind paints before the Image, so the glow sits under the logo.
                            // Its radius of three times the half-size spills well past this box.
                            drawLogoBackdrop(bg.value, logoFade.value, breathe)
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    // As logoFade goes from 0 to 1, the logo grows from 92 % to full size while
                    // fading in.
                    Image(
                        painter = painterResource(R.drawable.galrano_logo),
                        contentDescription = "GALRANO",
                        modifier =
                            Modifier
                                .size(logoSize)
                                .scale(0.92f + 0.08f * logoFade.value)
                                .alpha(logoFade.value),
                    )
                    // Declared after the Image in the same Box, so the ring and sparkles draw on
                    // top of the logo.
                    Canvas(Modifier.size(logoSize)) {
                        drawRingAndSparkles(ring.value, sparkle.value, twinkle, logoFade.value)
                    }
                }

                Spacer(Modifier.height(30.dp))
                // The start padding equals the 11 sp letter spacing converted with the current
                // density. The top padding shrinks from 14 dp to 0, so the word slides up as it
                // fades in.
                Text(
                    text = "GALRANO",
                    modifier =
                        Modifier
                            .padding(start = with(LocalDensity.current) { 11.sp.toDp() })
                            .alpha(textFade.value)
                            .padding(top = (14f * (1f - textFade.value)).dp),
                    color = Ivory,
                    fontSize = 30.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = FontFamily.Serif,
                    letterSpacing = 11.sp,
                    style =
                        TextStyle(
                            shadow =
                                Shadow(
                                    color = Gold.copy(alpha = 0.65f),
                                    blurRadius = 26f,
                                ),
                        ),
                )
            }
        }
    }
}

/** Radial glow behind the logo plus faint halo rings. */
private fun DrawScope.drawLogoBackdrop(
    bg: Float,
    logo: Float,
    breathe: Float,
) {
    val c = center
    // r is half the shorter side, so every radius below scales with the logo size.
    val r = size.minDimension / 2f

    // Wide radial glow fading into the dark.
    drawCircle(
        brush =
            Brush.radialGradient(
                listOf(
                    Color(0xFF5B45C8).copy(alpha = 0.34f * bg),
                    Color(0xFF243A8A).copy(alpha = 0.14f * bg),
                    Color.Transparent,
                ),
                c,
                r * 3f,
            ),
        radius = r * 3f,
        center = c,
    )
    // Faint concentric rings.
    listOf(1.35f to 0.07f, 1.75f to 0.050f, 2.25f to 0.035f).forEach { (rr, a) ->
        drawCircle(Color.White.copy(alpha = a * bg), r * rr, c, style = Stroke(0.8.dp.toPx()))
    }
    // Golden glow at the center, then a bright core that peaks midway through the logo fade.
    drawCircle(
        brush =
            Brush.radialGradient(
                listOf(Gold.copy(alpha = 0.32f * logo * breathe), Color.Transparent),
                c,
                r * 1.5f,
            ),
        radius = r * 1.5f,
        center = c,
    )
    // Triangle peak: core is 0 at logo 0, reaches 1 at logo 0.55, and settles at 1 - 0.45/0.55 ≈
    // 0.18 at logo 1, so a faint core stays after the fade.
    val core = (1f - (abs(logo - 0.55f) / 0.55f)).coerceIn(0f, 1f)
    drawCircle(
        brush =
            Brush.radialGradient(
                listOf(
                    Color.White.copy(alpha = 0.55f * core),
                    GoldLight.copy(alpha = 0.25f * core),
                    Color.Transparent,
                ),
                c,
                r * 0.7f,
            ),
        radius = r * 0.7f,
        center = c,
    )
}

/** Gold ring that sweeps around the logo, then 8 twinkling sparkles. */
private fun DrawScope.drawRingAndSparkles(
    ring: Float,
    sparkle: Float,
    twinkle: Float,
    logo: Float,
) {
    val c = center
    // The arc's square has a side of 1.94r centred on c, giving radius 0.97r. It starts at 12
    // o'clock (-90°) and sweeps 360 × ring degrees. Its alpha drops from 0.95 to 0.45 as the logo
    // fades in.
    val r = size.minDimension / 2f

    // Gold ring sweeping clockwise around the logo.
    drawArc(
        GoldLight.copy(alpha = 0.95f - 0.5f * logo),
        startAngle = -90f,
        sweepAngle = 360f * ring,
        useCenter = false,
        topLeft = Offset(c.x - r * 0.97f, c.y - r * 0.97f),
        size = Size(r * 1.94f, r * 1.94f),
        style = Stroke(1.6.dp.toPx()),
    )

    // Twinkling sparkles at fixed points around the logo.
    LOGO_SPARKLES.forEachIndexed { i, (fx, fy) ->
        val p = Offset(size.width * fx, size.height * fy)
        // sin spans -1 to 1, so a ranges from 0.1 × sparkle to 1 × sparkle. The 0.9 rad step per
        // index keeps the sparkles out of unison; for example, i = 0 with twinkle 0 gives 0.55 ×
        // sparkle.
        val a = sparkle * (0.55f + 0.45f * sin(twinkle + i * 0.9f))
        // Arm length is 4.5 % of the shorter side, about 13.5 dp for a 300 dp logo.
        val arm = size.minDimension * 0.045f
        // A horizontal and a vertical line form a cross at 90 % of a, topped by a gold dot at full
        // a.
        drawLine(Color.White.copy(alpha = a * 0.9f), p - Offset(arm, 0f), p + Offset(arm, 0f), 1.dp.toPx())
        drawLine(Color.White.copy(alpha = a * 0.9f), p - Offset(0f, arm), p + Offset(0f, arm), 1.dp.toPx())
        drawCircle(GoldLight.copy(alpha = a), 1.6.dp.toPx(), p)
    }
}
