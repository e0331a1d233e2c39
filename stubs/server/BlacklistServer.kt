// Stand-in for the app's HTTP server, which is not to be had here: a small blacklist server on this
// machine's loopback address, answering the calls of com.selvebex.meditate.net.AdApi.
// blacklist/add puts the device on the list, blacklist/check says whether it is on it (status 1 or 0),
// log/upload records the upload. Run alone: main [port] (the app's setting base_url names 8686).
package server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object BlacklistServer {
    val blacklist: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val uploads = CopyOnWriteArrayList<Map<String, String>>()
    private var http: HttpServer? = null

    fun start(port: Int) {
        if (http != null) return
        http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/") { handle(it) }
            start()
        }
    }

    private fun handle(exchange: HttpExchange) {
        val form = exchange.requestBody.readBytes().decodeToString().split('&').filter { '=' in it }.associate {
            val (key, value) = it.split('=', limit = 2)
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }
        val device = form["deviceId"].orEmpty()
        val status = when (exchange.requestURI.path) {
            "/blacklist/add" -> 1.also { blacklist += device }
            "/blacklist/check" -> if (device in blacklist) 1 else 0
            "/log/upload" -> 0.also { uploads += form }
            else -> return exchange.sendResponseHeaders(404, -1).also { exchange.close() }
        }
        val body = """{"code":200,"msg":"ok","data":{"status":$status}}""".toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }
}

fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toInt() ?: 8686
    BlacklistServer.start(port)
    println("blacklist server on http://localhost:$port/")
}
