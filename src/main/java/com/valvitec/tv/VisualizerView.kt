/*
 * Renders a visualization of the latest byte array passed to updateData, picking one of six
 * drawing routines by the effect string. Each onDraw advances a shared frame clock and a cycling
 * hue. It then draws an animated idle version of the current effect while no data has arrived, and
 * the data-driven version otherwise; unknown effect names fall back to bars. Every routine reads
 * each byte as an unsigned 0–255 level. Routines that switch the shared Paint to STROKE set it
 * back to FILL before returning. The two particle effects keep their own lists across frames,
 * aging and removing particles on each draw.
 */
package com.valvitec.tv

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

class VisualizerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    @Volatile
    private var data: ByteArray = ByteArray(0)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bgPaint = Paint().apply { color = Color.BLACK }
    /**
     * Matched by exact string in onDraw and drawIdle; any value other than the six known names
     * draws bars.
     */
    private var effect: String = "bars"
    /**
     * Base hue in degrees; onDraw adds 0.3 per frame modulo 360, so a full colour cycle takes 1200
     * frames.
     */
    private var hue = 200f

    // Particle state
    data class Particle(var x: Float, var y: Float, var vx: Float, var vy: Float, var life: Float, var size: Float, var hue: Float)
    /**
     * Live particles of the data-driven particle effect; setEffect empties this list but leaves
     * idleParticles as they are.
     */
    private var particles = mutableListOf<Particle>()

    // Smooth idle animation
    private var idleParticles = mutableListOf<Particle>()
    /**
     * Animation clock advanced by 0.02 per onDraw rather than by wall time, so animation speed
     * follows the frame rate.
     */
    private var time = 0f

    fun updateData(bytes: ByteArray) {
        // Stores a copy so later writes to the caller's buffer do not change what is drawn; it
        // does not request a redraw itself.
        data = bytes.copyOf()
    }

    fun setEffect(e: String) {
        effect = e
        particles.clear()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawColor(Color.BLACK)
        time += 0.02f

        // Shift hue over time
        hue = (hue + 0.3f) % 360f

        // Besides choosing idle mode, this check protects the realtime routines, which index
        // data[size - 1] and average the array and so need at least one byte.
        if (data.isEmpty()) {
            drawIdle(canvas)
            return
        }

        when (effect) {
            "bars" -> drawBars(canvas)
            "wave" -> drawWave(canvas)
            "circular" -> drawCircular(canvas)
            "particles" -> drawParticles(canvas)
            "spectrum" -> drawSpectrum(canvas)
            "pulse" -> drawPulse(canvas)
            else -> drawBars(canvas)
        }
    }

    private fun drawIdle(canvas: Canvas) {
        when (effect) {
            "bars" -> drawIdleBars(canvas)
            "wave" -> drawIdleWave(canvas)
            "circular" -> drawIdleCircular(canvas)
            "particles" -> drawIdleParticles(canvas)
            "spectrum" -> drawIdleSpectrum(canvas)
            "pulse" -> drawIdlePulse(canvas)
            else -> drawIdleBars(canvas)
        }
    }

    private fun drawIdleBars(canvas: Canvas) {
        val barCount = 64
        val barWidth = width / barCount.toFloat()
        for (i in 0 until barCount) {
            // The sine term swings 0 to 1, so with height 1000 a bar ranges from 5 to 405 px; each
            // bar is 0.3 rad ahead of the previous one, giving a travelling ripple.
            val baseH = (0.5 + 0.5 * sin(time * 2.0 + i * 0.3)) * height * 0.4 + 5
            val x = i * barWidth
            paint.color = Color.HSVToColor(200, floatArrayOf((hue + i * 2) % 360f, 0.7f, 0.5f))
            canvas.drawRect(x, height - baseH.toFloat(), x + barWidth - 2, height.toFloat(), paint)
        }
    }

    private fun drawIdleWave(canvas: Canvas) {
        val layers = 3
        for (layer in 0 until layers) {
            paint.color = Color.HSVToColor(
                (200 - layer * 40).coerceAtLeast(0),
                floatArrayOf((hue + layer * 40) % 360f, 0.8f, 0.5f)
            )
            paint.style = Paint.Style.STROKE
            // Layers 0, 1, 2 get stroke widths 3, 2, 1 and alpha 200, 160, 120, and the layer
            // index is also added as a phase offset in radians.
            paint.strokeWidth = 3f - layer
            val path = Path()
            for (i in 0 until 256) {
                val x = i * width.toFloat() / 256
                // The line moves between 35% and 65% of the height, plus a ±20 px second sine
                // ripple.
                val y = height * 0.35f +
                        (sin(time * 3.0 + i * 0.05 + layer) * 0.5 + 0.5) * height * 0.3f +
                        sin(time * 2.0 + i * 0.08 + layer) * 20
                if (i == 0) path.moveTo(x, y.toFloat())
                else path.lineTo(x, y.toFloat())
            }
            canvas.drawPath(path, paint)
        }
        paint.style = Paint.Style.FILL
    }

    private fun drawIdleCircular(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        val radius = min(width, height) * 0.2f
        // The ring breathes between radius and radius + 60 px.
        val idleRadius = radius + (sin(time * 2.0) * 30f + 30f).toFloat()

        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 2f
        paint.color = Color.HSVToColor(80, floatArrayOf(hue, 0.8f, 0.5f))
        canvas.drawCircle(cx, cy, idleRadius, paint)

        val barCount = 64
        for (i in 0 until barCount) {
            val barH = (0.5 + 0.5 * sin(time * 3.0 + i * 0.2)).toFloat() * radius * 1.5f + 5f
            paint.color = Color.HSVToColor(230, floatArrayOf((hue + i * 3) % 360, 0.8f, 0.5f))
            paint.strokeWidth = 3f
            // Bars sit 2π/64 apart, starting at angle 0 on the right and running clockwise on
            // screen because y grows downward.
            val angle = (i.toFloat() / barCount * 2 * PI).toFloat()
            val startX = cx + cos(angle) * idleRadius
            val startY = cy + sin(angle) * idleRadius
            val endX = cx + cos(angle) * (idleRadius + barH)
            val endY = cy + sin(angle) * (idleRadius + barH)
            canvas.drawLine(startX, startY, endX, endY, paint)
        }
        // Bars, particles and spectrum draw filled shapes after an effect change.
        paint.style = Paint.Style.FILL
    }

    private fun drawIdleParticles(canvas: Canvas) {
        // Swings between 0 and 1, and spawning happens only above 0.3, so particles arrive in
        // bursts; intensity 1 spawns 5 per frame, 0.35 spawns 1.
        val intensity = 0.5f + 0.5f * sin(time)
        if (intensity > 0.3f && idleParticles.size < 150) {
            val spawn = (intensity * 5).toInt()
            for (i in 0 until spawn) {
                idleParticles.add(Particle(
                    x = width / 2f + (Math.random() - 0.5).toFloat() * 300f,
                    y = height / 2f + (Math.random() - 0.5).toFloat() * 300f,
                    vx = (Math.random() - 0.5).toFloat() * intensity * 10f,
                    vy = (Math.random() - 0.5).toFloat() * intensity * 10f,
                    life = 1f,
                    size = Math.random().toFloat() * 5f + 2f,
                    hue = (hue + Math.random().toFloat() * 60f)
                ))
            }
        }
        // The iterator lets dead particles be removed during the walk; losing 0.012 per frame, a
        // particle lives about 84 frames while shrinking and fading with life.
        val iter = idleParticles.iterator()
        while (iter.hasNext()) {
            val p = iter.next()
            p.x += p.vx; p.y += p.vy; p.life -= 0.012f
            if (p.life <= 0) { iter.remove(); continue }
            // p.hue can pass 360 because up to 60 is added at spawn, so it is wrapped here.
            paint.color = Color.HSVToColor((p.life * 255).toInt(), floatArrayOf(p.hue % 360f, 0.9f, 0.5f))
            canvas.drawCircle(p.x, p.y, p.size * p.life, paint)
        }
    }

    private fun drawIdleSpectrum(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        val maxRadius = min(width, height) * 0.4f
        val points = 128
        for (i in 0 until points) {
            val value = (0.5 + 0.5 * sin(time * 2.5 + i * 0.15)).toFloat()
            // The −π/2 offset puts point 0 at the top, and time * 0.3 slowly rotates the whole
            // ring.
            val angle = (i.toFloat() / points * 2 * PI + (-PI / 2) + time * 0.3f).toFloat()
            // Radius runs from 30% to 100% of maxRadius.
            val r = maxRadius * 0.3f + value * maxRadius * 0.7f
            val x = cx + cos(angle) * r
            val y = cy + sin(angle) * r
            paint.color = Color.HSVToColor(230, floatArrayOf((hue + i * 1.5f) % 360f, 0.8f, 0.4f + value * 0.3f))
            canvas.drawCircle(x, y, 2f + value * 6f, paint)
        }
    }

    private fun drawIdlePulse(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        val pulse = (0.5 + 0.5 * sin(time * 2.5)).toFloat()
        paint.style = Paint.Style.STROKE
        // Rings are drawn from the largest (i = 5) inwards so the more opaque inner rings paint
        // over the outer ones; i = 5 gets alpha 50 and stroke 1.5, i = 0 gets alpha 200 and stroke
        // 3.
        for (i in 5 downTo 0) {
            val t = time * 3f + i
            // Rings are 60 px apart; pulse adds up to 80 px to every ring, and sin(t) wobbles each
            // by ±10 px with its own phase.
            val r = 50f + i * 60f + pulse * 80f + sin(t) * 10f
            paint.color = Color.HSVToColor(
                (200 - i * 30).coerceAtLeast(0),
                floatArrayOf((hue + i * 30f) % 360f, 0.8f, 0.4f + i * 0.05f)
            )
            paint.strokeWidth = 3f - i * 0.3f
            canvas.drawCircle(cx, cy, r, paint)
        }
        paint.style = Paint.Style.FILL
        paint.color = Color.HSVToColor(230, floatArrayOf(hue, 0.9f, 0.55f))
        // The filled centre disc grows from 30 to 70 px radius and is drawn over the rings.
        canvas.drawCircle(cx, cy, 30f + pulse * 40f, paint)
    }

    // === REALTIME EFFECTS ===

    private fun drawBars(canvas: Canvas) {
        val barCount = 64
        val barWidth = width.toFloat() / barCount
        for (i in 0 until barCount) {
            // Samples 64 evenly spaced bytes: with 1024 bytes, bar 1 reads index 16; with fewer
            // than 64 bytes, neighbouring bars repeat a byte. coerceIn keeps the index inside the
            // array.
            val index = (i * data.size / barCount).coerceIn(0, data.size - 1)
            // Masking with 0xFF reads the byte as unsigned, so −128 becomes 128, about 0.50,
            // instead of a negative height.
            val value = (data[index].toInt() and 0xFF) / 255f
            // A full-scale byte reaches 70% of the height plus 5 px, and the 5 px keeps silent
            // bars visible.
            val barHeight = value * height * 0.7f + 5
            val x = i * barWidth
            paint.color = Color.HSVToColor(230, floatArrayOf(
                (hue + i * 2) % 360f, 0.8f, 0.6f
            ))
            // The 1 px insets on each side leave a 2 px gap between neighbouring bars.
            canvas.drawRect(x + 1, height - barHeight, x + barWidth - 1, height.toFloat(), paint)
        }
    }

    private fun drawWave(canvas: Canvas) {
        val layers = 3
        for (layer in 0 until layers) {
            paint.color = Color.HSVToColor(
                (200 - layer * 40).coerceAtLeast(0),
                floatArrayOf((hue + layer * 40) % 360f, 0.85f, 0.6f)
            )
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = 3f - layer
            val path = Path()
            // One path vertex per byte, spread across the full width, so the wave's resolution
            // follows data.size.
            for (i in data.indices) {
                val x = i * width.toFloat() / data.size
                val value = (data[i].toInt() and 0xFF) / 255f
                // Levels 0–1 map to 30%–70% of the height, plus a ±20 px sine wobble whose phase
                // differs per layer.
                val y = height * 0.3f +
                        value * height * 0.4f +
                        sin(time * 2.0 + i * 0.1 + layer).toFloat() * 20
                if (i == 0) path.moveTo(x, y)
                else path.lineTo(x, y)
            }
            canvas.drawPath(path, paint)
        }
        paint.style = Paint.Style.FILL
    }

    private fun drawCircular(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        val baseRadius = min(width, height) * 0.2f
        // Mean unsigned level of all bytes, 0 to 1; it grows the ring by up to 60 px, so an
        // average of 128 adds about 30 px.
        val avgVolume = data.map { it.toInt() and 0xFF }.average().toFloat() / 255f
        val radius = baseRadius + avgVolume * 60f

        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 2f
        paint.color = Color.HSVToColor(80, floatArrayOf(hue, 0.8f, 0.6f))
        canvas.drawCircle(cx, cy, radius, paint)

        val barCount = 64
        for (i in 0 until barCount) {
            val index = (i * data.size / barCount).coerceIn(0, data.size - 1)
            val value = (data[index].toInt() and 0xFF) / 255f
            // Length uses baseRadius, not the volume-grown radius, so bars start on the moving
            // ring but their length depends only on the sampled byte.
            val barHeight = value * baseRadius * 1.5f + 5f
            paint.color = Color.HSVToColor(230, floatArrayOf((hue + i * 3) % 360f, 0.85f, 0.55f))
            paint.strokeWidth = 3f
            val angle = (i.toFloat() / barCount * 2 * PI).toFloat()
            val startX = cx + cos(angle) * radius
            val startY = cy + sin(angle) * radius
            val endX = cx + cos(angle) * (radius + barHeight)
            val endY = cy + sin(angle) * (radius + barHeight)
            canvas.drawLine(startX, startY, endX, endY, paint)
        }
        paint.style = Paint.Style.FILL
    }

    private fun drawParticles(canvas: Canvas) {
        val avgVolume = data.map { it.toInt() and 0xFF }.average().toFloat() / 255f
        // Spawns only when the mean level exceeds 0.3, adding avgVolume * 8 particles truncated
        // (0.5 gives 4); velocity also scales with the level, so louder input scatters particles
        // faster.
        if (avgVolume > 0.3f && particles.size < 200) {
            val target = (avgVolume * 8).toInt()
            repeat(target) {
                particles.add(Particle(
                    x = width / 2f + (Math.random() - 0.5).toFloat() * 200f,
                    y = height / 2f + (Math.random() - 0.5).toFloat() * 200f,
                    vx = (Math.random() - 0.5).toFloat() * avgVolume * 15f,
                    vy = (Math.random() - 0.5).toFloat() * avgVolume * 15f,
                    life = 1f,
                    size = Math.random().toFloat() * 6f + 2f,
                    hue = (hue + Math.random().toFloat() * 60f)
                ))
            }
        }
        val iter = particles.iterator()
        while (iter.hasNext()) {
            val p = iter.next()
            // Losing 0.015 per frame, a particle lasts about 67 frames, with its radius and alpha
            // both scaled by life.
            p.x += p.vx; p.y += p.vy; p.life -= 0.015f
            if (p.life <= 0) { iter.remove(); continue }
            paint.color = Color.HSVToColor((p.life * 255).toInt(), floatArrayOf(p.hue % 360f, 0.9f, 0.6f))
            canvas.drawCircle(p.x, p.y, p.size * p.life, paint)
        }
    }

    private fun drawSpectrum(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        val maxRadius = min(width, height) * 0.45f
        // One dot per byte around the circle, so density follows data.size; with 1024 bytes
        // adjacent dots are about 0.35° apart.
        val points = data.size
        for (i in 0 until points) {
            val value = (data[i].toInt() and 0xFF) / 255f
            // Starts at the top like the idle spectrum but rotates faster, at time * 0.5.
            val angle = (i.toFloat() / points * 2 * PI + (-PI / 2) + time * 0.5f).toFloat()
            val r = maxRadius * 0.3f + value * maxRadius * 0.7f
            val x = cx + cos(angle) * r
            val y = cy + sin(angle) * r
            paint.color = Color.HSVToColor(230, floatArrayOf((hue + i * 1.5f) % 360f, 0.85f, 0.5f + value * 0.3f))
            canvas.drawCircle(x, y, 2f + value * 8f, paint)
        }
    }

    private fun drawPulse(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        // Averages only the first three bytes, or fewer if data is shorter, and this level
        // enlarges every ring by up to 80 px.
        val bassIntensity = data.take(3).map { it.toInt() and 0xFF }.average().toFloat() / 255f
        paint.style = Paint.Style.STROKE
        for (i in 5 downTo 0) {
            val t = time * 3f + i
            val r = 50f + i * 60f + bassIntensity * 80f + sin(t) * 10f
            paint.color = Color.HSVToColor(
                (200 - i * 30).coerceAtLeast(0),
                floatArrayOf((hue + i * 30f) % 360f, 0.8f, 0.5f + i * 0.05f)
            )
            paint.strokeWidth = 3f - i * 0.3f
            canvas.drawCircle(cx, cy, r, paint)
        }
        // The centre disc follows the mean of all bytes instead, growing from 30 to 70 px.
        val avg = data.map { it.toInt() and 0xFF }.average().toFloat() / 255f
        paint.style = Paint.Style.FILL
        paint.color = Color.HSVToColor(230, floatArrayOf(hue, 0.9f, 0.65f))
        canvas.drawCircle(cx, cy, 30f + avg * 40f, paint)
    }
}
