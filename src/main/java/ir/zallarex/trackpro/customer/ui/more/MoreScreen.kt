/*
 * Builds a Compose screen that lists a fixed set of menu entries inside a glass card, followed by
 * a logout row and a footer label. Each entry comes from the top-level items list, and its click
 * is routed through the callbacks passed to MoreScreen. The title and the route decide which
 * callback fires. The screen keeps no state of its own: every action leaves through a callback, so
 * the caller owns navigation, the drawer and logout.
 */
package ir.zallarex.trackpro.customer.ui.more

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.automirrored.outlined.ExitToApp
import androidx.compose.material.icons.automirrored.outlined.ListAlt
import androidx.compose.material.icons.automirrored.outlined.Send
import androidx.compose.material.icons.outlined.Fence
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Menu
import androidx.compose.material.icons.outlined.MyLocation
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.Phone
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.SupportAgent
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import ir.zallarex.trackpro.customer.ui.components.GlassBackground
import ir.zallarex.trackpro.customer.ui.components.GlassSurface
import ir.zallarex.trackpro.customer.ui.theme.TrackProColors

/**
 * The order of this list is the order of the rows on screen. Entries built with only two arguments
 * take whatever default route MoreItem declares, while the first entry passes null explicitly.
 */
private val items = listOf(
    MoreItem("منوی کامل پنل", Icons.Outlined.Menu, null),
    MoreItem("ارسال دستور", Icons.AutoMirrored.Outlined.Send),
    MoreItem("تنظیمات دستگاه", Icons.Outlined.Tune),
    MoreItem("ردیابی زنده", Icons.Outlined.MyLocation, "home"),
    MoreItem("گزارش", Icons.AutoMirrored.Outlined.ListAlt, "reports"),
    MoreItem("پشتیبانی", Icons.Outlined.SupportAgent, "support"),
    MoreItem("هشدارها", Icons.Outlined.Notifications, "alerts"),
    MoreItem("تنظیمات حساب", Icons.Outlined.Settings, "settings"),
    MoreItem("اطلاعات دستگاه", Icons.Outlined.Info),
    MoreItem("درباره ما", Icons.Outlined.Phone),
    MoreItem("تغییر رمز ورود", Icons.Outlined.Lock),
    MoreItem("حصار جغرافیایی", Icons.Outlined.Fence, "geofences"),
)

/**
 * onOpenDrawer, onNavigate and onLogout default to empty lambdas, so a caller that leaves them out
 * gets rows that do nothing when tapped, while onBack, onReports and onGeofences must always be
 * supplied.
 */
@Composable
fun MoreScreen(
    onBack: () -> Unit,
    onReports: () -> Unit,
    onGeofences: () -> Unit,
    onOpenDrawer: () -> Unit = {},
    onNavigate: (String) -> Unit = {},
    onLogout: () -> Unit = {},
) {
    // GlassBackground is emitted first so that it draws underneath the Column, which fills the
    // same Box.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        GlassBackground()
        Column(
            Modifier
                .fillMaxSize()
                .padding(top = 8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Top bar
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Outlined.ArrowBack, "بازگشت", tint = TrackProColors.textPrimary) }
                // The weight of 1f lets the title take all the width left in the row, which pushes
                // the drawer button to the far end.
                Text("بیشتر", Modifier.weight(1f), color = TrackProColors.textPrimary, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold)
                IconButton(onClick = onOpenDrawer) { Icon(Icons.Outlined.Menu, "منو", tint = TrackProColors.textPrimary) }
            }

            // Main Card
            GlassSurface(
                modifier = Modifier
                    .padding(horizontal = 20.dp, vertical = 12.dp)
                    .fillMaxWidth()
                    .wrapContentHeight(),
                28.dp,
            ) {
                Column(Modifier.padding(vertical = 8.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    // The index is needed only to decide whether a divider follows the row.
                    items.forEachIndexed { idx, item ->
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // Branches are tried in order and the first match wins. The
                                    // first entry is caught by its title before the route check,
                                    // so it opens the drawer. Any entry with a non-null route goes
                                    // to onNavigate; for example, the entry whose route is
                                    // "alerts" calls onNavigate("alerts"). Because of this order,
                                    // the two title checks below are reached only by entries whose
                                    // route is null. Anything matching no branch falls into the
                                    // empty else.
                                    when {
                                        item.title == "منوی کامل پنل" -> onOpenDrawer()
                                        item.route != null -> onNavigate(item.route)
                                        item.title == "گزارش" -> onReports()
                                        item.title == "حصار جغرافیایی" -> onGeofences()
                                        else -> {}
                                    }
                                }
                                .padding(horizontal = 20.dp, vertical = 14.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start,
                        ) {
                            // The content description is null because the row's Text already names
                            // the entry.
                            Icon(item.icon, null, tint = TrackProColors.textPrimary, modifier = Modifier.size(22.dp))
                            Text(item.title, color = TrackProColors.textPrimary, style = MaterialTheme.typography.bodyLarge, modifier = Modifier.padding(start = 16.dp))
                        }
                        // A divider goes between entries but not after the last one. With twelve
                        // entries, the loop draws eleven dividers.
                        if (idx < items.lastIndex) {
                            HorizontalDivider(
                                color = TrackProColors.glassStroke.copy(alpha = 0.4f)
                            )
                        }
                    }
                    // Logout
                    HorizontalDivider(
                        color = TrackProColors.glassStroke.copy(alpha = 0.4f)
                    )
                    // The logout row sits outside the items list, so it always appears last and is
                    // never dispatched through the title and route checks. The explicit divider
                    // just above separates it from the final entry.
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .clickable(onClick = onLogout)
                            .padding(horizontal = 20.dp, vertical = 14.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start,
                    ) {
                        // The icon and the text both use the danger colour, which sets logout
                        // apart from the ordinary entries.
                        Icon(Icons.AutoMirrored.Outlined.ExitToApp, null, tint = TrackProColors.danger, modifier = Modifier.size(22.dp))
                        Text("خروج", color = TrackProColors.danger, style = MaterialTheme.typography.bodyLarge, modifier = Modifier.padding(start = 16.dp))
                    }
                }
            }

            // A fixed footer label sits outside the glass card, drawn in the muted text colour at
            // 70% alpha.
            Text(
                "نسخه 0.2.5 — https://panel.example/api",
                style = MaterialTheme.typography.labelSmall,
                color = TrackProColors.textMuted.copy(alpha = 0.7f),
                modifier = Modifier.padding(16.dp)
            )
        }
    }
}
