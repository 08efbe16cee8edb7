/*
 * Describes a named region within a province and city; only area is non-null and has no default.
 */
package ir.zallarex.trackpro.customer.network

data class RegionBoundaryDto(
    val name: String? = null,
    val province: String? = null,
    val city: String? = null,
    val area: String,
)
