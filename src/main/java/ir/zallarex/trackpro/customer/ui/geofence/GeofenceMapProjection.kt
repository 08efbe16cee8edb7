/*
 * Converts between canvas pixels and latitude/longitude with a flat linear mapping: the canvas
 * center maps to CENTER_LAT/CENTER_LNG, each pixel moves DEG_PER_PX degrees, and y grows downward
 * as latitude falls.
 */
package ir.zallarex.trackpro.customer.ui.geofence

import androidx.compose.ui.geometry.Offset

object GeofenceMapProjection {
    private const val CENTER_LAT = 35.6892
    private const val CENTER_LNG = 51.3890
    private const val DEG_PER_PX = 0.00006

    fun toLatLng(x: Float, y: Float, width: Float, height: Float): LatLng =
        LatLng(
            lat = CENTER_LAT - (y - height / 2f) * DEG_PER_PX,
            lng = CENTER_LNG + (x - width / 2f) * DEG_PER_PX,
        )

    /**
     * Exact inverse of toLatLng, up to Float rounding.
     */
    fun toOffset(lat: Double, lng: Double, width: Float, height: Float): Offset =
        Offset(
            x = (width / 2.0 + (lng - CENTER_LNG) / DEG_PER_PX).toFloat(),
            y = (height / 2.0 + (CENTER_LAT - lat) / DEG_PER_PX).toFloat(),
        )
}
