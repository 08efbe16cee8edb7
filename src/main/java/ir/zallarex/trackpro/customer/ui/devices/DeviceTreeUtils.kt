/*
 * Flattens a nested tree of device groups into one list without duplicates, and builds a small
 * sample tree for demo mode.
 */
package ir.zallarex.trackpro.customer.ui.devices

import ir.zallarex.trackpro.customer.network.DeviceGroupNodeDto
import ir.zallarex.trackpro.customer.network.GroupsTreeDto
import ir.zallarex.trackpro.customer.network.TreeDeviceDto

/**
 * Walks depth-first, adding a node's own devices before its children's, then adds ungrouped
 * devices last. A null tree gives an empty list.
 */
fun flattenDevices(tree: GroupsTreeDto?): List<TreeDeviceDto> {
    if (tree == null) return emptyList()
    val out = mutableListOf<TreeDeviceDto>()
    // The set is keyed by device id. add returns false for an id already seen, so the first
    // occurrence is kept and later ones are dropped.
    val seen = mutableSetOf<Long>()
    fun walk(nodes: List<DeviceGroupNodeDto>?) {
        nodes.orEmpty().forEach { node ->
            node.devices?.forEach { d -> if (seen.add(d.id)) out.add(d) }
            walk(node.children)
        }
    }
    walk(tree.tree)
    tree.ungrouped?.forEach { d -> if (seen.add(d.id)) out.add(d) }
    return out
}

/** داده نمونه برای حالت دمو. */
fun demoGroupsTree(): GroupsTreeDto {
    // Flattening this tree yields ids 3, 1, 2, 4: the parent's device 3 comes before its child
    // group's 1 and 2.
    val d1 = TreeDeviceDto(1, "۰۰۱", "001")
    val d2 = TreeDeviceDto(2, "۰۰۲", "002")
    val d3 = TreeDeviceDto(3, "۱۰", "10")
    return GroupsTreeDto(
        tree = listOf(
            DeviceGroupNodeDto(
                1, "ناوگان تهران",
                children = listOf(
                    DeviceGroupNodeDto(2, "گروه شمال", devices = listOf(d1, d2)),
                ),
                devices = listOf(d3),
            ),
        ),
        ungrouped = listOf(TreeDeviceDto(4, "۵۰۱", "501")),
    )
}
