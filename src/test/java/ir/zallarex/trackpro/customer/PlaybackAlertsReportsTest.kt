/*
 * Covers route playback, alerts, reports, device commands and digit conversion, mostly through the
 * UI after a password login against the stub. Playback is driven through three controls: the step
 * buttons, found by content description; the round play button, found by its position between
 * them; and two sliders, found by their progress semantics. Failures are simulated by telling the
 * stub to refuse a path, after which the screen must show the server-unavailable message. Demo
 * tests check both the message and an empty request log.
 */
package ir.zallarex.trackpro.customer

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import ir.zallarex.trackpro.customer.ui.util.toAsciiDigits
import ir.zallarex.trackpro.customer.ui.util.toPersianDigits
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlaybackAlertsReportsTest {
    @get:Rule(order = 0) val stubRule = StubRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()
    private val stub get() = stubRule.stub
    /**
     * Matches every node that has a progress range, meaning the playback sliders; index 0 is speed
     * and index 1 is position in the tests below.
     */
    private val sliders = SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)

    /** The round play/pause button between the two step buttons. */
    private fun clickPlayPause() {
        // The play button has no label, so it is found by geometry, starting from the bounds of
        // the previous and next buttons.
        val prev = compose.onNodeWithContentDescription("قبلی").fetchSemanticsNode().boundsInRoot
        val next = compose.onNodeWithContentDescription("بعدی").fetchSemanticsNode().boundsInRoot
        val nodes = compose.onAllNodes(hasClickAction()).fetchSemanticsNodes()
        val index = nodes.indexOfFirst {
            val x = it.boundsInRoot.center.x
            // minOf and maxOf accept either order of the two step buttons, so the match works in
            // right-to-left and left-to-right layouts alike; the centre must also fall inside the
            // step buttons' vertical band.
            x > minOf(prev.right, next.right) && x < maxOf(prev.left, next.left) && it.boundsInRoot.center.y in prev.top..prev.bottom
        }
        // The node list is fetched again, in the same order, because a clickable interaction needs
        // the node's position in that query.
        compose.onAllNodes(hasClickAction())[index].performClick()
    }

    private fun openPlayback() {
        launchApp()
        compose.loginToShell()
        compose.click("تاریخچه")
        // The counter reads position 1 of 6 once the history has loaded.
        compose.waitText("۱/۶")
    }

    @Test
    fun playbackPlaysToTheLastPointAndStops() {
        openPlayback()
        assertTrue("GET /positions/history" in stub.requests())
        // Previous is disabled at the first point and next at the last.
        compose.onNodeWithContentDescription("قبلی").assertIsNotEnabled()
        clickPlayPause()
        compose.waitText("۶/۶", timeout = 15_000)
        compose.onNodeWithContentDescription("بعدی").assertIsNotEnabled()
        // After the mock clock moves 5 seconds on, the counter still shows 6/6, which shows that
        // playback stopped rather than looping.
        compose.mainClock.advanceTimeBy(5_000)
        assertTrue(compose.has("۶/۶"))
    }

    @Test
    fun pauseStepsTheSliderAndTheSpeedSliderControlPlayback() {
        openPlayback()
        compose.onAllNodes(sliders)[0].performSemanticsAction(SemanticsActions.SetProgress) { it(0f) }
        compose.waitText("۰.۵×")
        // 99 lies above the speed range, and the slider settles at its maximum, 16.0×; setting 0
        // returns to the minimum, 0.5×.
        compose.onAllNodes(sliders)[0].performSemanticsAction(SemanticsActions.SetProgress) { it(99f) }
        compose.waitText("۱۶.۰×")
        compose.onAllNodes(sliders)[0].performSemanticsAction(SemanticsActions.SetProgress) { it(0f) }
        clickPlayPause()
        compose.waitText("۲/۶")
        clickPlayPause()
        // Once paused, another 6 seconds on the clock leaves the position at 2 of 6.
        compose.mainClock.advanceTimeBy(6_000)
        assertTrue(compose.has("۲/۶"))
        compose.onNodeWithContentDescription("بعدی").performClick()
        compose.waitText("۳/۶")
        compose.onNodeWithContentDescription("قبلی").performClick()
        compose.waitText("۲/۶")
        // The position slider is zero-based: a value of 4 selects the fifth point, shown as 5/6.
        compose.onAllNodes(sliders)[1].performSemanticsAction(SemanticsActions.SetProgress) { it(4f) }
        compose.waitText("۵/۶")
    }

    @Test
    fun playbackWithNoDeviceShowsItsMessage() {
        launchApp()
        compose.loginToShell("empty", "empty123")
        compose.click("تاریخچه")
        // An account with no devices gets a prompt to select a device instead of a request for
        // history.
        compose.waitText("ابتدا یک دستگاه روی نقشه انتخاب کنید.")
    }

    @Test
    fun alertsListTheEventsShowAFailureAndStayOfflineInDemo() {
        val scenario = launchApp()
        compose.loginToShell()
        compose.click("هشدار")
        compose.waitText("deviceOffline")
        assertTrue(compose.has("تهران، بزرگراه همت"))
        assertTrue(compose.has("موتور پیک"))
        // The stub also holds an event for a device of another account, and it must not be listed.
        assertTrue(!compose.has("ignitionOn")) // another account's device
        stub.refuse("/events")
        // Backing out and reopening alerts through the More screen forces a fresh request, which
        // now meets the refused path.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.click("بیشتر")
        compose.click("هشدارها")
        compose.waitText("سرور موقتاً در دسترس نیست")
    }

    @Test
    fun alertsInDemoMakeNoCall() {
        launchApp()
        compose.enterDemo()
        compose.click("هشدار")
        compose.waitText("در حالت دمو هشدار واقعی نمایش داده نمی‌شود")
        assertTrue(stub.requests().isEmpty())
    }

    @Test
    fun reportsRequestTheChosenTypeAndListItsItems() {
        launchApp()
        compose.loginToShell()
        compose.click("گزارش")
        compose.click("دریافت گزارش")
        compose.waitText("سرعت غیرمجاز — کامیون ۱۰")
        assertTrue(compose.has("۹۲ km/h"))
        // Choosing the stop report changes the requested type, and its items appear in place of
        // the speed report's.
        compose.click("گزارش توقف")
        compose.click("دریافت گزارش")
        compose.waitText("توقف — کامیون ۱۰")
        assertTrue(compose.has("۶۰ دقیقه"))
        stub.refuse("/reports/data")
        compose.click("دریافت گزارش")
        compose.waitText("سرور موقتاً در دسترس نیست")
    }

    @Test
    fun reportsInDemoShowTheirMessageAndSendNothing() {
        launchApp()
        compose.enterDemo()
        compose.click("گزارش")
        compose.click("دریافت گزارش")
        compose.waitText("در حالت دمو گزارش واقعی نیست")
        assertTrue(stub.requests().isEmpty())
    }

    @Test
    fun aDeviceCommandIsRecordedAndAnotherAccountsDeviceIsRefused() = runBlocking {
        val api = appApi()
        // Commands need a logged-in session, so a real token is stored on the same API instance
        // first.
        sessionStore().accessToken = api.loginWithPassword("fleet", "fleet123").accessToken
        api.sendDeviceCommand(2, "engineStop")
        // The stub records each command as a map; the device id is compared as a Long.
        assertEquals(listOf(2L to "engineStop"), stub.commands().map { it["deviceId"] to it["type"] })
        try {
            api.sendDeviceCommand(5, "engineStop")
            fail("a device of another account must be refused")
        } catch (e: IOException) {
            // The server's refusal surfaces as an IOException whose message is the server's text.
            assertEquals("دستگاه پیدا نشد", e.message)
        }
    }

    @Test
    fun persianAndArabicDigitsConvertBothWays() {
        assertEquals("۰۱۲۳۴۵۶۷۸۹ km", "0123456789 km".toPersianDigits())
        // Both Persian and Arabic-Indic digits map to ASCII, and non-digits are kept.
        assertEquals("0123456789a", "۰۱۲۳۴٥٦٧٨٩a".toAsciiDigits())
        assertEquals("", "".toPersianDigits())
    }
}
