/*
 * Renders the support ticket list: a header with active and total counts, a row of filter chips,
 * and a table whose header and rows share fixed column widths. Pure helpers map status codes to
 * labels, format timestamps, pick which timestamp a row shows and filter a list by a TicketFilter.
 * The table header and both row composables use the same width, padding and gap constants, so
 * columns line up only while all three keep those constants in step. Numbers and dates pass
 * through toPersianDigits before they are displayed.
 */
package ir.zallarex.trackpro.customer.ui.support

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronLeft
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ir.zallarex.trackpro.customer.network.TicketDto
import ir.zallarex.trackpro.customer.ui.components.GlassSurface
import ir.zallarex.trackpro.customer.ui.components.TrackProGradientTitle
import ir.zallarex.trackpro.customer.ui.theme.TrackProColors
import ir.zallarex.trackpro.customer.ui.util.toPersianDigits

/**
 * These column widths are shared by WhmcsTicketTableHeader, WhmcsTicketRow and WhmcsTicketListRow.
 * With 14 dp of padding on each side and a 4 dp gap between the five cells, the fixed part is 76 +
 * 70 + 52 + 20 + 4×4 + 2×14 = 262 dp. The subject column takes whatever is left of the row width.
 */
private val TicketColNumber = 76.dp
private val TicketColStatus = 70.dp
private val TicketColDate = 52.dp
private val TicketColChevron = 20.dp
private val TicketRowHPad = 14.dp
private val TicketColGap = 4.dp

/**
 * Maps the three known status codes to display labels. Any other code is returned unchanged, so an
 * unexpected status shows as its raw code instead of failing.
 */
internal fun ticketStatusLabel(status: String): String =
    when (status) {
        "open" -> "باز"
        "answered" -> "پاسخ داده شده"
        "closed" -> "بسته"
        else -> status
    }

/**
 * Short variant for the narrow status column. It differs from ticketStatusLabel only for
 * "answered", and unknown codes fall through to ticketStatusLabel, which returns them unchanged.
 */
internal fun ticketStatusShortLabel(status: String): String =
    when (status) {
        "answered" -> "پاسخ‌شده"
        "closed" -> "بسته"
        "open" -> "باز"
        else -> ticketStatusLabel(status)
    }

/**
 * Keeps the first 16 characters, then turns 'T' into a space and '-' into '/'. So
 * YYYY-MM-DDThh:mm:ss becomes YYYY/MM/DD hh:mm before digit conversion, and seconds and any zone
 * suffix are dropped. A shorter input is kept whole, and an empty one stays empty.
 */
internal fun formatTicketDate(iso: String): String =
    iso.take(16).replace('T', ' ').replace('-', '/').toPersianDigits()

/**
 * Prefers the last update time and falls back to the creation time when updatedAt is null.
 */
internal fun ticketSortDate(t: TicketDto): String = t.updatedAt ?: t.createdAt

/**
 * The when is exhaustive over TicketFilter, so a new entry will not compile until it is handled
 * here and given a label in TicketFilterRow.
 */
internal fun filterTickets(list: List<TicketDto>, filter: TicketFilter): List<TicketDto> =
    when (filter) {
        TicketFilter.All -> list
        // Active means open or answered. A status outside the three known codes appears only under
        // All.
        TicketFilter.Active -> list.filter { it.status == "open" || it.status == "answered" }
        TicketFilter.Closed -> list.filter { it.status == "closed" }
    }

/**
 * Shows the title beside an active/total summary. Both counts come from the caller and are not
 * computed from any list here.
 */
@Composable
fun SupportListHeader(total: Int, active: Int, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        TrackProGradientTitle("مرکز تیکت")
        Text(
            "${active.toString().toPersianDigits()} فعال · ${total.toString().toPersianDigits()} کل",
            style = MaterialTheme.typography.labelMedium,
            color = TrackProColors.cyan,
        )
    }
}

@Composable
fun TicketFilterRow(
    selected: TicketFilter,
    onSelect: (TicketFilter) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Rebuilt on each recomposition and used only as the background of the selected chip.
    val brush = Brush.linearGradient(listOf(TrackProColors.pink, TrackProColors.purple))
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // One chip per TicketFilter entry, in declaration order. The selected chip gets the
        // gradient and white semibold text; the others get a faint fill, a hairline border and
        // muted text.
        TicketFilter.entries.forEach { option ->
            val active = option == selected
            // Modifier order matters here. clip comes first so the background and click ripple
            // stay inside the rounded shape, and padding comes after clickable so the padded area
            // is part of the tap target.
            Text(
                text = when (option) {
                    TicketFilter.All -> "همه"
                    TicketFilter.Active -> "فعال"
                    TicketFilter.Closed -> "بسته"
                },
                modifier = Modifier
                    .clip(RoundedCornerShape(14.dp))
                    .then(
                        if (active) {
                            Modifier.background(brush)
                        } else {
                            Modifier
                                .background(Color.White.copy(alpha = 0.05f))
                                .border(
                                    0.5.dp,
                                    Color.White.copy(alpha = 0.1f),
                                    RoundedCornerShape(14.dp),
                                )
                        },
                    )
                    .clickable { onSelect(option) }
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                color = if (active) Color.White else TrackProColors.textMuted,
                style = MaterialTheme.typography.labelMedium,
                fontWeight = if (active) FontWeight.SemiBold else FontWeight.Normal,
            )
        }
    }
}

