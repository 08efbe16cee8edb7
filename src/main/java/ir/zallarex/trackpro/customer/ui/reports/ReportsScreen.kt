/*
 * Shows a report screen with a fixed last-seven-days date range, a side rail for choosing one of
 * four report kinds, and a button that loads that kind's rows from TrackProApi into a scrolling
 * list. ReportsScreen holds all the state: the chosen rail index, the loaded rows and an error
 * text. It passes the index and a setter to ReportTypeRail, while DateField and ReportItem only
 * display values. Loading runs only when the button is tapped, in a coroutine scope tied to the
 * screen, so switching the rail type keeps the previous rows on screen until the next tap.
 */
package ir.zallarex.trackpro.customer.ui.reports

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowForward
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.zallarex.trackpro.customer.network.ReportItemDto
import ir.zallarex.trackpro.customer.network.TrackProApi
import ir.zallarex.trackpro.customer.ui.components.GlassBackground
import ir.zallarex.trackpro.customer.ui.components.GlassSurface
import ir.zallarex.trackpro.customer.ui.theme.TrackProColors
import ir.zallarex.trackpro.customer.ui.util.toPersianDigits
import java.time.LocalDate
import kotlinx.coroutines.launch

/**
 * Each pair is the type key sent to fetchReportsData and its rail label. selectedType indexes this list,
 * so reordering it changes both the rail order and which key is requested.
 */
private val reportTypes = listOf(
    "speed" to "گزارش سرعت",
    "stop" to "گزارش توقف",
    "geofence" to "گزارش حصار",
    "distance" to "گزارش مسافت"
)

@Composable
fun ReportsScreen(
    api: TrackProApi,
    isDemo: Boolean,
    selectedId: Long?,
    onBack: () -> Unit
) {
    // Index into reportTypes. It starts at 0, so the first pair's key is requested until the rail
    // is tapped.
    var selectedType by remember { mutableIntStateOf(0) }
    var reports by remember { mutableStateOf<List<ReportItemDto>>(emptyList()) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // Both bounds are ISO dates (yyyy-MM-dd) computed once, when the screen first composes, so
    // from is always seven days before to. They are not recomputed while the screen stays shown,
    // and nothing here lets the user edit them.
    val from = remember { LocalDate.now().minusDays(7).toString() }
    val to = remember { LocalDate.now().toString() }

    Box(Modifier.fillMaxSize()) {
        GlassBackground()
        Column(Modifier.fillMaxSize()) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Outlined.ArrowForward, null, tint = TrackProColors.textPrimary) }
                Text("گزارش", style = MaterialTheme.typography.titleLarge, color = TrackProColors.textPrimary, fontWeight = FontWeight.SemiBold)
            }
            // The content column takes whatever width is left beside the fixed 72dp rail.
            Row(Modifier.weight(1f).padding(horizontal = 8.dp, vertical = 4.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                Column(Modifier.weight(1f).padding(start = 4.dp, end = 10.dp), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
                    DateField("شروع", from)
                    DateField("پایان", to)
                    // Shown only while error is non-null. A failure whose exception has no message
                    // sets it to null, so no text appears.
                    error?.let { Text(it, color = TrackProColors.danger, fontSize = 12.sp) }
                    // weight(1f) gives the list the height between the date fields and the button,
                    // which keeps the button at the bottom of the column.
                    LazyColumn(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) { items(reports) { item -> ReportItem(item) } }
                    // The whole 52dp surface is the tap target, not only its label.
                    GlassSurface(Modifier.fillMaxWidth().height(52.dp).clickable {
                        // In demo mode this only sets a message and makes no network call, so any
                        // rows already loaded stay in place.
                        if (isDemo) error = "در حالت دمو گزارش واقعی نیست" else scope.launch {
                            try {
                                // A null items list in the response becomes an empty list, so the
                                // list is cleared instead of keeping old rows.
                                reports = api.fetchReportsData(reportTypes[selectedType].first, selectedId, from, to).items.orEmpty()
                                // An earlier failure message is cleared only after a successful
                                // load.
                                error = null
                            } catch (e: Exception) {
                                // On failure the previous rows stay shown; only the message
                                // changes.
                                error = e.message
                            }
                        }
                    }, cornerRadius = 26.dp) {
                        Text("دریافت گزارش", Modifier.align(Alignment.Center), color = TrackProColors.pink, fontWeight = FontWeight.SemiBold)
                    }
                }
                // The rail reports taps back through this setter. The new index both moves the
                // rail highlight and picks the key used on the next fetch.
                ReportTypeRail(selectedType) { selectedType = it }
            }
        }
    }
}

