/*
 * Unit-tests the shell's rules without drawing screens: which routes show the bottom bar, how
 * CustomerShellStateHolder picks and labels devices after a load, how a device tree is flattened,
 * and which map icon file a live position gets. Holder tests build their session from a real stub
 * login, then read the holder's snapshot.
 */
package ir.zallarex.trackpro.customer

import ir.zallarex.trackpro.customer.data.LoginKind
import ir.zallarex.trackpro.customer.network.DeviceGroupNodeDto
import ir.zallarex.trackpro.customer.network.GroupsTreeDto
import ir.zallarex.trackpro.customer.network.LivePositionDto
import ir.zallarex.trackpro.customer.network.TreeDeviceDto
import ir.zallarex.trackpro.customer.ui.devices.flattenDevices
import ir.zallarex.trackpro.customer.ui.map.FleetDeviceIcons
import ir.zallarex.trackpro.customer.ui.shell.CustomerRoutes
import ir.zallarex.trackpro.customer.ui.shell.CustomerShellStateHolder
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShellRulesTest {
    @get:Rule val stubRule = StubRule()

    @Test
    fun theBottomBarShowsOnHomeReportsAndMoreOnly() {
        assertTrue(listOf("home", "reports", "more").all(CustomerRoutes::showBottomBar))
        assertFalse(listOf("settings", "support", "devices").any(CustomerRoutes::showBottomBar))
        // A null route, as before any navigation, also hides the bar.
        assertFalse(CustomerRoutes.showBottomBar(null))
    }

    /**
     * The holder gets runBlocking's scope, and runBlocking returns only after its child coroutines
     * end, so any loading the holder starts in that scope has finished by the time it is returned.
     */
    private fun loadedHolder(login: String, password: String, kind: LoginKind) = runBlocking {
        sessionStore().accessToken = appApi().loginWithPassword(login, password).accessToken
        sessionStore().loginKind = kind
        CustomerShellStateHolder(this, appApi(), false, sessionStore()).apply { reload() }
    }

    @Test
    fun theHolderSelectsTheFirstDeviceKeepsAChoiceAndCountsOpenTickets() {
        val holder = loadedHolder("fleet", "fleet123", LoginKind.ACCOUNT)
        val snap = holder.snapshot()
        assertEquals(listOf(1L, 2L, 3L, 4L), snap.allDevices.map { it.id })
        // With no earlier choice, the first device in list order is selected, and its name becomes
        // the label.
        assertEquals(1L, snap.selectedDeviceId)
        assertEquals("کامیون ۱۰", snap.selectedDeviceLabel)
        assertEquals(1, snap.openTicketCount) // "answered" counts as open, "closed" does not
        assertTrue(snap.showDeviceTree)
        // An explicit selection replaces the default and changes the label.
        holder.selectDevice(4)
        assertEquals("ون توزیع", holder.snapshot().selectedDeviceLabel)
    }

    @Test
    fun aSerialSessionWithOneDeviceIsPinnedAndHasNoTree() {
        val snap = loadedHolder("8680001", "8680001", LoginKind.SERIAL).snapshot()
        // The serial "8680001" owns only device 2, so that device is selected and the tree is
        // hidden.
        assertEquals(2L, snap.selectedDeviceId)
        assertTrue(snap.serialLogin)
        assertFalse(snap.showDeviceTree)
    }

    @Test
    fun flattenDevicesIsDepthFirstWithUngroupedLastAndNoRepeats() {
        val a = TreeDeviceDto(1)
        val b = TreeDeviceDto(2)
        val c = TreeDeviceDto(3)
        // Group 10 holds device 3 and child group 11, which holds devices 2 and 1; device 1
        // appears again among the ungrouped devices.
        val tree = GroupsTreeDto(
            tree = listOf(DeviceGroupNodeDto(10, children = listOf(DeviceGroupNodeDto(11, devices = listOf(b, a))), devices = listOf(c))),
            ungrouped = listOf(a, TreeDeviceDto(4)),
        )
        // A group's own devices come before its children's, ungrouped devices come last, and a
        // repeated id keeps its first place: 3, then 2 and 1, then 4.
        assertEquals(listOf(3L, 2L, 1L, 4L), flattenDevices(tree).map { it.id })
        assertTrue(flattenDevices(null).isEmpty())
    }

    @Test
    fun deviceIconsResolveAliasesFallBackToSedanAndShowOfflineGray() {
        fun p(icon: String?, online: Boolean, status: String?) = LivePositionDto(1, online = online, statusKey = status, deviceIcon = icon)
        // Icon names are trimmed and matched without regard to case, and "moving" gives green.
        assertEquals("04_box_truck_green.png", FleetDeviceIcons.filename(p(" Truck ", true, "moving")))
        // An unknown icon name falls back to the sedan.
        assertEquals("01_sedan_blue.png", FleetDeviceIcons.filename(p("spaceship", true, "stopped")))
        // Offline means gray, either from the online flag or from the "offline" status, whatever
        // the other field says.
        assertEquals("05_motorcycle_gray.png", FleetDeviceIcons.filename(p("motorcycle", false, "moving")))
        assertEquals("01_sedan_gray.png", FleetDeviceIcons.filename(p(null, true, "offline")))
    }
}
