package ir.zallarex.trackpro.customer.network

/** The device groups tree of /devices/data, with the devices that are in no group. */
data class GroupsTreeDto(
    val tree: List<DeviceGroupNodeDto>? = null,
    val ungrouped: List<TreeDeviceDto>? = null,
)
