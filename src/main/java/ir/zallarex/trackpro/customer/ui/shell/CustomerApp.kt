/*
 * Builds the signed-in customer shell: a right-to-left drawer, a bottom bar and a NavHost holding
 * every customer screen. rememberCustomerShellStateHolder owns device, selection and ticket state,
 * and snapshot() captures that state for one composition. The snapshot and the shell-level home
 * live state are handed to each destination, whose callbacks write back through the holder.
 * Outside demo mode, a loader or error view replaces the whole shell until the first device list
 * arrives. Drawer moves and logouts run on one composition-scoped coroutine scope, and both logout
 * paths call api.logout before the caller's onLogout.
 */
package ir.zallarex.trackpro.customer.ui.shell

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Scaffold
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import ir.zallarex.trackpro.customer.data.SessionStore
import ir.zallarex.trackpro.customer.network.TrackProApi
import ir.zallarex.trackpro.customer.ui.alerts.AlertsScreen
import ir.zallarex.trackpro.customer.ui.geofence.GeofencesScreen
import ir.zallarex.trackpro.customer.ui.home.rememberHomeLiveState
import ir.zallarex.trackpro.customer.ui.map.MapBasemap
import ir.zallarex.trackpro.customer.ui.playback.RoutePlaybackScreen
import ir.zallarex.trackpro.customer.ui.reports.ReportsScreen
import ir.zallarex.trackpro.customer.ui.settings.SettingsScreen
import ir.zallarex.trackpro.customer.ui.support.SupportScreen
import kotlinx.coroutines.launch

/**
 * Short duration; the context comes from the composition, captured once per shell composition.
 */
private fun showToast(context: Context, message: String) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}

