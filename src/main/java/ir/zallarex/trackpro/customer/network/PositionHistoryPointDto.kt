/*
 * Holds one recorded point of a position history as decoded by Moshi; every field is nullable and
 * defaults to null.
 */
package ir.zallarex.trackpro.customer.network

import com.squareup.moshi.Json

data class PositionHistoryPointDto(
    val id: Long? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val speed: Double? = null,
    @Json(name = "speed_human") val speedHuman: String? = null,
    val course: Double? = null,
    val address: String? = null,
    val fixtime: String? = null,
)
