package ir.zallarex.trackpro.customer.network

import com.squareup.moshi.Json

data class ChangePasswordBody(
    @Json(name = "current_password") val currentPassword: String,
    @Json(name = "new_password") val newPassword: String,
)
