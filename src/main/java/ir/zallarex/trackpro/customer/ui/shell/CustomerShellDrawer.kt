/*
 * Renders the customer shell's scrollable side drawer: logo and title, one row per
 * CustomerDrawerItem, a divider, a sign-out row and the build version. The drawer keeps no state
 * of its own. The caller supplies the current route and the unread support count, and it receives
 * taps through onNavigate, which gets the tapped item's route, or through onLogout. Every row is
 * drawn by the private DrawerRow, which is handed its selected flag and optional badge already
 * worked out.
 */
package ir.zallarex.trackpro.customer.ui.shell

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ExitToApp
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ir.zallarex.trackpro.customer.BuildConfig
import ir.zallarex.trackpro.customer.ui.components.GlassSurface
import ir.zallarex.trackpro.customer.ui.components.SanaLogo
import ir.zallarex.trackpro.customer.ui.theme.TrackProColors
import ir.zallarex.trackpro.customer.ui.util.toPersianDigits

/**
 * Side drawer surface used by the persistent shell.
 *
 *  - Fixed 88% of the screen width with a 16dp inner padding.
 *  - Glass-surface rows made clickable.
 *  - Highlights the active destination with the pink accent colour.
 *  - Support row surfaces the unread count as a Persian-digit badge.
 *  - "خروج" sign-out row invokes the caller's logout callback.
 */
@Composable
fun CustomerShellDrawer(
    currentRoute: String?,
    supportBadgeCount: Int,
    onNavigate: (String) -> Unit,
    onLogout: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier is applied first. Padding comes before verticalScroll, so the 16dp
    // inset stays fixed while the content scrolls inside it.
    Column(
        modifier = modifier
            .fillMaxHeight()
            .fillMaxWidth(0.88f)
            .padding(16.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        SanaLogo()
        Text(
            text = "TrackPro مشتری",
            style = MaterialTheme.typography.titleMedium,
            color = TrackProColors.textPrimary,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(top = 8.dp, bottom = 16.dp),
        )

        // Drawer items are shown in enum order; only the Support row gets a badge.
        CustomerDrawerItem.entries.forEach { item ->
            val selected = currentRoute == item.route
            // Only a positive count gives a badge. For example, 0 or -3 gives null and no badge, 5
            // shows 5, and 150 shows 99.
            val badge = if (item.route == CustomerRoutes.Support && supportBadgeCount > 0) {
                // Cap the badge at 99.
                supportBadgeCount.coerceAtMost(99)
            } else {
                null
            }
            // Tapping always calls onNavigate with the item's route, even for the row already
            // selected. Whether to skip re-navigating is left to the caller.
            DrawerRow(
                label = item.label,
                icon = item.icon,
                selected = selected,
                badge = badge,
                onClick = { onNavigate(item.route) },
            )
        }

        HorizontalDivider(
            modifier = Modifier.padding(vertical = 12.dp),
            color = TrackProColors.glassStroke.copy(alpha = 0.35f),
        )
        // Sign-out is never selected and never has a badge. It calls onLogout directly instead of
        // onNavigate, so no route match can highlight it.
        DrawerRow(
            label = "خروج",
            icon = Icons.AutoMirrored.Outlined.ExitToApp,
            selected = false,
            badge = null,
            onClick = onLogout,
        )
        // The version name is compiled in from BuildConfig and shown with Latin digits, unlike the
        // badge.
        Text(
            text = "v${BuildConfig.VERSION_NAME}",
            style = MaterialTheme.typography.labelSmall,
            color = TrackProColors.textMuted.copy(alpha = 0.6f),
            modifier = Modifier.padding(top = 12.dp),
        )
    }
}

@Composable
private fun DrawerRow(
    label: String,
    icon: ImageVector,
    selected: Boolean,
    badge: Int?,
    onClick: () -> Unit,
) {
    // Clickable comes after the vertical padding, so the 4dp gap between rows does not respond to
    // taps. A selected row raises the glass alpha from 0.10 to 0.22.
    GlassSurface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .clickable(onClick = onClick),
        cornerRadius = 14.dp,
        alpha = if (selected) 0.22f else 0.10f,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon has no content description, so accessibility services read only the label
            // text.
            Icon(
                imageVector = icon,
                contentDescription = null,
                tint = if (selected) TrackProColors.pink else TrackProColors.textPrimary,
            )
            // Weight 1f makes the label take all the leftover width. This pushes any badge to the
            // far end of the row.
            Text(
                text = label,
                style = MaterialTheme.typography.bodyLarge,
                color = TrackProColors.textPrimary,
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 12.dp),
            )
            if (badge != null) {
                // Badge count rendered with Persian digits.
                Text(
                    text = badge.toString().toPersianDigits(),
                    style = MaterialTheme.typography.labelMedium,
                    color = TrackProColors.pink,
                )
            }
        }
    }
}
