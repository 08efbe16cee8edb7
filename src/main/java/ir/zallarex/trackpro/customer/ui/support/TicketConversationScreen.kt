/*
 * Shows one support ticket's conversation: it loads the ticket detail from the API, or builds demo
 * data, and renders a header with number, subject and status chip, a scrolling list of reply
 * bubbles, and either a reply input row or a closed notice. All screen state lives in remembered
 * Compose state inside TicketConversationScreen, and the local load function is what fills detail,
 * loading and error, both on entry and after a reply is posted. Closing and replying call the API
 * in coroutines from rememberCoroutineScope and then notify the caller through onTicketChanged.
 * TicketStatusChip and statusColors turn a status string into a label and colors, and
 * TicketReplyBubble places a reply by its author type.
 */
package ir.zallarex.trackpro.customer.ui.support

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.zallarex.trackpro.customer.network.TicketDetailDto
import ir.zallarex.trackpro.customer.network.TicketReplyDto
import ir.zallarex.trackpro.customer.network.TrackProApi
import ir.zallarex.trackpro.customer.ui.components.GlassBackground
import ir.zallarex.trackpro.customer.ui.components.GlassSurface
import ir.zallarex.trackpro.customer.ui.theme.TrackProColors
import ir.zallarex.trackpro.customer.ui.util.toPersianDigits
import kotlinx.coroutines.launch

/**
 * When isDemo is true the screen is read-only: load uses demoTicketDetail instead of the API, and
 * the close and send actions set an error message instead of calling the API.
 */
