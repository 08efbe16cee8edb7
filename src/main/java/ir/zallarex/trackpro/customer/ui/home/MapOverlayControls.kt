/*
 * Draws the floating controls that sit over the home map: a vertical stack of four round action
 * buttons, a separate layer button, and a two-part zoom card. The public composables do no map
 * work themselves; each click is passed to a callback supplied by the caller, and every callback
 * defaults to doing nothing. The round buttons all go through MapFabButton, so size, shadow and
 * colours stay consistent.
 */
package ir.zallarex.trackpro.customer.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CenterFocusStrong
import androidx.compose.material.icons.outlined.Layers
import androidx.compose.material.icons.outlined.Map
import androidx.compose.material.icons.outlined.Smartphone
import androidx.compose.material.icons.outlined.ViewModule
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

import ir.zallarex.trackpro.customer.ui.theme.TrackProColors

@Composable
fun MapSideControls(
    modifier: Modifier = Modifier,
    onMyLocation: () -> Unit = {},
    onDeviceLocation: () -> Unit = {},
    onFitAllDevices: () -> Unit = {},
    onOpenExternalMap: () -> Unit = {},
) {
    // Stacks the buttons with 10dp gaps, centred on one vertical line.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        MapFabButton(icon = Icons.Outlined.Smartphone, onClick = onMyLocation)
        MapFabButton(icon = Icons.Outlined.CenterFocusStrong, onClick = onDeviceLocation)
        MapFabButton(icon = Icons.Outlined.ViewModule, onClick = onFitAllDevices)
        // Only this button passes selected = true, so it alone gets the pink fill with a white
        // icon; the other three keep the white default.
        MapFabButton(icon = Icons.Outlined.Map, onClick = onOpenExternalMap, selected = true)
    }
}

@Composable
fun MapLayerButton(
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {},
) {
    // Reuses the unselected round style and forwards the caller's modifier, so the caller decides
    // where this button is placed.
    MapFabButton(icon = Icons.Outlined.Layers, onClick = onClick, modifier = modifier)
}

@Composable
private fun MapFabButton(
    icon: ImageVector,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    selected: Boolean = false,
) {
    // The selected flag picks both the fill and the icon tint, keeping the icon readable on either
    // background.
    val bg = if (selected) {
        TrackProColors.pink.copy(alpha = 0.92f)
    } else {
        Color.White
    }
    val tint = if (selected) Color.White else Color(0xFF5F6368)

    // Modifier order matters: the shadow comes before clip so it is not cut off, clip comes before
    // background so the fill is circular, and clickable comes last so its ripple stays inside the
    // 44dp circle.
    Box(
        modifier = modifier
            .size(44.dp)
            .shadow(4.dp, CircleShape)
            .clip(CircleShape)
            .background(bg)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(22.dp),
            tint = tint,
        )
    }
}

@Composable
fun MapZoomCluster(
    modifier: Modifier = Modifier,
    onZoomIn: () -> Unit = {},
    onZoomOut: () -> Unit = {},
) {
    // One shape is shared by shadow and clip so the shadow outline matches the rounded card.
    val shape = RoundedCornerShape(12.dp)
    Column(
        modifier = modifier
            .shadow(4.dp, shape)
            .clip(shape)
            .background(Color.White),
    ) {
        ZoomChip("+", onZoomIn)
        // A 1dp divider, 44dp wide to match the chip width, separates the two zoom chips.
        Box(
            modifier = Modifier
                .size(width = 44.dp, height = 1.dp)
                .background(Color(0xFFE0E0E0)),
        )
        ZoomChip("\u2212", onZoomOut)
    }
}

@Composable
private fun ZoomChip(label: String, onClick: () -> Unit) {
    // Each chip is 44dp square, the same size as the round buttons, and the whole square responds
    // to taps.
    Box(
        modifier = Modifier
            .size(44.dp)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // Uses the same grey as the unselected round-button icons.
        Text(
            text = label,
            color = Color(0xFF5F6368),
        )
    }
}
