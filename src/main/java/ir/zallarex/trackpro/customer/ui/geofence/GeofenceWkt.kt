/*
 * Formats geofence shapes as WKT-style text from LatLng values, writing each point as latitude
 * then longitude, and measures great-circle distance in metres. Polygon, rectangle and square
 * output closes its ring by repeating the first point, while the line and circle forms do not.
 */
package ir.zallarex.trackpro.customer.ui.geofence

import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

object GeofenceWkt {
    fun haversineM(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        // Sphere of radius 6,371,000 m, so one degree of latitude comes out near 111,195 m.
        val r = 6_371_000.0
        val dLat = Math.toRadians(lat2 - lat1)
        val dLng = Math.toRadians(lng2 - lng1)
        val a = sin(dLat / 2).pow(2) +
            cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLng / 2).pow(2)
        return r * 2 * atan2(sqrt(a), sqrt(1 - a))
    }

    /** Closed ring in WKT: first == last. */
    fun polygonWkt(points: List<LatLng>): String {
        // Fewer than three points give an empty string rather than a degenerate polygon.
        if (points.size < 3) return ""
        val ring = (points + points.first()).joinToString(", ") { "${it.lat} ${it.lng}" }
        return "POLYGON (($ring))"
    }

    fun rectangleWkt(a: LatLng, b: LatLng): String {
        val minLat = minOf(a.lat, b.lat)
        val maxLat = maxOf(a.lat, b.lat)
        val minLng = minOf(a.lng, b.lng)
        val maxLng = maxOf(a.lng, b.lng)
        return "POLYGON (($minLat $minLng, $minLat $maxLng, $maxLat $maxLng, $maxLat $minLng, $minLat $minLng))"
    }

    fun squareWkt(a: LatLng, b: LatLng): String {
        // The side is the larger span, anchored at the minimum corner: a=(0,0), b=(1,3) gives a
        // square from (0,0) to (3,3).
        val side = maxOf(abs(b.lat - a.lat), abs(b.lng - a.lng))
        val minLat = minOf(a.lat, b.lat)
        val minLng = minOf(a.lng, b.lng)
        val maxLat = minLat + side
        val maxLng = minLng + side
        return "POLYGON (($minLat $minLng, $minLat $maxLng, $maxLat $maxLng, $maxLat $minLng, $minLat $minLng))"
    }

    fun lineWkt(points: List<LatLng>): String =
        "LINESTRING (${points.joinToString(", ") { "${it.lat} ${it.lng}" }})"

    // Radius is truncated to one decimal place.
    fun circleWkt(center: LatLng, radiusM: Double): String =
        "CIRCLE (${center.lat} ${center.lng}, ${(radiusM * 10).toInt() / 10.0})"
}
