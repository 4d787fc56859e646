// Stand-in for the news HTTP service: GET /news?type=<type> answers {"data":[...]} from stubs/server/news.json.
package stubs

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

class NewsServer(port: Int = 0, dataPath: String = "stubs/server/news.json") {
    data class Item(val title: String, val date: String, val url: String)

    private val requestedPort = port
    private var server: HttpServer? = null
    private val gson = GsonBuilder().disableHtmlEscaping().create()

    // type -> items; keys whose value is not an array (like "_comment") are skipped.
    val news: Map<String, List<Item>> =
        gson.fromJson(File(dataPath).readText(Charsets.UTF_8), JsonObject::class.java).entrySet()
            .filter { it.value.isJsonArray }
            .associate { it.key to gson.fromJson(it.value, Array<Item>::class.java).toList() }

    val port: Int get() = checkNotNull(server) { "call start() first" }.address.port
    val url: String get() = "http://127.0.0.1:$port/news"

    fun start(): NewsServer {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0)
        s.createContext("/news") { ex -> handle(ex) }
        s.start()
        server = s
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(ex: HttpExchange) {
        try {
            when {
                ex.requestURI.path != "/news" -> send(ex, 404, "text/plain", "not found")
                ex.requestMethod != "GET" -> send(ex, 405, "text/plain", "method not allowed")
                else -> {
                    val type = ex.requestURI.rawQuery.orEmpty().split("&")
                        .map { it.split("=", limit = 2) }
                        .firstOrNull { it[0] == "type" }
                        ?.let { URLDecoder.decode(it.getOrElse(1) { "" }, "UTF-8") }
                    val items = type?.let { news[it] }.orEmpty()
                    send(ex, 200, "application/json; charset=utf-8", gson.toJson(mapOf("data" to items)))
                }
            }
        } catch (e: Exception) {
            send(ex, 500, "text/plain", e.toString())
        } finally {
            ex.close()
        }
    }

    private fun send(ex: HttpExchange, code: Int, type: String, text: String) {
        val bytes = text.toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val s = NewsServer(args.getOrNull(0)?.toInt() ?: 8091).start()
            println(s.url)
        }
    }
}
