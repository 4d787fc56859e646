// Stand-in for the text translation HTTP API (/api/trans/vip/translate): checks appid and
// sign = md5(appid + q + salt + key), translates word by word from stubs/server/glossary.tsv, and
// with tts=1 gives src_tts / dst_tts addresses on itself that serve a short tone.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.URLEncoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.MessageDigest
import kotlin.math.PI
import kotlin.math.sin

class TranslateServer(
    val appId: String,
    val key: String,
    private val requestedPort: Int = 0,
    glossaryPath: String = "stubs/server/glossary.tsv"
) {
    // A header of language codes, then one row of words for each meaning ("" where none is known).
    private val lines = File(glossaryPath).readLines().filter { it.isNotBlank() && !it.startsWith("#") }
    private val codes = lines.first().split("\t")
    private val rows = lines.drop(1).map { line -> line.split("\t").let { cells -> codes.indices.map { cells.getOrElse(it) { "" } } } }

    private var server: HttpServer? = null
    val port: Int get() = server!!.address.port
    val url: String get() = "http://127.0.0.1:$port/api/trans/vip/translate"

    fun start() = apply {
        server = serve(requestedPort, "/api/trans/vip/translate" to ::translate, "/tts" to { it.reply("audio/wav", tone()) })
    }

    fun stop() {
        server?.stop(0)
    }

    /**
     * Reads parameters only from the query string. A request that sends them as a form-encoded
     * POST body, which the real service accepts, therefore finds q empty and gets error 54000.
     */
    private fun translate(ex: HttpExchange) {
        val p = ex.params()
        val q = p["q"].orEmpty()
        val from = p["from"].orEmpty()
        val to = p["to"].orEmpty()
        ex.json(when {
            q.isBlank() || from.isEmpty() || to.isEmpty() -> error("54000", "PARAM_FROM_TO_OR_Q_EMPTY")
            p["appid"] != appId -> error("52003", "UNAUTHORIZED USER")
            p["sign"] != md5(appId + q + p["salt"].orEmpty() + key) -> error("54001", "Invalid Sign")
            else -> {
                val item = mutableMapOf("src" to q, "dst" to translateText(q, from, to))
                if (p["tts"] == "1") {
                    item["src_tts"] = tts(from, q)
                    item["dst_tts"] = tts(to, item["dst"]!!)
                }
                mapOf("from" to from, "to" to to, "trans_result" to listOf(item))
            }
        })
    }

    private fun error(code: String, msg: String) = mapOf("error_code" to code, "error_msg" to msg)

    private fun tts(lan: String, text: String) =
        "http://127.0.0.1:$port/tts?lan=$lan&text=${URLEncoder.encode(text, "UTF-8")}"

    /** Takes the longest known word at each place; unknown words stay as they are. */
    private fun translateText(text: String, from: String, to: String): String {
        // The real service accepts from=auto and detects the language. Here, a source code that
        // the glossary header lacks gives index -1 and no known words, so each word comes back
        // unchanged.
        val src = codes.indexOf(from)
        val dst = codes.indexOf(to)
        val known = if (src < 0) emptyList() else rows.filter { it[src].isNotEmpty() }
        val spaced = from !in NO_SPACE
        fun wordAt(s: String, at: Int) = known.filter {
            s.startsWith(it[src], at, true) && (!spaced || s.getOrNull(at + it[src].length)?.isLetter() != true)
        }.maxByOrNull { it[src].length }
        val out = mutableListOf<String>()
        var rest = text.trim()
        while (rest.isNotEmpty()) {
            val row = wordAt(rest, 0)
            val length = row?.get(src)?.length ?: (1..rest.length).first { at ->
                at == rest.length || rest[at].isWhitespace() || (!spaced && wordAt(rest, at) != null)
            }
            out += row?.getOrNull(dst)?.ifEmpty { null } ?: rest.take(length)
            rest = rest.drop(length).trimStart()
        }
        return out.joinToString(if (to in NO_SPACE) "" else " ")
    }

    companion object {
        /** Languages written without spaces between words. */
        private val NO_SPACE = setOf("zh", "jp", "th")

        fun md5(s: String): String =
            MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

        /** A 0.3 s 440 Hz tone: 16-bit mono WAV at 16 kHz. */
        fun tone(): ByteArray {
            val n = 4800
            val wav = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN)
            wav.put("RIFF".toByteArray()).putInt(36 + n * 2).put("WAVEfmt ".toByteArray()).putInt(16)
                .putShort(1).putShort(1).putInt(16000).putInt(32000).putShort(2).putShort(16)
                .put("data".toByteArray()).putInt(n * 2)
            for (i in 0 until n) wav.putShort((sin(2 * PI * 440 * i / 16000) * 8000).toInt().toShort())
            return wav.array()
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val server = TranslateServer(
                args.getOrElse(0) { "YOUR_APP_ID" },
                args.getOrElse(1) { "YOUR_SECURITY_KEY" },
                args.getOrNull(2)?.toInt() ?: 8090
            ).start()
            println(server.url)
        }
    }
}
