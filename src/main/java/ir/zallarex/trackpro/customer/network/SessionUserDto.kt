/*
 * Describes the signed-in user and their pending steps; id defaults to zero, and a missing flag
 * reads as false except profileComplete, which reads as true.
 */
package ir.zallarex.trackpro.customer.network

import com.squareup.moshi.Json

data class SessionUserDto(
    val id: Long = 0,
    val login: String? = null,
    @Json(name = "login_username") val loginUsername: String? = null,
    @Json(name = "onboard_required") val onboardRequired: Boolean = false,
    @Json(name = "must_change_password") val mustChangePassword: Boolean = false,
    @Json(name = "profile_complete") val profileComplete: Boolean = true,
    val role: String? = null,
)
