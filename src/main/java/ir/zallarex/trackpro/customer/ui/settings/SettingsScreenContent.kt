/*
 * Holds two reusable composable lambdas for the settings screen: a back arrow and a fixed text
 * label. Both are built when the object is first used and shared by every composition. The arrow
 * is auto-mirrored, so it flips in right-to-left layouts.
 */
package ir.zallarex.trackpro.customer.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import ir.zallarex.trackpro.customer.ui.theme.TrackProColors

internal object SettingsScreenContent {
    /**
     * A null contentDescription marks this icon as decorative, so screen readers announce nothing
     * for it.
     */
    val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Outlined.ArrowBack,
            contentDescription = null,
            tint = TrackProColors.textPrimary
        )
    }

    /**
     * The RowScope receiver means this text can only be placed where a RowScope is in scope, such
     * as a button's content.
     */
    val loginCheckLabel: @Composable RowScope.() -> Unit = {
        Text(text = "بررسی لاگین و API")
    }
}
