/*
 * Wraps the shell's destinations and chrome. HomeScreen and MoreScreen adapt the shell snapshot,
 * the live state and the callbacks to the screens of ui.home and ui.more. DevicesScreen binds the
 * device tree to selection, and the remaining functions draw the placeholder, loading, error and
 * bottom-bar views. Navigation always leaves through a callback, mostly onNavigate with a
 * CustomerRoutes value, so none of these functions holds navigation state. Every full-screen view
 * layers its content over GlassBackground inside a Box.
 */
package ir.zallarex.trackpro.customer.ui.shell

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import ir.zallarex.trackpro.customer.network.TrackProApi
import ir.zallarex.trackpro.customer.ui.components.GlassBackground
import ir.zallarex.trackpro.customer.ui.devices.DeviceTreeScreen
import ir.zallarex.trackpro.customer.ui.home.HomeLiveState
import ir.zallarex.trackpro.customer.ui.map.MapBasemap
import ir.zallarex.trackpro.customer.ui.theme.TrackProColors

/**
 * The home destination: the live map of ui.home fed from the shell snapshot and the live state.
 * In demo mode no device icon is fetched.
 */
@Composable
fun HomeScreen(
    snap: CustomerShellState,
    home: HomeLiveState,
    api: TrackProApi,
    isDemo: Boolean,
    bottomRoute: String?,
    onNavigate: (String) -> Unit,
    onOpenDrawer: () -> Unit,
    onBasemapChange: (MapBasemap) -> Unit,
    onToast: (String) -> Unit,
    onOpenDashboard: () -> Unit,
    basemap: MapBasemap,
) {
    // Read during composition because the external-map callback runs later, outside composition,
    // where composition locals cannot be read.
    val context = LocalContext.current
    // The package is written out because this wrapper has the same name, so the call goes to the
    // ui.home screen. Cycling computes next from the basemap argument, reports it and toasts its
    // label, so the map only changes once the caller passes the new value back in.
    ir.zallarex.trackpro.customer.ui.home.HomeScreen(
        showDeviceTreeButton = snap.showDeviceTree,
        selectedDeviceLabel = snap.selectedDeviceLabel,
        selectedDeviceId = snap.selectedDeviceId,
        livePositions = home.positions,
        fitAllToken = home.fitAllToken,
        centerSelectedToken = home.centerSelectedToken,
        basemap = basemap,
        api = if (isDemo) null else api,
        onCycleBasemap = {
            val next = basemap.next()
            onBasemapChange(next)
            onToast(next.label)
        },
        onOpenDeviceTree = { onNavigate(CustomerRoutes.Devices) },
        onMore = { onNavigate(CustomerRoutes.More) },
        onHistory = { onNavigate(CustomerRoutes.Routes) },
        onTickets = { onNavigate(CustomerRoutes.Support) },
        ticketCount = snap.openTicketCount,
        onMenu = onOpenDrawer,
        onDashboard = onOpenDashboard,
        onAlerts = { onNavigate(CustomerRoutes.Alerts) },
        onMyLocation = { onToast("موقعیت گوشی در دسترس نیست") },
        onDeviceLocation = home::requestCenterSelected,
        onFitAllDevices = home::requestFitAll,
        onOpenExternalMap = {
            val p = home.positions.firstOrNull { it.deviceId == snap.selectedDeviceId && it.latitude != null && it.longitude != null }
            if (p == null) {
                // Reached when no live position has the selected id with both coordinates, which
                // includes an empty positions list.
                onToast("موقعیت دستگاه انتخاب‌شده معلوم نیست")
            } else {
                // A geo URI that centres on the point and also queries it; for 35.7 and 51.4 it
                // reads geo:35.7,51.4?q=35.7,51.4.
                val uri = Uri.parse("geo:${p.latitude},${p.longitude}?q=${p.latitude},${p.longitude}")
                // Any failure to start the activity, such as no app handling the geo URI, is
                // caught and shown as a toast instead of propagating.
                runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, uri)) }
                    .onFailure { onToast("برنامه نقشه‌ای نصب نیست") }
            }
        },
    )
}

