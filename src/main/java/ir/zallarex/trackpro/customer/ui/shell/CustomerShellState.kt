/*
 * Immutable snapshot of the customer shell's loading status, device tree, flattened device list,
 * current selection and derived display flags, built by the state holder.
 */
package ir.zallarex.trackpro.customer.ui.shell

import ir.zallarex.trackpro.customer.network.GroupsTreeDto
import ir.zallarex.trackpro.customer.network.TreeDeviceDto

data class CustomerShellState(
    val isLoading: Boolean,
    val loadError: String?,
    val groupsTree: GroupsTreeDto,
    val allDevices: List<TreeDeviceDto>,
    val selectedDeviceId: Long,
    val openTicketCount: Int,
    val serialLogin: Boolean,
    val showDeviceTree: Boolean,
    val selectedDeviceLabel: String
)
