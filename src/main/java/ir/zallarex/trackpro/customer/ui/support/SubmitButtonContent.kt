/*
 * Renders the support screen's submit button and, on click, creates a ticket through the API from
 * form values held in MutableState holders owned by the caller. It reads type, subject, body and
 * phone, and writes submitting, error and success, which the label and the surrounding UI read
 * back. A successful create clears subject and body, hides the new-ticket form and hands loading,
 * tickets and onTicketCount to reloadTickets.
 */
package ir.zallarex.trackpro.customer.ui.support

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

import ir.zallarex.trackpro.customer.network.CreateTicketRequest
import ir.zallarex.trackpro.customer.network.TicketDto
import ir.zallarex.trackpro.customer.network.TrackProApi
import ir.zallarex.trackpro.customer.ui.theme.TrackProColors
import ir.zallarex.trackpro.customer.ui.util.toPersianDigits

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Every MutableState here is shared with the caller, so each write recomposes whatever reads that
 * state.
 */
internal class SubmitButtonContent(
    private val isDemo: Boolean,
    private val scope: CoroutineScope,
    private val api: TrackProApi,
    private val onTicketCount: (Int) -> Unit,
    private val submitting: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val success: MutableState<String?>,
    private val type: MutableState<String>,
    private val subject: MutableState<String>,
    private val body: MutableState<String>,
    private val phone: MutableState<String>,
    private val showNewForm: MutableState<Boolean>,
    private val loading: MutableState<Boolean>,
    private val tickets: MutableState<List<TicketDto>>,
) {
    @Composable
    operator fun BoxScope.invoke() {
        TextButton(
            enabled = !submitting.value && !isDemo,
            modifier = Modifier.fillMaxSize(),
            onClick = {
                if (isDemo) {
                    error.value = "حساب دمو فقط مشاهده است"
                    return@TextButton
                }
                scope.launch {
                    // The old error and success are cleared first so a message from an earlier
                    // attempt does not stay on screen.
                    submitting.value = true
                    error.value = null
                    success.value = null
                    try {
                        val ticket =
                            api.createTicket(
                                CreateTicketRequest(
                                    type = type.value,
                                    subject = subject.value,
                                    body = body.value,
                                    phone = phone.value.trim(),
                                ),
                            )
                        success.value = "تیکت ${ticket.ticketNumber.toPersianDigits()} ثبت شد"
                        // The fields are cleared only after createTicket returns, so on an
                        // exception the user's input is kept for a retry.
                        subject.value = ""
                        body.value = ""
                        showNewForm.value = false
                        // reloadTickets runs inside the try, so if it throws, its message lands in
                        // error even though the ticket was already created.
                        reloadTickets(isDemo, onTicketCount, loading, api, tickets)
                    } catch (e: Exception) {
                        // If the exception has no message, error is left null.
                        error.value = e.message
                    } finally {
                        // Runs on success and failure alike, so the button is always enabled
                        // again.
                        submitting.value = false
                    }
                }
            },
        ) {
            Text(if (submitting.value) "در حال ثبت…" else "ارسال تیکت", color = TrackProColors.pink, fontWeight = FontWeight.SemiBold)
        }
    }
}
