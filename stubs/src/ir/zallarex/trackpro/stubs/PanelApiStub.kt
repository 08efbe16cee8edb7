/*
 * Stand-in for the tracking panel's HTTP API, which cannot be had here. It serves under /api every
 * request that network/TrackProApi.kt sends, on the JDK's built-in HTTP server, from an in-memory
 * store seeded from stubs/seed.json. The SMS gateway is a stand-in too: a code is recorded and
 * printed, and a test reads it with lastSmsCode(). Run on its own with main() (see README).
 */
package ir.zallarex.trackpro.stubs

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.zip.CRC32
import java.util.zip.Deflater
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.random.Random

private typealias Obj = MutableMap<String, Any?>

/** A refused request: its status and the text sent as {"error": …}. */
class ApiError(val status: Int, message: String) : Exception(message)

class PanelApiStub(private val seedFile: File = File("stubs/seed.json")) {
    private val json = Moshi.Builder().build().adapter(Any::class.java).serializeNulls()
    private val lock = Any()
    private var server: HttpServer? = null

    private var accounts = mutableListOf<Obj>()
    private var groups = mutableListOf<Obj>()
    private var devices = mutableListOf<Obj>()
    private var history = mutableMapOf<Long, MutableList<Obj>>()
    private var events = mutableListOf<Obj>()
    private var tickets = mutableListOf<Obj>()
    private var provinces = mutableListOf<Obj>()

    // Saved geofences, device commands sent, and the open sessions (token to scope).
    private val geofences = mutableListOf<Obj>()
    private val commands = mutableListOf<Obj>()
    private val sessions = mutableMapOf<String, Session>()
    private val smsCodes = mutableMapOf<String, String>()
    private var nextId = 1000L
    private val refusals = mutableMapOf<String, Int>()

    // Every request served, as "METHOD /path".
    private val requests = mutableListOf<String>()

    internal class Session(val accountId: Long, val deviceId: Long?)

    init {
        reset()
    }

    val baseUrl: String get() = "http://127.0.0.1:${server!!.address.port}/api"

