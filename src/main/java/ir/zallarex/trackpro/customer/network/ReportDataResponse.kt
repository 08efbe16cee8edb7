/*
 * Wraps one report's type, item list, loosely typed summary map and time range, mapping the
 * snake_case start and end keys.
 */
package ir.zallarex.trackpro.customer.network

import com.squareup.moshi.Json

data class ReportDataResponse(
    val type: String? = null,
    val items: List<ReportItemDto>? = null,
    val summary: Map<String, Any>? = null,
    @Json(name = "start_at") val startAt: String? = null,
    @Json(name = "end_at") val endAt: String? = null,
)
