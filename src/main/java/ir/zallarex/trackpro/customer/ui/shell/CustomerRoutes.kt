/*
 * Holds the route strings for customer screens and decides which of them show the bottom bar.
 */
package ir.zallarex.trackpro.customer.ui.shell

object CustomerRoutes {
    const val Dashboard = "dashboard"
    const val Devices = "devices"
    const val Home = "home"
    const val Geofences = "geofences"
    const val Routes = "routes"
    const val Support = "support"
    const val Alerts = "alerts"
    const val Reports = "reports"
    const val Settings = "settings"
    const val More = "more"

    val bottomBarRoutes: Set<String> = setOf(Home, Reports, More)

    /**
     * A null route gives false. Matching is exact string equality, so "reports" gives true, while
     * "settings" or "reports/1" gives false.
     */
    fun showBottomBar(route: String?): Boolean = route != null && route in bottomBarRoutes
}
