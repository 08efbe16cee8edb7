/*
 * Wraps onDrawComplete as a function object, forwarding each drawing result together with the demo
 * flag, draft state and save flag given at construction.
 */
package ir.zallarex.trackpro.customer.ui.geofence

import androidx.compose.runtime.MutableState

internal class DrawCompleteHandler(
    private val isDemo: Boolean,
    private val draft: MutableState<GeofenceDraft?>,
    private val showSave: MutableState<Boolean>,
) : (GeofenceDrawResult) -> Unit {
    override fun invoke(result: GeofenceDrawResult) {
        onDrawComplete(isDemo, draft, showSave, result)
    }
}
