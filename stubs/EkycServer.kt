// Stand-in for the eKYC HTTP server, which can't be had here. It runs in-process on a free local
// port (plain HTTP, 127.0.0.1) and serves APIService's five paths under /api/. OCR and face matching
// can't be had either: OCR answers one sample card record, face matching a count of what it checked.
package com.vn.zalrimex.stubs

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayInputStream
import java.io.File
import java.net.InetSocketAddress
import java.util.Base64
import java.util.Collections
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO

/**
 * Answers every request with HTTP 200 and a ServiceResult body; a refusal carries a non-200
 * `status` and a message naming the fault. `token` and `code` are the header values it accepts.
 */
class EkycServer(private val token: String, private val code: String) {
    /** A request as it arrived: path, headers (names in lower case) and JSON body. */
    class Request(val path: String, val headers: Map<String, String>, val body: JsonObject?)

    private class Refused(val status: Int, message: String) : Exception(message)

    val requests: MutableList<Request> = CopyOnWriteArrayList()
    val issuedCodes: MutableSet<String> = Collections.synchronizedSet(HashSet())
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** The action script, from stubs/actions.json; thoiGianQuayVideo is the sum of its actions' seconds. */
    val script: JsonObject = JsonParser.parseString(File("stubs/actions.json").readText()).asJsonObject.apply {
        addProperty("thoiGianQuayVideo", getAsJsonArray("noiDungHanhDongs").sumOf { it.asJsonObject["thoiGianHanhDong"].asLong })
    }
    private val sampleCard = File("stubs/sample-card.json").readText()

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/api/"

    fun start(): EkycServer {
        server.createContext("/api/public/all/") { exchange -> answer(exchange) }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/api/public/all/")
        val headers = exchange.requestHeaders.mapKeys { it.key.lowercase() }.mapValues { it.value.first() }
        val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val body = if (text.isBlank()) null else JsonParser.parseString(text).asJsonObject
        requests.add(Request(path, headers, body))
        val result = JsonObject()
        try {
            if (headers["token"] != token || headers["code"] != code) throw Refused(401, "Invalid token or code")
            result.add("data", when (path) {
                "ma-giao-dich" -> Gson().toJsonTree(UUID.randomUUID().toString().also { issuedCodes.add(it) })
                "danh-sach-hanh-dong" -> JsonObject().apply { add("hanhDong", script) }
                "doc-noi-dung-ocr" -> readCard(headers["code_transaction"], body!!)
                "xac-thuc-khuon-mat" -> checkLiveness(body!!)
                "kbank/so-sanh-anh" -> compareFace(body!!)
                else -> throw Refused(404, "No such path: $path")
            })
            result.addProperty("status", 200)
            result.addProperty("message", "OK")
        } catch (e: Refused) {
            result.addProperty("status", e.status)
            result.addProperty("message", e.message)
        }
        val bytes = result.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun readCard(codeTransaction: String?, body: JsonObject): JsonElement {
        if (codeTransaction == null || codeTransaction !in issuedCodes) throw Refused(403, "Unknown code_transaction")
        requireImage(body, "anhMatTruoc")
        requireImage(body, "anhMatSau")
        val type = body["maGiayTo"]?.asString
        if (type !in listOf("cmtnd", "cccd", "cccdchip", "hc")) throw Refused(400, "Unknown maGiayTo: $type")
        return JsonParser.parseString(sampleCard).asJsonObject.apply { addProperty("loaiCmt", type) }
    }

    private fun checkLiveness(body: JsonObject): JsonElement {
        requireText(body, "soCmt")
        requireImage(body, "anhMatTruoc")
        val hanhDong = body["hanhDong"]
        if (hanhDong != script) throw Refused(400, "hanhDong is not the script that was served")
        val seconds = hanhDong.asJsonObject["thoiGianQuayVideo"].asLong
        val frames = body.getAsJsonArray("anhVideo")
        if (frames == null || frames.size() == 0) throw Refused(400, "anhVideo holds no frame")
        frames.forEachIndexed { i, frame ->
            if (decode(frame.asJsonObject["anh"]?.asString) == null) throw Refused(400, "anhVideo[$i] is not an image")
            val time = frame.asJsonObject["thoiGian"].asLong
            if (time !in 0..seconds) throw Refused(400, "anhVideo[$i] thoiGian $time is outside 0..$seconds")
        }
        return Gson().toJsonTree("Checked ${frames.size()} frames over $seconds seconds")
    }

    private fun compareFace(body: JsonObject): JsonElement {
        requireImage(body, "anhKhachHang")
        requireText(body, "soCmt")
        return JsonObject()
    }

    private fun requireText(body: JsonObject, key: String) {
        if (body[key]?.asString.isNullOrEmpty()) throw Refused(400, "$key is empty")
    }

    private fun requireImage(body: JsonObject, key: String) {
        if (decode(body[key]?.asString) == null) throw Refused(400, "$key is not an image")
    }

    companion object {
        /** The image that Base64 text holds, or null. */
        fun decode(base64: String?) = try {
            ImageIO.read(ByteArrayInputStream(Base64.getDecoder().decode(base64)))
        } catch (e: Exception) {
            null
        }
    }
}
