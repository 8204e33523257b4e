package com.galrano.launcher.feature.widgets

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin
import kotlin.random.Random

/**
 * Renders the Polaris Astrolabe as a square bitmap.
 *
 * Rings, outside in: compass ticks · sunrise/sunset day arc · moon-phase orbit ring with
 * quarter dots · inner ring. Live markers: sun · moon. Polaris sits at the top of the
 * outer ring and the moon's phase is drawn large in the centre.
 */
object AstrolabeRenderer {

    private const val BLUE = 0xFF6FA8FF.toInt()
    private const val GOLD = 0xFFD4A820.toInt()
    private const val GOLD_LIGHT = 0xFFFFE87A.toInt()
    private const val SILVER = 0xFFDCE3F5.toInt()

    /** Fixed-seed star dust: (angle in degrees, radial position 0.5..0.9, size factor). */
    private val dust: List<Triple<Float, Float, Float>> = Random(21).let { rnd ->
        List(26) {
            // The fixed seed gives the same layout on every render, so the dust does not jump
            // between widget updates.
            Triple(rnd.nextFloat() * 360f, rnd.nextFloat() * 0.4f + 0.5f, rnd.nextFloat() * 0.8f + 0.4f)
        }
    }

    fun render(sizePx: Int, data: AstrolabeData, compact: Boolean): Bitmap {
        val bmp = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        val s = sizePx.toFloat()
        // One design unit: the face is laid out on a 130-unit grid.
        val u = s / 130f
        val c = s / 2f
        val p = Paint(Paint.ANTI_ALIAS_FLAG)

        // Point on a circle of radius [r] around the centre; 0° is straight up, clockwise.
        fun pointX(r: Float, deg: Float) = c + r * sin(Math.toRadians(deg.toDouble())).toFloat()
        fun pointY(r: Float, deg: Float) = c - r * cos(Math.toRadians(deg.toDouble())).toFloat()

        // ── background disc with a soft blue sheen above the centre ──
        p.shader = RadialGradient(
            c, c, c,
            intArrayOf(0xF00A0722.toInt(), 0xD0070419.toInt(), 0x00040210),
            floatArrayOf(0f, 0.78f, 1f),
            Shader.TileMode.CLAMP,
        )
        canvas.drawCircle(c, c, c, p)
        p.shader = RadialGradient(
            c, c - 0.25f * c, c * 0.9f,
            intArrayOf(0x336FA8FF, 0), null,
            Shader.TileMode.CLAMP,
        )
        canvas.drawCircle(c, c, c, p)
        p.shader = null

        val rOuter = c * 0.86f
        val rMoon = c * 0.62f
        val rInner = c * 0.42f

        // ── outer ring ──
        p.style = Paint.Style.STROKE
        p.strokeWidth = 0.7f * u
        p.color = withAlpha(SILVER, 0.3f)
        canvas.drawCircle(c, c, rOuter, p)
        if (!compact) {
            p.color = withAlpha(SILVER, 0.1f)
            canvas.drawCircle(c, c, rOuter - c * 0.05f, p)
        }

        // ── compass ticks ──
        val tickCount = if (compact) 24 else 72
        val step = 360f / tickCount
        for (i in 0 until tickCount) {
            val deg = i * step
            // Exact float comparison holds here because both step values (15 and 5) times i give
            // whole-number degrees.
            val cardinal = deg % 90f == 0f
            // In compact mode every one of the 24 ticks counts as major; in full mode every third
            // of the 72 ticks, one per 15°.
            val major = compact || i % 3 == 0
            val len = (if (cardinal) 0.075f else if (major) 0.045f else 0.022f) * c
            p.strokeWidth = (if (cardinal) 1.3f else 0.8f) * u
            p.color = when {
                cardinal -> withAlpha(GOLD, 0.9f)
                major -> withAlpha(SILVER, 0.42f)
                else -> withAlpha(SILVER, 0.2f)
            }
            val inner = rOuter - len
            canvas.drawLine(pointX(rOuter, deg), pointY(rOuter, deg), pointX(inner, deg), pointY(inner, deg), p)
        }

        // ── sunrise/sunset day arc ──
        val rise = data.sunriseAngle
        val set = data.sunsetAngle
        if (rise != null && set != null) {
            // Normalises the arc length into 0..360 even when sunset's angle is below sunrise's,
            // e.g. rise 300°, set 60° gives a 120° sweep rather than -240°.
            val sweep = ((set - rise) % 360f + 360f) % 360f
            p.strokeWidth = 2.2f * u
            p.strokeCap = Paint.Cap.ROUND
            p.color = withAlpha(GOLD, 0.85f)
            // Canvas arcs start at 3 o'clock, while pointX/pointY put 0° at the top, so 90° is
            // subtracted to line the arc up with the dots drawn at the same angles.
            canvas.drawArc(RectF(c - rOuter, c - rOuter, c + rOuter, c + rOuter), rise - 90f, sweep, false, p)
            // The paint is shared by every later draw, so the cap, style and shader are set back
            // after each section; a round cap left on would change the tick and spoke ends.
            p.strokeCap = Paint.Cap.BUTT
            p.style = Paint.Style.FILL
            p.color = GOLD_LIGHT
            val dotR = 1.9f * u
            canvas.drawCircle(pointX(rOuter, rise), pointY(rOuter, rise), dotR, p)
            canvas.drawCircle(pointX(rOuter, set), pointY(rOuter, set), dotR, p)
            p.style = Paint.Style.STROKE
        }

        // ── Polaris ──
        drawStar(canvas, p, c, c - 0.945f * c, c * 0.05f, GOLD_LIGHT, u)

        // ── star dust between the moon ring and the outer ring, kept clear of the sun ──
        if (!compact) {
            p.style = Paint.Style.FILL
            for ((ang, frac, sz) in dust) {
                // Maps frac from 0.5..0.9 onto the band between the moon ring and the outer ring,
                // e.g. frac 0.7 lands halfway between them.
                val r = rMoon + (rOuter - rMoon) * (frac - 0.5f) / 0.4f
                // The gap is a plain difference, so dust near 0° is not skipped for a sun just
                // below 360°, e.g. dust at 2° and sun at 358°.
                if (abs(ang - data.sunAngle) < 8f) continue
                p.color = withAlpha(SILVER, 0.35f)
                canvas.drawCircle(pointX(r, ang), pointY(r, ang), u * 0.5f * sz, p)
            }
            p.style = Paint.Style.STROKE
        }

        // ── moon-phase ring + quarter dots ──
        p.strokeWidth = 0.6f * u
        p.color = withAlpha(SILVER, 0.2f)
        canvas.drawCircle(c, c, rMoon, p)
        // moonFraction is used unwrapped, so a value outside 0..1 draws the orbit arc past a full
        // turn or backwards, while moonPath wraps it.
        val moonDeg = (data.moonFraction * 360.0).toFloat()
        p.strokeWidth = u * 1.3f
        p.color = withAlpha(SILVER, 0.55f)
        // -90f starts the orbit arc at the top, matching 0° in pointX/pointY.
        canvas.drawArc(RectF(c - rMoon, c - rMoon, c + rMoon, c + rMoon), -90f, moonDeg, false, p)
        p.style = Paint.Style.FILL
        for (q in 0 until 4) {
            val deg = q * 90f
            p.color = withAlpha(GOLD, 0.8f)
            canvas.drawCircle(pointX(rMoon, deg), pointY(rMoon, deg), u * 1.4f, p)
        }

        // ── spokes and inner ring ──
        p.style = Paint.Style.STROKE
        p.strokeWidth = u * 0.5f
        p.color = withAlpha(SILVER, 0.09f)
        for (q in 0 until 4) {
            val deg = q * 90f
            canvas.drawLine(pointX(rInner, deg), pointY(rInner, deg), pointX(rMoon, deg), pointY(rMoon, deg), p)
        }
        p.color = withAlpha(SILVER, 0.12f)
        canvas.drawCircle(c, c, rInner, p)

        // ── sun marker: glow, rays by day, core ──
        val sunX = pointX(rOuter, data.sunAngle)
        val sunY = pointY(rOuter, data.sunAngle)
        p.style = Paint.Style.FILL
        val glowR = u * 7f
        p.alpha = 255
        // The glow is fainter at night, but the sun marker is still drawn at its angle.
        p.shader = RadialGradient(
            sunX, sunY, glowR,
            intArrayOf(withAlpha(GOLD_LIGHT, if (data.daylight) 0.55f else 0.2f), 0), null,
            Shader.TileMode.CLAMP,
        )
        canvas.drawCircle(sunX, sunY, glowR, p)
        p.shader = null
        if (data.daylight) {
            p.style = Paint.Style.STROKE
            p.strokeWidth = u * 0.9f
            p.color = withAlpha(GOLD_LIGHT, 0.9f)
            for (k in 0 until 8) {
                // Rays are spaced every 45° in canvas axes, so 0° here points right, unlike
                // pointX/pointY.
                val a = Math.toRadians(k * 45.0)
                val r0 = 3.6f * u
                val r1 = 5.4f * u
                canvas.drawLine(
                    sunX + cos(a).toFloat() * r0, sunY + r0 * sin(a).toFloat(),
                    cos(a).toFloat() * r1 + sunX, r1 * sin(a).toFloat() + sunY,
                    p,
                )
            }
            p.style = Paint.Style.FILL
        }
        p.color = if (data.daylight) GOLD_LIGHT else withAlpha(SILVER, 0.55f)
        canvas.drawCircle(sunX, sunY, u * 2.8f, p)

        // ── moon on its orbit, and the large phase moon in the centre ──
        drawMoon(canvas, p, pointX(rMoon, moonDeg), pointY(rMoon, moonDeg), c * 0.075f, data.moonFraction, glow = false)
        if (compact) {
            drawMoon(canvas, p, c, c, c * 0.3f, data.moonFraction, glow = true)
        } else {
            // In full mode the centre moon sits above the centre and is smaller, leaving room
            // below it.
            drawMoon(canvas, p, c, c - 0.16f * c, c * 0.2f, data.moonFraction, glow = true)
        }
        return bmp
    }

