/*
 * Posts a reply and, on success, clears the draft, reloads the ticket and notifies the caller,
 * with sending true for the whole attempt.
 */
package ir.zallarex.trackpro.customer.ui.support

import androidx.compose.runtime.MutableState
import ir.zallarex.trackpro.customer.network.TicketDetailDto
import ir.zallarex.trackpro.customer.network.TrackProApi

internal suspend fun sendReplyAndReload(
    sending: MutableState<Boolean>,
    error: MutableState<String?>,
    api: TrackProApi,
    ticketId: Long,
    text: String,
    onTicketChanged: () -> Unit,
    replyText: MutableState<String>,
    isDemo: Boolean,
    detail: MutableState<TicketDetailDto?>,
    loading: MutableState<Boolean>,
) {
    sending.value = true
    // Clears any earlier error so a stale message does not show while this attempt runs.
    error.value = null
    runCatching { api.postTicketReply(ticketId, text) }
        .onSuccess {
            replyText.value = ""
            // loadTicket runs to completion before onTicketChanged is called.
            loadTicket(isDemo, ticketId, detail, loading, error, api)
            onTicketChanged()
        }
        .onFailure { error.value = it.message }
    sending.value = false
}
