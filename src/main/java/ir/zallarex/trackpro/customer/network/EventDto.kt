/*
 * Moshi-mapped event record where only id and type are required, while the time, device reference,
 * address and coordinates may be null.
 */
package ir.zallarex.trackpro.customer.network

import com.squareup.moshi.Json

data class EventDto(
    val id: Long,
    val type: String,
    @Json(name = "eventTime") val eventTime: String? = null,
    @Json(name = "deviceId") val deviceId: Long? = null,
    @Json(name = "deviceName") val deviceName: String? = null,
    val address: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
)
