/*
 * Holds one report row; distance_human maps to distanceHuman, and every field may be null.
 */
package ir.zallarex.trackpro.customer.network

import com.squareup.moshi.Json

data class ReportItemDto(
    val id: Long? = null,
    val title: String? = null,
    val at: String? = null,
    val type: String? = null,
    val value: String? = null,
    @Json(name = "distance_human") val distanceHuman: String? = null,
)
