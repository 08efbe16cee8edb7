/*
 * Holds the skip-back and skip-forward icon contents for the route playback controls. Both are
 * tinted with the theme's primary text color.
 */
package ir.zallarex.trackpro.customer.ui.playback

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.SkipNext
import androidx.compose.material.icons.outlined.SkipPrevious
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import ir.zallarex.trackpro.customer.ui.theme.TrackProColors

/**
 * Skip icon contents are created once and shared by every composition. Null descriptions mark them
 * as decorative.
 */
internal object RoutePlaybackControlsContent {
    /**
     * These icons are not from the auto-mirrored set, so they keep the same direction in
     * right-to-left layouts.
     */
    internal val skipPreviousIcon: @Composable () -> Unit = { Icon(Icons.Outlined.SkipPrevious, null, tint = TrackProColors.textPrimary) }
    internal val skipNextIcon: @Composable () -> Unit = { Icon(Icons.Outlined.SkipNext, null, tint = TrackProColors.textPrimary) }
}
