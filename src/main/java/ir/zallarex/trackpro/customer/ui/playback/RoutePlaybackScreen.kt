/*
 * Shows a playback of one device's recorded positions over the last 24 hours. A keyed effect loads
 * the history from the API into remembered state, and a second effect steps a play index through
 * it on a timer. Progress, point counter and time labels are derived from that index and list on
 * each recomposition. The map receives only the progress fraction. The controls receive the state
 * plus callbacks and write any change back into the same variables.
 */
package ir.zallarex.trackpro.customer.ui.playback

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ir.zallarex.trackpro.customer.network.PositionHistoryPointDto
import ir.zallarex.trackpro.customer.network.TrackProApi
import ir.zallarex.trackpro.customer.ui.components.GlassBackground
import ir.zallarex.trackpro.customer.ui.components.GlassSurface
import ir.zallarex.trackpro.customer.ui.components.TrackProGradientTitle
import ir.zallarex.trackpro.customer.ui.theme.TrackProColors
import ir.zallarex.trackpro.customer.ui.util.toPersianDigits
import kotlinx.coroutines.delay

/** پخش مسیر تاریخچهٔ موقعیت دستگاه در ۲۴ ساعت اخیر. */
@Composable
fun RoutePlaybackScreen(
    api: TrackProApi,
    isDemo: Boolean,
    deviceId: Long,
    deviceLabel: String,
    onBack: () -> Unit,
) {
    // Index into points, kept within 0..maxIndex by the playback loop and reset to 0 after each
    // successful load.
    var playIndex by remember { mutableIntStateOf(0) }
    var isPlaying by remember { mutableStateOf(false) }
    var speedIndex by remember { mutableIntStateOf(3) }
    var showDirection by remember { mutableStateOf(true) }
    var points by remember { mutableStateOf<List<PositionHistoryPointDto>>(emptyList()) }
    var loadError by remember { mutableStateOf<String?>(null) }

    // Runs again whenever deviceId or isDemo changes, clearing any earlier error first. Demo mode
    // empties the list and makes no request, and a non-positive id shows a prompt instead of
    // fetching.
    LaunchedEffect(deviceId, isDemo) {
        loadError = null
        if (isDemo) {
            points = emptyList()
            return@LaunchedEffect
        }
        if (deviceId <= 0L) {
            loadError = "ابتدا یک دستگاه روی نقشه انتخاب کنید."
            return@LaunchedEffect
        }
        // Any exception from the fetch becomes the error text. A success replaces the list and
        // rewinds to the first point.
        runCatching { api.fetchPositionHistory(deviceId, 24) }
            .onSuccess {
                points = it
                playIndex = 0
            }
            .onFailure { loadError = it.message }
    }

    // Last valid index, never negative. For example, 10 points give 9, while an empty list gives
    // -1, which is coerced to 0.
    val maxIndex = (points.size - 1).coerceAtLeast(0)

    // While playing, moves one point per second at 1×, faster or slower by the chosen speed step,
    // and stops on the last point.
    LaunchedEffect(isPlaying, speedIndex, maxIndex) {
        // isPlaying is re-read on each pass, so a pause from the controls ends the loop after its
        // current delay. A change to any key restarts the effect with the new speed or list
        // length.
        while (isPlaying && playIndex < maxIndex) {
            delay((1000 / PlaybackSpeedSteps[speedIndex]).toLong())
            playIndex++
        }
        // Clears the flag once the last point is reached, so the play control shows as stopped.
        isPlaying = false
    }
    // Fraction of the route already played. With playIndex 3 and maxIndex 9 it is 0.333. It stays
    // 0 for zero or one point to avoid dividing by zero.
    val progress = if (maxIndex > 0) playIndex.toFloat() / maxIndex else 0f
    val currentPoint = points.getOrNull(playIndex)
    val currentLabel = currentPoint?.fixtime?.let { toPersianDigits(it) } ?: "—"
    // The start and end labels keep only the last eight characters of fixtime, while the current
    // label shows the whole string.
    val firstLabel = points.firstOrNull()?.fixtime?.let { toPersianDigits(it.takeLast(8)) } ?: "—"
    val lastLabel = points.lastOrNull()?.fixtime?.let { toPersianDigits(it.takeLast(8)) } ?: "—"

    Box(Modifier.fillMaxSize()) {
        GlassBackground()
        Column(Modifier.fillMaxSize()) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(start = 4.dp, top = 8.dp, end = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = onBack) {
                    Text("→", color = TrackProColors.textSecondary, style = MaterialTheme.typography.titleLarge)
                }
                Column(Modifier.weight(1f)) {
                    TrackProGradientTitle("پخش موقعیت")
                    Text(
                        deviceLabel.ifBlank { "خودرو" },
                        color = TrackProColors.textMuted,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
                // A load error, when present, appears in the header row beside the counter.
                loadError?.let {
                    Text(it, color = TrackProColors.danger, style = MaterialTheme.typography.labelSmall)
                }
                // One-based counter, so index 0 of 10 points reads 1/10, shown in Persian digits.
                Text(
                    "${toPersianDigits((playIndex + 1).toString())}/${toPersianDigits(points.size.toString())}",
                    color = TrackProColors.cyan,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.labelLarge,
                )
            }

            Box(Modifier.weight(1f).padding(horizontal = 14.dp, vertical = 8.dp)) {
                GlassSurface(
                    Modifier
                        .fillMaxSize()
                        .shadow(18.dp, RoundedCornerShape(22.dp), ambientColor = TrackProColors.purple.copy(alpha = 0.3f)),
                    cornerRadius = 22.dp,
                ) {
                    RoutePlaybackMap(
                        progress = progress,
                        modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(22.dp)),
                    )
                }
                // Drawn in the same Box as the map, aligned to the bottom so it overlays the map.
                RoutePlaybackControls(
                    playIndex = playIndex,
                    lastIndex = maxIndex,
                    isPlaying = isPlaying,
                    speedIndex = speedIndex,
                    currentTimeLabel = currentLabel,
                    startLabel = firstLabel,
                    endLabel = lastLabel,
                    showDirection = showDirection,
                    onPlayIndexChange = { playIndex = it },
                    onPlayingChange = { isPlaying = it },
                    onSpeedIndexChange = { speedIndex = it },
                    onShowDirectionChange = { showDirection = it },
                    modifier = Modifier.align(Alignment.BottomCenter).padding(12.dp),
                )
            }
        }
    }
}
