package ir.zallarex.trackpro.customer.network

/** Onboarding form; the property names are the JSON keys. Blank fields are sent as null. */
@Suppress("PropertyName")
data class OnboardDraftBody(
    val first_name: String? = null,
    val last_name: String? = null,
    val phone: String? = null,
    val province: String? = null,
    val city: String? = null,
    val organization_code: String? = null,
    val national_id: String? = null,
    val device_identifier: String? = null,
    val address: String? = null,
    val job_title: String? = null,
)
