// Stand-in for the text translation HTTP API (/api/trans/vip/translate): glossary word-by-word translation, sign check, generated TTS tones.
package stubs

import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.MessageDigest
import kotlin.math.PI
import kotlin.math.min
import kotlin.math.sin

class TranslateServer(
    val appId: String,
    val key: String,
    port: Int = 0,
    glossaryPath: String = "stubs/server/glossary.tsv"
) {
    private val requestedPort = port
    private var server: HttpServer? = null
    private val gson = GsonBuilder().disableHtmlEscaping().create()

    // Language codes (header) and rows of words; "" is a blank cell.
    private val codes: List<String>
    private val rows: List<List<String>>

    init {
        val lines = File(glossaryPath).readLines(Charsets.UTF_8)
            .filter { it.isNotBlank() && !it.startsWith("#") }
        codes = lines.first().split("\t").map { it.trim() }
        rows = lines.drop(1).map { line ->
            val cells = line.split("\t").map { it.trim() }
            codes.indices.map { cells.getOrElse(it) { "" } }
        }
    }

    val port: Int get() = checkNotNull(server) { "call start() first" }.address.port
    val url: String get() = "http://127.0.0.1:$port/api/trans/vip/translate"

    fun start(): TranslateServer {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0)
        s.createContext("/api/trans/vip/translate") { ex -> handle(ex) { translate(ex) } }
        s.createContext("/tts") { ex -> handle(ex) { tts(ex) } }
        s.start()
        server = s
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(ex: HttpExchange, body: () -> Unit) {
        try {
            body()
        } catch (e: Exception) {
            send(ex, 500, "text/plain; charset=utf-8", e.toString().toByteArray())
        } finally {
            ex.close()
        }
    }

    private fun send(ex: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun sendJson(ex: HttpExchange, value: Any) =
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(value).toByteArray(Charsets.UTF_8))

    private fun err(code: String, msg: String) = mapOf("error_code" to code, "error_msg" to msg)

    private fun translate(ex: HttpExchange) {
        val path = ex.requestURI.path
        if (path != "/api/trans/vip/translate") return send(ex, 404, "text/plain", "not found".toByteArray())
        val p = parseParams(ex.requestURI.rawQuery).toMutableMap()
        when (ex.requestMethod) {
            "GET" -> {}
            "POST" -> p.putAll(parseParams(ex.requestBody.readBytes().toString(Charsets.UTF_8)))
            else -> return send(ex, 405, "text/plain", "method not allowed".toByteArray())
        }
        val q = p["q"].orEmpty()
        val from = p["from"].orEmpty()
        val to = p["to"].orEmpty()
        if (q.isBlank() || from.isEmpty() || to.isEmpty()) {
            return sendJson(ex, err("54000", "PARAM_FROM_TO_OR_Q_EMPTY"))
        }
        if (p["appid"] != appId) return sendJson(ex, err("52003", "UNAUTHORIZED USER"))
        if (p["sign"] != md5(appId + q + p["salt"].orEmpty() + key)) {
            return sendJson(ex, err("54001", "Invalid Sign"))
        }
        val withTts = p["tts"] == "1"
        val results = q.split("\n").map { it.trim('\r') }.filter { it.isNotBlank() }.map { src ->
            val dst = translateText(src, from, to)
            val item = linkedMapOf("src" to src, "dst" to dst)
            if (withTts) {
                item["src_tts"] = ttsUrl(from, src)
                item["dst_tts"] = ttsUrl(to, dst)
            }
            item
        }
        sendJson(ex, linkedMapOf("from" to from, "to" to to, "trans_result" to results))
    }

    private fun ttsUrl(lan: String, text: String) =
        "http://127.0.0.1:$port/tts?lan=${enc(lan)}&text=${enc(text)}"

    /** Translates [text] word by word through the glossary; unknown words stay as they are. */
    fun translateText(text: String, from: String, to: String): String {
        val src = codes.indexOf(from)
        val dst = codes.indexOf(to)
        val index = HashMap<String, List<String>>()
        if (src >= 0) rows.forEach { row -> if (row[src].isNotEmpty()) index.putIfAbsent(row[src].lowercase(), row) }
        val tokens = if (from in NO_SPACE) tokensNoSpace(text, index) else tokensSpaced(text, index)
        val out = tokens.map { t -> index[t.lowercase()]?.let { row -> if (dst >= 0) row[dst] else "" }.orEmpty().ifEmpty { t } }
        if (to in JOIN_EMPTY) return out.joinToString("")
        val sb = StringBuilder()
        out.forEach { t ->
            if (sb.isNotEmpty() && !isPunct(t)) sb.append(' ')
            sb.append(t)
        }
        return sb.toString()
    }

    // Space-separated text: words and single punctuation marks, then greedy longest match over word runs.
    private fun tokensSpaced(text: String, index: Map<String, List<String>>): List<String> {
        val words = WORD.findAll(text).map { it.value }.toList()
        val maxWords = index.keys.maxOfOrNull { it.split(' ').size } ?: 1
        val out = mutableListOf<String>()
        var i = 0
        while (i < words.size) {
            val n = (min(maxWords, words.size - i) downTo 1)
                .firstOrNull { words.subList(i, i + it).joinToString(" ").lowercase() in index } ?: 1
            out += words.subList(i, i + n).joinToString(" ")
            i += n
        }
        return out
    }

    // Text without spaces between words: greedy longest match by characters; unknown runs stay together.
    private fun tokensNoSpace(text: String, index: Map<String, List<String>>): List<String> {
        val maxLen = index.keys.maxOfOrNull { it.length } ?: 1
        val out = mutableListOf<String>()
        val unknown = StringBuilder()
        fun flush() {
            if (unknown.isNotEmpty()) out += unknown.toString()
            unknown.setLength(0)
        }
        var i = 0
        while (i < text.length) {
            val n = (min(maxLen, text.length - i) downTo 1)
                .firstOrNull { text.substring(i, i + it).lowercase() in index }
            val c = text[i]
            when {
                n != null -> { flush(); out += text.substring(i, i + n); i += n }
                c.isWhitespace() -> { flush(); i++ }
                isPunct(c.toString()) -> { flush(); out += c.toString(); i++ }
                else -> { unknown.append(c); i++ }
            }
        }
        flush()
        return out
    }

    private fun tts(ex: HttpExchange) {
        if (ex.requestMethod != "GET") return send(ex, 405, "text/plain", "method not allowed".toByteArray())
        send(ex, 200, "audio/wav", tone())
    }

    companion object {
        private val NO_SPACE = setOf("zh", "jp", "kor", "th")
        private val JOIN_EMPTY = setOf("zh", "jp")
        private val WORD = Regex("[\\p{L}\\p{M}\\p{N}'’-]+|[^\\s\\p{L}\\p{M}\\p{N}]")
        private val PUNCT = Regex("[\\p{P}\\p{S}]+")

        private fun isPunct(s: String) = PUNCT.matches(s)

        private fun enc(s: String): String = URLEncoder.encode(s, "UTF-8")

        fun md5(s: String): String =
            MessageDigest.getInstance("MD5").digest(s.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }

        private fun parseParams(raw: String?): Map<String, String> {
            val map = LinkedHashMap<String, String>()
            raw.orEmpty().split("&").filter { it.isNotEmpty() }.forEach { pair ->
                val k = URLDecoder.decode(pair.substringBefore("="), "UTF-8")
                map.putIfAbsent(k, URLDecoder.decode(pair.substringAfter("=", ""), "UTF-8"))
            }
            return map
        }

        /** A 0.3 s 440 Hz 16-bit mono sine tone at 16 kHz as a WAV file. */
        fun tone(): ByteArray {
            val rate = 16000
            val n = rate * 3 / 10
            val buf = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN)
            buf.put("RIFF".toByteArray()).putInt(36 + n * 2).put("WAVE".toByteArray())
            buf.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
                .putInt(rate).putInt(rate * 2).putShort(2).putShort(16)
            buf.put("data".toByteArray()).putInt(n * 2)
            for (i in 0 until n) {
                val fade = min(1.0, min(i, n - i) / 160.0)
                buf.putShort((sin(2 * PI * 440 * i / rate) * 0.3 * 32767 * fade).toInt().toShort())
            }
            return buf.array()
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val s = TranslateServer(
                args.getOrElse(0) { "YOUR_APP_ID" },
                args.getOrElse(1) { "YOUR_SECURITY_KEY" },
                args.getOrNull(2)?.toInt() ?: 8090
            ).start()
            println(s.url)
        }
    }
}
