/*
 * Wraps the app's HTTP API in suspend functions that return parsed Moshi models, or raw text, for
 * authentication, onboarding, tickets, geofences, devices, positions, events and reports. Each
 * public call builds a JSON body with JSONObject or a Moshi adapter and hands it to one of the
 * private get, post, put or delete helpers. Those helpers build the URL against
 * BuildConfig.API_BASE_URL, attach a bearer token read from tokenProvider at request time, and run
 * the call through execute on Dispatchers.IO. Failed HTTP statuses and network errors both surface
 * as IOException with a user-facing message, produced by parseApiError and friendlyNetworkMessage.
 */
package ir.zallarex.trackpro.customer.network

import com.squareup.moshi.Moshi
import ir.zallarex.trackpro.customer.BuildConfig
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * The token is read fresh through tokenProvider on every authenticated request, so a login or
 * logout elsewhere affects the next call without recreating this object.
 */
class TrackProApi(private val tokenProvider: () -> String?) {

    /**
     * The read timeout is longer than the connect timeout, so a slow response gets 45 seconds once
     * the connection is open.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(45, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * KotlinJsonAdapterFactory lets Moshi map the Kotlin DTO classes by reflection, without
     * generated adapters.
     */
    private val moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()

    private val jsonMedia = "application/json; charset=utf-8".toMediaType()

    /**
     * Trailing slashes are stripped from the base and a leading slash is ensured on the path, so
     * exactly one slash joins them: a base ending "api/" with path "tickets" gives "api/tickets".
     */
    private fun url(path: String): String {
        val base = BuildConfig.API_BASE_URL.trimEnd('/')
        val p = if (path.startsWith("/")) path else "/$path"
        return base + p
    }

    /**
     * Sent with auth = false, so no Authorization header goes out even if a previous token is
     * still stored.
     */
    suspend fun loginWithPassword(login: String, password: String): AuthResponse {
        val json = JSONObject()
            .put("login", login)
            .put("password", password)
            .toString()
        val body = post("/mobile/v1/auth/login", json, auth = false)
        return moshi.adapter(AuthResponse::class.java).fromJson(body)
            ?: throw IOException("پاسخ نامعتبر")
    }

    suspend fun logout() {
        // runCatching discards every failure, network or HTTP, so logout never throws and local
        // sign-out can always proceed.
        runCatching { post("/mobile/v1/auth/logout", "{}", auth = true) }
    }

    suspend fun fetchMe(): SessionUserDto {
        val body = get("/mobile/v1/auth/me")
        return moshi.adapter(SessionUserDto::class.java).fromJson(body)
            ?: throw IOException("پاسخ نامعتبر")
    }

    suspend fun sendOtp(phone: String) {
        val json = JSONObject().put("phone", phone).toString()
        post("/mobile/v1/auth/otp/send", json, auth = false)
    }

    suspend fun verifyOtp(phone: String, code: String): AuthResponse {
        val json = JSONObject().put("phone", phone).put("code", code).toString()
        val body = post(
            "/mobile/v1/auth/otp/verify",
            json,
            auth = false,
        )
        return moshi.adapter(AuthResponse::class.java).fromJson(body)
            ?: throw IOException("پاسخ نامعتبر")
    }

    suspend fun fetchOnboardStatus(): OnboardStatusDto {
        val body = get("/onboard/status")
        return moshi.adapter(OnboardStatusDto::class.java).fromJson(body)
            ?: throw IOException("پاسخ نامعتبر")
    }

    suspend fun saveOnboardingDraft(body: OnboardDraftBody) {
        val json = moshi.adapter(OnboardDraftBody::class.java).toJson(body)
        post("/onboard/draft", json, auth = true)
    }

    suspend fun completeOnboarding(body: OnboardDraftBody) {
        val json = moshi.adapter(OnboardDraftBody::class.java).toJson(body)
        post("/onboard/complete", json, auth = true)
    }

    suspend fun sendOnboardOtp(phone: String) {
        val json = JSONObject().put("phone", phone).toString()
        post("/onboard/otp/send", json, auth = true)
    }

    suspend fun verifyOnboardOtp(phone: String, code: String) {
        val json = JSONObject().put("phone", phone).put("code", code).toString()
        post("/onboard/otp/verify", json, auth = true)
    }

    suspend fun changePassword(body: ChangePasswordBody): SessionUserDto {
        val json = moshi.adapter(ChangePasswordBody::class.java).toJson(body)
        val raw = put("/account/password", json)
        return moshi.adapter(SessionUserDto::class.java).fromJson(raw)
            ?: throw IOException("پاسخ نامعتبر")
    }

