/*
 * Supplies a composable lambda that draws the outlined back arrow, which auto-mirrors for
 * right-to-left layouts and is tinted with the theme's primary text colour.
 */
package ir.zallarex.trackpro.customer.ui.alerts

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import ir.zallarex.trackpro.customer.ui.theme.TrackProColors

internal val backArrowIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = null, tint = TrackProColors.textPrimary)
    }
