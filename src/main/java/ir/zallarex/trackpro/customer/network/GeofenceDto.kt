package ir.zallarex.trackpro.customer.network

import com.squareup.moshi.Json

/** A saved geofence; area is WKT (POLYGON, CIRCLE or LINESTRING). */
data class GeofenceDto(
    val id: Long,
    val name: String,
    val type: String? = null,
    val shape: String? = null,
    val area: String? = null,
    val province: String? = null,
    val city: String? = null,
    @Json(name = "polylineDistance") val polylineDistance: Double? = null,
    val enabled: Boolean = true,
    @Json(name = "deviceIds") val deviceIds: List<Long>? = null,
    @Json(name = "groupIds") val groupIds: List<Long>? = null,
)

data class CreateGeofenceBody(
    val name: String,
    val type: String,
    val shape: String,
    val area: String,
    val province: String? = null,
    val city: String? = null,
    @Json(name = "polylineDistance") val polylineDistance: Double? = null,
    @Json(name = "deviceIds") val deviceIds: List<Long> = emptyList(),
    @Json(name = "groupIds") val groupIds: List<Long> = emptyList(),
)
