/*
 * Groups track history: typed position points plus untyped device and track maps, each optional.
 */
package ir.zallarex.trackpro.customer.network

data class TrackHistoryResponse(
    val device: Map<String, Any?>? = null,
    val positions: List<PositionHistoryPointDto>? = null,
    val track: Map<String, Any?>? = null,
)
