/*
 * A stateless Compose panel for replaying a recorded route. It has a direction toggle, a speed
 * slider, play/pause and previous/next buttons, a position slider, and time labels. It keeps no
 * state of its own. Every value arrives as a parameter and every user action leaves through a
 * callback, so the caller owns playIndex, isPlaying, speedIndex and showDirection and must pass
 * updated values back before any control visibly moves. Speed travels as an index into
 * PlaybackSpeedSteps, not as a multiplier.
 */
package ir.zallarex.trackpro.customer.ui.playback

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material.icons.outlined.Speed
import androidx.compose.material.icons.outlined.Pause
import androidx.compose.material.icons.outlined.SkipNext
import androidx.compose.material.icons.outlined.SkipPrevious
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ir.zallarex.trackpro.customer.ui.components.AppleGlass
import ir.zallarex.trackpro.customer.ui.theme.TrackProColors
import ir.zallarex.trackpro.customer.ui.util.toPersianDigits

/**
 * Ordered speed multipliers; the speed slider and label address this list by index, so its eight
 * entries give valid indices 0..7.
 */
val PlaybackSpeedSteps = listOf(0.5f, 1f, 2f, 3f, 5f, 8f, 12f, 16f)

/**
 * Precondition: speedIndex must lie in 0..PlaybackSpeedSteps.lastIndex, because the speed label
 * indexes the list directly and an out-of-range value throws. playIndex is expected in
 * 0..lastIndex.
 */
@Composable
fun RoutePlaybackControls(
    playIndex: Int,
    lastIndex: Int,
    isPlaying: Boolean,
    speedIndex: Int,
    currentTimeLabel: String,
    startLabel: String,
    endLabel: String,
    showDirection: Boolean,
    onPlayIndexChange: (Int) -> Unit,
    onPlayingChange: (Boolean) -> Unit,
    onSpeedIndexChange: (Int) -> Unit,
    onShowDirectionChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    val shape = RoundedCornerShape(20.dp)
    // The panel is clipped before the backgrounds are drawn, so both layers and the border follow
    // the rounded corners. The glass brush is painted over the dark translucent fill. Padding
    // comes last, so the content sits inside the border.
    Column(
        modifier =
            modifier
                .fillMaxWidth()
                .clip(shape)
                .background(Color(0xFF121420).copy(alpha = 0.92f))
                .background(AppleGlass.fillBrush())
                .border(
                    0.75.dp,
                    AppleGlass.borderBrush(),
                    shape,
                ).padding(horizontal = 14.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Tapping the checkbox forwards the new checked value to the caller unchanged.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(
                checked = showDirection,
                onCheckedChange = onShowDirectionChange,
                colors =
                    CheckboxDefaults.colors(
                        checkedColor = TrackProColors.pink,
                    ),
            )
            Text(
                "جهت مسیر",
                style = MaterialTheme.typography.labelMedium,
                color = TrackProColors.textMuted,
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(Icons.Outlined.Speed, null, Modifier.size(20.dp), tint = TrackProColors.textMuted)
            // steps is the number of ticks between the two ends, so size - 2 = 6 gives 8 snap
            // positions, 0 through 7, one per multiplier. The float is truncated with toInt and
            // then clamped, so for example a value of 3.0 reports index 3, which is 3x.
            Slider(
                value = speedIndex.toFloat(),
                onValueChange = { onSpeedIndexChange(it.toInt().coerceIn(0, PlaybackSpeedSteps.lastIndex)) },
                modifier = Modifier.weight(1f),
                valueRange = 0f..PlaybackSpeedSteps.lastIndex.toFloat(),
                steps = PlaybackSpeedSteps.size - 2,
                colors =
                    SliderDefaults.colors(
                        thumbColor = TrackProColors.pink,
                        activeTrackColor = TrackProColors.pink,
                        inactiveTrackColor = Color.White.copy(alpha = 0.12f),
                    ),
            )
            // The label comes from Float.toString, so 1f shows as "1.0" and 0.5f as "0.5" before
            // the digits are converted and the × sign is appended.
            Text(
                PlaybackSpeedSteps[speedIndex].toString().toPersianDigits() + "×",
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.SemiBold,
                color = TrackProColors.cyan,
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The button is disabled at index 0. The lower clamp also keeps the reported index
                // from going below 0.
                IconButton(
                    onClick = { onPlayIndexChange((playIndex - 1).coerceAtLeast(0)) },
                    enabled = playIndex > 0,
                ) { Icon(Icons.Outlined.SkipPrevious, "قبلی") }
                // The round button reports the opposite of isPlaying and leaves playIndex alone.
                // It shows Pause while playing and PlayArrow otherwise.
                Box(
                    Modifier
                        .size(48.dp)
                        .clip(CircleShape)
                        .background(
                            Brush.linearGradient(
                                listOf(TrackProColors.pink, TrackProColors.purple),
                            ),
                        ).clickable { onPlayingChange(!isPlaying) },
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        if (isPlaying) Icons.Outlined.Pause else Icons.Outlined.PlayArrow,
                        null,
                        Modifier.size(28.dp),
                        tint = Color.White,
                    )
                }
                // The button is disabled once playIndex reaches lastIndex, and the clamp caps the
                // reported index at lastIndex.
                IconButton(
                    onClick = { onPlayIndexChange((playIndex + 1).coerceAtMost(lastIndex)) },
                    enabled = playIndex < lastIndex,
                ) { Icon(Icons.Outlined.SkipNext, "بعدی") }
            }
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Scrubbing reports a pause before it reports the new index, so playback stops
                // while the user drags. The upper bound is raised to at least 1 so the range never
                // collapses to a single point. With lastIndex 0 the range is 0..1 with 0 steps,
                // and coerceAtMost(0) keeps the reported index at 0. With lastIndex 10, 9 steps
                // give 11 positions, 0..10.
                Slider(
                    value = playIndex.toFloat(),
                    onValueChange = {
                        onPlayingChange(false)
                        onPlayIndexChange(it.toInt().coerceAtMost(lastIndex))
                    },
                    valueRange = 0f..lastIndex.coerceAtLeast(1).toFloat(),
                    steps = (lastIndex.coerceAtLeast(1) - 1),
                    colors =
                        SliderDefaults.colors(
                            thumbColor = TrackProColors.cyan,
                            activeTrackColor = TrackProColors.cyan,
                            inactiveTrackColor = Color.White.copy(alpha = 0.12f),
                        ),
                )
                // The caller's label for the current position is shown as given; nothing here
                // formats it.
                Text(
                    currentTimeLabel,
                    style = MaterialTheme.typography.labelSmall,
                    color = TrackProColors.textPrimary,
                    fontWeight = FontWeight.Medium,
                )
            }
        }
        // SpaceBetween pushes the start label to one edge and the end label to the other, under
        // the controls.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                startLabel,
                style = MaterialTheme.typography.labelSmall,
                color = TrackProColors.textMuted,
            )
            Text(
                endLabel,
                style = MaterialTheme.typography.labelSmall,
                color = TrackProColors.textMuted,
            )
        }
    }
}
