/*
 * Holds one entry of TicketDetailDto.replies; authorType stays a raw string, and the ticket and
 * author ids may be null.
 */
package ir.zallarex.trackpro.customer.network

import com.squareup.moshi.Json

data class TicketReplyDto(
    val id: Long,
    @Json(name = "ticket_id") val ticketId: Long? = null,
    @Json(name = "author_type") val authorType: String,
    @Json(name = "author_user_id") val authorUserId: Long? = null,
    val body: String,
    @Json(name = "created_at") val createdAt: String,
)
