/*
 * Builds a bottom sheet that names a geofence and attaches it to vehicles and vehicle groups,
 * either for a new draft or for an existing geofence passed as editTarget. flattenGroups turns the
 * nested group tree into the flat, depth-tagged list that the sheet draws as indented checkboxes.
 * The sheet keeps the name, the two selection sets and a validation message in local Compose
 * state. It hands them to onSave only after checking them. The caller owns the show and saving
 * flags and must close the sheet itself after a save.
 */
package ir.zallarex.trackpro.customer.ui.geofence

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import ir.zallarex.trackpro.customer.network.GeofenceDeviceRef
import ir.zallarex.trackpro.customer.network.GeofenceDto
import ir.zallarex.trackpro.customer.network.GroupTreeNode
import ir.zallarex.trackpro.customer.ui.components.GlassSurface
import ir.zallarex.trackpro.customer.ui.theme.TrackProColors

/**
 * Walks the tree depth-first and adds each parent before its children, so indentation follows the
 * tree. For example, root A with child B gives [A at depth 0, B at depth 1]. A node whose children
 * are null is treated as a leaf.
 */
fun flattenGroups(nodes: List<GroupTreeNode>, depth: Int = 0): List<FlatGroup> {
    val out = mutableListOf<FlatGroup>()
    for (node in nodes) {
        out.add(FlatGroup(node.id, node.name, depth))
        node.children?.let { out.addAll(flattenGroups(it, depth + 1)) }
    }
    return out
}

@Composable
fun GeofenceSaveSheet(
    show: Boolean,
    draftTitle: String,
    editTarget: GeofenceDto?,
    devices: List<GeofenceDeviceRef>,
    groups: List<FlatGroup>,
    saving: Boolean,
    onDismiss: () -> Unit,
    onSave: (name: String, deviceIds: List<Long>, groupIds: List<Long>) -> Unit,
) {
    // Returning before any remember call drops all local state while hidden, so reopening starts
    // again from editTarget.
    if (!show) return
    // Keyed on draftTitle as well, so a new draft title clears the typed name even though the
    // initial value reads only editTarget.
    var name by remember(editTarget, draftTitle) {
        mutableStateOf(editTarget?.name ?: "")
    }
    // Keyed only on editTarget, so selections survive a change of draftTitle but reset when a
    // different geofence is edited.
    var selectedDevices by remember(editTarget) {
        mutableStateOf(editTarget?.deviceIds?.toSet() ?: emptySet())
    }
    var selectedGroups by remember(editTarget) {
        mutableStateOf(editTarget?.groupIds?.toSet() ?: emptySet())
    }
    // Not keyed, so a message stays until the next save press or until the sheet is hidden.
    var error by remember { mutableStateOf<String?>(null) }
    // Opens straight to full height instead of stopping at a half-expanded state.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState) {
        Column(
            modifier = Modifier
                .padding(horizontal = 20.dp, vertical = 8.dp)
                .verticalScroll(rememberScrollState()),
        ) {
            Text(
                text = if (editTarget != null) "ویرایش حصار" else "ذخیره حصار جغرافیایی",
                fontWeight = FontWeight.Bold,
                color = TrackProColors.textPrimary,
            )
            Text(
                text = if (editTarget != null) "نام و خودرو/گروه‌های متصل" else draftTitle,
                color = TrackProColors.textMuted,
                modifier = Modifier.padding(bottom = 12.dp),
            )
            OutlinedTextField(
                value = name,
                onValueChange = { name = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("نام حصار") },
                singleLine = true,
            )
            Text("خودروها", fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(top = 12.dp))
            devices.forEach { d ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Each toggle builds a new immutable set, and that new set instance is what
                    // triggers recomposition.
                    Checkbox(
                        checked = d.id in selectedDevices,
                        onCheckedChange = {
                            selectedDevices = if (it) selectedDevices + d.id else selectedDevices - d.id
                        },
                    )
                    // Label falls back from name to uniqueId to the numeric id.
                    Text(d.name ?: d.uniqueId ?: "${d.id}")
                }
            }
            Text("گروه‌های خودرو", fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(top = 8.dp))
            groups.forEach { g ->
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.padding(start = (g.depth * 12).dp),
                ) {
                    Checkbox(
                        checked = g.id in selectedGroups,
                        onCheckedChange = {
                            selectedGroups = if (it) selectedGroups + g.id else selectedGroups - g.id
                        },
                    )
                    Text(g.name)
                }
            }
            error?.let { Text(it, color = TrackProColors.danger) }
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Calls onDismiss directly, so whether the sheet closes depends on the caller
                // clearing show.
                TextButton(onClick = onDismiss, modifier = Modifier.weight(1f)) {
                    Text("انصراف")
                }
                GlassSurface(
                    modifier = Modifier.weight(1f).heightIn(min = 44.dp),
                    cornerRadius = 22.dp,
                ) {
                    TextButton(
                        onClick = {
                            when {
                                // Checks run in order, so a whitespace-only name such as "  "
                                // reports the name error even when vehicles are selected.
                                name.isBlank() -> error = "نام حصار را وارد کنید"
                                selectedDevices.isEmpty() && selectedGroups.isEmpty() ->
                                    error = "حداقل یک خودرو یا گروه انتخاب کنید"
                                else -> {
                                    error = null
                                    // The name is trimmed. The ids come out in the sets' iteration
                                    // order, which is initial order plus later additions.
                                    onSave(
                                        name.trim(),
                                        selectedDevices.toList(),
                                        selectedGroups.toList(),
                                    )
                                }
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !saving,
                    ) {
                        Text(
                            if (saving) "در حال ذخیره…" else "ذخیره حصار",
                            color = TrackProColors.pink,
                        )
                    }
                }
            }
        }
    }
}
