/*
 * Supplies the home map's live positions as a remembered HomeLiveState. Demo mode uses fixed demo
 * data; otherwise a loop fetches from TrackProApi. A second effect, keyed on the selected device,
 * calls requestCenterSelected when a positive id is chosen. Both effects write into the same state
 * object that callers read.
 */
package ir.zallarex.trackpro.customer.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import ir.zallarex.trackpro.customer.network.LivePositionDto
import ir.zallarex.trackpro.customer.network.TrackProApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * One fixed, online, moving device; demo mode uses it instead of any network call.
 */
fun demoLivePositions(): List<LivePositionDto> =
    listOf(
        LivePositionDto(
            deviceId = 1,
            name = "خودرو دمو",
            uniqueId = "SN102-DEMO",
            latitude = 35.6892,
            longitude = 51.3890,
            speedHuman = "۳۲ km/h",
            direction = 32.0,
            online = true,
            statusKey = "moving",
            hasPosition = true
        )
    )

@Composable
fun rememberHomeLiveState(
    api: TrackProApi,
    isDemo: Boolean,
    selectedDeviceId: Long,
    refreshKey: Int
): HomeLiveState {
    val state = remember { HomeLiveState() }
    // Changing isDemo or refreshKey cancels this loop and restarts it, so a refresh fetches at
    // once.
    LaunchedEffect(isDemo, refreshKey) {
        if (isDemo) {
            state.positions = demoLivePositions()
            state.lastError = null
            // Ending the effect here means demo mode never starts the polling loop.
            return@LaunchedEffect
        }
        while (isActive) {
            // A failed fetch leaves the previous positions in place and only sets lastError, so
            // the map keeps the last good data.
            runCatching { api.fetchLivePositions() }
                .onSuccess {
                    state.positions = it
                    state.lastError = null
                }
                .onFailure { state.lastError = it.message }
            // Polls every 12 seconds until the effect is cancelled.
            delay(12_000)
        }
    }
    LaunchedEffect(selectedDeviceId) {
        // Ids of zero or below mean no selection.
        if (selectedDeviceId > 0) state.requestCenterSelected()
    }
    return state
}
