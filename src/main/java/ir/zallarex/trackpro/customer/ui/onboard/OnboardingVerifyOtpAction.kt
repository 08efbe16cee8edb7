/*
 * Checks the entered code against the trimmed phone and sets phoneVerified only on success. A
 * failure leaves the flag as it was and stores its message in error.
 */
package ir.zallarex.trackpro.customer.ui.onboard

import androidx.compose.runtime.MutableState
import ir.zallarex.trackpro.customer.network.TrackProApi

suspend fun verifyOnboardingOtpAction(
    error: MutableState<String?>,
    api: TrackProApi,
    phone: MutableState<String>,
    otp: MutableState<String>,
    phoneVerified: MutableState<Boolean>,
) {
    error.value = null
    runCatching {
        api.verifyOnboardOtp(phone.value.trim(), otp.value.trim())
        // Placed after the call, so a verification that throws skips this line.
        phoneVerified.value = true
    }.onFailure { error.value = it.message }
}
