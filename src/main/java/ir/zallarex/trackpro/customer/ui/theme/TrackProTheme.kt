/*
 * Wraps composable content in MaterialTheme with one fixed dark scheme built from TrackProColors
 * plus TrackProTypography, so descendants read colors through MaterialTheme.colorScheme.
 */
package ir.zallarex.trackpro.customer.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Built once at file load; any scheme slot not named here keeps darkColorScheme's default.
 */
private val DarkScheme: ColorScheme = darkColorScheme(
    primary = TrackProColors.pink,
    onPrimary = Color.White,
    secondary = TrackProColors.cyan,
    background = TrackProColors.background,
    onBackground = TrackProColors.textPrimary,
    surface = TrackProColors.backgroundElevated,
    onSurface = TrackProColors.textPrimary,
    outline = TrackProColors.glassStroke,
)

@Composable
fun TrackProTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = DarkScheme,
        typography = TrackProTypography,
        content = content,
    )
}
