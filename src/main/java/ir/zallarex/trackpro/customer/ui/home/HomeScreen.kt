/*
 * Draws the home screen as a full-screen live map with floating controls, a header row and a
 * bottom control bar layered over it. HomeScreen holds no data of its own. Positions, the selected
 * device, the basemap and the two token values go straight to LiveMapView, and every button
 * reports back through a callback supplied by the caller. The only shared state is the one-slot
 * mapRef array: LiveMapView stores its MapView there, and the zoom buttons read it later to drive
 * the map's controller.
 */
package ir.zallarex.trackpro.customer.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ConfirmationNumber
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ir.zallarex.trackpro.customer.network.LivePositionDto
import ir.zallarex.trackpro.customer.network.TrackProApi
import ir.zallarex.trackpro.customer.ui.components.GlassSurface
import ir.zallarex.trackpro.customer.ui.map.LiveMapView
import ir.zallarex.trackpro.customer.ui.map.MapBasemap
import ir.zallarex.trackpro.customer.ui.theme.TrackProColors
import ir.zallarex.trackpro.customer.ui.util.toPersianDigits

import org.osmdroid.views.MapView

/**
 * The caller owns all screen state. fitAllToken and centerSelectedToken are passed unchanged to
 * LiveMapView as fitAll and followSelected, and the api may be null by default.
 */
@Composable
fun HomeScreen(
    showDeviceTreeButton: Boolean,
    selectedDeviceLabel: String,
    selectedDeviceId: Long,
    livePositions: List<LivePositionDto>,
    fitAllToken: Int,
    centerSelectedToken: Int,
    basemap: MapBasemap,
    api: TrackProApi? = null,
    onCycleBasemap: () -> Unit,
    onOpenDeviceTree: () -> Unit,
    onMore: () -> Unit,
    onHistory: () -> Unit,
    onTickets: () -> Unit,
    ticketCount: Int = 0,
    onMenu: () -> Unit = {},
    onDashboard: () -> Unit = {},
    onAlerts: () -> Unit = {},
    onMyLocation: () -> Unit = {},
    onDeviceLocation: () -> Unit = {},
    onFitAllDevices: () -> Unit = {},
    onOpenExternalMap: () -> Unit = {}
) {
    // The map LiveMapView creates, so the zoom buttons can reach its controller.
    val mapRef = remember { arrayOfNulls<MapView>(1) }
    // Box draws its children in declaration order, so the map is painted first and the side
    // controls, header row and control bar all sit on top of it.
    Box(Modifier.fillMaxSize()) {
        LiveMapView(
            positions = livePositions,
            selectedDeviceId = selectedDeviceId,
            fitAll = fitAllToken,
            followSelected = centerSelectedToken,
            basemap = basemap,
            api = api,
            modifier = Modifier.fillMaxSize(),
            mapRef = mapRef
        )

        // Map controls keep a left-to-right placement regardless of the app's layout direction
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            MapSideControls(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(start = 12.dp),
                onMyLocation = onMyLocation,
                onDeviceLocation = onDeviceLocation,
                onFitAllDevices = onFitAllDevices,
                onOpenExternalMap = onOpenExternalMap
            )

            // The zoom lambdas read mapRef[0] only when tapped, not during composition. The safe
            // calls mean a tap made before LiveMapView has stored its MapView is simply ignored
            // instead of throwing.
            MapZoomCluster(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 56.dp, end = 12.dp),
                onZoomIn = { mapRef[0]?.controller?.zoomIn() },
                onZoomOut = { mapRef[0]?.controller?.zoomOut() }
            )

            // The button is anchored to the bottom-end corner, the same bottom edge HomeControlBar
            // is aligned to, and lifted 100dp up from it.
            MapLayerButton(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = 12.dp, bottom = 100.dp),
                onClick = onCycleBasemap
            )
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 6.dp)
                .align(Alignment.TopCenter),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // When the device-tree button is hidden, the else branch puts an empty 48dp box in its
            // place. That matches the Material 3 IconButton's default touch size, so the title
            // starts at the same position either way.
            if (showDeviceTreeButton) {
                IconButton(onClick = onOpenDeviceTree) {
                    Icon(
                        Icons.Default.Menu,
                        contentDescription = "درخت وسایل",
                        tint = TrackProColors.pink
                    )
                }
            } else {
                Box(Modifier.size(48.dp))
            }

            // HeaderTitle takes all the width left in the row through weight(1f), which pushes
            // TicketButton to the far end.
            HeaderTitle(selectedDeviceLabel = selectedDeviceLabel)
            TicketButton(ticketCount = ticketCount, onTickets = onTickets)
        }

        HomeControlBar(
            modifier = Modifier.align(Alignment.BottomCenter),
            onMenu = onMenu,
            onDashboard = onDashboard,
            onHistory = onHistory,
            onAlerts = onAlerts,
            onMore = onMore
        )
    }
}

/**
 * An extension on RowScope so it can use Modifier.weight. A label that is empty or only whitespace
 * is replaced by the fixed home title.
 */
@Composable
private fun RowScope.HeaderTitle(selectedDeviceLabel: String) {
    Text(
        text = selectedDeviceLabel.ifBlank { "خانه" },
        modifier = Modifier.weight(1f),
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.SemiBold,
        color = Color(0xFF222222)
    )
}

/**
 * The badge is a second child of the outer Box, aligned to the top-end corner of the 44dp glass
 * button and nudged 4dp right and 2dp up. It is drawn only when ticketCount is above zero, so zero
 * or negative counts show a plain button.
 */
@Composable
private fun RowScope.TicketButton(ticketCount: Int, onTickets: () -> Unit) {
    Box {
        GlassSurface(
            Modifier.size(44.dp),
            22.dp,
            0.25f
        ) {
            IconButton(
                onClick = onTickets,
                modifier = Modifier.fillMaxSize()
            ) {
                Icon(
                    Icons.Default.ConfirmationNumber,
                    contentDescription = "تیکت‌ها",
                    tint = Color(0xFF0F172A)
                )
            }
        }
        if (ticketCount > 0) {
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .offset(x = 4.dp, y = (-2).dp)
                    .size(18.dp)
                    .clip(CircleShape)
                    .background(TrackProColors.pink),
                contentAlignment = Alignment.Center
            ) {
                // The count is capped at 9 before display, so 12 tickets shows 9 and 3 shows 3.
                // The result is then converted with toPersianDigits to fit the 18dp circle as a
                // single glyph.
                Text(
                    text = ticketCount.coerceAtMost(9).toString().toPersianDigits(),
                    color = Color.White,
                    fontSize = 10.sp
                )
            }
        }
    }
}
