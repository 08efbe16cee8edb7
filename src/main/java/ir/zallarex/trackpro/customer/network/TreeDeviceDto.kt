/*
 * Holds one device entry read from JSON through Moshi; every field except id has a default.
 */
package ir.zallarex.trackpro.customer.network

import com.squareup.moshi.Json

data class TreeDeviceDto(
    val id: Long,
    val name: String? = null,
    val serial: String? = null,
    @Json(name = "uniqueId") val uniqueId: String? = null,
    val online: Boolean = false,
)
