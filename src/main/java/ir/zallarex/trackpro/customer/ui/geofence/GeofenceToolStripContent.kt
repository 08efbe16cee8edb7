/*
 * Supplies the composable content of the geofence draw tool strip, shown only while the tab state
 * equals "area"; any other tab renders nothing. It shows the selected area tool and writes back
 * through shared state on clear.
 */
package ir.zallarex.trackpro.customer.ui.geofence

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class GeofenceToolStripContent(
    private val tab: MutableState<String>,
    private val areaTool: MutableState<String?>,
    private val drawClearSignal: MutableState<Int>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        if (tab.value == "area") {
            GeofenceMapDrawToolStrip(
                selectedTool = areaTool.value,
                // Clearing drops the active tool and bumps the signal so the map wipes its drawing
                onClear = remember {
                    {
                        areaTool.value = null
                        // Incrementing gives every clear a new value, so even back-to-back clears
                        // register.
                        drawClearSignal.value = drawClearSignal.value + 1
                    }
                },
            )
        }
    }
}
