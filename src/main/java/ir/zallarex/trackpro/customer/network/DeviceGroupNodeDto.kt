/*
 * Recursive Moshi-mapped group node that nests child groups and its own devices; deviceCount
 * defaults to zero instead of null.
 */
package ir.zallarex.trackpro.customer.network

import com.squareup.moshi.Json

data class DeviceGroupNodeDto(
    val id: Long? = null,
    val name: String? = null,
    val login: String? = null,
    val children: List<DeviceGroupNodeDto>? = null,
    val devices: List<TreeDeviceDto>? = null,
    @Json(name = "deviceCount") val deviceCount: Int = 0,
)
