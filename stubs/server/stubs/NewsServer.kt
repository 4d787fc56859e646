// Stand-in for the news HTTP service: GET /news?type=<type> answers {"data":[...]} with that
// category's items from stubs/server/news.json; an unknown type gets an empty list.
package stubs

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sun.net.httpserver.HttpServer
import java.io.File

class NewsServer(private val requestedPort: Int = 0, dataPath: String = "stubs/server/news.json") {
    data class Item(val title: String, val date: String, val url: String)

    val news: Map<String, List<Item>> =
        Gson().fromJson(File(dataPath).readText(), object : TypeToken<Map<String, List<Item>>>() {}.type)

    private var server: HttpServer? = null
    val port: Int get() = server!!.address.port
    val url: String get() = "http://127.0.0.1:$port/news"

    fun start() = apply {
        server = serve(requestedPort, "/news" to { it.json(mapOf("data" to news[it.params()["type"]].orEmpty())) })
    }

    fun stop() {
        server?.stop(0)
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            println(NewsServer(args.getOrNull(0)?.toInt() ?: 8091).start().url)
        }
    }
}
