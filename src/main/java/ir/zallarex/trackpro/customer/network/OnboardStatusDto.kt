/*
 * Carries a device owner's onboarding details from JSON via Moshi: identity, contact, location,
 * SIM and login fields.
 */
package ir.zallarex.trackpro.customer.network

import com.squareup.moshi.Json

/**
 * Every property has a default (null, or false for phoneVerified), and snake_case keys such as
 * first_name map to camelCase properties.
 */
data class OnboardStatusDto(
    val serial: String? = null,
    @Json(name = "first_name") val firstName: String? = null,
    @Json(name = "last_name") val lastName: String? = null,
    val phone: String? = null,
    @Json(name = "phone_verified") val phoneVerified: Boolean = false,
    val province: String? = null,
    val city: String? = null,
    @Json(name = "national_id") val nationalId: String? = null,
    @Json(name = "device_sim") val deviceSim: String? = null,
    val address: String? = null,
    val job: String? = null,
    @Json(name = "org_code") val orgCode: String? = null,
    @Json(name = "login_username") val loginUsername: String? = null,
)
