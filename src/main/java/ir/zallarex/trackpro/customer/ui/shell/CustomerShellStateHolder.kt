/*
 * Keeps Compose-observable shell state and fills it from demo data or the API each time reload()
 * runs on the given scope. After a load, syncSelection picks a default device, and open tickets
 * are counted in a separate step. snapshot() reads the current fields into an immutable
 * CustomerShellState, adding the flattened device list, the serial-login flag, tree visibility and
 * the selected label.
 */
package ir.zallarex.trackpro.customer.ui.shell

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import ir.zallarex.trackpro.customer.data.LoginKind
import ir.zallarex.trackpro.customer.data.SessionStore
import ir.zallarex.trackpro.customer.network.GroupsTreeDto
import ir.zallarex.trackpro.customer.network.TrackProApi
import ir.zallarex.trackpro.customer.network.TreeDeviceDto
import ir.zallarex.trackpro.customer.ui.devices.demoGroupsTree
import ir.zallarex.trackpro.customer.ui.devices.flattenDevices

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CustomerShellStateHolder(
    private val scope: CoroutineScope,
    private val api: TrackProApi,
    private val isDemo: Boolean,
    private val sessionStore: SessionStore,
) {
    /**
     * Starts true outside demo mode so the UI shows loading before the first fetch completes.
     */
    var isLoading by mutableStateOf(!isDemo)
    var loadError by mutableStateOf<String?>(null)
    var groupsTree by mutableStateOf(GroupsTreeDto())
    var selectedDeviceId by mutableLongStateOf(0L)
    /**
     * Demo mode shows one open ticket and never calls the tickets API.
     */
    var openTicketCount by mutableIntStateOf(if (isDemo) 1 else 0)

    /**
     * A stored login kind takes priority; otherwise demo mode maps to DEMO and anything else to
     * ACCOUNT.
     */
    val loginKind: LoginKind
        get() = sessionStore.loginKind
            ?: if (isDemo) LoginKind.DEMO else LoginKind.ACCOUNT

    fun reload() {
        scope.launch {
            if (isDemo) {
                isLoading = false
                loadError = null
                groupsTree = demoGroupsTree()
                syncSelection()
                return@launch
            }
            isLoading = true
            loadError = null
            // On failure the previous tree is kept, and loadError gets the exception message or a
            // fixed fallback text when the message is null.
            runCatching {
                api.fetchDeviceData()
            }.onSuccess { data ->
                groupsTree = data.groupsTree ?: GroupsTreeDto()
                syncSelection()
                isLoading = false
            }.onFailure { e ->
                loadError = e.message ?: "بارگذاری دستگاه‌ها ناموفق بود"
                isLoading = false
            }
            // Runs whether or not the device fetch succeeded; errors are swallowed and the old
            // count stays. Example: statuses open, closed, pending give 2.
            runCatching {
                openTicketCount = api.fetchTickets().count { it.status != "closed" && it.status != "resolved" }
            }
        }
    }

    fun selectDevice(id: Long) {
        selectedDeviceId = id
    }

    private fun syncSelection() {
        val devices = flattenDevices(groupsTree)
        // An existing selection is kept even if its id is missing from the new tree; only 0
        // triggers the first-device default.
        if (selectedDeviceId == 0L && devices.isNotEmpty()) {
            selectedDeviceId = devices.first().id
        }
        // With a serial login and exactly one device, that device is always selected, overriding
        // any earlier choice.
        if (loginKind == LoginKind.SERIAL && devices.size == 1) {
            selectedDeviceId = devices.first().id
        }
    }

    fun snapshot(): CustomerShellState {
        val devices = flattenDevices(groupsTree)
        val selected = devices.find { it.id == selectedDeviceId }
        val serial = loginKind == LoginKind.SERIAL
        // The label falls back from name to serial, then to empty when no device matches the
        // selected id.
        return CustomerShellState(
            isLoading = isLoading,
            loadError = loadError,
            groupsTree = groupsTree,
            allDevices = devices,
            selectedDeviceId = selectedDeviceId,
            openTicketCount = openTicketCount,
            serialLogin = serial,
            showDeviceTree = !serial && devices.size > 1,
            selectedDeviceLabel = selected?.name ?: selected?.serial ?: "",
        )
    }
}