@Composable
fun CustomerApp(
    api: TrackProApi,
    sessionStore: SessionStore,
    isDemo: Boolean,
    onLogout: () -> Unit,
) {
    // Forces right-to-left layout for the whole shell, whatever the device locale, so the drawer,
    // bottom bar and every screen below mirror the same way.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        // This scope is cancelled when CustomerApp leaves the composition, which also cancels any
        // drawer animation or logout still running in it.
        val scope = rememberCoroutineScope()
        val navController = rememberNavController()
        // The back stack entry is observed as state, so each navigation recomposes the shell with
        // the new route for the drawer, bottom bar and screens.
        val navBackStackEntry by navController.currentBackStackEntryAsState()
        // Null until the back stack has an entry; the selection check in navigate treats that as
        // different from every route.
        val currentRoute = navBackStackEntry?.destination?.route

        // The holder takes the same scope as the drawer, so any work it launches there ends with
        // this composition.
        val shell = rememberCustomerShellStateHolder(
            api = api,
            sessionStore = sessionStore,
            isDemo = isDemo,
            scope = scope,
        )
        // Read once per composition; every destination below receives this same snapshot, so
        // device list, selection and ticket count stay consistent across screens.
        val snap = shell.snapshot()
        // Created outside the NavHost, so this live state is not disposed when the home
        // destination leaves the screen; it follows the shell's current device selection.
        val homeLive = rememberHomeLiveState(
            api = api,
            isDemo = isDemo,
            selectedDeviceId = snap.selectedDeviceId,
            refreshKey = snap.allDevices.size,
        )
        // The context is read here during composition because LocalContext cannot be read inside
        // the non-composable toast callback.
        val context = LocalContext.current
        // Kept at shell level rather than inside the home destination, so the chosen basemap
        // survives navigating away from home and back.
        var mapBasemap by remember { mutableStateOf(MapBasemap.OnlineOsm) }
        // The drawer starts closed. Home and More open it; navigate and the drawer's logout close
        // it.
        val drawerState = rememberDrawerState(DrawerValue.Closed)

        // Selecting the route already shown only closes the drawer.
        fun navigate(route: String) {
            if (currentRoute == route) {
                scope.launch { drawerState.close() }
                return
            }
            // Single-top avoids stacking a second copy of a destination that is already on top of
            // the back stack.
            navController.navigate(route) {
                launchSingleTop = true
            }
            // Closing runs in a coroutine because DrawerState.close suspends until its animation
            // ends, while the navigation above happens at once.
            scope.launch { drawerState.close() }
        }

        // The full-screen loader and error only appear outside demo mode and while no devices are
        // known yet. Once a device list exists, a later reload that is loading or failing keeps
        // the normal shell on screen.
        if (!isDemo && snap.isLoading && snap.allDevices.isEmpty()) {
            CustomerShellLoading()
            // Returning here skips the drawer and NavHost entirely, so no route is composed until
            // the first load succeeds.
            return@CompositionLocalProvider
        }
        if (!isDemo && snap.loadError != null && snap.allDevices.isEmpty()) {
            // Retry calls shell.reload. This view stays until the device list is non-empty or the
            // error clears.
            CustomerShellError(snap.loadError!!, onRetry = shell::reload)
            return@CompositionLocalProvider
        }

        // The drawer is only reached after both early returns, so it is never shown over the
        // loader or the error view.
        ModalNavigationDrawer(
            drawerState = drawerState,
            drawerContent = {
                CustomerShellDrawer(
                    currentRoute = currentRoute,
                    supportBadgeCount = snap.openTicketCount,
                    onNavigate = ::navigate,
                    onLogout = {
                        scope.launch {
                            // The drawer is closed first; the next two steps run in order, so
                            // onLogout is called only after api.logout returns.
                            drawerState.close()
                            api.logout()
                            onLogout()
                        }
                    },
                )
            },
        ) {
            // The content padding Scaffold reports is applied to the box below, so screens sit
            // above the bottom bar instead of under it.
            Scaffold(
                bottomBar = {
                    if (CustomerRoutes.showBottomBar(currentRoute)) {
                        // CustomerRoutes.showBottomBar decides which routes show the bar. On other
                        // routes nothing is composed here, so Scaffold reserves no space for a
                        // bar.
                        CustomerShellBottomBar(
                            currentRoute = currentRoute,
                            onNavigate = ::navigate,
                        )
                    }
                },
            ) { padding ->
                Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.TopStart) {
                    // Home is the start destination; each other screen's back action pops toward
                    // it.
                    NavHost(
                        navController = navController,
                        startDestination = CustomerRoutes.Home,
                        modifier = Modifier.fillMaxSize(),
                    ) {
                        // onBasemapChange writes the shell-level mapBasemap, and the next
                        // composition passes it back as basemap. onOpenDashboard calls
                        // navController.navigate directly, so neither single-top nor the drawer
                        // close in navigate applies to it.
                        composable(CustomerRoutes.Home) {
                            HomeScreen(
                                snap = snap,
                                home = homeLive,
                                api = api,
                                isDemo = isDemo,
                                bottomRoute = currentRoute,
                                onNavigate = ::navigate,
                                onOpenDrawer = { scope.launch { drawerState.open() } },
                                onBasemapChange = { mapBasemap = it },
                                onToast = { showToast(context, it) },
                                onOpenDashboard = { navController.navigate(CustomerRoutes.Dashboard) },
                                basemap = mapBasemap,
                            )
                        }
                        composable(CustomerRoutes.Dashboard) {
                            // Shows a fixed title and subtitle, with a back action that pops this
                            // entry.
                            ShellPlaceholderScreen(
                                title = "داشبورد",
                                subtitle = "خلاصه وضعیت ناوگان — در فاز بعدی مثل پنل وب",
                                onBack = { navController.popBackStack() },
                            )
                        }
                        // onDeviceSelected goes to shell.selectDevice, and a new positive
                        // selectedDeviceId then reaches homeLive's selection effect.
                        // onWorkspaceChanged reloads the shell. If the device count changes, say
                        // from 2 to 5, refreshKey changes and the live poll restarts with an
                        // immediate fetch.
                        composable(CustomerRoutes.Devices) {
                            DevicesScreen(
                                snap = snap,
                                bottomRoute = currentRoute,
                                onNavigate = ::navigate,
                                onDeviceSelected = shell::selectDevice,
                                onOpenTicketCountChange = { shell.openTicketCount = it },
                                onWorkspaceChanged = shell::reload,
                                onOpenHome = { navController.navigate(CustomerRoutes.Home) },
                            )
                        }
                        composable(CustomerRoutes.Geofences) {
                            // Geofences get only the API, the demo flag and a back action; nothing
                            // from the shell snapshot.
                            GeofencesScreen(
                                api = api,
                                isDemo = isDemo,
                                onBack = { navController.popBackStack() },
                            )
                        }
                        composable(CustomerRoutes.Routes) {
                            // Unlike Reports, the selected id is passed as is, including values of
                            // zero or below, together with its label.
                            RoutePlaybackScreen(
                                api = api,
                                isDemo = isDemo,
                                deviceId = snap.selectedDeviceId,
                                deviceLabel = snap.selectedDeviceLabel,
                                onBack = { navController.popBackStack() },
                            )
                        }
                        composable(CustomerRoutes.Support) {
                            // Each ticket count it reports is written to shell.openTicketCount,
                            // which the drawer shows as its support badge on a later snapshot.
                            SupportScreen(
                                api = api,
                                isDemo = isDemo,
                                onBack = { navController.popBackStack() },
                                onTicketCount = { shell.openTicketCount = it },
                            )
                        }
                        composable(CustomerRoutes.Alerts) {
                            // Alerts and Settings get api and isDemo by position plus a back
                            // action, and nothing from the snapshot.
                            AlertsScreen(api, isDemo, onBack = { navController.popBackStack() })
                        }
                        // A selected id of zero or below is passed as null, meaning no device is
                        // chosen for reports.
                        composable(CustomerRoutes.Reports) {
                            ReportsScreen(
                                api = api,
                                isDemo = isDemo,
                                selectedId = snap.selectedDeviceId.takeIf { it > 0 },
                                onBack = { navController.popBackStack() },
                            )
                        }
                        composable(CustomerRoutes.Settings) {
                            SettingsScreen(api, isDemo, onBack = { navController.popBackStack() })
                        }
                        composable(CustomerRoutes.More) {
                            // More gets the current route and the shell's navigate, so picking the
                            // route already shown only closes the drawer.
                            MoreScreen(
                                currentRoute = currentRoute,
                                onNavigate = ::navigate,
                                onOpenDrawer = { scope.launch { drawerState.open() } },
                                onLogout = {
                                    scope.launch {
                                        // Same order as the drawer's logout, minus closing the
                                        // drawer, since this path starts from the More screen.
                                        api.logout()
                                        onLogout()
                                    }
                                },
                            )
                        }
                    }
                }
            }
        }
    }
}
