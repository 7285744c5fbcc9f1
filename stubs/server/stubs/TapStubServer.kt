package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import net.jpountz.lz4.LZ4Factory
import java.io.ByteArrayInputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Stand-in for the SDK's servers, run on this machine: the SDK reaches it through the system
 * property `tapsdk.server`, and the host that a request was meant for comes in `X-Forwarded-Host`.
 * It does their work from what the SDK sends and keeps what it learns while it runs:
 * - gatekeeper: checks the client and the request's signature, tells whether the package is the
 *   registered one, answers the switches and the achievement URLs;
 * - event batches: keeps every event;
 * - openlog records: checks the `Authorization` signature and Content-MD5, un-LZ4s, decodes the
 *   protobuf log group and keeps each log;
 * - sign-in: the authorize page's answer (a code for the scopes that the player approved, with
 *   the PKCE challenge), the token (code, redirect and verifier checked once), the profile (the
 *   MAC `Authorization` checked against the token's key);
 * - gid: a stable device id made from the device's fields in the one-id metadata that the SDK
 *   sends (not from the gid that it holds);
 * - compliance: the real-name config; real-name by name and ID number (the check digit and the
 *   birth date decide pass and age), by TapTap token (MAC checked; the TapTap user's ID number on
 *   record) or by upgrading a legacy token; anti-addiction tokens bound to the game's users; the
 *   user's config, with the content rating check refusing players under the client's minimum
 *   age; the heartbeat's remaining time (adults unlimited, minors only inside the
 *   window on Friday to Sunday and holidays); payment checks and submits by age band, with the
 *   month's totals kept (not counted under `test_mode=1`).
 */
class TapStubServer(port: Int = 0) {

    /** A game registered with the server; players younger than [minAge] fail its content rating check. */
    class Client(val id: String, val token: String, val packageName: String, val minAge: Int = 0)

    val clients = ConcurrentHashMap<String, Client>()

    /** The gatekeeper's switches, as the server's operators set them. */
    @Volatile var autoEventSwitch = true
    @Volatile var heartbeatSwitch = true

    /** Every request seen: host, method and path. */
    val requests = CopyOnWriteArrayList<String>()

    /** Every event received, as the SDK sent it. */
    val events = CopyOnWriteArrayList<JsonObject>()

    /** Every openlog record received, with its store ("tapsdk" or "tapsdk-apm") under "_store". */
    val logs = CopyOnWriteArrayList<Map<String, String>>()

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    fun addClient(id: String, token: String, packageName: String, minAge: Int = 0) =
        apply { clients[id] = Client(id, token, packageName, minAge) }

    fun start() = apply {
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                e.printStackTrace()
                reply(exchange, 500, "{}")
            }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    fun eventNames(): List<String?> = events.map { it["name"]?.jsonPrimitive?.content }

    private fun handle(exchange: HttpExchange) {
        val host = exchange.requestHeaders.getFirst("X-Forwarded-Host") ?: ""
        val path = exchange.requestURI.rawPath
        val body = exchange.requestBody.readBytes()
        requests.add("$host ${exchange.requestMethod} $path")
        when {
            path == "/sdk-core/v1/gatekeeper" -> gatekeeper(exchange, body)
            path == "/v2/batch" -> eventBatch(exchange, body)
            path.startsWith("/putrecords/") -> openlog(exchange, path, body)
            path == "/oauth2/v1/authorize" -> authorize(exchange)
            path == "/oauth2/v1/token" -> token(exchange, body)
            path == "/account/profile/v1" || path == "/account/basic-info/v1" -> profile(exchange, host, path)
            path == "/device/v1/query" -> gidQuery(exchange, body)
            path.startsWith("/real-name/") || path.startsWith("/anti-addiction/") -> compliance(exchange, host, path, body)
            else -> error(exchange, 404, "not_found", "No such endpoint: $path")
        }
    }

    // --- the SDK's request signature (X-Tap-Sign) ---

