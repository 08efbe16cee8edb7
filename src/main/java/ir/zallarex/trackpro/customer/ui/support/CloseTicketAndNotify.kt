/*
 * Closes a ticket through the API, stores the returned detail in the shared state and then
 * notifies the caller.
 */
package ir.zallarex.trackpro.customer.ui.support

import androidx.compose.runtime.MutableState
import ir.zallarex.trackpro.customer.network.TicketDetailDto
import ir.zallarex.trackpro.customer.network.TrackProApi

internal suspend fun closeTicketAndNotify(
    api: TrackProApi,
    ticketId: Long,
    onTicketChanged: () -> Unit,
    detail: MutableState<TicketDetailDto?>,
    error: MutableState<String?>,
) {
    // runCatching turns any thrown failure into the error message and leaves detail untouched.
    runCatching { api.closeTicket(ticketId) }
        .onSuccess {
            detail.value = it
            onTicketChanged()
        }
        .onFailure { error.value = it.message }
}
