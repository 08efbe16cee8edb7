/*
 * Holds two shared icon lambdas for the home screen: a device-picker menu icon and a tickets chat
 * icon. Each has a spoken description for screen readers.
 */
package ir.zallarex.trackpro.customer.ui.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Chat
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import ir.zallarex.trackpro.customer.ui.theme.TrackProColors

/**
 * Kept as top-level values so each icon lambda is built once and reused on every recomposition.
 */
internal val selectDeviceIcon: @Composable () -> Unit =
    @Composable {
        // The tint is a fixed color rather than a TrackProColors value, so it does not follow the
        // theme.
        Icon(
            imageVector = Icons.Default.Menu,
            contentDescription = "انتخاب دستگاه",
            tint = Color(0xFF2A2A2A)
        )
    }

/**
 * The auto-mirrored chat icon flips in right-to-left layouts.
 */
internal val ticketsIcon: @Composable () -> Unit =
    @Composable {
        Icon(
            imageVector = Icons.AutoMirrored.Outlined.Chat,
            contentDescription = "تیکت و پیام",
            tint = TrackProColors.pink
        )
    }
