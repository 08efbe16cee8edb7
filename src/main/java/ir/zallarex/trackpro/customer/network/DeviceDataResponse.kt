/*
 * Moshi-mapped payload holding an optional device list and an optional group tree.
 */
package ir.zallarex.trackpro.customer.network

import com.squareup.moshi.Json

data class DeviceDataResponse(
    val devices: List<TreeDeviceDto>? = null,
    @Json(name = "groupsTree") val groupsTree: GroupsTreeDto? = null,
)
