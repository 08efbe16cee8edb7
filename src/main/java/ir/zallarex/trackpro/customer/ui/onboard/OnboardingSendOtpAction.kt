/*
 * Asks the API to send a one-time code to the trimmed phone number, clearing any previous error
 * and storing a failure's message.
 */
package ir.zallarex.trackpro.customer.ui.onboard

import androidx.compose.runtime.MutableState
import ir.zallarex.trackpro.customer.network.TrackProApi

suspend fun sendOnboardingOtpAction(error: MutableState<String?>, api: TrackProApi, phone: MutableState<String>) {
    error.value = null
    runCatching {
        api.sendOnboardOtp(phone.value.trim())
    }.onFailure { error.value = it.message }
}