@Composable
fun TicketConversationScreen(
    ticketId: Long,
    api: TrackProApi,
    isDemo: Boolean,
    onBack: () -> Unit,
    onTicketChanged: () -> Unit = {},
) {
    // Stays null until the first successful load, and the when block below uses that null to pick
    // the full-screen loading or error state.
    var detail by remember { mutableStateOf<TicketDetailDto?>(null) }
    // Starts true so the first frame shows the loading text rather than an empty list.
    var loading by remember { mutableStateOf(true) }
    // Shown full-screen only while detail is null; once a ticket is shown, it appears as a small
    // line under the list.
    var error by remember { mutableStateOf<String?>(null) }
    var replyText by remember { mutableStateOf("") }
    var sending by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()

    // Loading is set only when nothing is shown yet. A refresh after a reply, where detail is
    // already set, leaves loading false, so the conversation stays visible instead of being
    // replaced by the loading text.
    suspend fun load() {
        loading = detail == null
        error = null
        // The demo path returns before any API call and clears loading itself, because the later
        // assignment is skipped.
        if (isDemo) {
            detail = demoTicketDetail(ticketId)
            loading = false
            return
        }
        // A failed fetch keeps the shown ticket, if any, and sets the error.
        runCatching { api.fetchTicket(ticketId) }
            .onSuccess { detail = it }
            .onFailure { error = it.message }
        // Cleared after both success and failure, so a failed first load falls through to the
        // error branch of the when block.
        loading = false
    }

    // Keyed on ticketId and isDemo: a change to either cancels the running load and starts a new
    // one.
    LaunchedEffect(ticketId, isDemo) { load() }

    // Scroll to the newest reply whenever the reply count changes.
    LaunchedEffect(detail?.replies?.size) {
        // The last reply sits at index count - 1, so five replies scroll to index 4; the trailing
        // Spacer item is not the target. With no replies, no scroll happens.
        val count = detail?.replies?.size ?: 0
        if (count > 0) listState.animateScrollToItem(count - 1)
    }

    // While detail is null this is false, so the reply row is already shown during the first load.
    val closed = detail?.status == "closed"

    Box(modifier = Modifier.fillMaxSize()) {
        GlassBackground()
        Column(modifier = Modifier.fillMaxSize().navigationBarsPadding()) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = onBack) {
                    Icon(
                        Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = "بازگشت",
                        tint = TrackProColors.textMuted,
                    )
                }
                // Weight 1f gives this column the width left between the back button and the
                // status chip.
                Column(modifier = Modifier.weight(1f)) {
                    // Shows the ticket number in Persian digits, or an ellipsis until the detail
                    // arrives.
                    Text(
                        text = detail?.ticketNumber?.toPersianDigits() ?: "…",
                        style = MaterialTheme.typography.titleMedium,
                        color = TrackProColors.pink,
                        fontWeight = FontWeight.Bold,
                    )
                    Text(
                        text = detail?.subject ?: "",
                        style = MaterialTheme.typography.labelSmall,
                        color = TrackProColors.textMuted,
                        maxLines = 1,
                    )
                }
                // The chip appears only once a ticket is loaded, and it passes the server's
                // statusLabel, which may be null.
                detail?.let {
                    TicketStatusChip(it.status, it.statusLabel)
                }
            }

            // The type and creation-date row, with the close action, is drawn only for a loaded
            // ticket.
            detail?.let { t ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 4.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = "${t.typeLabel} · ثبت ${formatTicketDate(t.createdAt)}",
                        style = MaterialTheme.typography.labelSmall,
                        color = TrackProColors.textMuted,
                    )
                    // Hidden for closed tickets, so a closed ticket cannot be closed again from
                    // here.
                    if (!closed) {
                        // In demo mode the click only sets the read-only message, which shows
                        // inline because detail is already set.
                        TextButton(
                            onClick = {
                                if (isDemo) {
                                    error = "حساب دمو فقط مشاهده است"
                                    return@TextButton
                                }
                                scope.launch {
                                    try {
                                        // The result of closeTicket replaces the shown ticket
                                        // directly, without a reload; if its status is "closed",
                                        // the close button and reply row give way to the closed
                                        // notice on recomposition.
                                        detail = api.closeTicket(ticketId)
                                        onTicketChanged()
                                    } catch (e: Throwable) {
                                        // On failure the current ticket stays on screen and the
                                        // message shows in the inline error line.
                                        error = e.message
                                    }
                                }
                            },
                        ) {
                            Text("بستن تیکت", color = TrackProColors.danger)
                        }
                    }
                }
            }

            when {
                // Branch order matters: loading wins first, an error takes the whole area only
                // when there is no ticket, and every other case shows the list.
                loading && detail == null -> {
                    Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                        Text("در حال بارگذاری…", color = TrackProColors.textMuted)
                    }
                }
                error != null && detail == null -> {
                    Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                        Text(error ?: "", color = TrackProColors.danger)
                    }
                }
                else -> {
                    LazyColumn(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp),
                        state = listState,
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // Replies are keyed by id so items keep their identity across reloads;
                        // LazyColumn requires these keys to be unique.
                        items(detail?.replies ?: emptyList(), key = { it.id }) { reply ->
                            TicketReplyBubble(reply)
                        }
                        // A trailing spacer keeps the last bubble off the input row.
                        item { Spacer(Modifier.height(8.dp)) }
                    }
                }
            }

            // Limited to when a ticket is shown, because without one the full-screen error branch
            // already displays the message.
            error?.takeIf { detail != null }?.let {
                Text(
                    it,
                    modifier = Modifier.padding(horizontal = 16.dp),
                    style = MaterialTheme.typography.labelSmall,
                    color = TrackProColors.danger,
                )
            }

            if (!closed) {
                // imePadding lifts the input row above the soft keyboard.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .imePadding()
                        .padding(12.dp),
                    verticalAlignment = Alignment.Bottom,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Disabled in demo mode and while a reply is being sent, so the draft cannot
                    // change mid-request.
                    OutlinedTextField(
                        value = replyText,
                        onValueChange = { replyText = it },
                        modifier = Modifier
                            .weight(1f)
                            .heightIn(min = 48.dp, max = 120.dp),
                        enabled = !isDemo && !sending,
                        placeholder = { Text("پاسخ خود را بنویسید…") },
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = TrackProColors.textPrimary,
                            unfocusedTextColor = TrackProColors.textPrimary,
                            focusedBorderColor = TrackProColors.pink.copy(alpha = 0.55f),
                            unfocusedBorderColor = Color.White.copy(alpha = 0.12f),
                            cursorColor = TrackProColors.pink,
                        ),
                    )
                    GlassSurface(
                        modifier = Modifier.height(48.dp),
                        cornerRadius = 14.dp,
                    ) {
                        // The body is trimmed and a blank one is ignored; the button's enabled
                        // check uses isNotBlank, so whitespace-only text also keeps the button
                        // disabled.
                        IconButton(
                            onClick = {
                                val body = replyText.trim()
                                if (body.isEmpty()) return@IconButton
                                if (isDemo) {
                                    error = "حساب دمو فقط مشاهده است"
                                    return@IconButton
                                }
                                scope.launch {
                                    // Sending stays true through both the post and the following
                                    // reload, so the field and button stay disabled until the
                                    // refreshed ticket arrives.
                                    sending = true
                                    error = null
                                    try {
                                        api.postTicketReply(ticketId, body)
                                        // The draft is cleared only after the post succeeds, so a
                                        // failed send keeps the typed text.
                                        replyText = ""
                                        onTicketChanged()
                                        // `load` catches its own failures into `error`, so a
                                        // failed refresh does not reach the catch below. If the
                                        // refresh fails, the shown ticket stays.
                                        load()
                                    } catch (e: Throwable) {
                                        error = e.message
                                    } finally {
                                        // Runs on success, failure and coroutine cancellation
                                        // alike, so the input never stays locked.
                                        sending = false
                                    }
                                }
                            },
                            enabled = !sending && replyText.isNotBlank(),
                        ) {
                            Icon(
                                Icons.AutoMirrored.Filled.Send,
                                contentDescription = "ارسال",
                                tint = TrackProColors.pink,
                            )
                        }
                    }
                }
            } else {
                // For a closed ticket, this notice replaces the input row.
                GlassSurface(
                    modifier = Modifier.fillMaxWidth().padding(16.dp),
                    cornerRadius = 14.dp,
                ) {
                    Text(
                        "این تیکت بسته شده است",
                        modifier = Modifier.padding(16.dp),
                        color = TrackProColors.textMuted,
                    )
                }
            }
        }
    }
}

