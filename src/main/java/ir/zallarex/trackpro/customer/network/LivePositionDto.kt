/*
 * Carries one device's live position from JSON via Moshi: coordinates, speed, heading, address,
 * fix time and status flags.
 */
package ir.zallarex.trackpro.customer.network

import com.squareup.moshi.Json

/**
 * Only deviceId has no default, and speed_human is the one key whose JSON name differs from its
 * property name.
 */
data class LivePositionDto(
    @Json(name = "deviceId") val deviceId: Long,
    val name: String? = null,
    @Json(name = "uniqueId") val uniqueId: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    @Json(name = "speed_human") val speedHuman: String? = null,
    @Json(name = "speedKmh") val speedKmh: Double? = null,
    val direction: Double? = null,
    val address: String? = null,
    @Json(name = "fixTime") val fixTime: String? = null,
    val online: Boolean = false,
    @Json(name = "statusKey") val statusKey: String? = null,
    @Json(name = "hasPosition") val hasPosition: Boolean = false,
    @Json(name = "deviceIcon") val deviceIcon: String? = null,
)