@Composable
private fun ReportTypeRail(selected: Int, onSelect: (Int) -> Unit) {
    Column(
        Modifier
            .width(72.dp)
            .fillMaxHeight()
            .clip(RoundedCornerShape(18.dp))
            .background(Color.White.copy(alpha = 0.06f))
    ) {
        // Each cell has weight 1f, so the four types split the rail height equally. A divider is
        // drawn before every cell except the first.
        reportTypes.forEachIndexed { index, (_, label) ->
            if (index > 0) HorizontalDivider(color = TrackProColors.glassStroke.copy(alpha = 0.35f))
            Box(
                Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .clickable { onSelect(index) }
                    .background(if (index == selected) Color.White.copy(alpha = 0.16f) else Color.Transparent)
                    .padding(horizontal = 4.dp),
                contentAlignment = Alignment.CenterEnd
            ) {
                // Label is drawn vertically along the narrow rail
                Text(
                    label,
                    modifier = Modifier
                        .graphicsLayer { rotationZ = -90f }
                        .width(128.dp),
                    color = TrackProColors.textPrimary,
                    fontSize = 11.sp,
                    textAlign = TextAlign.End,
                    lineHeight = 14.sp
                )
            }
        }
    }
}

@Composable
private fun DateField(label: String, value: String) {
    // There is no click handler, so the field and its calendar icon only display the date.
    GlassSurface(Modifier.fillMaxWidth().height(56.dp), cornerRadius = 20.dp) {
        Row(Modifier.fillMaxSize().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(label, color = TrackProColors.textMuted)
            // weight(1f) pushes the value toward the icon, away from the label. Its digits are
            // converted before display.
            Text(toPersianDigits(value), modifier = Modifier.weight(1f), color = TrackProColors.textPrimary, fontWeight = FontWeight.Medium, textAlign = TextAlign.End)
            Icon(Icons.Outlined.CalendarMonth, null, tint = TrackProColors.textPrimary)
        }
    }
}

/** One report row: title and time, then the value and the distance where there are. */
@Composable
private fun ReportItem(item: ReportItemDto) {
    GlassSurface(Modifier.fillMaxWidth(), cornerRadius = 16.dp) {
        Column(Modifier.padding(horizontal = 14.dp, vertical = 10.dp)) {
            // Uses title, falls back to type, and shows a dash when both are null.
            Text(item.title ?: item.type ?: "—", color = TrackProColors.textPrimary, fontWeight = FontWeight.Medium)
            // For an ISO timestamp shaped yyyy-MM-ddTHH:mm:ss, take(16) keeps yyyy-MM-ddTHH:mm and
            // the T becomes a space. Strings of any other shape are still cut at 16 characters.
            item.at?.let { Text(toPersianDigits(it.take(16).replace('T', ' ')), color = TrackProColors.textMuted, fontSize = 12.sp) }
            // SpaceBetween puts the value and distance at opposite ends. If only one is present,
            // it sits at the start.
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                item.value?.let { Text(toPersianDigits(it), color = TrackProColors.cyan, fontSize = 13.sp) }
                item.distanceHuman?.let { Text(toPersianDigits(it), color = TrackProColors.textMuted, fontSize = 13.sp) }
            }
        }
    }
}
