/*
 * Drives the geofence screens end to end against the stub and checks the saved records, then tests
 * the pure helpers: WKT building, distance, polygon offsets, hit testing, map projection and group
 * flattening. UI tests log in, open the geofence screen, draw or choose a shape, and save through
 * saveAs, which names the fence and links a device. Saved fences are read back from the stub as
 * maps keyed by field name.
 */
package ir.zallarex.trackpro.customer

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.click
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import ir.zallarex.trackpro.customer.network.CreateGeofenceBody
import ir.zallarex.trackpro.customer.network.GroupTreeNode
import ir.zallarex.trackpro.customer.ui.geofence.FlatGroup
import ir.zallarex.trackpro.customer.ui.geofence.GeofenceMapProjection
import ir.zallarex.trackpro.customer.ui.geofence.GeofenceWkt
import ir.zallarex.trackpro.customer.ui.geofence.LatLng
import ir.zallarex.trackpro.customer.ui.geofence.flattenGroups
import ir.zallarex.trackpro.customer.ui.geofence.pointInPolygon
import ir.zallarex.trackpro.customer.ui.geofence.regularPolygonOffsets
import kotlin.math.abs
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GeofenceTest {
    @get:Rule(order = 0) val stubRule = StubRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()
    /**
     * A getter, so each use reads the stub that the rule holds at that moment.
     */
    private val stub get() = stubRule.stub

    private fun openGeofences() {
        launchApp()
        compose.loginToShell()
        compose.click("بیشتر")
        compose.click("حصار جغرافیایی")
        // Waiting for the prompt text confirms the screen is open before a test goes on.
        compose.waitText("یک شکل انتخاب کنید")
    }

    /** The checkbox or switch on the same row as this text. */
    private fun toggleBeside(text: String) {
        compose.waitText(text)
        val y = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.center.y
        val toggles = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ToggleableState))
        // Matches by row: the first toggle whose centre lies within 40 pixels vertically of the
        // text's centre. If none is that close, index is -1 and the click fails.
        val index = toggles.fetchSemanticsNodes().indexOfFirst { abs(it.boundsInRoot.center.y - y) < 40f }
        toggles[index].performClick()
    }

    private fun saveAs(name: String, device: String = "کامیون ۱۰") {
        compose.waitText("نام حصار")
        compose.onNodeWithText("نام حصار").performTextInput(name)
        // The default device is toggled on for every fence saved here.
        toggleBeside(device)
        compose.click("ذخیره حصار")
        // Waits for the saved message containing the name, so the save has finished before the
        // stub is read.
        compose.waitText("حصار «$name» ذخیره شد")
    }

    private fun tapMap() = compose.onNodeWithTag("geofence-map").performTouchInput { click(center) }

    /**
     * first throws if no fence with that name was saved, which fails the test.
     */
    private fun saved(name: String) = stub.geofences().first { it["name"] == name }

    @Test
    fun areaShapesAreDrawnConfirmedAndSavedWithTheirWkt() {
        openGeofences()
        for ((chip, name) in listOf("دایره" to "دایره دفتر", "مستطیل (طول و عرض)" to "انبار", "چندضلعی" to "پارک")) {
            compose.click(chip)
            // Only the polygon gets two extra sides before it is placed.
            if (chip == "چندضلعی") repeat(2) { compose.click("+") }
            tapMap() // places the shape's centre
            compose.click("تأیید شکل")
            saveAs(name)
        }
        assertTrue((saved("دایره دفتر")["area"] as String).startsWith("CIRCLE ("))
        // Coordinates are counted as commas plus one: a rectangle has four corners plus the
        // closing repeat, giving 5.
        assertEquals(5, Regex(",").findAll(saved("انبار")["area"] as String).count() + 1)
        // Likewise, 9 means eight vertices plus the closing point.
        assertEquals(9, Regex(",").findAll(saved("پارک")["area"] as String).count() + 1)
        // The default device linked in saveAs is stored as id 1.
        assertEquals(listOf(1L), saved("پارک")["deviceIds"])
        assertEquals("area" to "polygon", saved("پارک")["type"] to saved("پارک")["shape"])

        compose.click("دستی (آزاد)")
        // Freehand drawing is a swipe across the map, and it is saved without a confirm step.
        compose.onNodeWithTag("geofence-map").performTouchInput { swipe(Offset(200f, 200f), Offset(600f, 700f), 600) }
        saveAs("آزاد")
        assertTrue((saved("آزاد")["area"] as String).startsWith("POLYGON (("))
    }

    @Test
    fun aRouteOfTwoTapsIsSavedAsALine() {
        openGeofences()
        compose.click("مسیر")
        compose.waitText("مبدأ و مقصد مسیر را روی نقشه بزنید")
        compose.onNodeWithTag("geofence-map").performTouchInput { click(Offset(150f, 150f)) }
        compose.onNodeWithTag("geofence-map").performTouchInput { click(Offset(500f, 600f)) }
        saveAs("مسیر مدرسه")
        assertTrue((saved("مسیر مدرسه")["area"] as String).startsWith("LINESTRING ("))
        // The stub stores the distance that the app sent for the line.
        assertEquals(20.0, saved("مسیر مدرسه")["polylineDistance"])
    }

    @Test
    fun provinceAndCityBoundariesAreChosenAndSaved() {
        openGeofences()
        compose.click("استان")
        compose.click("اصفهان")
        saveAs("استان اصفهان")
        assertEquals("province", saved("استان اصفهان")["type"])
        assertEquals("اصفهان", saved("استان اصفهان")["province"])
        compose.click("شهر")
        compose.click("تهران")
        // The city label carries three leading spaces, and the text match must include them.
        compose.click("   شمیرانات")
        saveAs("شمیرانات")
        assertEquals("city" to "شمیرانات", saved("شمیرانات")["type"] to saved("شمیرانات")["city"])
        // The stored boundary begins at the coordinate shown, so the chosen city's polygon was
        // sent.
        assertTrue((saved("شمیرانات")["area"] as String).startsWith("POLYGON ((35.8 51.4"))
    }

    @Test
    fun theListTogglesRenamesRelinksAndDeletes() {
        // Logs in through the API and creates a fence before launch, so the app opens already
        // signed in with one linked fence.
        sessionStore().accessToken = runBlocking { appApi().loginWithPassword("fleet", "fleet123") }.accessToken
        runBlocking { appApi().createGeofence(CreateGeofenceBody("حصار قدیمی", "area", "circle", "CIRCLE (35.7 51.4, 300.0)", deviceIds = listOf(1))) }
        launchApp()
        compose.waitText("گزارش")
        compose.click("بیشتر")
        compose.click("حصار جغرافیایی")
        compose.click("لیست")
        compose.waitText("حصار قدیمی")
        toggleBeside("حصار قدیمی")
        compose.waitUntil(5_000) { stub.geofences().single()["enabled"] == false }
        compose.waitUntil(5_000) { stub.requests().count { it == "GET /geofences" } == 2 } // reloaded
        compose.click("ویرایش")
        compose.waitText("ویرایش حصار")
        // One editable field must already hold the old name, which shows that the edit form is
        // prefilled.
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.EditableText))
            .fetchSemanticsNodes().let { assertTrue(it.any { n -> n.config[SemanticsProperties.EditableText].text == "حصار قدیمی" }) }
        compose.onNodeWithText("نام حصار").performTextReplacement("حصار تازه")
        toggleBeside("پژو ۲۰۶")
        compose.click("ذخیره حصار")
        compose.waitText("حصار «حصار تازه» ذخیره شد")
        assertEquals("حصار تازه", stub.geofences().single()["name"])
        // Toggling the second device adds it to the existing link, so the ids become 1 and 2.
        assertEquals(listOf(1L, 2L), stub.geofences().single()["deviceIds"])
        compose.click("حذف")
        compose.waitText("حصاری تعریف نشده")
        assertTrue(stub.geofences().isEmpty())
    }

    @Test
    fun theSaveSheetWantsANameAndADeviceOrGroupBeforeSending() {
        openGeofences()
        compose.click("دایره")
        tapMap()
        compose.click("تأیید شکل")
        compose.click("ذخیره حصار")
        compose.waitText("نام حصار را وارد کنید")
        compose.onNodeWithText("نام حصار").performTextInput("بی‌خودرو")
        compose.click("ذخیره حصار")
        compose.waitText("حداقل یک خودرو یا گروه انتخاب کنید")
        // Neither failed attempt may reach the server, so no POST /geofences is recorded.
        assertFalse("POST /geofences" in stub.requests())
    }

    @Test
    fun wktShapesFollowTheirRules() {
        val a = LatLng(1.0, 2.0)
        val b = LatLng(3.0, 5.0)
        // Corners given in either order produce the same ring, starting from the smaller lat and
        // lng, so b then a yields 1.0 2.0 first.
        assertEquals("POLYGON ((1.0 2.0, 1.0 5.0, 3.0 5.0, 3.0 2.0, 1.0 2.0))", GeofenceWkt.rectangleWkt(b, a))
        // The square uses the larger span: lat spans 2 and lng spans 3, so lat runs from 1 to 4
        // and lng from 2 to 5.
        assertEquals("POLYGON ((1.0 2.0, 1.0 5.0, 4.0 5.0, 4.0 2.0, 1.0 2.0))", GeofenceWkt.squareWkt(a, b))
        // Fewer than three points give an empty string, while three points are closed by repeating
        // the first.
        assertEquals("", GeofenceWkt.polygonWkt(listOf(a, b)))
        assertEquals("POLYGON ((1.0 2.0, 3.0 5.0, 1.0 5.0, 1.0 2.0))", GeofenceWkt.polygonWkt(listOf(a, b, LatLng(1.0, 5.0))))
        assertEquals("LINESTRING ()", GeofenceWkt.lineWkt(emptyList()))
        // 12.39 is written as 12.3, so the radius is cut to one decimal rather than rounded.
        assertEquals("CIRCLE (1.0 2.0, 12.3)", GeofenceWkt.circleWkt(a, 12.39))
        // 0.001 degrees of latitude is about 111.2 metres, within 0.1.
        assertEquals(111.2, GeofenceWkt.haversineM(0.0, 0.0, 0.001, 0.0), 0.1)
    }

    @Test
    fun shapeMathAndProjectionFollowTheirRules() {
        assertEquals(3, regularPolygonOffsets(Offset(0f, 0f), 10f, 2).size)
        // Side counts are kept between 3 and 24: 2 gives 3 offsets and 100 gives 24.
        assertEquals(24, regularPolygonOffsets(Offset(0f, 0f), 10f, 100).size)
        val square = listOf(Offset(0f, 0f), Offset(0f, 10f), Offset(10f, 10f), Offset(10f, 0f))
        assertTrue(pointInPolygon(Offset(5f, 5f), square))
        assertFalse(pointInPolygon(Offset(15f, 5f), square))
        // Two points enclose no area, so nothing lies inside them.
        assertFalse(pointInPolygon(Offset(1f, 1f), square.take(2)))
        val ll = GeofenceMapProjection.toLatLng(250f, 80f, 400f, 600f)
        val back = GeofenceMapProjection.toOffset(ll.lat, ll.lng, 400f, 600f)
        assertEquals(250f, back.x, 0.01f)
        // Projecting to lat and lng and back returns the same pixel within 0.01.
        assertEquals(80f, back.y, 0.01f)
        // This pixel maps to a lat and lng that are both above the listed values.
        assertTrue(ll.lat > 35.6892 && ll.lng > 51.3890)
    }

    @Test
    fun groupsFlattenDepthFirstWithTheirDepth() {
        val tree = listOf(GroupTreeNode(1, "A", listOf(GroupTreeNode(2, "B", listOf(GroupTreeNode(3, "C"))))), GroupTreeNode(4, "D"))
        // The order is depth-first: A, then its child B at depth 1, B's child C at depth 2, then
        // the root D at depth 0.
        assertEquals(
            listOf(FlatGroup(1, "A", 0), FlatGroup(2, "B", 1), FlatGroup(3, "C", 2), FlatGroup(4, "D", 0)),
            flattenGroups(tree),
        )
    }
}
