/*
 * Summarises a ticket without the body, closed_at or replies that TicketDetailDto carries; instead
 * reply_count gives only how many replies exist, defaulting to zero.
 */
package ir.zallarex.trackpro.customer.network

import com.squareup.moshi.Json

data class TicketDto(
    val id: Long,
    @Json(name = "ticket_number") val ticketNumber: String,
    val type: String,
    @Json(name = "type_label") val typeLabel: String,
    val subject: String,
    val status: String,
    @Json(name = "status_label") val statusLabel: String? = null,
    @Json(name = "created_at") val createdAt: String,
    @Json(name = "updated_at") val updatedAt: String? = null,
    @Json(name = "reply_count") val replyCount: Int = 0,
)
