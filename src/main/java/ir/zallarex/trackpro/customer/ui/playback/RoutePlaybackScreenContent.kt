/*
 * Holds the back-arrow icon content for the route playback screen. It is tinted with the theme's
 * primary text color, and its null description leaves it silent for screen readers.
 */
package ir.zallarex.trackpro.customer.ui.playback

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import ir.zallarex.trackpro.customer.ui.theme.TrackProColors

/**
 * The back-arrow icon content is created once and reused. AutoMirrored flips it in right-to-left
 * layouts.
 */
internal object RoutePlaybackScreenContent {
    internal val backIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Outlined.ArrowBack, null, tint = TrackProColors.textPrimary) }
}