    private fun query(exchange: HttpExchange): Map<String, String> =
        (exchange.requestURI.rawQuery ?: "").split("&").filter { it.contains("=") }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }

    private fun hmac(algorithm: String, key: String, text: String): String {
        val mac = Mac.getInstance(algorithm)
        mac.init(SecretKeySpec(key.toByteArray(), algorithm))
        return Base64.getEncoder().encodeToString(mac.doFinal(text.toByteArray()))
    }

    /** The client that signed this request, or null after answering the refusal. */
    private fun signedClient(exchange: HttpExchange, body: ByteArray): Client? {
        val client = clients[query(exchange)["client_id"]]
            ?: return null.also { error(exchange, 400, "invalid_client", "Unknown client") }
        val headers = exchange.requestHeaders
        val tapHeaders = headers.keys.map { it.lowercase() }
            .filter { it.startsWith("x-tap-") && it != "x-tap-sign" }.sorted()
            .joinToString("\n") { "$it:${headers.getFirst(it)}" }
        val file = exchange.requestURI.rawPath + (exchange.requestURI.rawQuery?.let { "?$it" } ?: "")
        val text = "${exchange.requestMethod}\n$file\n$tapHeaders\n${String(body)}\n"
        if (headers.getFirst("X-Tap-Sign") != hmac("HmacSHA256", client.token, text)) {
            error(exchange, 401, "invalid_signature", "The request signature does not match")
            return null
        }
        return client
    }

    // --- endpoints ---

    private fun gatekeeper(exchange: HttpExchange, body: ByteArray) {
        val client = signedClient(exchange, body) ?: return
        val params = Json.parseToJsonElement(String(body)).jsonObject
        val packageOk = params["package_name"]?.jsonPrimitive?.content == client.packageName
        val achievements = "https://achievement.example/${client.id}"
        ok(exchange, buildJsonObject {
            put("check", buildJsonObject { put("package", packageOk) })
            put("switch", buildJsonObject { put("auto_event", autoEventSwitch); put("heartbeat", heartbeatSwitch) })
            put("urls", buildJsonObject {
                put("achievement_my_list_url", buildJsonObject {
                    put("webview", "$achievements/webview")
                    put("browser", "$achievements/browser")
                    put("uri", "taptap://achievement/${client.id}")
                })
            })
        })
    }

    private fun eventBatch(exchange: HttpExchange, body: ByteArray) {
        val batch = Json.parseToJsonElement(String(body)).jsonObject["data"]?.jsonArray
            ?: return error(exchange, 400, "invalid_request", "No data")
        batch.forEach { events.add(it.jsonObject) }
        reply(exchange, 200, "{}")
    }

    private fun openlog(exchange: HttpExchange, path: String, body: ByteArray) {
        val headers = exchange.requestHeaders
        val authorization = headers.getFirst("Authorization") ?: ""
        val client = clients[authorization.removePrefix("LOG ").substringBefore(":")]
            ?: return error(exchange, 401, "invalid_client", "Unknown client")
        val md5 = MessageDigest.getInstance("MD5").digest(body).joinToString("") { "%02X".format(it) }
        if (headers.getFirst("Content-MD5") != md5) return error(exchange, 400, "invalid_md5", "Content-MD5 mismatch")
        val logHeaders = headers.keys.map { it.lowercase() }.filter { it.startsWith("x-log") }.sorted()
            .joinToString("\n") { "$it:${headers.getFirst(it)}" }
        val text = "${exchange.requestMethod}\n$md5\napplication/x-protobuf\n$logHeaders\n$path"
        if (authorization != "LOG ${client.id}:${hmac("HmacSHA1", client.token, text)}") {
            return error(exchange, 401, "invalid_signature", "The log signature does not match")
        }
        val rawSize = headers.getFirst("x-log-bodyrawsize")?.toIntOrNull()
            ?: return error(exchange, 400, "invalid_request", "No raw size")
        val raw = LZ4Factory.fastestInstance().fastDecompressor().decompress(body, rawSize)
        val store = path.substringAfterLast("/")
        decodeLogGroup(raw).forEach { logs.add(it + ("_store" to store)) }
        reply(exchange, 200, "")
    }

    // --- sign-in ---

    private class Grant(val client: Client, val user: String, val scopes: String, val challenge: String, val redirect: String)
    private class Token(val client: Client, val user: String, val scopes: String, val macKey: String)

    private val grants = ConcurrentHashMap<String, Grant>()
    private val tokens = ConcurrentHashMap<String, Token>()

    private fun random() = java.util.UUID.randomUUID().toString().replace("-", "")

    private fun sha256Url(text: String) = Base64.getUrlEncoder().withoutPadding()
        .encodeToString(MessageDigest.getInstance("SHA-256").digest(text.toByteArray()))

    /** The page's decision: `approve=1` (as `user`) gives a code, anything else the refusal. */
    private fun authorize(exchange: HttpExchange) {
        val q = query(exchange)
        val client = clients[q["client_id"]] ?: return error(exchange, 400, "invalid_client", "Unknown client")
        val redirect = q["redirect_uri"] ?: return error(exchange, 400, "invalid_request", "No redirect_uri")
        val state = q["state"] ?: ""
        val location = if (q["approve"] == "1" && q["code_challenge_method"] == "S256" && !q["code_challenge"].isNullOrEmpty()) {
            val code = random()
            val scopes = (q["scope"] ?: "").split(",").filter { it.isNotEmpty() }.joinToString(" ")
            grants[code] = Grant(client, q["user"] ?: "player", scopes, q["code_challenge"]!!, redirect)
            "$redirect?code=$code&state=$state"
        } else {
            "$redirect?error=access_denied&state=$state"
        }
        exchange.responseHeaders.add("Location", location)
        reply(exchange, 302, "")
    }

    private fun token(exchange: HttpExchange, body: ByteArray) {
        val form = String(body).split("&").filter { it.contains("=") }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }
        if (form["grant_type"] != "authorization_code") return error(exchange, 400, "unsupported_grant_type", "Only codes")
        val grant = grants.remove(form["code"] ?: "") ?: return error(exchange, 400, "invalid_grant", "Unknown or used code")
        if (grant.client.id != form["client_id"] || grant.redirect != form["redirect_uri"] ||
            sha256Url(form["code_verifier"] ?: "") != grant.challenge
        ) return error(exchange, 400, "invalid_grant", "The code does not match this request")
        val kid = random()
        val macKey = random()
        tokens[kid] = Token(grant.client, grant.user, grant.scopes, macKey)
        ok(exchange, buildJsonObject {
            put("kid", kid)
            put("token_type", "mac")
            put("mac_key", macKey)
            put("mac_algorithm", "hmac-sha-1")
            put("scope", grant.scopes)
        })
    }

    /** The token that signed this MAC `Authorization`, or null when it is unknown or the MAC is wrong. */
    fun tokenOf(authorization: String?, method: String, uri: String, host: String): Pair<String, String>? {
        val fields = Regex("(\\w+)=\"([^\"]*)\"").findAll(authorization?.removePrefix("MAC ") ?: "")
            .associate { it.groupValues[1] to it.groupValues[2] }
        val token = tokens[fields["id"] ?: ""] ?: return null
        val text = "${fields["ts"]}\n${fields["nonce"]}\n$method\n$uri\n$host\n443\n\n"
        return if (fields["mac"] == hmac("HmacSHA1", token.macKey, text)) token.user to token.scopes else null
    }

    private fun profile(exchange: HttpExchange, host: String, path: String) {
        val uri = path + (exchange.requestURI.rawQuery?.let { "?$it" } ?: "")
        val (user, _) = tokenOf(exchange.requestHeaders.getFirst("Authorization"), exchange.requestMethod, uri, host)
            ?: return error(exchange, 401, "access_denied", "The MAC does not match a token")
        val client = clients[query(exchange)["client_id"]] ?: return error(exchange, 400, "invalid_client", "Unknown client")
        ok(exchange, buildJsonObject {
            put("openid", "${client.id}-$user")
            put("unionid", "union-$user")
            put("name", user)
            put("avatar", "https://avatar.example/$user.png")
            if (path == "/account/profile/v1") put("email", "$user@example.com")
        })
    }

    // --- gid ---

    /** A device's id, made from the device's fields in the one-id metadata (all but the gid that it holds). */
    private fun gidQuery(exchange: HttpExchange, body: ByteArray) {
        val client = signedClient(exchange, body) ?: return
        val metadata = Json.parseToJsonElement(String(body)).jsonObject["metadata"]?.jsonPrimitive?.content
            ?: return error(exchange, 400, "invalid_request", "No metadata")
        val device = runCatching { Json.parseToJsonElement(metadata).jsonObject }.getOrNull()
            ?: return error(exchange, 400, "invalid_request", "The metadata is not one-id data")
        val digest = MessageDigest.getInstance("SHA-256").digest("${client.id}\n${JsonObject(device - "gid")}".toByteArray())
        ok(exchange, buildJsonObject { put("id", digest.take(12).joinToString("") { "%02x".format(it) }) })
    }

    // --- compliance ---

    private class Player(val idNumber: String, val ageLimit: Int)

    /** The server's clock, which tests may move. */
    @Volatile var nowMillis: () -> Long = System::currentTimeMillis
    val zone: java.time.ZoneId = java.time.ZoneId.of("Asia/Shanghai")
    /** Minors play from [windowStart] to [windowEnd] on Friday to Sunday and on [holidays] (yyyy-MM-dd). */
    var windowStart = "20:00"
    var windowEnd = "21:00"
    val holidays = mutableSetOf<String>()
    @Volatile var manualAuthEnable = true

    /** The ID number on record for each TapTap user (by sign-in name). */
    val tapUserIdNumbers = ConcurrentHashMap<String, String>()
    /** Legacy (v1) tokens and the ID number each stood for. */
    val legacyTokens = ConcurrentHashMap<String, String>()
    private val antiTokens = ConcurrentHashMap<String, Player>()
    private val boundTokens = ConcurrentHashMap<String, String>()
    /** Payments submitted this month, by anti-addiction token, in cents. */
    val monthlyPaid = ConcurrentHashMap<String, Int>()

    private fun now() = java.time.Instant.ofEpochMilli(nowMillis()).atZone(zone)

    /** The age band (0, 8, 16 or 18) of a valid ID number, or null when it is not one. */
    fun ageLimitOf(id: String): Int? = ageOf(id)?.let { age ->
        when {
            age < 8 -> 0
            age < 16 -> 8
            age < 18 -> 16
            else -> 18
        }
    }

    /** The age in years of a valid ID number, or null when it is not one. */
    fun ageOf(id: String): Int? {
        if (!Regex("\\d{17}[\\dX]").matches(id)) return null
        val weights = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
        val sum = (0 until 17).sumOf { (id[it] - '0') * weights[it] }
        if ("10X98765432"[sum % 11] != id[17]) return null
        val birth = try {
            java.time.LocalDate.parse(id.substring(6, 14), java.time.format.DateTimeFormatter.BASIC_ISO_DATE)
        } catch (e: Exception) {
            return null
        }
        return if (birth.isAfter(now().toLocalDate())) null else java.time.Period.between(birth, now().toLocalDate()).years
    }

    private fun issue(client: Client, user: String, id: String): JsonObject {
        val token = random()
        val player = Player(id, ageLimitOf(id)!!)
        antiTokens[token] = player
        boundTokens["${client.id}/$user"] = token
        return buildJsonObject { put("status", "pass"); put("anti_addiction_token", token); put("age_limit", player.ageLimit) }
    }

    private val failed = buildJsonObject { put("status", "failed") }

    private fun prompt(title: String, description: String) = buildJsonObject {
        put("title", title); put("description", description)
        put("negative_button", "手动认证"); put("positive_button", "确定")
    }

    private fun compliance(exchange: HttpExchange, host: String, path: String, body: ByteArray) {
        val client = signedClient(exchange, body) ?: return
        val user = exchange.requestHeaders.getFirst("X-Tap-User-Id") ?: ""
        val params = if (body.isEmpty()) JsonObject(emptyMap()) else Json.parseToJsonElement(String(body)).jsonObject
        fun param(key: String) = params[key]?.jsonPrimitive?.content ?: ""
        val testMode = query(exchange)["test_mode"] == "1"
        when (path) {
            "/real-name/v1/config" -> return ok(exchange, buildJsonObject {
                put("real_name_text", buildJsonObject {
                    put("taptap_auth", prompt("TapTap 快速认证", "使用 TapTap 账号的实名信息"))
                    put("manual_auth", prompt("实名认证", "请填写真实姓名和身份证号"))
                    put("auth_waiting", prompt("认证中", "实名信息审核中"))
                    put("auth_failed", prompt("认证失败", "请提交真实信息"))
                })
                put("manual_auth_enable", manualAuthEnable)
            })
            "/real-name/v1/anti-addiction-token" -> return ok(exchange, boundTokens["${client.id}/$user"]
                ?.let { token -> buildJsonObject { put("status", "pass"); put("anti_addiction_token", token); put("age_limit", antiTokens[token]!!.ageLimit) } }
                ?: failed)
            "/real-name/v1/anti-addiction-token-manual" -> return ok(exchange,
                if (ageLimitOf(param("idcard")) != null && param("name").isNotBlank()) issue(client, user, param("idcard")) else failed)
            "/real-name/v1/anti-addiction-token-upgrade" -> return ok(exchange,
                legacyTokens.remove(param("anti_addiction_token_v1"))?.let { issue(client, user, it) } ?: failed)
            "/real-name/v1/anti-addiction-token-taptap" -> {
                val uri = path + (exchange.requestURI.rawQuery?.let { "?$it" } ?: "").replace("&test_mode=1", "")
                val (tapUser, scopes) = tokenOf(exchange.requestHeaders.getFirst("Authorization"), "GET", uri, host)
                    ?.takeIf { it.second.split(" ").any { s -> s == "compliance" || s == "compliance_basic" } }
                    ?: return error(exchange, 401, "access_denied", "The TapTap token is not valid for compliance")
                return ok(exchange, tapUserIdNumbers[tapUser]?.let { issue(client, user, it) } ?: failed)
            }
        }
        val token = exchange.requestHeaders.getFirst("X-TAP-Anti-Addiction-Token") ?: ""
        val player = antiTokens[token] ?: return error(exchange, 401, "access_denied", "Unknown anti-addiction token")
        val adult = player.ageLimit >= 18
        when (path) {
            "/anti-addiction/v1/user-config" -> ok(exchange, buildJsonObject {
                put("real_name", buildJsonObject { put("age_limit", player.ageLimit); put("is_adult", adult) })
                put("anti_addiction", buildJsonObject {
                    put("policy_active", "time_range"); put("policy_model", "server"); put("policy_heartbeat_interval", 120)
                })
                put("content_rating_check", buildJsonObject { put("allow", ageOf(player.idNumber)!! >= client.minAge) })
                put("local", buildJsonObject {
                    put("time_range", buildJsonObject {
                        put("time_start", windowStart); put("time_end", windowEnd)
                        put("text", buildJsonObject {
                            put("allow", buildJsonObject { put("title", "健康游戏提示"); put("description", "今日剩余时长 # \${remaining} # 分钟") })
                            put("reject", buildJsonObject { put("title", "健康游戏提示"); put("description", "当前时段不可游戏") })
                        })
                        put("holidays", JsonArray(holidays.map { kotlinx.serialization.json.JsonPrimitive(it) }))
                    })
                })
            })
            "/anti-addiction/v1/heartbeat" -> {
                val remain = if (adult) 9999 else minorRemaining()
                ok(exchange, buildJsonObject {
                    put("remain_time", remain)
                    put("title", "健康游戏提示")
                    put("description", if (remain > 0) "今日剩余时长 ${(remain + 59) / 60} 分钟" else "当前时段不可游戏，请合理安排时间")
                })
            }
            "/anti-addiction/v1/payment/check", "/anti-addiction/v1/payment/submit" -> {
                val amount = param("amount").toIntOrNull() ?: return error(exchange, 400, "invalid_request", "No amount")
                val (single, month) = when (player.ageLimit) {
                    0 -> 0 to 0
                    8 -> 5000 to 20000
                    16 -> 10000 to 40000
                    else -> Int.MAX_VALUE to Int.MAX_VALUE
                }
                val paid = monthlyPaid[token] ?: 0
                if (path.endsWith("submit")) {
                    if (!testMode) monthlyPaid[token] = paid + amount
                    return ok(exchange, JsonObject(emptyMap()))
                }
                val allow = amount <= single && paid.toLong() + amount <= month
                ok(exchange, buildJsonObject {
                    put("allow", allow)
                    put("title", if (allow) "" else "健康消费提示")
                    put("description", if (allow) "" else "根据国家规定，您本次的充值超出限额")
                })
            }
            else -> error(exchange, 404, "not_found", "No such endpoint: $path")
        }
    }

    /** Seconds a minor may still play now: inside the window on an allowed day, else none. */
    private fun minorRemaining(): Int {
        val now = now()
        val allowedDay = now.dayOfWeek.value >= 5 || now.toLocalDate().toString() in holidays
        val start = now.toLocalDate().atTime(java.time.LocalTime.parse(windowStart)).atZone(zone)
        val end = now.toLocalDate().atTime(java.time.LocalTime.parse(windowEnd)).atZone(zone)
        return if (allowedDay && !now.isBefore(start) && now.isBefore(end)) java.time.Duration.between(now, end).seconds.toInt() else 0
    }

    // --- protobuf: LogGroup { repeated Log logs = 1 }, Log { int32 time = 1; repeated Content content = 2 },
    //     Content { string key = 1; string value = 2 } ---

    private class Reader(bytes: ByteArray) {
        private val input = ByteArrayInputStream(bytes)
        fun more() = input.available() > 0
        fun varint(): Long {
            var result = 0L
            var shift = 0
            while (true) {
                val b = input.read()
                result = result or ((b and 0x7f).toLong() shl shift)
                if (b and 0x80 == 0) return result
                shift += 7
            }
        }
        fun bytes(): ByteArray = input.readNBytes(varint().toInt())
    }

    /** Each field of a message as (number, bytes of a length-delimited field or null for a varint). */
    private fun fields(bytes: ByteArray): List<Pair<Int, ByteArray?>> {
        val reader = Reader(bytes)
        val out = ArrayList<Pair<Int, ByteArray?>>()
        while (reader.more()) {
            val tag = reader.varint().toInt()
            when (tag and 7) {
                0 -> { reader.varint(); out.add((tag shr 3) to null) }
                2 -> out.add((tag shr 3) to reader.bytes())
                else -> throw IllegalArgumentException("Unexpected wire type in $tag")
            }
        }
        return out
    }

    private fun decodeLogGroup(bytes: ByteArray): List<Map<String, String>> =
        fields(bytes).filter { it.first == 1 }.map { (_, log) ->
            fields(log!!).filter { it.first == 2 }.associate { (_, content) ->
                val parts = fields(content!!).associate { it.first to String(it.second ?: ByteArray(0)) }
                (parts[1] ?: "") to (parts[2] ?: "")
            }
        }

    // --- answers ---

    private fun ok(exchange: HttpExchange, data: JsonElement) = reply(exchange, 200, buildJsonObject {
        put("success", true)
        put("now", System.currentTimeMillis() / 1000)
        put("data", data)
    }.toString())

    private fun error(exchange: HttpExchange, status: Int, error: String, description: String) =
        reply(exchange, status, buildJsonObject {
            put("success", false)
            put("now", System.currentTimeMillis() / 1000)
            put("data", buildJsonObject {
                put("code", status)
                put("error", error)
                put("error_description", description)
            })
        }.toString())

    private fun reply(exchange: HttpExchange, status: Int, body: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        /**
         * Runs until stopped, on port `-Dstub.port` (8089), knowing the clients in
         * `-Dstub.clients=clientId:clientToken:packageName[:minAge],…`.
         */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = TapStubServer(System.getProperty("stub.port")?.toIntOrNull() ?: 8089)
            (System.getProperty("stub.clients") ?: "").split(",").map { it.split(":") }.filter { it.size >= 3 }
                .forEach { server.addClient(it[0], it[1], it[2], it.getOrNull(3)?.toIntOrNull() ?: 0) }
            server.start()
            println("TapStubServer listening on ${server.url}; clients: ${server.clients.keys}")
        }
    }
}
