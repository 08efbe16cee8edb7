/*
 * Fetches the boundary of the province or city selected in shared Compose state and stores it as a
 * pending GeofenceDraft. The tab value picks which request runs and is also reused as the draft's
 * fence type and shape. The loading flag is reset in finally, whether the fetch succeeds or fails.
 */
package ir.zallarex.trackpro.customer.ui.geofence

import androidx.compose.runtime.MutableState
import ir.zallarex.trackpro.customer.network.ProvinceDto
import ir.zallarex.trackpro.customer.network.RegionBoundaryDto
import ir.zallarex.trackpro.customer.network.TrackProApi
import kotlinx.coroutines.CoroutineScope

internal class RegionBoundaryLoader(
    private val api: TrackProApi,
    private val regionLoading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val tab: MutableState<String>,
    private val provinces: MutableState<List<ProvinceDto>>,
    private val selectedProvince: MutableState<String>,
    private val selectedCity: MutableState<String>,
    private val pendingRegion: MutableState<GeofenceDraft?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        regionLoading.value = true
        // Clearing the old error first means any message left afterwards comes from this fetch
        // alone.
        error.value = null
        try {
            val boundary: RegionBoundaryDto =
                if (tab.value == "province") {
                    // Falls back to the selected name when no known province matches it
                    val pid =
                        provinces.value.find { it.name == selectedProvince.value }?.id
                            ?: selectedProvince.value
                    api.fetchProvinceBoundary(pid)
                } else {
                    // Any tab value other than "province" takes this path, sending the province
                    // and city names exactly as selected.
                    api.fetchCityBoundary(selectedProvince.value, selectedCity.value)
                }
            // Names returned with the boundary win; the selected ones fill in only where the
            // response leaves them null.
            pendingRegion.value =
                GeofenceDraft(
                    fenceType = tab.value,
                    shape = tab.value,
                    area = boundary.area,
                    province = boundary.province ?: selectedProvince.value,
                    city = boundary.city ?: selectedCity.value,
                )
        } catch (e: Exception) {
            error.value = e.message
        } finally {
            regionLoading.value = false
        }
    }
}
