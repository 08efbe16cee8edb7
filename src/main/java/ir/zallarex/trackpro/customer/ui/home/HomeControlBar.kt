/*
 * Draws the home screen's bottom bar: a translucent glass panel holding one row of five labelled
 * icon buttons. HomeControlBar fixes the order and pairs each label and icon with one of the
 * caller's callbacks. ControlBarItem lays out a single button and can only be called in a
 * RowScope, where its weight splits the width. No state is kept here, so a tap does nothing beyond
 * calling the lambda that was passed in.
 */
package ir.zallarex.trackpro.customer.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Dashboard
import androidx.compose.material.icons.outlined.Menu
import androidx.compose.material.icons.outlined.MoreHoriz
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.Route
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import ir.zallarex.trackpro.customer.ui.components.GlassSurface
import ir.zallarex.trackpro.customer.ui.theme.TrackProColors

/** The glass bar of five shortcuts along the bottom of the home map; history sits in the middle. */
@Composable
fun HomeControlBar(
    modifier: Modifier = Modifier,
    onMenu: () -> Unit,
    onDashboard: () -> Unit,
    onHistory: () -> Unit,
    onAlerts: () -> Unit,
    onMore: () -> Unit,
) {
    // The caller's modifier comes first, so its settings apply before the full width and outer
    // margin added here.
    GlassSurface(
        modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp),
        cornerRadius = 24.dp,
        alpha = 0.9f,
    ) {
        Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), horizontalArrangement = Arrangement.SpaceEvenly) {
            ControlBarItem("منو", Icons.Outlined.Menu, onMenu)
            ControlBarItem("داشبورد", Icons.Outlined.Dashboard, onDashboard)
            ControlBarItem("تاریخچه", Icons.Outlined.Route, onHistory)
            ControlBarItem("هشدار", Icons.Outlined.Notifications, onAlerts)
            ControlBarItem("بیشتر", Icons.Outlined.MoreHoriz, onMore)
        }
    }
}

@Composable
private fun RowScope.ControlBarItem(label: String, icon: ImageVector, onClick: () -> Unit) {
    // Weight 1 gives each of the five items an equal fifth of the row. Clickable comes before
    // padding, so the padded area is part of the tap target.
    Column(
        Modifier.weight(1f).clickable(onClick = onClick).padding(vertical = 4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The content description is null because the label text drawn right below names the
        // button.
        Icon(icon, contentDescription = null, modifier = Modifier.size(22.dp), tint = TrackProColors.textPrimary)
        Text(label, style = MaterialTheme.typography.labelSmall, color = TrackProColors.textPrimary)
    }
}