    /** Four-pointed star with a halo and a white core. */
    private fun drawStar(canvas: Canvas, paint: Paint, x: Float, y: Float, size: Float, color: Int, u: Float) {
        paint.style = Paint.Style.FILL
        val halo = size * 2.4f
        paint.shader = RadialGradient(x, y, halo, intArrayOf(withAlpha(color, 0.5f), 0), null, Shader.TileMode.CLAMP)
        canvas.drawCircle(x, y, halo, paint)
        paint.shader = null
        val waist = 0.28f * size
        val path = Path()
        path.moveTo(x, y - size)
        path.lineTo(x + waist, y - waist)
        path.lineTo(x + size, y)
        path.lineTo(x + waist, y + waist)
        path.lineTo(x, y + size)
        path.lineTo(x - waist, y + waist)
        path.lineTo(x - size, y)
        path.lineTo(x - waist, y - waist)
        path.close()
        paint.color = color
        canvas.drawPath(path, paint)
        // -1 is opaque white as an ARGB Int.
        paint.color = -1
        canvas.drawCircle(x, y, u * 0.9f, paint)
        // Leaves the shared paint stroking, as the caller expects.
        paint.style = Paint.Style.STROKE
    }

    /** Dark moon disc with its lit part for [fraction] of the lunar cycle, optionally glowing. */
    private fun drawMoon(canvas: Canvas, paint: Paint, x: Float, y: Float, r: Float, fraction: Double, glow: Boolean) {
        paint.style = Paint.Style.FILL
        // The paint's alpha would also dim the shaders, so it is made opaque first.
        paint.alpha = 255
        if (glow) {
            val glowR = r * 1.9f
            paint.shader = RadialGradient(x, y, glowR, intArrayOf(withAlpha(SILVER, 0.28f), 0), null, Shader.TileMode.CLAMP)
            canvas.drawCircle(x, y, glowR, paint)
        }
        // The dark disc always draws first; the lit path is painted over it.
        paint.shader = RadialGradient(x, y, r, intArrayOf(0xFF241D55.toInt(), 0xFF0E0B2A.toInt()), null, Shader.TileMode.CLAMP)
        canvas.drawCircle(x, y, r, paint)
        val lit = moonPath(x, y, r, fraction)
        if (lit != null) {
            paint.shader = LinearGradient(
                x - r, y - r, x + r, y + r,
                0xFFF4F3FF.toInt(), 0xFFB9B7DA.toInt(),
                Shader.TileMode.CLAMP,
            )
            canvas.drawPath(lit, paint)
        }
        paint.shader = null
        paint.style = Paint.Style.STROKE
        // Keeps the rim at least 0.6 px wide on very small moons.
        paint.strokeWidth = max(0.06f * r, 0.6f)
        paint.color = withAlpha(SILVER, 0.55f)
        canvas.drawCircle(x, y, r, paint)
    }

