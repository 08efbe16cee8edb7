package ir.zallarex.trackpro.customer.network

import com.squareup.moshi.Json

/** Device attached to a geofence. */
data class GeofenceDeviceRef(
    val id: Long,
    val name: String? = null,
    @Json(name = "uniqueId") val uniqueId: String? = null,
)
