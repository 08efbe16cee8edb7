/*
 * Holds a drawn geofence's type, shape and area, with an optional polylineDistance.
 */
package ir.zallarex.trackpro.customer.ui.geofence

data class GeofenceDrawResult(
    val fenceType: String,
    val shape: String,
    val area: String,
    val polylineDistance: Double? = null,
)
