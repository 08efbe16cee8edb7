/*
 * Holds Compose observable state for live positions: the latest list, an optional error message,
 * and two counters that signal one-shot requests.
 */
package ir.zallarex.trackpro.customer.ui.home

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import ir.zallarex.trackpro.customer.network.LivePositionDto

class HomeLiveState {
    var positions by mutableStateOf<List<LivePositionDto>>(emptyList())
    var lastError by mutableStateOf<String?>(null)
    /**
     * Each request bumps its counter, so observers see a new value even when the same request
     * repeats.
     */
    var fitAllToken by mutableIntStateOf(0)
    var centerSelectedToken by mutableIntStateOf(0)

    fun requestFitAll() {
        fitAllToken++
    }

    fun requestCenterSelected() {
        centerSelectedToken++
    }
}