    /**
     * Returns the response body unparsed; fetchDeviceData and fetchDeviceList read the same
     * endpoint through different models.
     */
    suspend fun fetchDevicesJson(): String = get("/devices/data")

    suspend fun fetchDeviceData(): DeviceDataResponse {
        val raw = get("/devices/data")
        // If the body parses to JSON null, an empty default response is returned instead of an
        // error.
        return moshi.adapter(DeviceDataResponse::class.java).fromJson(raw)
            ?: DeviceDataResponse()
    }

    suspend fun fetchTickets(): List<TicketDto> {
        val raw = get("/tickets")
        // Array-returning endpoints turn a JSON null body into an empty list, while malformed JSON
        // still throws from the adapter.
        return moshi.adapter(Array<TicketDto>::class.java).fromJson(raw)?.toList().orEmpty()
    }

    suspend fun createTicket(req: CreateTicketRequest): CreateTicketResponse {
        val json = moshi.adapter(CreateTicketRequest::class.java).toJson(req)
        val raw = post("/tickets", json, auth = true)
        return moshi.adapter(CreateTicketResponse::class.java).fromJson(raw)
            ?: throw IOException("پاسخ نامعتبر")
    }

    suspend fun fetchTicket(id: Long): TicketDetailDto {
        val raw = get("/tickets/$id")
        return moshi.adapter(TicketDetailDto::class.java).fromJson(raw)
            ?: throw IOException("پاسخ نامعتبر")
    }

    suspend fun postTicketReply(ticketId: Long, bodyText: String): TicketReplyDto {
        val json = moshi.adapter(TicketReplyRequest::class.java).toJson(TicketReplyRequest(bodyText))
        val raw = post("/tickets/$ticketId/replies", json, auth = true)
        return moshi.adapter(TicketReplyDto::class.java).fromJson(raw)
            ?: throw IOException("پاسخ نامعتبر")
    }

    suspend fun closeTicket(ticketId: Long): TicketDetailDto {
        val raw = post("/tickets/$ticketId/close", "{}", auth = true)
        return moshi.adapter(TicketDetailDto::class.java).fromJson(raw)
            ?: throw IOException("پاسخ نامعتبر")
    }

    suspend fun fetchGeofences(): List<GeofenceDto> {
        val raw = get("/geofences")
        return moshi.adapter(Array<GeofenceDto>::class.java).fromJson(raw)?.toList().orEmpty()
    }

    suspend fun createGeofence(body: CreateGeofenceBody) {
        val json = moshi.adapter(CreateGeofenceBody::class.java).toJson(body)
        post("/geofences", json, auth = true)
    }

    suspend fun updateGeofence(id: Long, body: UpdateGeofenceBody) {
        val json = moshi.adapter(UpdateGeofenceBody::class.java).toJson(body)
        put("/geofences/$id", json)
    }

    suspend fun deleteGeofence(id: Long) {
        delete("/geofences/$id")
    }

    suspend fun fetchGeofenceProvinces(): List<ProvinceDto> {
        val raw = get("/geofences/regions/provinces")
        return moshi.adapter(Array<ProvinceDto>::class.java).fromJson(raw)?.toList().orEmpty()
    }

    suspend fun fetchGeofenceCities(province: String): List<CityDto> {
        // URLEncoder applies form encoding, so a space in the province name is sent as "+".
        val q = URLEncoder.encode(province, Charsets.UTF_8.name())
        val raw = get("/geofences/regions/cities?province=$q")
        return moshi.adapter(Array<CityDto>::class.java).fromJson(raw)?.toList().orEmpty()
    }

    suspend fun fetchProvinceBoundary(provinceId: String): RegionBoundaryDto {
        val id = URLEncoder.encode(provinceId, Charsets.UTF_8.name())
        val raw = get("/geofences/regions/province/$id")
        return moshi.adapter(RegionBoundaryDto::class.java).fromJson(raw)
            ?: throw IOException("پاسخ نامعتبر")
    }

    suspend fun fetchCityBoundary(province: String, city: String): RegionBoundaryDto {
        val p = URLEncoder.encode(province, Charsets.UTF_8.name())
        val c = URLEncoder.encode(city, Charsets.UTF_8.name())
        val raw = get("/geofences/regions/city?province=$p&city=$c")
        return moshi.adapter(RegionBoundaryDto::class.java).fromJson(raw)
            ?: throw IOException("پاسخ نامعتبر")
    }

    suspend fun fetchDeviceList(): List<GeofenceDeviceRef> {
        val raw = get("/devices/data")
        // The same payload as fetchDeviceData, parsed with a model that keeps only the devices
        // list; a null payload gives an empty list.
        val payload = moshi.adapter(DeviceDataPayload::class.java).fromJson(raw)
        return payload?.devices ?: emptyList()
    }

