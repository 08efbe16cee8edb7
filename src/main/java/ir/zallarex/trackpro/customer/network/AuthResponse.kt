package ir.zallarex.trackpro.customer.network

import com.squareup.moshi.Json

/** Login and OTP-verify reply: the bearer token and the signed-in user. */
data class AuthResponse(
    @Json(name = "access_token") val accessToken: String,
    val user: SessionUserDto? = null,
)
