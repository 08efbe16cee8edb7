/*
 * Builds screen-space geofence outlines and hit-tests points against them. regularPolygonOffsets
 * and rectCornersFromCenter produce pixel vertex lists, offsetsToLatLngRing projects such a list
 * through GeofenceMapProjection, and pointInPolygon tests a pixel point against one.
 */
package ir.zallarex.trackpro.customer.ui.geofence

import androidx.compose.ui.geometry.Offset
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/** Regular polygon vertices around [center] (screen px) in screen space. */
fun regularPolygonOffsets(
    center: Offset,
    radiusPx: Float,
    sides: Int,
    rotationRad: Float = -PI.toFloat() / 2f,
): List<Offset> {
    // Side counts outside 3..24 are clamped, so sides = 1 still yields a triangle.
    val n = sides.coerceIn(3, 24)
    // With the default rotation of -π/2, vertex 0 sits straight above the center because screen y
    // grows downward.
    return List(n) { i ->
        val angle = rotationRad + 2f * PI.toFloat() * i / n
        Offset(
            x = center.x + radiusPx * cos(angle),
            y = center.y + radiusPx * sin(angle),
        )
    }
}

fun offsetsToLatLngRing(offsets: List<Offset>, width: Float, height: Float): List<LatLng> =
    offsets.map { GeofenceMapProjection.toLatLng(it.x, it.y, width, height) }

/** Axis-aligned rectangle vertices from center + half extents (screen px). */
fun rectCornersFromCenter(center: Offset, halfW: Float, halfH: Float): List<Offset> =
    listOf(
        Offset(center.x - halfW, center.y - halfH),
        Offset(center.x - halfW, center.y + halfH),
        Offset(center.x + halfW, center.y + halfH),
        Offset(center.x + halfW, center.y - halfH),
    )

fun pointInPolygon(p: Offset, poly: List<Offset>): Boolean {
    if (poly.size < 3) return false
    var inside = false
    var j = poly.lastIndex
    for (i in poly.indices) {
        val pi = poly[i]
        val pj = poly[j]
        // Even-odd ray cast: an edge counts only if it straddles p's y and crosses right of p; the
        // 1e-6 keeps the divisor nonzero.
        val intersect = ((pi.y > p.y) != (pj.y > p.y)) &&
            (p.x < (pj.x - pi.x) * (p.y - pi.y) / ((pj.y - pi.y) + 1e-6f) + pi.x)
        if (intersect) inside = !inside
        j = i
    }
    return inside
}
