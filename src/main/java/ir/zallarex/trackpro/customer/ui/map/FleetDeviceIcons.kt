/*
 * Builds a PNG filename for a live position by reducing its device icon to a known type through
 * aliases, taking that type's numbered prefix, and appending a color from the online flag and
 * status key.
 */
package ir.zallarex.trackpro.customer.ui.map

import ir.zallarex.trackpro.customer.network.LivePositionDto

object FleetDeviceIcons {
    private val prefixes = mapOf(
        "sedan" to "01_sedan",
        "suv" to "02_suv",
        "pickup_truck" to "03_pickup_truck",
        "box_truck" to "04_box_truck",
        "motorcycle" to "05_motorcycle",
        "delivery_van" to "06_delivery_van",
        "bicycle" to "07_bicycle",
        "digger" to "08_digger",
        "man" to "09_man",
        "woman" to "10_woman",
    )

    private val aliases = mapOf(
        "car" to "sedan",
        "hatchback" to "sedan",
        "van" to "delivery_van",
        "truck" to "box_truck",
        "standing_man" to "man",
        "walking_man" to "man",
        "standing_woman" to "woman",
        "walking_woman" to "woman",
    )

    fun normalizeType(raw: String?): String {
        val key = raw?.trim()?.lowercase().orEmpty().ifBlank { "sedan" }
        // Aliases are checked first; a key that is neither an alias nor a known type, such as
        // "bus", becomes "sedan".
        return aliases[key] ?: key.takeIf { it in prefixes } ?: "sedan"
    }

    fun visualState(position: LivePositionDto): String =
        when {
            // Offline wins over status: online false with status "moving" still gives gray.
            !position.online || position.statusKey == "offline" -> "gray"
            position.statusKey == "moving" || position.statusKey == "online" -> "green"
            else -> "blue"
        }

    fun filename(position: LivePositionDto): String {
        val type = normalizeType(position.deviceIcon)
        val prefix = prefixes[type] ?: prefixes.getValue("sedan")
        // For example, a motorcycle with status "moving" that is online gives
        // "05_motorcycle_green.png".
        return "${prefix}_${visualState(position)}.png"
    }
}
