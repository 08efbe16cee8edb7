package ir.zallarex.trackpro.customer.network

import com.squareup.moshi.Json

data class CreateTicketRequest(
    val type: String,
    val subject: String,
    val body: String,
    val phone: String,
)

data class CreateTicketResponse(
    val id: Long? = null,
    @Json(name = "ticket_number") val ticketNumber: String,
)

data class TicketReplyRequest(
    val body: String,
)
