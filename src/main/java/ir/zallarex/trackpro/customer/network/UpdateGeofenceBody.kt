/*
 * Carries a geofence update as Moshi-mapped JSON; every field is nullable and defaults to null.
 */
package ir.zallarex.trackpro.customer.network

import com.squareup.moshi.Json

data class UpdateGeofenceBody(
    val name: String? = null,
    val enabled: Boolean? = null,
    @Json(name = "deviceIds") val deviceIds: List<Long>? = null,
    @Json(name = "groupIds") val groupIds: List<Long>? = null,
)
