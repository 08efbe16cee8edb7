/*
 * Deletes one geofence by id on the server and, only once that call returns, reloads the list into
 * shared Compose state; any failure stores its message in the error state instead.
 */
package ir.zallarex.trackpro.customer.ui.geofence

import androidx.compose.runtime.MutableState
import ir.zallarex.trackpro.customer.network.GeofenceDto
import ir.zallarex.trackpro.customer.network.TrackProApi
import kotlinx.coroutines.CoroutineScope

internal class DeleteGeofenceAction(
    private val api: TrackProApi,
    private val id: Long,
    private val scope: CoroutineScope,
    private val isDemo: Boolean,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val geofences: MutableState<List<GeofenceDto>>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        try {
            api.deleteGeofence(id)
            // Uses the constructor's scope, not the coroutineScope argument, which invoke never
            // reads.
            reloadGeofences(scope, isDemo, loading, error, api, geofences)
        } catch (e: Throwable) {
            error.value = e.message
        }
    }
}
