/*
 * Keeps the placeholder screen's back-arrow icon as a shared composable lambda, which
 * ShellPlaceholderScreen passes to its IconButton as content. The auto-mirrored arrow flips in
 * right-to-left layouts.
 */
package ir.zallarex.trackpro.customer.ui.shell

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import ir.zallarex.trackpro.customer.ui.theme.TrackProColors

internal object ShellPlaceholderScreenContent {
    /**
     * Unlike the settings back icon, this one has a contentDescription, so screen readers announce
     * it.
     */
    val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Outlined.ArrowBack,
            contentDescription = "بازگشت",
            tint = TrackProColors.textPrimary
        )
    }
}