    suspend fun fetchGroupTree(): List<GroupTreeNode> {
        val raw = get("/groups/tree")
        val payload = moshi.adapter(GroupTreePayload::class.java).fromJson(raw)
        return payload?.tree ?: emptyList()
    }

    suspend fun fetchLivePositions(): List<LivePositionDto> {
        val raw = get("/positions/live")
        return moshi.adapter(Array<LivePositionDto>::class.java).fromJson(raw)?.toList().orEmpty()
    }

    /**
     * The server may answer with either a bare array of points or an object carrying a positions
     * field, and both shapes are accepted.
     */
    suspend fun fetchPositionHistory(deviceId: Long, hours: Int = 24): List<PositionHistoryPointDto> {
        val raw = get("/positions/history?deviceId=$deviceId&hours=$hours")
        // Checking the first non-whitespace character picks the adapter: "[{...}]" goes to the
        // array adapter, and {"positions":[...]} goes to TrackHistoryResponse.
        if (raw.trim().startsWith("[")) {
            return moshi.adapter(Array<PositionHistoryPointDto>::class.java).fromJson(raw)
                ?.toList().orEmpty()
        }
        return moshi.adapter(TrackHistoryResponse::class.java).fromJson(raw)?.positions.orEmpty()
    }

    suspend fun fetchEvents(limit: Int = 50): List<EventDto> {
        val raw = get("/events?limit=$limit")
        return moshi.adapter(Array<EventDto>::class.java).fromJson(raw)?.toList().orEmpty()
    }

    suspend fun fetchReportsData(
        type: String,
        deviceId: Long?,
        from: String,
        to: String,
    ): ReportDataResponse {
        // Only from and to are URL-encoded. type is inserted as given, and deviceId is a number
        // that needs no encoding, so a null deviceId simply omits the parameter and produces
        // "type=X&from=A&to=B".
        val params = buildString {
            append("type=$type&from=")
            append(URLEncoder.encode(from, Charsets.UTF_8.name()))
            append("&to=")
            append(URLEncoder.encode(to, Charsets.UTF_8.name()))
            deviceId?.let { append("&deviceId=$it") }
        }
        val raw = get("/reports/data?$params")
        return moshi.adapter(ReportDataResponse::class.java).fromJson(raw)
            ?: ReportDataResponse()
    }

    suspend fun sendDeviceCommand(deviceId: Long, type: String) {
        val body = JSONObject().put("type", type).toString()
        post("/devices/$deviceId/commands", body, auth = true)
    }

    /**
     * Result of runLoginCheck, which separates server reachability from session validity so the UI
     * can report each one.
     */
    data class LoginCheckResult(
        val apiReachable: Boolean,
        val sessionValid: Boolean,
        val login: String?,
        val message: String,
    )

    /**
     * The health request is built without applyAuth, so it tests the server alone. Any exception
     * from it reaches the outer catch and reports apiReachable = false.
     */
    suspend fun runLoginCheck(): LoginCheckResult {
        return try {
            val health = Request.Builder().url(url("/health")).get().build()
            val healthBody = execute(health)
            // Reachability is a substring test: any body containing the quoted text "ok" counts as
            // reachable, and no JSON parsing is done.
            val ok = healthBody.contains("\"ok\"")
            val token = tokenProvider()
            // With no token, fetchMe is skipped, so a logged-out state never produces a 401 here.
            if (token.isNullOrBlank()) {
                LoginCheckResult(
                    apiReachable = ok,
                    sessionValid = false,
                    login = null,
                    message = if (ok) "API در دسترس است — وارد حساب نشده‌اید" else "API پاسخ نمی‌دهد",
                )
            } else {
                // If this call fails, for example with an expired token, the API still counts as
                // reachable by the health check and only the session is reported invalid.
                val me = try {
                    fetchMe()
                } catch (e: Exception) {
                    // This return leaves runLoginCheck directly with the friendly message, so the
                    // outer catch is not reached.
                    return LoginCheckResult(apiReachable = ok, sessionValid = false, login = null, message = friendlyNetworkMessage(e))
                }
                // loginUsername is preferred, and login is the fallback when it is null.
                val login = me.loginUsername ?: me.login
                LoginCheckResult(
                    apiReachable = ok,
                    sessionValid = true,
                    login = login,
                    message = "لاگین معتبر — ${login ?: "کاربر"}",
                )
            }
        } catch (e: Exception) {
            LoginCheckResult(
                apiReachable = false,
                sessionValid = false,
                login = null,
                message = friendlyNetworkMessage(e),
            )
        }
    }

    /**
     * get, put and delete always attach the token when one exists; only post lets a caller opt
     * out.
     */
    private suspend fun get(path: String): String {
        val req = applyAuth(Request.Builder().url(url(path)).get()).build()
        return execute(req)
    }

