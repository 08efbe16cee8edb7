package ir.zallarex.trackpro.customer.network

/** The devices field of /devices/data, read as geofence device refs. */
data class DeviceDataPayload(
    val devices: List<GeofenceDeviceRef>? = null,
)

/** Reply of /groups/tree. */
data class GroupTreePayload(
    val tree: List<GroupTreeNode>? = null,
)

data class GroupTreeNode(
    val id: Long,
    val name: String = "",
    val children: List<GroupTreeNode>? = null,
)
