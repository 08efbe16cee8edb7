/*
 * Builds a CustomerShellStateHolder once per set of arguments and starts its reload, so callers
 * receive a holder that is already fetching.
 */
package ir.zallarex.trackpro.customer.ui.shell

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember

import ir.zallarex.trackpro.customer.data.SessionStore
import ir.zallarex.trackpro.customer.network.TrackProApi

import kotlinx.coroutines.CoroutineScope

@Composable
fun rememberCustomerShellStateHolder(
    api: TrackProApi,
    sessionStore: SessionStore,
    isDemo: Boolean,
    scope: CoroutineScope,
): CustomerShellStateHolder {
    // A new holder is built whenever any of these arguments changes.
    val holder = remember(api, sessionStore, isDemo, scope) {
        // Arguments go in the constructor's order: scope, api, isDemo, sessionStore.
        CustomerShellStateHolder(scope, api, isDemo, sessionStore)
    }
    // Reload runs on first composition and again for every new holder.
    LaunchedEffect(holder) { holder.reload() }
    // The same holder comes back on every recomposition until one of the keyed arguments changes.
    return holder
}
