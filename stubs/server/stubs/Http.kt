// Shared by the stand-in services of stubs/server: a small HTTP server on 127.0.0.1 and its replies.
package stubs

import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

/** Serves each path with its handler on 127.0.0.1 at [port] (0: any free port). */
fun serve(port: Int, vararg routes: Pair<String, (HttpExchange) -> Unit>): HttpServer =
    HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
        routes.forEach { (path, handle) -> createContext(path) { ex -> try { handle(ex) } finally { ex.close() } } }
        start()
    }

/** The request's query parameters, decoded. */
fun HttpExchange.params(): Map<String, String> = requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
    .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

fun HttpExchange.reply(type: String, body: ByteArray) {
    responseHeaders.set("Content-Type", type)
    sendResponseHeaders(200, body.size.toLong())
    responseBody.write(body)
}

fun HttpExchange.json(value: Any) =
    reply("application/json; charset=utf-8", GsonBuilder().disableHtmlEscaping().create().toJson(value).toByteArray())