@Composable
fun WhmcsTicketTableHeader(modifier: Modifier = Modifier) {
    // Mirrors the row layout with the same horizontal padding, gap and column widths so each
    // heading sits over its cell. Only the subject heading is weighted, so it absorbs width
    // changes.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = TicketRowHPad, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(TicketColGap),
    ) {
        Text(
            "شماره",
            modifier = Modifier.width(TicketColNumber),
            style = MaterialTheme.typography.labelSmall,
            color = TrackProColors.textMuted,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
        )
        Text(
            "موضوع",
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.labelSmall,
            color = TrackProColors.textMuted,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
        )
        Text(
            "وضعیت",
            modifier = Modifier.width(TicketColStatus),
            style = MaterialTheme.typography.labelSmall,
            color = TrackProColors.textMuted,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            maxLines = 1,
        )
        Text(
            "تاریخ",
            modifier = Modifier.width(TicketColDate),
            style = MaterialTheme.typography.labelSmall,
            color = TrackProColors.textMuted,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.End,
            maxLines = 1,
        )
        // Keeps the header aligned with the chevron column of the rows
        Spacer(Modifier.width(TicketColChevron))
    }
}

@Composable
fun WhmcsTicketRow(
    ticket: TicketDto,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The inner Row is the click target, and clickable is placed before padding so the whole
    // padded row responds, not just its text.
    GlassSurface(modifier.fillMaxWidth(), cornerRadius = 14.dp) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick)
                .padding(horizontal = TicketRowHPad, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(TicketColGap),
        ) {
            // The ticket number is limited to one line and ellipsized to fit its fixed 76 dp
            // column.
            Text(
                ticket.ticketNumber.toPersianDigits(),
                modifier = Modifier.width(TicketColNumber),
                style = MaterialTheme.typography.labelSmall,
                fontWeight = FontWeight.Bold,
                color = TrackProColors.pink,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // weight(1f) gives this column the width left after the fixed cells. Both of its lines
            // are limited to one line and ellipsized, so long subjects never push the status and
            // date columns aside.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .widthIn(min = 0.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    ticket.subject,
                    style = MaterialTheme.typography.bodySmall,
                    fontWeight = FontWeight.Medium,
                    color = TrackProColors.textPrimary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    ticket.typeLabel,
                    style = MaterialTheme.typography.labelSmall,
                    color = TrackProColors.textMuted,
                    fontSize = 10.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Box(
                modifier = Modifier.width(TicketColStatus),
                contentAlignment = Alignment.Center,
            ) {
                // The short chip shows the local short label, so the ticket's statusLabel is not
                // shown here.
                TicketStatusChip(
                    status = ticket.status,
                    statusLabel = ticket.statusLabel,
                    short = true,
                )
            }
            // Shows updatedAt, or createdAt when that is null, formatted and then cut to its first
            // ten characters. For a full timestamp this keeps the YYYY/MM/DD part as long as each
            // digit stays one character.
            Text(
                formatTicketDate(ticketSortDate(ticket)).take(10),
                modifier = Modifier.width(TicketColDate),
                style = MaterialTheme.typography.labelSmall,
                fontSize = 10.sp,
                color = TrackProColors.textMuted,
                textAlign = TextAlign.End,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // With contentDescription null, accessibility services treat the chevron as
            // decorative. Its 20 dp size is the width the header's Spacer reserves.
            Icon(
                Icons.Outlined.ChevronLeft,
                contentDescription = null,
                modifier = Modifier.size(TicketColChevron),
                tint = TrackProColors.textMuted,
            )
        }
    }
}

/** A section title inside the support cards. */
@Composable
fun WhmcsSectionHeader(text: String, modifier: Modifier = Modifier) {
    Text(
        text,
        modifier = modifier.fillMaxWidth(),
        style = MaterialTheme.typography.titleSmall,
        fontWeight = FontWeight.SemiBold,
        color = TrackProColors.textPrimary,
    )
}

/**
 * One ticket in the table, in the header's columns: number, subject with its reply count, status
 * and date. A missing number shows a dash. The caller's surface takes the click.
 */
@Composable
fun WhmcsTicketListRow(
    ticketNumber: String?,
    date: String,
    subject: String,
    replies: Int,
    status: String,
    modifier: Modifier = Modifier,
) {
    // Uses the same padding, gap and column widths as WhmcsTicketTableHeader so this row aligns
    // under it.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = TicketRowHPad, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(TicketColGap),
    ) {
        Text(
            ticketNumber?.toPersianDigits() ?: "—",
            modifier = Modifier.width(TicketColNumber),
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.Bold,
            color = TrackProColors.pink,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Column(Modifier.weight(1f).widthIn(min = 0.dp)) {
            Text(
                subject,
                style = MaterialTheme.typography.bodySmall,
                fontWeight = FontWeight.Medium,
                color = TrackProColors.textPrimary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The reply count sets no maxLines, so unlike the subject it can wrap.
            Text(
                "${replies.toString().toPersianDigits()} پاسخ",
                style = MaterialTheme.typography.labelSmall,
                color = TrackProColors.textMuted,
                fontSize = 10.sp,
            )
        }
        Box(Modifier.width(TicketColStatus), contentAlignment = Alignment.Center) {
            // Passes null for statusLabel because this row receives only the status code.
            TicketStatusChip(status = status, statusLabel = null, short = true)
        }
        // The date is shown exactly as given, with no formatTicketDate call or truncation, so the
        // caller must pass it ready to display. With no overflow set, a long value is clipped
        // rather than ellipsized.
        Text(
            date,
            modifier = Modifier.width(TicketColDate),
            style = MaterialTheme.typography.labelSmall,
            fontSize = 10.sp,
            color = TrackProColors.textMuted,
            textAlign = TextAlign.End,
            maxLines = 1,
        )
        Icon(
            Icons.Outlined.ChevronLeft,
            contentDescription = null,
            modifier = Modifier.size(TicketColChevron),
            tint = TrackProColors.textMuted,
        )
    }
}