    /**
     * Outline of the lit part of the moon: half the disc plus the terminator ellipse.
     * Null near new moon, a full circle near full moon.
     */
    private fun moonPath(cx: Float, cy: Float, r: Float, fraction: Double): Path? {
        // Wraps any fraction, negative ones too, into 0..1, e.g. -0.25 becomes 0.75.
        val f = (fraction % 1.0 + 1.0) % 1.0
        // Within 2% of new moon nothing lit is drawn, only the dark disc.
        if (f < 0.02 || f > 0.98) return null
        val path = Path()
        if (abs(f - 0.5) < 0.02) {
            path.addCircle(cx, cy, r, Path.Direction.CW)
            return path
        }
        val disc = RectF(cx - r, cy - r, cx + r, cy + r)
        // The terminator's half width is r·|cos 2πf|: r at new and full moon, 0 at the quarters,
        // e.g. f = 0.125 gives about 0.71·r.
        val termHalfWidth = r * abs(cos(2 * PI * f)).toFloat()
        val terminator = RectF(cx - termHalfWidth, cy - r, cx + termHalfWidth, cy + r)
        if (f < 0.5) {
            // Waxing: right half lit.
            path.arcTo(disc, -90f, 180f, true)
            if (f < 0.25) {
                // Before first quarter the terminator bows right, cutting the lit half down to a
                // crescent; after it, the terminator bows left and adds a gibbous bulge.
                path.arcTo(terminator, 90f, -180f, false)
            } else {
                path.arcTo(terminator, 90f, 180f, false)
            }
        } else {
            // Waning: left half lit.
            path.arcTo(disc, 90f, 180f, true)
            if (f < 0.75) {
                // Mirror of the waxing case: up to 0.75 the terminator adds to the lit left half,
                // after it cuts it back.
                path.arcTo(terminator, -90f, 180f, false)
            } else {
                path.arcTo(terminator, -90f, -180f, false)
            }
        }
        path.close()
        return path
    }

    /**
     * Replaces the colour's alpha byte and keeps its RGB; alpha is clamped, so 1.0 gives 0xFF and
     * 0.5 gives 0x7F.
     */
    private fun withAlpha(color: Int, alpha: Float): Int =
        ((alpha.coerceIn(0f, 1f) * 255f).toInt() shl 24) or (color and 0xFFFFFF)
}