/** The device tree; choosing a device selects it in the shell and returns to the map. */
@Composable
fun DevicesScreen(
    snap: CustomerShellState,
    bottomRoute: String?,
    onNavigate: (String) -> Unit,
    onDeviceSelected: (Long) -> Unit,
    onOpenTicketCountChange: (Int) -> Unit,
    onWorkspaceChanged: () -> Unit,
    onOpenHome: () -> Unit,
) {
    // Selecting a device and going back both end by opening home; onSelectDevice reports the id
    // before it navigates.
    DeviceTreeScreen(
        groupsTree = snap.groupsTree,
        selectedDeviceId = snap.selectedDeviceId,
        onSelectDevice = {
            onDeviceSelected(it)
            onOpenHome()
        },
        onBack = onOpenHome,
    )
}

/**
 * Adapts the ui.more screen to shell routes: back goes to Home, reports and geofences go to their
 * routes, and other entries navigate through onNavigate directly.
 */
@Composable
fun MoreScreen(
    currentRoute: String?,
    onNavigate: (String) -> Unit,
    onOpenDrawer: () -> Unit,
    onLogout: () -> Unit,
) {
    // Package-qualified for the same reason as in HomeScreen.
    ir.zallarex.trackpro.customer.ui.more.MoreScreen(
        onBack = { onNavigate(CustomerRoutes.Home) },
        onReports = { onNavigate(CustomerRoutes.Reports) },
        onGeofences = { onNavigate(CustomerRoutes.Geofences) },
        onOpenDrawer = onOpenDrawer,
        onNavigate = onNavigate,
        onLogout = onLogout,
    )
}

/** A destination that has no screen yet: its title, a line on what will come, and back. */
@Composable
fun ShellPlaceholderScreen(title: String, subtitle: String, onBack: () -> Unit) {
    // Box draws its children in order, so the background stays underneath the column.
    Box(Modifier.fillMaxSize()) {
        GlassBackground()
        Column(Modifier.fillMaxSize()) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack, content = ShellPlaceholderScreenContent.backIcon)
                Text(title, color = TrackProColors.textPrimary, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold)
            }
            Text(
                subtitle,
                modifier = Modifier.fillMaxWidth().padding(24.dp),
                color = TrackProColors.textMuted,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * A full-screen spinner with a caption, centred over the background.
 */
@Composable
fun CustomerShellLoading() {
    Box(Modifier.fillMaxSize()) {
        GlassBackground()
        Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
            CircularProgressIndicator(color = TrackProColors.pink)
            Text("در حال بارگذاری دستگاه‌ها…", Modifier.padding(top = 12.dp), color = TrackProColors.textMuted)
        }
    }
}

/**
 * A full-screen message in the danger colour with a retry button; onRetry runs only when the
 * button is pressed.
 */
@Composable
fun CustomerShellError(message: String, onRetry: () -> Unit) {
    Box(Modifier.fillMaxSize()) {
        GlassBackground()
        Column(
            Modifier.align(Alignment.Center).padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(message, color = TrackProColors.danger, textAlign = TextAlign.Center)
            Button(onClick = onRetry, content = CustomerShellErrorContent.retryLabel)
        }
    }
}

/**
 * Adds one bar item per CustomerBottomItem entry in declaration order. An item is selected only
 * when currentRoute equals its route exactly, so a null or unlisted route selects none. Icons get
 * a null description because the label text beside them names the item.
 */
@Composable
fun CustomerShellBottomBar(currentRoute: String?, onNavigate: (String) -> Unit) {
    NavigationBar(containerColor = TrackProColors.backgroundElevated) {
        CustomerBottomItem.entries.forEach { item ->
            NavigationBarItem(
                selected = currentRoute == item.route,
                onClick = { onNavigate(item.route) },
                icon = { Icon(item.icon, contentDescription = null) },
                label = { Text(item.label) },
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = TrackProColors.pink,
                    selectedTextColor = TrackProColors.pink,
                    unselectedIconColor = TrackProColors.textMuted,
                    unselectedTextColor = TrackProColors.textMuted,
                    indicatorColor = TrackProColors.pink.copy(alpha = 0.16f),
                ),
            )
        }
    }
}