    private suspend fun post(path: String, json: String, auth: Boolean = true): String {
        val request = Request.Builder()
            .url(url(path))
            .post(json.toRequestBody(jsonMedia))
        // Builder.header mutates the builder in place, so the return value of applyAuth can be
        // ignored here.
        if (auth) applyAuth(request)
        return execute(request.build())
    }

    private suspend fun put(path: String, json: String): String {
        val req = applyAuth(
            Request.Builder().url(url(path)).put(json.toRequestBody(jsonMedia)),
        ).build()
        return execute(req)
    }

    private suspend fun delete(path: String): String {
        val req = applyAuth(Request.Builder().url(url(path)).delete()).build()
        return execute(req)
    }

    private fun applyAuth(builder: Request.Builder): Request.Builder {
        // A null token sends no Authorization header, and the server's response then decides the
        // outcome.
        tokenProvider()?.let { builder.header("Authorization", "Bearer $it") }
        return builder
    }

    /** تصویر آیکون دستگاه؛ در صورت خطا null */
    suspend fun fetchDeviceIconPng(filename: String): ByteArray? {
        // A filename starting with "/" is treated as a full path under the base URL, while a bare
        // name such as "car.png" becomes "/device-icons/car.png".
        val path = if (filename.startsWith("/")) filename else "/device-icons/$filename"
        // Every failure, whether network, HTTP status or dispatcher, collapses to null, matching
        // the KDoc above.
        return runCatching {
            val req = applyAuth(Request.Builder().url(url(path))).build()
            executeBytes(req)
        }.getOrNull()
    }

    /**
     * Unlike execute, this does not rewrite IOExceptions through friendlyNetworkMessage; its
     * single caller discards the error anyway.
     */
    private suspend fun executeBytes(req: Request): ByteArray = withContext(Dispatchers.IO) {
        client.newCall(req).execute().use { response ->
            val bytes = response.body?.bytes() ?: ByteArray(0)
            if (!response.isSuccessful) {
                throw parseApiError(bytes.decodeToString(), response.code)
            }
            bytes
        }
    }

    /**
     * OkHttp's execute blocks, so it runs on Dispatchers.IO, which lets callers invoke these
     * methods from the main thread.
     */
    private suspend fun execute(req: Request): String = withContext(Dispatchers.IO) {
        try {
            // use closes the response even when parseApiError throws, which frees the connection.
            client.newCall(req).execute().use { response ->
                val raw = response.body?.string().orEmpty()
                if (!response.isSuccessful) {
                    throw parseApiError(raw, response.code)
                }
                raw
            }
        } catch (e: IOException) {
            // The IOException built by parseApiError is also caught here. Its text passes through
            // friendlyNetworkMessage, usually unchanged via the else branch unless it mentions a
            // timeout or connection failure.
            throw IOException(friendlyNetworkMessage(e), e)
        }
    }

    /**
     * Examples: {"error":"bad"} with 400 gives "bad"; {"message":"x"} gives the whole trimmed
     * body; an empty body with 404 gives "HTTP 404".
     */
    private fun parseApiError(raw: String, code: Int): IOException {
        val msg = raw.trim()
        if (msg.startsWith("{")) {
            // runCatching swallows malformed JSON so the raw-text fallback below still runs. The
            // return inside the lambda exits parseApiError itself, because runCatching is inline.
            runCatching {
                val json = JSONObject(msg)
                val err = json.optString("error")
                // optString returns an empty string for a missing key, so the isNotBlank check
                // also covers the case where "error" is absent.
                if (err.isNotBlank()) return IOException(err)
            }
        }
        return IOException(msg.ifBlank { "HTTP $code" })
    }

    private fun friendlyNetworkMessage(e: Throwable): String {
        val m = e.message.orEmpty()
        // Branch order matters: a message containing both "timeout" and "Failed to connect" is
        // reported as a timeout.
        return when {
            e is SocketTimeoutException || m.contains("timeout", ignoreCase = true) ->
                "اتصال به سرور قطع شد (timeout). اینترنت یا https://panel.tracker.example/api را بررسی کنید."
            m.contains("Unable to resolve host", ignoreCase = true) ||
                m.contains("Failed to connect", ignoreCase = true) ||
                m.contains("Network is unreachable", ignoreCase = true) ->
                "اتصال به API برقرار نشد. آدرس: https://panel.tracker.example/api"
            // Matches on the exception class name appearing in the message text, not on the
            // exception's type.
            m.contains("android.os.NetworkOnMainThreadException") ->
                "خطای داخلی شبکه — لطفاً اپ را به‌روز کنید."
            else -> m.ifBlank { "خطای اتصال" }
        }
    }
}
