/*
 * Drives the app shell after a login through the UI: first-load failure and retry, drawer and More
 * navigation, the bottom bar, the live map, the device tree and settings. The map is an osmdroid
 * MapView inside the Compose tree, so its markers, centre, zoom and tile source are read from the
 * view itself, found by walking the activity's view hierarchy. Back navigation goes through the
 * activity's OnBackPressedDispatcher.
 */
package ir.zallarex.trackpro.customer

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShellTest {
    @get:Rule(order = 0) val stubRule = StubRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()
    private val stub get() = stubRule.stub

    /**
     * Uses the same dispatcher as the system back button, so Compose back handlers run.
     */
    private fun ActivityScenario<MainActivity>.back() = onActivity { it.onBackPressedDispatcher.onBackPressed() }

    private fun ActivityScenario<MainActivity>.mapView(): MapView {
        var found: MapView? = null
        fun walk(v: View) {
            // If several MapViews exist, the last one visited wins; with none, the !! below fails
            // the test.
            if (v is MapView) found = v
            if (v is ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
        }
        onActivity { walk(it.window.decorView) }
        return found!!
    }

    @Test
    fun aFailedFirstLoadShowsTheErrorAndRetryReloads() {
        // The device list is refused before launch, so the shell's first load fails; the retry
        // button only succeeds once the refusal has been lifted.
        stub.refuse("/devices/data")
        launchApp()
        compose.loginWithPassword("fleet", "fleet123")
        compose.waitText("سرور موقتاً در دسترس نیست")
        compose.click("تلاش مجدد")
        compose.waitText("کامیون ۱۰")
    }

    @Test
    fun everyDrawerItemNavigatesAndTheBottomBarShowsOnlyOnItsRoutes() {
        val scenario = launchApp()
        compose.loginToShell()
        compose.click("منو")
        // The ticket badge also shows that the drawer appeared after the tickets had loaded.
        compose.waitText("۱") // the support row's open-ticket count
        val destinations = listOf(
            "داشبورد" to "خلاصه وضعیت ناوگان — در فاز بعدی مثل پنل وب",
            "دستگاه\u200cها" to "انتخاب دستگاه",
            "حصار جغرافیایی" to "یک شکل انتخاب کنید",
            "تاریخچه مسیر" to "پخش موقعیت",
            "پشتیبانی" to "مرکز تیکت",
            "هشدارها" to "deviceOffline",
            "گزارش\u200cها" to "دریافت گزارش",
            "تنظیمات" to "سرور API",
        )
        for ((item, shown) in destinations) {
            compose.waitText("منو")
            compose.click("منو")
            compose.click(item, last = true)
            compose.waitText(shown)
            // "Home" is a bottom-bar label, and of these drawer destinations only reports shows
            // the bottom bar.
            assertEquals(item, item in listOf("گزارش\u200cها"), compose.has("خانه"))
            scenario.back()
        }
        compose.click("منو")
        // Live tracking leads back to home, where the history tab is visible.
        compose.click("ردیابی زنده", last = true)
        compose.waitText("تاریخچه")
    }

    @Test
    fun homeDrawsTheLiveMarkersWithTheirIconsAndCentresTheSelectedDevice() {
        val scenario = launchApp()
        compose.loginToShell()
        compose.waitText("کامیون ۱۰")
        compose.waitUntil(10_000) {
            // The stand-in's icons are 32 px squares, unlike osmdroid's default marker.
            scenario.mapView().overlays.filterIsInstance<Marker>().let { m -> m.size == 3 && m.all { (it.icon as? BitmapDrawable)?.bitmap?.width == 32 } }
        }
        // The box-truck icon was downloaded from the server, and the request log is printed if the
        // check fails.
        assertTrue(stub.requests().toString(), "GET /device-icons/04_box_truck_green.png" in stub.requests())
        compose.waitUntil(10_000) {
            val c = scenario.mapView().mapCenter
            // The map must centre on the selected device within 0.001 degrees of its position.
            Math.abs(c.latitude - 35.7120) < 1e-3 && Math.abs(c.longitude - 51.4300) < 1e-3
        }

        // The layer button is the lowest of the 44dp round map buttons.
        val root = compose.onRoot().fetchSemanticsNode().boundsInRoot
        // Map buttons are clickable nodes narrower than a seventh of the root width; zero-width
        // nodes are skipped, and the one with the largest top edge is the lowest.
        val layer = compose.onAllNodes(hasClickAction()).fetchSemanticsNodes()
            .filter { it.boundsInRoot.width > 0 && it.boundsInRoot.width < root.width / 7 }
            .maxBy { it.boundsInRoot.top }
        // The chosen node is found again by semantics id, because the click needs its index in a
        // fresh query.
        val index = compose.onAllNodes(hasClickAction()).fetchSemanticsNodes().indexOfFirst { it.id == layer.id }
        compose.onAllNodes(hasClickAction())[index].performClick()
        // The layer button switches the tile source, confirmed by the source name and by a toast.
        compose.waitUntil(5_000) { scenario.mapView().tileProvider.tileSource.name() == "TrackProPanel" }
        assertEquals("نقشه پنل", ShadowToast.getTextOfLatestToast())

        // The same content description can match more than one node, so the first is taken.
        compose.onAllNodesWithContentDescription("تیکت‌ها")[0].performClick()
        compose.waitText("مرکز تیکت")
        scenario.back()
        compose.click("تاریخچه")
        compose.waitText("پخش موقعیت")
        scenario.back()
        compose.click("بیشتر")
        compose.waitText("منوی کامل پنل")
    }

    @Test
    fun theZoomButtonsZoomTheLiveMapInAndOutByOneLevel() {
        val scenario = launchApp()
        compose.loginToShell()
        compose.waitText("کامیون ۱۰")
        // A zoom is refused while the map still animates to the selected device.
        compose.waitUntil(10_000) { scenario.mapView().mapCenter.latitude.let { Math.abs(it - 35.7120) < 1e-3 } && !scenario.mapView().isAnimating }
        val start = scenario.mapView().zoomLevelDouble
        compose.click("+")
        // Zoom level is compared exactly: one press moves it by exactly one level.
        compose.waitUntil(5_000) { scenario.mapView().zoomLevelDouble == start + 1 }
        // The minus button's label is the Unicode minus sign, not a hyphen.
        compose.click("\u2212")
        compose.waitUntil(5_000) { scenario.mapView().zoomLevelDouble == start }
    }

    @Test
    fun theDeviceTreeExpandsSearchesAndSelectsADevice() {
        launchApp()
        compose.loginToShell()
        compose.onAllNodesWithContentDescription("درخت وسایل")[0].performClick()
        compose.waitText("ناوگان تهران")
        // Groups start collapsed, so the child group is hidden until its parent is opened.
        assertFalse(compose.has("گروه شمال"))
        compose.click("ناوگان تهران")
        compose.click("گروه شمال")
        compose.waitText("پژو ۲۰۶")
        // A second click on the group collapses it again.
        compose.click("گروه شمال")
        compose.waitGone("پژو ۲۰۶")
        // Typing a search term leaves only matching devices, whatever their group.
        compose.onNodeWithText("جستجوی دستگاه").performTextInput("موتور")
        compose.waitText("موتور پیک")
        assertFalse(compose.has("کامیون ۱۰"))
        assertFalse(compose.has("ون توزیع"))
        compose.click("موتور پیک")
        compose.waitText("تاریخچه")
        // Picking a device returns to home, where it is now the selected device.
        compose.waitText("موتور پیک")
    }

    @Test
    fun aSerialLoginWithOneDeviceIsPinnedToItWithoutATreeButton() {
        launchApp()
        compose.loginToShell("8680001", "8680001")
        compose.waitText("پژو ۲۰۶")
        // A serial session with one device gets no tree button at all.
        assertTrue(compose.onAllNodesWithContentDescription("درخت وسایل").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun moreRowsNavigateAndTheFullMenuRowOpensTheDrawer() {
        val scenario = launchApp()
        compose.loginToShell()
        val rows = listOf(
            "گزارش" to "دریافت گزارش",
            "پشتیبانی" to "مرکز تیکت",
            "هشدارها" to "deviceOffline",
            "تنظیمات حساب" to "سرور API",
            "حصار جغرافیایی" to "یک شکل انتخاب کنید",
            "ردیابی زنده" to "تاریخچه",
        )
        for ((row, shown) in rows) {
            compose.click("بیشتر")
            compose.waitText("منوی کامل پنل")
            compose.click(row)
            compose.waitText(shown)
            scenario.back()
        }
        compose.click("بیشتر")
        // The top bar's back icon leaves More.
        compose.onNodeWithContentDescription("بازگشت").performClick() // the top bar's back icon
        compose.waitGone("منوی کامل پنل")
        compose.click("بیشتر")
        compose.click("منوی کامل پنل")
        // The drawer title shows when the drawer is open; the safe check treats a missing node as
        // not displayed.
        compose.waitUntil(5_000) { compose.onNodeWithText("TrackPro مشتری").isDisplayedSafe() }
        compose.click("تنظیمات") // a drawer row, which closes the drawer
        compose.waitText("سرور API")
        scenario.back()
        // Back from settings must not reopen the drawer that the settings row closed.
        compose.waitUntil(5_000) { !compose.onNodeWithText("TrackPro مشتری").isDisplayedSafe() }
        compose.onNodeWithContentDescription("منو").performClick() // the top bar's drawer icon
        compose.waitUntil(5_000) { compose.onNodeWithText("TrackPro مشتری").isDisplayedSafe() }
    }

    @Test
    fun settingsShowTheServerAndAccountAndRunTheLoginCheck() {
        launchApp()
        compose.loginToShell()
        compose.click("بیشتر")
        compose.click("تنظیمات حساب")
        // The settings screen shows the build's API base URL and the account name.
        compose.waitText(BuildConfig.API_BASE_URL)
        compose.waitText("fleet")
        assertTrue(compose.has("0.2.5"))
        compose.click("بررسی ورود")
        compose.waitText("لاگین معتبر — fleet")
    }

    @Test
    fun settingsInDemoModeAnswerTheLoginCheckLocally() {
        launchApp()
        compose.enterDemo()
        compose.click("بیشتر")
        compose.click("تنظیمات حساب")
        compose.click("بررسی ورود")
        compose.waitText("دمو — API واقعی چک نمی\u200cشود")
        assertTrue(stub.requests().isEmpty())
    }
}
