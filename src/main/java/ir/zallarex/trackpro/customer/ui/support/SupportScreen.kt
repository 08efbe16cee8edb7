/*
 * Shows a support-ticket screen that switches between a ticket list and a single-ticket
 * conversation, keeping both in Compose state. The list branch loads tickets from the API, or from
 * demo data when isDemo is set, in a LaunchedEffect keyed on isDemo and refreshKey. It reports the
 * open count back through onTicketCount and filters the list for display. A collapsible form
 * validates a new ticket, sends it through the API and reloads the list on success. The
 * conversation branch signals changes by bumping refreshKey, and that is the only link between the
 * two routes.
 */
package ir.zallarex.trackpro.customer.ui.support

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.SelectableChipColors
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import ir.zallarex.trackpro.customer.network.CreateTicketRequest
import ir.zallarex.trackpro.customer.network.TicketDto
import ir.zallarex.trackpro.customer.network.TrackProApi
import ir.zallarex.trackpro.customer.ui.components.GlassBackground
import ir.zallarex.trackpro.customer.ui.components.GlassSurface
import ir.zallarex.trackpro.customer.ui.components.TrackProGradientTitle
import ir.zallarex.trackpro.customer.ui.theme.TrackProColors
import kotlinx.coroutines.launch

/**
 * Hosts both routes itself instead of using a navigation library. onBack leaves the whole support
 * screen. onTicketCount is called after every reload with the number of tickets whose status is
 * "open" or "answered". The default no-op lets callers ignore it.
 */
