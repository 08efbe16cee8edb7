/*
 * Holds a geofence being defined. province and city default to empty, and polylineDistance
 * defaults to null.
 */
package ir.zallarex.trackpro.customer.ui.geofence

internal data class GeofenceDraft(
    val fenceType: String,
    val shape: String,
    val area: String,
    val province: String = "",
    val city: String = "",
    val polylineDistance: Double? = null,
)