/**
 * Short mode always uses ticketStatusShortLabel with tighter padding and a 10 sp font; the normal
 * mode prefers the server's label and falls back to ticketStatusLabel(status) when it is null.
 */
@Composable
fun TicketStatusChip(
    status: String,
    statusLabel: String?,
    short: Boolean = false,
) {
    val label = if (short) ticketStatusShortLabel(status) else (statusLabel ?: ticketStatusLabel(status))
    // The background and foreground colors both come from the raw status, not from the label
    // shown.
    val (bg, fg) = statusColors(status)
    Text(
        text = label,
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(bg)
            .padding(horizontal = if (short) 6.dp else 10.dp, vertical = if (short) 2.dp else 4.dp),
        color = fg,
        fontSize = if (short) 10.sp else MaterialTheme.typography.labelSmall.fontSize,
        fontWeight = FontWeight.SemiBold,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.labelSmall,
    )
}

/**
 * Draws one reply as a chat bubble under an author caption.
 */
@Composable
fun TicketReplyBubble(reply: TicketReplyDto) {
    // Any authorType other than "staff" is treated as the user's own reply.
    val isStaff = reply.authorType == "staff"
    // Start and End follow the layout direction, so in a right-to-left layout staff replies sit on
    // the right and the user's on the left.
    val align = if (isStaff) Alignment.Start else Alignment.End
    val bubbleColor = if (isStaff) {
        Color.White.copy(alpha = 0.08f)
    } else {
        TrackProColors.pink.copy(alpha = 0.18f)
    }
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = align,
    ) {
        Text(
            text = if (isStaff) "پشتیبانی آلفاترک" else "شما",
            modifier = Modifier.padding(horizontal = 4.dp, vertical = 2.dp),
            style = MaterialTheme.typography.labelSmall,
            color = TrackProColors.textMuted,
        )
        // At 92 percent width, the bubble leaves a gap on the far side, which makes its alignment
        // visible.
        Box(
            modifier = Modifier
                .fillMaxWidth(0.92f)
                .clip(RoundedCornerShape(16.dp))
                .background(bubbleColor)
                .padding(horizontal = 14.dp, vertical = 10.dp),
        ) {
            Column {
                Text(
                    text = reply.body,
                    style = MaterialTheme.typography.bodyMedium,
                    color = TrackProColors.textPrimary,
                )
                Text(
                    text = formatTicketDate(reply.createdAt),
                    modifier = Modifier.padding(top = 6.dp),
                    style = MaterialTheme.typography.labelSmall,
                    color = TrackProColors.textMuted,
                )
            }
        }
    }
}

/**
 * Returns a pair of background and foreground colors: "answered" uses cyan, "closed" uses muted
 * text on faint white, and any other status, including an unknown one, uses the mapRoute color.
 * Except for "closed", the background is the foreground color at 20 percent alpha.
 */
fun statusColors(status: String): Pair<Color, Color> = when (status) {
    "answered" -> TrackProColors.cyan.copy(alpha = 0.2f) to TrackProColors.cyan
    "closed" -> Color.White.copy(alpha = 0.08f) to TrackProColors.textMuted
    else -> TrackProColors.mapRoute.copy(alpha = 0.2f) to TrackProColors.mapRoute
}
