/*
 * Lists the bottom navigation entries, each pairing a CustomerRoutes route string with a label and
 * an outlined icon, in declaration order.
 */
package ir.zallarex.trackpro.customer.ui.shell

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ListAlt
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.MoreHoriz
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * All three routes are in CustomerRoutes.bottomBarRoutes, so showBottomBar returns true on each of
 * these screens.
 */
enum class CustomerBottomItem(
    val route: String,
    val label: String,
    val icon: ImageVector,
) {
    Home(
        route = CustomerRoutes.Home,
        label = "خانه",
        icon = Icons.Outlined.Home,
    ),
    Reports(
        route = CustomerRoutes.Reports,
        label = "گزارش",
        icon = Icons.AutoMirrored.Outlined.ListAlt,
    ),
    More(
        route = CustomerRoutes.More,
        label = "بیشتر",
        icon = Icons.Outlined.MoreHoriz,
    ),
}
