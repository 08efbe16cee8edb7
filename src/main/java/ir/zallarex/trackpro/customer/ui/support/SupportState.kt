/*
 * Holds the support screen's shared pieces: the filter and route types, the list date hint, a
 * click handler that opens a ticket, and suspend loaders that fill caller-owned holders. The
 * loaders set loading before the fetch and clear it afterwards. They turn failures into an empty
 * list or a null detail, so callers run them in a coroutine and then read the holders.
 */
package ir.zallarex.trackpro.customer.ui.support

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import ir.zallarex.trackpro.customer.network.TicketDetailDto
import ir.zallarex.trackpro.customer.network.TicketDto
import ir.zallarex.trackpro.customer.network.TrackProApi
import kotlinx.coroutines.CoroutineScope

/** The list filters, shown as chips in this order. */
enum class TicketFilter { All, Active, Closed }

/** Where the support screen is: the ticket list or one ticket's conversation. */
sealed class SupportRoute {
    data object List : SupportRoute()
    /**
     * Carries the id of the ticket whose conversation is shown.
     */
    data class Conversation(val ticketId: Long) : SupportRoute()
}

/** The date shown in a list row: last update, else creation, as YYYY/MM/DD in Persian digits. */
internal fun ticketDateHint(t: TicketDto): String = formatTicketDate(ticketSortDate(t)).take(10)

/** Opens the clicked ticket by putting its conversation route into the shared route holder. */
internal class TicketClickHandler(
    private val dto: TicketDto,
    private val route: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // The route is a plain string; for example, id 42 gives conversation/42.
        route.value = "conversation/${dto.id}"
    }
}

/** Loads the ticket list (demo tickets in demo mode) and reports its open count. */
internal suspend fun reloadTickets(
    isDemo: Boolean,
    onTicketCount: (Int) -> Unit,
    loading: MutableState<Boolean>,
    api: TrackProApi,
    tickets: MutableState<List<TicketDto>>,
) {
    loading.value = true
    tickets.value = if (isDemo) demoTickets() else runCatching { api.fetchTickets() }.getOrElse { emptyList() }
    // Open and answered tickets both count, so statuses open, answered and closed give 2. After a
    // failed fetch the list is empty and the count is 0.
    onTicketCount(tickets.value.count { it.status == "open" || it.status == "answered" })
    loading.value = false
}

/** Loads one ticket with its replies; a failed fetch clears the detail and sets the error. */
internal suspend fun loadTicket(
    isDemo: Boolean,
    ticketId: Long,
    detail: MutableState<TicketDetailDto?>,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    api: TrackProApi,
) {
    // The spinner shows only when no detail is loaded yet, so reloading a ticket that is already
    // shown keeps the old detail visible until the fetch ends.
    loading.value = detail.value == null
    error.value = null
    detail.value = if (isDemo) {
        demoTicketDetail(ticketId)
    } else {
        // On failure the detail becomes null and the error holds the exception message, which may
        // itself be null.
        runCatching { api.fetchTicket(ticketId) }.onFailure { error.value = it.message }.getOrNull()
    }
    loading.value = false
}

/** The submit button of the new-ticket form in NewTicketFormContent. */
@Composable
internal fun BoxScope.NewTicketSubmitButton(
    isDemo: Boolean,
    scope: CoroutineScope,
    api: TrackProApi,
    onTicketCount: (Int) -> Unit,
    submitting: MutableState<Boolean>,
    error: MutableState<String?>,
    success: MutableState<String?>,
    type: MutableState<String>,
    subject: MutableState<String>,
    body: MutableState<String>,
    phone: MutableState<String>,
    showNewForm: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    tickets: MutableState<List<TicketDto>>,
) {
    val content = SubmitButtonContent(
        isDemo, scope, api, onTicketCount, submitting, error, success,
        type, subject, body, phone, showNewForm, loading, tickets,
    )
    // with makes content the receiver of invoke, while this function's BoxScope receiver stays in
    // scope.
    with(content) { invoke() }
}
