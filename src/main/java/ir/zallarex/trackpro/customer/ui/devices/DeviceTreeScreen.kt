/*
 * Renders a full-screen device picker built from a groups tree. It shows a back header, a search
 * field, and a lazy list of collapsible groups followed by ungrouped devices. The search text and
 * the set of expanded group ids are remembered state held in DeviceTreeScreen. treeNodes reads
 * that state as it recursively emits list items and reports toggles back through a callback. A
 * non-blank query hides groups and devices that don't match and shows every remaining group open.
 * Tapping a device only calls onSelectDevice; the caller owns the selection through
 * selectedDeviceId.
 */
package ir.zallarex.trackpro.customer.ui.devices

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ir.zallarex.trackpro.customer.network.DeviceGroupNodeDto
import ir.zallarex.trackpro.customer.network.GroupsTreeDto
import ir.zallarex.trackpro.customer.network.TreeDeviceDto
import ir.zallarex.trackpro.customer.ui.components.GlassBackground
import ir.zallarex.trackpro.customer.ui.components.GlassSurface
import ir.zallarex.trackpro.customer.ui.theme.TrackProColors
import ir.zallarex.trackpro.customer.ui.util.toPersianDigits

@Composable
fun DeviceTreeScreen(
    groupsTree: GroupsTreeDto,
    selectedDeviceId: Long?,
    onSelectDevice: (Long) -> Unit,
    onBack: () -> Unit,
) {
    var search by remember { mutableStateOf("") }
    // Holds the ids of groups the user opened. Each toggle assigns a new set rather than mutating
    // it, so the state change triggers recomposition.
    var expanded by remember { mutableStateOf(emptySet<Long>()) }

    BoxScreen {
        Column(Modifier.fillMaxSize()) {
            Row(
                modifier = Modifier.padding(horizontal = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = TrackProColors.textPrimary)
                }
                Text(
                    "انتخاب دستگاه",
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleLarge,
                )
            }
            OutlinedTextField(
                value = search,
                onValueChange = { search = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                placeholder = { Text("جستجوی دستگاه", color = TrackProColors.textMuted) },
                leadingIcon = { Icon(Icons.Default.Search, null, tint = TrackProColors.textMuted) },
                singleLine = true,
            )
            LazyColumn(
                Modifier
                    .weight(1f)
                    .padding(horizontal = 12.dp),
            ) {
                // Each root is emitted at depth 0. The toggle callback removes gid if it is
                // present and adds it otherwise. The query is trimmed, so an all-space query
                // behaves as empty.
                groupsTree.tree?.forEach { node ->
                    treeNodes(node, 0, search.trim(), expanded, { gid ->
                        expanded = if (expanded.contains(gid)) expanded - gid else expanded + gid
                    }, selectedDeviceId, onSelectDevice)
                }
                // Ungrouped devices use the same filter. Their heading is emitted only when at
                // least one device survives it.
                val ungrouped = groupsTree.ungrouped.orEmpty().filter { d ->
                    matchesDevice(d, search.trim())
                }
                if (ungrouped.isNotEmpty()) {
                    item {
                        Text(
                            "بدون گروه",
                            color = TrackProColors.textMuted,
                            style = MaterialTheme.typography.labelMedium,
                            modifier = Modifier.padding(vertical = 8.dp),
                        )
                    }
                    items(ungrouped) { d ->
                        DeviceRow(
                            device = d,
                            depth = 0,
                            selected = selectedDeviceId == d.id,
                            onClick = { onSelectDevice(d.id) },
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun BoxScreen(content: @Composable () -> Unit) {
    // GlassBackground is drawn first, so the content sits on top of it.
    Box(Modifier.fillMaxSize()) {
        GlassBackground()
        content()
    }
}

/**
 * Emits a header item for the group and, when the group is open, its matching devices and then its
 * children at depth + 1. A node with a null id is skipped together with its whole subtree.
 */
private fun LazyListScope.treeNodes(
    node: DeviceGroupNodeDto,
    depth: Int,
    search: String,
    expanded: Set<Long>,
    onToggle: (Long) -> Unit,
    selectedDeviceId: Long?,
    onSelectDevice: (Long) -> Unit,
) {
    val gid = node.id ?: return
    val label = nodeLabel(node)
    // A group survives a query if its label, one of its devices or any descendant matches. For
    // example, with "van", a group "Fleet" whose child is "Vans" is kept.
    if (search.isNotEmpty() && !nodeMatches(node, search)) return

    // While searching, every matching group is shown open.
    val isOpen = expanded.contains(gid) || search.isNotEmpty()
    item {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onToggle(gid) }
                .padding(start = (depth * 16).dp, top = 6.dp, bottom = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                if (isOpen) Icons.Default.KeyboardArrowDown else Icons.Default.KeyboardArrowLeft,
                null,
                tint = TrackProColors.textMuted,
                modifier = Modifier.size(20.dp),
            )
            Text(label, color = TrackProColors.textPrimary, fontWeight = FontWeight.Medium)
            // The count appears only when it is positive, for example 12 rendered through
            // toPersianDigits.
            if (node.deviceCount > 0) {
                Text(
                    " (${node.deviceCount.toString().toPersianDigits()})",
                    color = TrackProColors.textMuted,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
    // A closed group contributes only its header row.
    if (!isOpen) return

    // With an empty query, matchesDevice accepts every device. A group kept because its label
    // matched may still list no devices if none of them match.
    node.devices.orEmpty().filter { matchesDevice(it, search) }.forEach { d ->
        item {
            DeviceRow(d, depth + 1, selectedDeviceId == d.id) { onSelectDevice(d.id) }
        }
    }
    // Each child re-checks nodeMatches on its own, so non-matching siblings drop out.
    node.children.orEmpty().forEach { child ->
        treeNodes(child, depth + 1, search, expanded, onToggle, selectedDeviceId, onSelectDevice)
    }
}

@Composable
private fun DeviceRow(
    device: TreeDeviceDto,
    depth: Int,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // Padding sits outside clickable, so the indent area does not react to taps. A selected row
    // differs only by surface alpha, 0.22 against 0.10.
    GlassSurface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = (depth * 16).dp, bottom = 6.dp)
            .clickable(onClick = onClick),
        cornerRadius = 14.dp,
        alpha = if (selected) 0.22f else 0.10f,
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // The 8dp status dot is pink when the device is online and muted otherwise.
            Box(
                Modifier
                    .padding(end = 10.dp)
                    .size(8.dp)
                    .clip(CircleShape)
                    .background(if (device.online) TrackProColors.pink else TrackProColors.textMuted),
            )
            Column {
                Text(
                    device.name ?: "—",
                    color = TrackProColors.textPrimary,
                    fontWeight = FontWeight.Medium,
                )
                // The code falls back to uniqueId only when serial is null. A blank, non-null
                // serial hides the second line instead.
                val line2 = device.serial ?: device.uniqueId
                if (!line2.isNullOrBlank()) {
                    Text(
                        line2.toPersianDigits(),
                        color = TrackProColors.textMuted,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
    }
}

/**
 * Returns name whenever it is non-blank, otherwise login, otherwise "—".
 */
private fun nodeLabel(node: DeviceGroupNodeDto): String =
    when {
        !node.name.isNullOrBlank() && !node.login.isNullOrBlank() && node.name != node.login -> node.name
        !node.name.isNullOrBlank() -> node.name
        !node.login.isNullOrBlank() -> node.login
        else -> "—"
    }

/**
 * Matches case-insensitively as a substring of name, serial and uniqueId joined by spaces, with
 * null fields treated as empty. For example, name "Truck 7" and uniqueId "X1" give "truck 7  x1",
 * which matches "K 7".
 */
private fun matchesDevice(d: TreeDeviceDto, q: String): Boolean {
    if (q.isEmpty()) return true
    val s = "${d.name.orEmpty()} ${d.serial.orEmpty()} ${d.uniqueId.orEmpty()}".lowercase()
    return s.contains(q.lowercase())
}

/**
 * Checks name and login first, then the group's devices, then recurses depth-first into children,
 * returning on the first hit. An empty q matches everything because every string contains "".
 */
private fun nodeMatches(node: DeviceGroupNodeDto, q: String): Boolean {
    val label = "${node.name.orEmpty()} ${node.login.orEmpty()}".lowercase()
    if (label.contains(q.lowercase())) return true
    if (node.devices.orEmpty().any { matchesDevice(it, q) }) return true
    return node.children.orEmpty().any { nodeMatches(it, q) }
}
