/*
 * Holds one ticket parsed from JSON by Moshi, with @Json renaming snake_case keys to camelCase
 * properties, and nests its replies as TicketReplyDto items.
 */
package ir.zallarex.trackpro.customer.network

import com.squareup.moshi.Json

/**
 * Timestamps stay raw strings, and status is kept alongside an optional label.
 */
data class TicketDetailDto(
    val id: Long,
    @Json(name = "ticket_number") val ticketNumber: String,
    val type: String,
    @Json(name = "type_label") val typeLabel: String,
    val subject: String,
    val body: String? = null,
    val status: String,
    @Json(name = "status_label") val statusLabel: String? = null,
    @Json(name = "created_at") val createdAt: String,
    @Json(name = "updated_at") val updatedAt: String? = null,
    @Json(name = "closed_at") val closedAt: String? = null,
    val replies: List<TicketReplyDto> = emptyList(),
)
