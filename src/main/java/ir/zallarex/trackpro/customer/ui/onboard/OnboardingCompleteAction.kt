/*
 * Submits the onboarding form from the screen's state holders. It sets loading, saves the fields
 * as a draft, then sends them again to complete onboarding. It calls onComplete only when both
 * requests return without throwing. Any failure puts its message into error, and loading is
 * cleared afterwards in every case.
 */
package ir.zallarex.trackpro.customer.ui.onboard

import androidx.compose.runtime.MutableState
import ir.zallarex.trackpro.customer.network.OnboardDraftBody
import ir.zallarex.trackpro.customer.network.TrackProApi

suspend fun completeOnboardingAction(
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    api: TrackProApi,
    onComplete: () -> Unit,
    firstName: MutableState<String>,
    lastName: MutableState<String>,
    phone: MutableState<String>,
    province: MutableState<String>,
    city: MutableState<String>,
    orgCode: MutableState<String>,
    nationalId: MutableState<String>,
    deviceSim: MutableState<String>,
    address: MutableState<String>,
    job: MutableState<String>,
) {
    loading.value = true
    // Clearing error first means that a message from an earlier attempt does not stay on screen
    // during a retry that succeeds.
    error.value = null
    runCatching {
        // ifBlank turns blank fields into null, so a name typed as only spaces is sent as null.
        // Fields that are not blank are sent untrimmed.
        val body = OnboardDraftBody(
            first_name = firstName.value.ifBlank { null },
            last_name = lastName.value.ifBlank { null },
            phone = phone.value.ifBlank { null },
            province = province.value.ifBlank { null },
            city = city.value.ifBlank { null },
            organization_code = orgCode.value.ifBlank { null },
            national_id = nationalId.value.ifBlank { null },
            device_identifier = deviceSim.value.ifBlank { null },
            address = address.value.ifBlank { null },
            job_title = job.value.ifBlank { null },
        )
        api.saveOnboardingDraft(body)
        // Built the same way as the draft body. Completion only starts once the draft save has
        // returned without throwing.
        api.completeOnboarding(
            OnboardDraftBody(
                first_name = firstName.value.ifBlank { null },
                last_name = lastName.value.ifBlank { null },
                phone = phone.value.ifBlank { null },
                province = province.value.ifBlank { null },
                city = city.value.ifBlank { null },
                organization_code = orgCode.value.ifBlank { null },
                national_id = nationalId.value.ifBlank { null },
                device_identifier = deviceSim.value.ifBlank { null },
                address = address.value.ifBlank { null },
                job_title = job.value.ifBlank { null },
            )
        )
        // An exception thrown by onComplete itself is also caught and shown through error.
        onComplete()
    }.onFailure { error.value = it.message }
    // This sits outside runCatching, so the spinner stops after both success and failure.
    loading.value = false
}