    fun start(port: Int = 0): PanelApiStub {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/api") { handle(it) }
        s.start()
        server = s
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** The next [times] requests to [path] fail with 503, as an unreachable back end would. */
    fun refuse(path: String, times: Int = 1) = synchronized(lock) { refusals[path] = times }

    /** The last code "sent" by SMS to this phone. */
    fun lastSmsCode(phone: String): String? = synchronized(lock) { smsCodes[phone] }

    fun account(username: String): Map<String, Any?> = synchronized(lock) { accounts.first { it["username"] == username }.toMap() }

    fun tickets(): List<Map<String, Any?>> = synchronized(lock) { tickets.map { it.toMap() } }

    fun geofences(): List<Map<String, Any?>> = synchronized(lock) { geofences.map { it.toMap() } }

    fun commands(): List<Map<String, Any?>> = synchronized(lock) { commands.map { it.toMap() } }

    /** Every request served so far, as "METHOD /path", for tests that check what was (not) sent. */
    fun requests(): List<String> = synchronized(lock) { requests.toList() }

    /** Back to the seed: accounts, devices, history, tickets; no geofences, commands or sessions. */
    @Suppress("UNCHECKED_CAST")
    fun reset() = synchronized(lock) {
        val seed = json.fromJson(seedFile.readText()) as Map<String, Any?>
        fun list(key: String) = (seed[key] as List<Map<String, Any?>>).map { it.toMutableMap() }.toMutableList()
        accounts = list("accounts").onEach { it["id"] = long(it["id"]) }
        groups = list("groups")
        devices = list("devices")
        events = list("events")
        tickets = list("tickets")
        provinces = list("provinces")
        val now = Instant.now()
        history = (seed["history"] as Map<String, List<List<Double>>>).entries.associate { (id, points) ->
            id.toLong() to points.map { p ->
                mutableMapOf<String, Any?>(
                    "time" to now.minusSeconds((p[0] * 60).toLong()),
                    "latitude" to p[1], "longitude" to p[2], "speed" to p[3], "course" to p[4],
                )
            }.sortedBy { it["time"] as Instant }.toMutableList()
        }.toMutableMap()
        events.forEach { it["time"] = now.minusSeconds((long(it["minutesAgo"]) * 60)) }
        tickets.forEach { t ->
            val created = now.minusSeconds(long(t["minutesAgo"]) * 60)
            t["created_at"] = iso(created)
            t["updated_at"] = iso(created)
            t["replies"] = (t["replies"] as List<Map<String, Any?>>).map { r -> reply(long(t["id"]), r["author"] as String, r["body"] as String, created) }.toMutableList()
        }
        geofences.clear()
        commands.clear()
        requests.clear()
        refusals.clear()
        sessions.clear()
        smsCodes.clear()
    }

    private fun handle(ex: HttpExchange) {
        val (status, body) = try {
            val path = ex.requestURI.rawPath.removePrefix("/api")
            val query = parseQuery(ex.requestURI.rawQuery)
            val input = ex.requestBody.readBytes().decodeToString()
            @Suppress("UNCHECKED_CAST")
            val req = if (input.isBlank()) mutableMapOf() else (json.fromJson(input) as Map<String, Any?>).toMutableMap()
            val auth = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
            val result = synchronized(lock) { route(ex.requestMethod, path, query, req, auth) }
            if (result is ByteArray) {
                ex.responseHeaders.add("Content-Type", "image/png")
                200 to result
            } else {
                ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
                200 to json.toJson(result).encodeToByteArray()
            }
        } catch (e: ApiError) {
            ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            e.status to json.toJson(mapOf("error" to e.message)).encodeToByteArray()
        } catch (e: Exception) {
            ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            400 to json.toJson(mapOf("error" to (e.message ?: "درخواست نامعتبر"))).encodeToByteArray()
        }
        ex.sendResponseHeaders(status, body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }

    private fun route(method: String, path: String, q: Map<String, String>, req: Obj, token: String?): Any? {
        fun session() = sessions[token] ?: throw ApiError(401, "نشست معتبر نیست؛ دوباره وارد شوید")
        requests += "$method $path"
        refusals[path]?.takeIf { it > 0 }?.let {
            refusals[path] = it - 1
            throw ApiError(503, "سرور موقتاً در دسترس نیست")
        }
        val seg = path.trim('/').split('/')
        return when {
            method == "GET" && path == "/health" -> mapOf("status" to "ok")
            method == "GET" && seg[0] == "device-icons" -> devicePng(seg.getOrElse(1) { "" })
            method == "POST" && path == "/mobile/v1/auth/login" -> login(str(req["login"]), str(req["password"]))
            method == "POST" && path == "/mobile/v1/auth/otp/send" -> {
                val phone = str(req["phone"])
                accountByPhone(phone) // only a registered phone gets a login code
                sendSms(phone)
            }
            method == "POST" && path == "/mobile/v1/auth/otp/verify" -> {
                val phone = str(req["phone"])
                checkSms(phone, str(req["code"]))
                authReply(accountByPhone(phone), null)
            }
            method == "POST" && path == "/mobile/v1/auth/logout" -> { sessions.remove(token); mapOf("ok" to true) }
            method == "GET" && path == "/mobile/v1/auth/me" -> session().let { user(accountOf(it), it) }
            method == "GET" && path == "/onboard/status" -> onboardStatus(session())
            method == "POST" && path == "/onboard/draft" -> saveProfile(accountOf(session()), req)
            method == "POST" && path == "/onboard/complete" -> completeOnboarding(session(), req)
            method == "POST" && path == "/onboard/otp/send" -> { session(); sendSms(str(req["phone"])) }
            method == "POST" && path == "/onboard/otp/verify" -> {
                val acc = accountOf(session())
                checkSms(str(req["phone"]), str(req["code"]))
                acc["phone"] = str(req["phone"])
                acc["phone_verified"] = true
                mapOf("ok" to true)
            }
            method == "PUT" && path == "/account/password" -> changePassword(session(), req)
            method == "GET" && path == "/devices/data" -> deviceData(session())
            method == "GET" && path == "/groups/tree" -> mapOf("tree" to groupTree(session(), null, withDevices = false))
            method == "POST" && seg.size == 3 && seg[0] == "devices" && seg[2] == "commands" -> sendCommand(session(), seg[1].toLong(), req)
            method == "GET" && path == "/positions/live" -> livePositions(session())
            method == "GET" && path == "/positions/history" -> positionHistory(session(), q)
            method == "GET" && path == "/events" -> eventList(session(), q["limit"]?.toInt() ?: 50)
            method == "GET" && path == "/reports/data" -> Reports(this, session(), q).build()
            seg[0] == "tickets" -> ticketRoute(method, seg, req, session())
            seg[0] == "geofences" && seg.getOrNull(1) == "regions" -> regionRoute(seg, q)
            seg[0] == "geofences" -> geofenceRoute(method, seg, req, session())
            else -> throw ApiError(404, "مسیر پیدا نشد: $method $path")
        }
    }

    // ---- auth and account ----

    private fun login(login: String, password: String): Any {
        val acc = accounts.firstOrNull { it["username"] == login }
        if (acc != null) {
            if (acc["password"] != password) throw ApiError(401, "نام کاربری یا رمز عبور اشتباه است")
            return authReply(acc, null)
        }
        val dev = devices.firstOrNull { it["serial"] == login } ?: throw ApiError(401, "نام کاربری یا رمز عبور اشتباه است")
        if (dev["password"] != password) throw ApiError(401, "نام کاربری یا رمز عبور اشتباه است")
        return authReply(accounts.first { it["id"] == long(dev["account"]) }, long(dev["id"]))
    }

    private fun authReply(acc: Obj, deviceId: Long?): Any {
        val token = UUID.randomUUID().toString()
        val session = Session(long(acc["id"]), deviceId)
        sessions[token] = session
        return mapOf("access_token" to token, "user" to user(acc, session))
    }

    private fun user(acc: Obj, s: Session) = mapOf(
        "id" to acc["id"],
        "login" to acc["username"],
        "login_username" to (s.deviceId?.let { id -> devices.first { long(it["id"]) == id }["serial"] } ?: acc["username"]),
        "onboard_required" to (acc["onboard_required"] == true),
        "must_change_password" to (acc["must_change_password"] == true),
        "profile_complete" to (acc["onboard_required"] != true),
        "role" to acc["role"],
    )

    private fun accountOf(s: Session): Obj = accounts.first { it["id"] == s.accountId }

    private fun accountByPhone(phone: String): Obj =
        accounts.firstOrNull { it["phone"] == phone } ?: throw ApiError(404, "حسابی با این شماره موبایل پیدا نشد")

    private fun sendSms(phone: String): Any {
        if (!phone.matches(Regex("^09\\d{9}$"))) throw ApiError(422, "شماره موبایل معتبر نیست")
        val code = Random.nextInt(100000, 1000000).toString()
        smsCodes[phone] = code
        println("[sms stand-in] code $code to $phone")
        return mapOf("ok" to true)
    }

    private fun checkSms(phone: String, code: String) {
        if (smsCodes[phone] == null || smsCodes[phone] != code) throw ApiError(422, "کد تأیید اشتباه است")
        smsCodes.remove(phone)
    }

    private fun onboardStatus(s: Session): Any {
        val acc = accountOf(s)
        return mapOf(
            "serial" to devices.firstOrNull { long(it["account"]) == s.accountId }?.get("serial"),
            "first_name" to acc["first_name"], "last_name" to acc["last_name"], "phone" to acc["phone"],
            "phone_verified" to (acc["phone_verified"] == true), "province" to acc["province"], "city" to acc["city"],
            "national_id" to acc["national_id"], "device_sim" to acc["device_identifier"], "address" to acc["address"],
            "job" to acc["job_title"], "org_code" to acc["organization_code"], "login_username" to acc["username"],
        )
    }

    private fun saveProfile(acc: Obj, req: Obj): Any {
        listOf("first_name", "last_name", "phone", "province", "city", "organization_code", "national_id",
            "device_identifier", "address", "job_title").forEach { k ->
            (req[k] as? String)?.takeIf { it.isNotBlank() }?.let { acc[k] = it }
        }
        return mapOf("ok" to true)
    }

    private fun completeOnboarding(s: Session, req: Obj): Any {
        val acc = accountOf(s)
        saveProfile(acc, req)
        if (str(acc["first_name"]).isBlank() || str(acc["last_name"]).isBlank()) {
            throw ApiError(422, "نام و نام خانوادگی الزامی است")
        }
        acc["onboard_required"] = false
        return user(acc, s)
    }

    private fun changePassword(s: Session, req: Obj): Any {
        val acc = accountOf(s)
        if (acc["password"] != str(req["current_password"])) throw ApiError(422, "رمز فعلی اشتباه است")
        val next = str(req["new_password"])
        if (next.length < 6) throw ApiError(422, "رمز جدید باید دست‌کم ۶ نویسه باشد")
        acc["password"] = next
        acc["must_change_password"] = false
        return user(acc, s)
    }

    // ---- devices and positions ----

    internal fun scopeDevices(s: Session): List<Obj> =
        devices.filter { long(it["account"]) == s.accountId && (s.deviceId == null || long(it["id"]) == s.deviceId) }

    private fun treeDevice(d: Obj) = mapOf(
        "id" to long(d["id"]), "name" to d["name"], "serial" to d["serial"], "uniqueId" to d["serial"], "online" to d["online"],
    )

    private fun groupTree(s: Session, parent: Long?, withDevices: Boolean): List<Map<String, Any?>> {
        val scoped = scopeDevices(s)
        return groups.filter { long(it["account"]) == s.accountId && it["parent"]?.let(::long) == parent }.mapNotNull { g ->
            val id = long(g["id"])
            val children = groupTree(s, id, withDevices)
            val own = scoped.filter { it["group"]?.let(::long) == id }
            // A serial session sees only the groups on the way to its device.
            if (s.deviceId != null && own.isEmpty() && children.isEmpty()) return@mapNotNull null
            if (withDevices) {
                mapOf("id" to id, "name" to g["name"], "children" to children, "devices" to own.map(::treeDevice), "deviceCount" to own.size)
            } else {
                mapOf("id" to id, "name" to g["name"], "children" to children)
            }
        }
    }

    private fun deviceData(s: Session): Any {
        val scoped = scopeDevices(s)
        return mapOf(
            "devices" to scoped.map(::treeDevice),
            "groupsTree" to mapOf(
                "tree" to groupTree(s, null, withDevices = true),
                "ungrouped" to scoped.filter { it["group"] == null }.map(::treeDevice),
            ),
        )
    }

    internal fun points(deviceId: Long): List<Obj> = history[deviceId].orEmpty()

    private fun livePositions(s: Session): Any = scopeDevices(s).map { d ->
        val last = points(long(d["id"])).lastOrNull()
        val speed = (last?.get("speed") as? Double) ?: 0.0
        val online = d["online"] == true
        mapOf(
            "deviceId" to long(d["id"]), "name" to d["name"], "uniqueId" to d["serial"],
            "latitude" to last?.get("latitude"), "longitude" to last?.get("longitude"),
            "speed_human" to "${speed.toInt()} km/h", "speedKmh" to speed, "direction" to last?.get("course"),
            "fixTime" to last?.let { iso(it["time"] as Instant) }, "online" to online,
            "statusKey" to when { !online -> "offline"; speed > 0 -> "moving"; else -> "stopped" },
            "hasPosition" to (last != null), "deviceIcon" to d["icon"],
        )
    }

    private fun ownDevice(s: Session, id: Long): Obj =
        scopeDevices(s).firstOrNull { long(it["id"]) == id } ?: throw ApiError(404, "دستگاه پیدا نشد")

    private fun positionHistory(s: Session, q: Map<String, String>): Any {
        val id = q["deviceId"]?.toLong() ?: throw ApiError(422, "deviceId لازم است")
        ownDevice(s, id)
        val since = Instant.now().minusSeconds((q["hours"]?.toLong() ?: 24) * 3600)
        return points(id).filter { (it["time"] as Instant) >= since }.mapIndexed { i, p ->
            mapOf(
                "id" to i + 1L, "latitude" to p["latitude"], "longitude" to p["longitude"], "speed" to p["speed"],
                "speed_human" to "${(p["speed"] as Double).toInt()} km/h", "course" to p["course"],
                "fixtime" to LOCAL.format(p["time"] as Instant),
            )
        }
    }

    private fun eventList(s: Session, limit: Int): Any {
        val ids = scopeDevices(s).associateBy { long(it["id"]) }
        return events.filter { long(it["device"]) in ids }.sortedByDescending { it["time"] as Instant }.take(limit).map { e ->
            mapOf(
                "id" to long(e["id"]), "type" to e["type"], "eventTime" to iso(e["time"] as Instant),
                "deviceId" to long(e["device"]), "deviceName" to ids.getValue(long(e["device"]))["name"], "address" to e["address"],
            )
        }
    }

    private fun sendCommand(s: Session, id: Long, req: Obj): Any {
        ownDevice(s, id)
        val type = str(req["type"]).ifBlank { throw ApiError(422, "نوع دستور لازم است") }
        val cmd = mutableMapOf<String, Any?>("id" to ++nextId, "deviceId" to id, "type" to type, "status" to "queued")
        commands += cmd
        return cmd
    }

    // ---- tickets ----

    private fun reply(ticketId: Long, author: String, body: String, at: Instant): Obj = mutableMapOf(
        "id" to ++nextId, "ticket_id" to ticketId, "author_type" to author,
        "author_user_id" to null, "body" to body, "created_at" to iso(at),
    )

    @Suppress("UNCHECKED_CAST")
    private fun ticketRow(t: Obj, withReplies: Boolean): Map<String, Any?> {
        val row = linkedMapOf(
            "id" to long(t["id"]), "ticket_number" to t["ticket_number"], "type" to t["type"],
            "type_label" to (if (t["type"] == "complaint") "شکایت" else "پشتیبانی"), "subject" to t["subject"],
            "status" to t["status"], "status_label" to STATUS_LABELS[t["status"]],
            "created_at" to t["created_at"], "updated_at" to t["updated_at"],
            "reply_count" to (t["replies"] as List<*>).size,
        )
        if (withReplies) {
            row["body"] = t["body"]
            row["closed_at"] = t["closed_at"]
            row["replies"] = t["replies"]
        }
        return row
    }

    @Suppress("UNCHECKED_CAST")
    private fun ticketRoute(method: String, seg: List<String>, req: Obj, s: Session): Any {
        val own = tickets.filter { long(it["account"]) == s.accountId }
        if (seg.size == 1 && method == "GET") return own.sortedByDescending { it["updated_at"] as String }.map { ticketRow(it, false) }
        if (seg.size == 1 && method == "POST") {
            val subject = str(req["subject"]).trim()
            val body = str(req["body"]).trim()
            if (subject.isEmpty() || body.isEmpty()) throw ApiError(422, "موضوع و توضیحات الزامی است")
            if (str(req["phone"]).isBlank()) throw ApiError(422, "تلفن تماس الزامی است")
            val id = tickets.maxOf { long(it["id"]) } + 1
            val now = Instant.now()
            val t = mutableMapOf<String, Any?>(
                "id" to id, "account" to s.accountId, "ticket_number" to "TK-${1000 + id}", "type" to str(req["type"]).ifBlank { "support" },
                "subject" to subject, "body" to body, "phone" to req["phone"], "status" to "open",
                "created_at" to iso(now), "updated_at" to iso(now),
            )
            t["replies"] = mutableListOf(reply(id, "customer", body, now))
            tickets += t
            return mapOf("id" to id, "ticket_number" to t["ticket_number"])
        }
        val t = own.firstOrNull { long(it["id"]) == seg[1].toLongOrNull() } ?: throw ApiError(404, "تیکت پیدا نشد")
        val now = Instant.now()
        return when {
            seg.size == 2 && method == "GET" -> ticketRow(t, true)
            seg.size == 3 && seg[2] == "replies" && method == "POST" -> {
                if (t["status"] == "closed") throw ApiError(422, "تیکت بسته است")
                val body = str(req["body"]).trim().ifEmpty { throw ApiError(422, "متن پاسخ خالی است") }
                val r = reply(long(t["id"]), "customer", body, now)
                (t["replies"] as MutableList<Obj>) += r
                t["status"] = "open"
                t["updated_at"] = iso(now)
                r
            }
            seg.size == 3 && seg[2] == "close" && method == "POST" -> {
                t["status"] = "closed"
                t["closed_at"] = iso(now)
                t["updated_at"] = iso(now)
                ticketRow(t, true)
            }
            else -> throw ApiError(404, "مسیر پیدا نشد")
        }
    }

    // ---- geofences and regions ----

    @Suppress("UNCHECKED_CAST")
    private fun geofenceRoute(method: String, seg: List<String>, req: Obj, s: Session): Any {
        val own = geofences.filter { it["account"] == s.accountId }
        if (seg.size == 1 && method == "GET") return own.map { it - "account" }
        if (seg.size == 1 && method == "POST") {
            val name = str(req["name"]).trim().ifEmpty { throw ApiError(422, "نام حصار لازم است") }
            val area = str(req["area"]).ifBlank { throw ApiError(422, "محدوده حصار لازم است") }
            val g = mutableMapOf<String, Any?>(
                "id" to ++nextId, "account" to s.accountId, "name" to name, "type" to req["type"], "shape" to req["shape"],
                "area" to area, "province" to req["province"], "city" to req["city"], "polylineDistance" to req["polylineDistance"],
                "enabled" to true, "deviceIds" to ids(req["deviceIds"]), "groupIds" to ids(req["groupIds"]),
            )
            geofences += g
            return g - "account"
        }
        val g = own.firstOrNull { long(it["id"]) == seg[1].toLongOrNull() } ?: throw ApiError(404, "حصار پیدا نشد")
        return when (method) {
            "PUT" -> {
                (req["name"] as? String)?.let { g["name"] = it }
                (req["enabled"] as? Boolean)?.let { g["enabled"] = it }
                req["deviceIds"]?.let { g["deviceIds"] = ids(it) }
                req["groupIds"]?.let { g["groupIds"] = ids(it) }
                g - "account"
            }
            "DELETE" -> { geofences.remove(g); mapOf("ok" to true) }
            else -> throw ApiError(404, "مسیر پیدا نشد")
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun regionRoute(seg: List<String>, q: Map<String, String>): Any {
        fun province(key: String?) = provinces.firstOrNull { it["id"] == key || it["name"] == key } ?: throw ApiError(404, "استان پیدا نشد")
        fun cities(p: Obj) = p["cities"] as List<Map<String, Any?>>
        return when (seg.getOrNull(2)) {
            "provinces" -> provinces.map { mapOf("id" to it["id"], "name" to it["name"]) }
            "cities" -> cities(province(q["province"])).map { mapOf("id" to it["id"], "name" to it["name"]) }
            "province" -> province(seg.getOrNull(3)).let { mapOf("name" to it["name"], "province" to it["name"], "area" to it["area"]) }
            "city" -> {
                val p = province(q["province"])
                val c = cities(p).firstOrNull { it["name"] == q["city"] || it["id"] == q["city"] } ?: throw ApiError(404, "شهر پیدا نشد")
                mapOf("name" to c["name"], "province" to p["name"], "city" to c["name"], "area" to c["area"])
            }
            else -> throw ApiError(404, "مسیر پیدا نشد")
        }
    }

    // ---- helpers ----

    private fun devicePng(name: String): ByteArray {
        val m = Regex("^\\d{2}_[a-z_]+_(gray|green|blue)\\.png$").find(name) ?: throw ApiError(404, "آیکون پیدا نشد")
        val rgb = when (m.groupValues[1]) { "gray" -> 0x9E9E9E; "green" -> 0x2E7D32; else -> 0x1565C0 }
        return solidPng(32, rgb)
    }

    companion object {
        private val STATUS_LABELS = mapOf("open" to "باز", "answered" to "پاسخ داده شده", "closed" to "بسته")
        private val ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC)
        internal val LOCAL: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC)

        internal fun iso(t: Instant): String = ISO.format(t)
        internal fun long(v: Any?): Long = when (v) { is Number -> v.toLong(); is String -> v.toLong(); else -> error("not a number: $v") }
        private fun str(v: Any?): String = v as? String ?: ""
        private fun ids(v: Any?): List<Long> = (v as? List<*>).orEmpty().map(::long)

        private fun parseQuery(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val (k, v) = (it.split('=', limit = 2) + "").take(2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }

        internal fun haversineM(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
            val dLat = Math.toRadians(lat2 - lat1)
            val dLng = Math.toRadians(lng2 - lng1)
            val a = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLng / 2).pow(2)
            return 6_371_000.0 * 2 * atan2(sqrt(a), sqrt(1 - a))
        }

        /** A size×size PNG of one colour. */
        fun solidPng(size: Int, rgb: Int): ByteArray {
            val raw = ByteArrayOutputStream()
            repeat(size) {
                raw.write(0)
                repeat(size) { raw.write(rgb shr 16 and 0xFF); raw.write(rgb shr 8 and 0xFF); raw.write(rgb and 0xFF) }
            }
            val deflater = Deflater().apply { setInput(raw.toByteArray()); finish() }
            val packed = ByteArrayOutputStream()
            val buf = ByteArray(4096)
            while (!deflater.finished()) packed.write(buf, 0, deflater.deflate(buf))
            val out = ByteArrayOutputStream()
            out.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
            fun chunk(type: String, data: ByteArray) {
                val crc = CRC32().apply { update(type.encodeToByteArray()); update(data) }.value
                out.write(int32(data.size)); out.write(type.encodeToByteArray()); out.write(data); out.write(int32(crc.toInt()))
            }
            chunk("IHDR", int32(size) + int32(size) + byteArrayOf(8, 2, 0, 0, 0))
            chunk("IDAT", packed.toByteArray())
            chunk("IEND", ByteArray(0))
            return out.toByteArray()
        }

        private fun int32(v: Int) = byteArrayOf((v ushr 24).toByte(), (v ushr 16).toByte(), (v ushr 8).toByte(), v.toByte())
    }

    /** /reports/data: computed from the stored history between the from and to dates. */
    private class Reports(val stub: PanelApiStub, val s: Session, val q: Map<String, String>) {
        val from: Instant = LocalDate.parse(q["from"]).atStartOfDay().toInstant(ZoneOffset.UTC)
        val to: Instant = LocalDate.parse(q["to"]).plusDays(1).atStartOfDay().toInstant(ZoneOffset.UTC)
        val type = q["type"] ?: "speed"
        var seq = 0L

        fun build(): Any {
            val devs = stub.scopeDevices(s).filter { d -> q["deviceId"]?.let { long(d["id"]) == it.toLong() } ?: true }
            val items = devs.flatMap { d ->
                val pts = stub.points(long(d["id"])).filter { (it["time"] as Instant) >= from && (it["time"] as Instant) < to }
                when (type) {
                    "speed" -> speed(d, pts)
                    "stop" -> stops(d, pts)
                    "distance" -> listOf(distance(d, pts))
                    "geofence" -> fences(d, pts)
                    else -> throw ApiError(422, "نوع گزارش نامعتبر است: $type")
                }
            }
            return mapOf("type" to type, "items" to items, "summary" to mapOf("count" to items.size), "start_at" to q["from"], "end_at" to q["to"])
        }

        fun item(title: String, at: Instant?, value: String?, distanceM: Double? = null) = mapOf(
            "id" to ++seq, "title" to title, "at" to at?.let(::iso), "type" to type, "value" to value,
            "distance_human" to distanceM?.let { String.format(java.util.Locale.US, "%.1f km", it / 1000) },
        )

        fun speed(d: Obj, pts: List<Obj>) = pts.filter { (it["speed"] as Double) > SPEED_LIMIT }
            .map { item("سرعت غیرمجاز — ${d["name"]}", it["time"] as Instant, "${(it["speed"] as Double).toInt()} km/h") }

        fun stops(d: Obj, pts: List<Obj>): List<Map<String, Any?>> {
            val out = mutableListOf<Map<String, Any?>>()
            var i = 0
            while (i < pts.size) {
                if ((pts[i]["speed"] as Double) > 0) { i++; continue }
                var j = i
                while (j + 1 < pts.size && (pts[j + 1]["speed"] as Double) == 0.0) j++
                val start = pts[i]["time"] as Instant
                val end = (pts.getOrNull(j + 1) ?: pts[j])["time"] as Instant
                out += item("توقف — ${d["name"]}", start, "${(end.epochSecond - start.epochSecond) / 60} دقیقه")
                i = j + 1
            }
            return out
        }

        fun distance(d: Obj, pts: List<Obj>): Map<String, Any?> {
            val m = pts.zipWithNext { a, b -> haversineM(a["latitude"] as Double, a["longitude"] as Double, b["latitude"] as Double, b["longitude"] as Double) }.sum()
            return item("مسافت — ${d["name"]}", pts.lastOrNull()?.get("time") as Instant?, "${pts.size} نقطه", m)
        }

        @Suppress("UNCHECKED_CAST")
        fun fences(d: Obj, pts: List<Obj>): List<Map<String, Any?>> {
            val id = long(d["id"])
            val fences = stub.geofences.filter { it["account"] == s.accountId && it["enabled"] == true && id in (it["deviceIds"] as List<Long>) }
            return fences.flatMap { g ->
                var inside: Boolean? = null
                pts.mapNotNull { p ->
                    val now = contains(g["area"] as String, p["latitude"] as Double, p["longitude"] as Double)
                    val changed = inside != null && inside != now
                    inside = now
                    if (changed) item((if (now) "ورود به " else "خروج از ") + g["name"] + " — " + d["name"], p["time"] as Instant, if (now) "ورود" else "خروج") else null
                }
            }
        }

        /** Inside a CIRCLE (lat lng, radius m) or a POLYGON ((lat lng, …)); a line contains nothing. */
        fun contains(wkt: String, lat: Double, lng: Double): Boolean {
            val nums = Regex("-?\\d+(\\.\\d+)?").findAll(wkt).map { it.value.toDouble() }.toList()
            return when {
                wkt.startsWith("CIRCLE") -> haversineM(nums[0], nums[1], lat, lng) <= nums[2]
                wkt.startsWith("POLYGON") -> {
                    val ring = nums.chunked(2)
                    var inside = false
                    var j = ring.lastIndex
                    for (i in ring.indices) {
                        val (yi, xi) = ring[i]
                        val (yj, xj) = ring[j]
                        if ((yi > lat) != (yj > lat) && lng < (xj - xi) * (lat - yi) / (yj - yi) + xi) inside = !inside
                        j = i
                    }
                    inside
                }
                else -> false
            }
        }

        companion object {
            const val SPEED_LIMIT = 80.0
        }
    }
}

/** Starts the stand-in on its own: port from the first argument (default 8088), seed from the second. */
fun main(args: Array<String>) {
    val stub = PanelApiStub(File(args.getOrElse(1) { "stubs/seed.json" })).start(args.getOrNull(0)?.toInt() ?: 8088)
    println("Panel API stand-in on ${stub.baseUrl}")
}
