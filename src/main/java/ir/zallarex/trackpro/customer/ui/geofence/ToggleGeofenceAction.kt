/*
 * Flips one geofence's enabled flag on the server, then reloads the list into shared state; a
 * failure in either step stores its message in the error state.
 */
package ir.zallarex.trackpro.customer.ui.geofence

import androidx.compose.runtime.MutableState
import ir.zallarex.trackpro.customer.network.GeofenceDto
import ir.zallarex.trackpro.customer.network.TrackProApi
import ir.zallarex.trackpro.customer.network.UpdateGeofenceBody
import kotlinx.coroutines.CoroutineScope

internal class ToggleGeofenceAction(
    private val api: TrackProApi,
    private val dto: GeofenceDto,
    private val scope: CoroutineScope,
    private val isDemo: Boolean,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val geofences: MutableState<List<GeofenceDto>>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        try {
            // The new value is the inverse of the captured dto's flag, so a dto older than the
            // server's current state may send a value the server already holds.
            api.updateGeofence(dto.id, UpdateGeofenceBody(enabled = !dto.enabled))
            // Skipped when the update throws, leaving the current list untouched.
            reloadGeofences(scope, isDemo, loading, error, api, geofences)
        } catch (e: Throwable) {
            error.value = e.message
        }
    }
}
