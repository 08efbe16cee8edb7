/*
 * Lists the navigation drawer entries, each pairing a CustomerRoutes route string with a label and
 * an outlined icon, in declaration order. Two entries share route strings with CustomerBottomItem,
 * so they lead to the same destinations as the bottom bar.
 */
package ir.zallarex.trackpro.customer.ui.shell

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ListAlt
import androidx.compose.material.icons.outlined.Dashboard
import androidx.compose.material.icons.outlined.Devices
import androidx.compose.material.icons.outlined.Fence
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.Route
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.SupportAgent
import androidx.compose.ui.graphics.vector.ImageVector

enum class CustomerDrawerItem(
    val route: String,
    val label: String,
    val icon: ImageVector,
) {
    Dashboard(
        route = CustomerRoutes.Dashboard,
        label = "داشبورد",
        icon = Icons.Outlined.Dashboard,
    ),
    Devices(
        route = CustomerRoutes.Devices,
        label = "دستگاه\u200cها",
        icon = Icons.Outlined.Devices,
    ),
    /**
     * Uses CustomerRoutes.Home instead of a route of its own, so it opens the same destination as
     * the bottom bar Home item, and because "home" is in bottomBarRoutes, the bottom bar is shown
     * there.
     */
    LiveMap(
        route = CustomerRoutes.Home,
        label = "ردیابی زنده",
        icon = Icons.Outlined.Home,
    ),
    Geofences(
        route = CustomerRoutes.Geofences,
        label = "حصار جغرافیایی",
        icon = Icons.Outlined.Fence,
    ),
    Routes(
        route = CustomerRoutes.Routes,
        label = "تاریخچه مسیر",
        icon = Icons.Outlined.Route,
    ),
    Support(
        route = CustomerRoutes.Support,
        label = "پشتیبانی",
        icon = Icons.Outlined.SupportAgent,
    ),
    Alerts(
        route = CustomerRoutes.Alerts,
        label = "هشدارها",
        icon = Icons.Outlined.Notifications,
    ),
    Reports(
        route = CustomerRoutes.Reports,
        label = "گزارش\u200cها",
        icon = Icons.AutoMirrored.Outlined.ListAlt,
    ),
    Settings(
        route = CustomerRoutes.Settings,
        label = "تنظیمات",
        icon = Icons.Outlined.Settings,
    ),
}