@Composable
fun SupportScreen(
    api: TrackProApi,
    isDemo: Boolean,
    onBack: () -> Unit,
    onTicketCount: (Int) -> Unit = {},
) {
    // Starts on the list each time SupportScreen enters composition. Choosing a ticket replaces it
    // with a Conversation route that carries that ticket's id.
    var route by remember { mutableStateOf<SupportRoute>(SupportRoute.List) }
    // Bumped whenever the ticket list should be reloaded
    var refreshKey by remember { mutableStateOf(0) }

    // Copying route into a local val lets the Conversation branch smart-cast to read ticketId,
    // which a delegated var would not allow.
    when (val r = route) {
        is SupportRoute.Conversation -> {
            // Leaving a conversation both returns to the list and bumps refreshKey, so the list
            // reloads and shows any new replies or status changes. onTicketChanged bumps the key
            // without leaving the conversation.
            TicketConversationScreen(
                ticketId = r.ticketId,
                api = api,
                isDemo = isDemo,
                onBack = {
                    route = SupportRoute.List
                    refreshKey++
                },
                onTicketChanged = { refreshKey++ },
            )
        }
        // Everything remembered inside this branch is forgotten once the route switches to
        // Conversation, because the branch leaves composition. Coming back starts fresh: the draft
        // is empty, the filter is Active, and loading is true until reload finishes.
        SupportRoute.List -> {
            // Holds the full unfiltered list. Filtering happens later in visibleTickets, so
            // changing the filter never refetches.
            var tickets by remember { mutableStateOf<List<TicketDto>>(emptyList()) }
            var filter by remember { mutableStateOf(TicketFilter.Active) }
            var showNewForm by remember { mutableStateOf(false) }
            // Only "support" and "complaint" are ever assigned, by the two chips below. The value
            // is sent as-is in CreateTicketRequest.type.
            var type by remember { mutableStateOf("support") }
            var subject by remember { mutableStateOf("") }
            var body by remember { mutableStateOf("") }
            var phone by remember { mutableStateOf("") }
            var loading by remember { mutableStateOf(true) }
            // True only while createTicket is in flight. It disables the send button so a second
            // tap cannot submit a duplicate ticket.
            var submitting by remember { mutableStateOf(false) }
            var errorMsg by remember { mutableStateOf<String?>(null) }
            var successMsg by remember { mutableStateOf<String?>(null) }
            // Coroutines launched here are cancelled when the list branch leaves composition.
            // Opening a ticket mid-submit therefore abandons the rest of that coroutine, including
            // the reload.
            val scope = rememberCoroutineScope()

            // Used by both the LaunchedEffect and the submit coroutine. loading stays true for the
            // whole fetch, so the list area shows the loading text instead of stale rows.
            suspend fun reload() {
                loading = true
                tickets = if (isDemo) {
                    demoTickets()
                } else {
                    // Any failure from fetchTickets becomes an empty list. A network error
                    // therefore shows the "no tickets yet" empty state, and onTicketCount receives
                    // 0.
                    runCatching { api.fetchTickets() }.getOrElse { emptyList() }
                }
                // Counts only "open" and "answered" statuses. For example, statuses open,
                // answered, closed, answered give 3.
                val openCount = tickets.count { it.status == "open" || it.status == "answered" }
                // Called on every reload, including the one after a successful submit, so the
                // caller's count follows the latest list.
                onTicketCount(openCount)
                loading = false
            }

            // Restarts whenever isDemo or refreshKey changes, cancelling any reload still running.
            // It also runs each time the list branch re-enters composition.
            LaunchedEffect(isDemo, refreshKey) { reload() }

            // Recomputed only when tickets or filter change. filterTickets decides which tickets
            // each TicketFilter keeps.
            val visibleTickets = remember(tickets, filter) {
                filterTickets(tickets, filter)
            }
            // Taken from all tickets, not visibleTickets, so the header totals stay the same
            // whichever filter chip is selected.
            val openCount = tickets.count { it.status == "open" || it.status == "answered" }

            // One color set shared by the phone, subject and body fields, so they look alike.
            val fieldColors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = TrackProColors.textPrimary,
                unfocusedTextColor = TrackProColors.textPrimary,
                focusedBorderColor = TrackProColors.pink.copy(alpha = 0.55f),
                unfocusedBorderColor = Color.White.copy(alpha = 0.12f),
                focusedLabelColor = TrackProColors.textMuted,
                unfocusedLabelColor = TrackProColors.textMuted,
                cursorColor = TrackProColors.pink,
            )

            // GlassBackground is drawn first in the Box, so the Column with all the content sits
            // on top of it.
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                GlassBackground()
                Column(
                    Modifier.fillMaxSize(),
                ) {
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 4.dp, vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Leaves the support screen entirely, whichever form or filter state is
                        // open.
                        IconButton(onClick = onBack) {
                            Icon(
                                Icons.AutoMirrored.Outlined.ArrowBack,
                                contentDescription = "بازگشت",
                                tint = TrackProColors.textPrimary,
                            )
                        }
                        // weight(1f) takes the free width, pushing the new-ticket toggle to the
                        // far end of the row.
                        Column(Modifier.weight(1f)) {
                            TrackProGradientTitle("پشتیبانی")
                            Text(
                                "مدیریت تیکت — مشابه پورتال مشتری",
                                color = TrackProColors.textMuted,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }

                        // Closing the form only hides it. The draft lives outside
                        // AnimatedVisibility, so reopening shows the same text; the last success
                        // message is cleared.
                        TextButton(
                            onClick = {
                                showNewForm = !showNewForm
                                successMsg = null
                            },
                        ) {
                            // The plus icon stays the same in both states; only the label switches
                            // between opening and closing wording.
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Icon(
                                    Icons.Outlined.Add,
                                    contentDescription = null,
                                    Modifier.padding(end = 4.dp),
                                    tint = TrackProColors.pink,
                                )
                                Text(
                                    if (showNewForm) "بستن" else "تیکت جدید",
                                    color = TrackProColors.pink,
                                )
                            }
                        }
                    }

                    // Only the form's visibility is animated. Its fields' state is held above, so
                    // it survives collapse and expand.
                    AnimatedVisibility(
                        visible = showNewForm,
                        enter = expandVertically() + fadeIn(),
                        exit = shrinkVertically() + fadeOut(),
                    ) {
                        GlassSurface(
                            Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 16.dp, vertical = 8.dp),
                            cornerRadius = 20.dp,
                            elevated = true,
                        ) {
                            // spacedBy(10.dp) spaces the header, phone field, chips, subject,
                            // body, attachment button, error and send button evenly.
                            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                                WhmcsSectionHeader("ارسال درخواست جدید")

                                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                                    // The asterisk marks a required field. The send handler
                                    // enforces this by rejecting a blank phone.
                                    Text("تلفن تماس *", color = TrackProColors.textPrimary, style = MaterialTheme.typography.labelMedium)
                                    // The placeholder only hints at the number format. No format
                                    // is checked here, only that the text is not blank.
                                    OutlinedTextField(
                                        value = phone,
                                        onValueChange = { phone = it },
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .wrapContentHeight(),
                                        shape = RoundedCornerShape(20.dp),
                                        singleLine = false,
                                        minLines = 2,
                                        textStyle = MaterialTheme.typography.bodyMedium.copy(
                                            color = TrackProColors.textPrimary,
                                        ),
                                        placeholder = {
                                            Text(
                                                "09123456789",
                                                color = Color.White.copy(alpha = 0.55f),
                                                style = MaterialTheme.typography.bodyMedium,
                                            )
                                        },
                                        colors = fieldColors,
                                    )
                                }

                                // The two chips act as a single-choice selector: each click sets
                                // type, and selected compares against it, so exactly one chip
                                // shows as selected.
                                Row(
                                    Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                                ) {
                                    FilterChip(
                                        selected = type == "support",
                                        onClick = { type = "support" },
                                        label = { Text("پشتیبانی") },
                                        colors = chipColors(),
                                    )
                                    FilterChip(
                                        selected = type == "complaint",
                                        onClick = { type = "complaint" },
                                        label = { Text("شکایت") },
                                        colors = chipColors(),
                                    )
                                }

                                // Subject and body are checked together on send. Either being
                                // blank, or whitespace only, blocks submission.
                                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                                    Text("موضوع *", color = TrackProColors.textPrimary, style = MaterialTheme.typography.labelMedium)
                                    OutlinedTextField(
                                        value = subject,
                                        onValueChange = { subject = it },
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .wrapContentHeight(),
                                        shape = RoundedCornerShape(20.dp),
                                        singleLine = false,
                                        minLines = 2,
                                        textStyle = MaterialTheme.typography.bodyMedium.copy(
                                            color = TrackProColors.textPrimary,
                                        ),
                                        placeholder = {
                                            Text(
                                                "موضوع تیکت را وارد کنید...",
                                                color = Color.White.copy(alpha = 0.55f),
                                                style = MaterialTheme.typography.bodyMedium,
                                            )
                                        },
                                        colors = fieldColors,
                                    )
                                }

                                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                                    Text("توضیحات *", color = TrackProColors.textPrimary, style = MaterialTheme.typography.labelMedium)
                                    // minLines = 3 gives the body more starting room than the
                                    // two-line subject and phone fields, and it grows through
                                    // wrapContentHeight.
                                    OutlinedTextField(
                                        value = body,
                                        onValueChange = { body = it },
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .wrapContentHeight(),
                                        shape = RoundedCornerShape(20.dp),
                                        singleLine = false,
                                        minLines = 3,
                                        textStyle = MaterialTheme.typography.bodyMedium.copy(
                                            color = TrackProColors.textPrimary,
                                        ),
                                        placeholder = {
                                            Text(
                                                "لطفاً توضیحات کامل مشکل خود را بنویسید...",
                                                color = Color.White.copy(alpha = 0.55f),
                                                style = MaterialTheme.typography.bodyMedium,
                                            )
                                        },
                                        colors = fieldColors,
                                    )
                                }

                                TextButton(
                                    onClick = { },
                                    enabled = !isDemo,
                                ) {
                                    Text("+ پیوست فایل (بزودی)", color = TrackProColors.pink)
                                }

                                // Rendered inside the form, so an error is hidden while the form
                                // is collapsed. It stays until the next send tap clears it.
                                if (errorMsg != null) {
                                    Text(errorMsg!!, color = Color(0xFFFF8A9A), style = MaterialTheme.typography.bodySmall)
                                }

                                // Checks run in order: subject and body, then phone, then demo
                                // mode. With every field empty, only the subject/body message
                                // appears.
                                Button(
                                    onClick = {
                                        errorMsg = null
                                        successMsg = null
                                        if (subject.isBlank() || body.isBlank()) {
                                            // return@Button exits just this click lambda. The
                                            // draft is left untouched so the user can correct it.
                                            errorMsg = "موضوع و توضیحات الزامی است"
                                            return@Button
                                        }
                                        if (phone.isBlank()) {
                                            errorMsg = "تلفن تماس الزامی است"
                                            return@Button
                                        }
                                        if (isDemo) {
                                            // Demo mode reports success and closes the form but
                                            // never calls the API. The draft is not cleared, so
                                            // reopening shows the same text.
                                            successMsg = "در حالت دمو ارسال واقعی انجام نمی‌شود"
                                            showNewForm = false
                                            return@Button
                                        }
                                        val t = type
                                        val sub = subject.trim()
                                        val text = body.trim()
                                        val p = phone.trim()
                                        scope.launch {
                                            // Set inside the coroutine, so the button is disabled
                                            // from the moment the request starts until it ends,
                                            // whether it succeeds or fails.
                                            submitting = true
                                            // runCatching turns any exception from createTicket
                                            // into a failure. Only isSuccess is used, so the error
                                            // text never shows the cause.
                                            val ok = runCatching {
                                                api.createTicket(
                                                    CreateTicketRequest(
                                                        type = t,
                                                        subject = sub,
                                                        body = text,
                                                        phone = p,
                                                    ),
                                                )
                                            }.isSuccess
                                            // Reset before branching so the button is enabled
                                            // again on both paths. After a failure the user can
                                            // retry with the draft kept.
                                            submitting = false
                                            if (ok) {
                                                // The draft is cleared only after a confirmed
                                                // success. A failed send keeps everything the user
                                                // typed.
                                                subject = ""
                                                body = ""
                                                phone = ""
                                                showNewForm = false
                                                // Uses the captured t, not the live type, so
                                                // switching chips during the request cannot change
                                                // the message.
                                                successMsg = if (t == "complaint") {
                                                    "شکایت شما ثبت شد"
                                                } else {
                                                    "تیکت شما ثبت شد"
                                                }
                                                // Reloads in the same coroutine, so the new ticket
                                                // appears and onTicketCount is updated without
                                                // bumping refreshKey.
                                                reload()
                                            } else {
                                                // The form stays open with its draft so this
                                                // message, shown inside the form, stays visible next
                                                // to the fields.
                                                errorMsg = "ثبت ناموفق بود. لطفاً دوباره تلاش کنید."
                                            }
                                        }
                                    },
                                    enabled = !submitting,
                                    colors = ButtonDefaults.buttonColors(
                                        containerColor = TrackProColors.pink.copy(alpha = 0.35f),
                                        contentColor = TrackProColors.textPrimary,
                                    ),
                                ) {
                                    // The label mirrors submitting, giving feedback while the
                                    // button is disabled.
                                    Text(if (submitting) "در حال ارسال…" else "ارسال درخواست")
                                }
                            }
                        }
                    }

                    // This block sits outside AnimatedVisibility, so the summary and filter chips
                    // stay visible whether the form is open or closed.
                    Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
                        // Shown here, outside the form that closes on success.
                        if (successMsg != null) {
                            Text(successMsg!!, color = Color(0xFF7FFFD4), style = MaterialTheme.typography.bodySmall)
                        }
                        // Receives the total count and the open/answered count from all tickets,
                        // not just the filtered ones.
                        SupportListHeader(tickets.size, openCount)
                        // The new filter only changes visibleTickets through the remember key; no
                        // reload happens.
                        TicketFilterRow(
                            filter,
                            { filter = it },
                            Modifier.padding(top = 12.dp, bottom = 10.dp),
                        )
                    }

                    // Stays fixed above the scrolling list, so the column headings remain visible
                    // while rows scroll.
                    WhmcsTicketTableHeader(
                        Modifier.padding(horizontal = 16.dp),
                    )

                    // Loading takes precedence over the empty and list states. During a reload
                    // after submit, the old rows are hidden until the fetch returns.
                    if (loading) {
                        Box(
                            Modifier
                                .weight(1f)
                                .fillMaxWidth(),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text("در حال بارگذاری…", color = TrackProColors.textMuted)
                        }
                    } else if (visibleTickets.isEmpty()) {
                        // weight(1f) fills the remaining height so the message is centred in the
                        // space the list would use.
                        Box(
                            Modifier
                                .weight(1f)
                                .fillMaxWidth(),
                            contentAlignment = Alignment.Center,
                        ) {
                            // Tells apart having no tickets at all, which a failed fetch also
                            // produces, from having tickets that the current filter hides.
                            Text(
                                if (tickets.isEmpty()) {
                                    "هنوز تیکتی ثبت نشده"
                                } else {
                                    "تیکتی با این فیلتر نیست"
                                },
                                color = TrackProColors.textMuted,
                            )
                        }
                    } else {
                        // weight(1f) limits the LazyColumn to the height left under the headers,
                        // so only the rows scroll.
                        LazyColumn(
                            Modifier
                                .weight(1f)
                                .fillMaxWidth()
                                .padding(horizontal = 16.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            // Ticket ids serve as item keys and must be unique within the list,
                            // since LazyColumn rejects duplicate keys.
                            items(visibleTickets, key = { it.id }) { t ->
                                GlassSurface(
                                    Modifier
                                        .fillMaxWidth()
                                        .clickable { route = SupportRoute.Conversation(t.id) },
                                    cornerRadius = 14.dp,
                                    elevated = false,
                                ) {
                                    // An empty ticketNumber is passed as null so the row can
                                    // handle it as missing. The date text comes from
                                    // ticketDateHint.
                                    WhmcsTicketListRow(
                                        ticketNumber = t.ticketNumber.ifEmpty { null },
                                        date = ticketDateHint(t),
                                        subject = t.subject,
                                        replies = t.replyCount,
                                        status = t.status,
                                    )
                                }
                            }
                            item {
                                // Trailing space so the last row does not sit flush against the
                                // bottom edge when scrolled to the end.
                                Spacer(Modifier.height(24.dp))
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Used by both ticket-type chips. Only the unselected label color and the selected container and
 * label colors are set; every other color keeps the FilterChipDefaults values.
 */
@Composable
internal fun chipColors(): SelectableChipColors = FilterChipDefaults.filterChipColors(
    labelColor = TrackProColors.textMuted,
    selectedContainerColor = TrackProColors.pink.copy(alpha = 0.25f),
    selectedLabelColor = TrackProColors.textPrimary,
)
