/*
 * Starts a local HTTP server whose handler replies with the status code named in the request path
 * and a JSON error body, then calls it through an OkHttp client carrying ErrorInterceptor. A
 * success must come back as a normal response. Each error status must surface as its matching
 * exception type, with the parsed error attached.
 */
package com.lanteren.xs.api

import com.lanteren.xs.api.exceptions.AuthorizationException
import com.lanteren.xs.api.exceptions.LanterenXSException
import com.lanteren.xs.api.exceptions.NotFoundException
import com.lanteren.xs.api.exceptions.ServerException
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test

class ErrorInterceptorTest {
    private lateinit var server: HttpServer
    private val client = OkHttpClient.Builder().addInterceptor(ErrorInterceptor()).build()

    @Before
    fun start() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val code = exchange.requestURI.path.trim('/').toInt()
            // The status comes from the path, so "/503" trimmed gives 503, and the body's code is
            // "E" plus it, "E503".
            val body = """{"code":"E$code","message":"failed"}""".toByteArray()
            exchange.sendResponseHeaders(code, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    @After
    fun stop() = server.stop(0)

    private fun call(code: Int) =
        client.newCall(Request.Builder().url("http://127.0.0.1:${server.address.port}/$code").build()).execute()

    @Test
    fun passesSuccessAndMapsErrorCodesToExceptions() {
        assertEquals(201, call(201).use { it.code })
        // For 404 the expected code is "404" rather than the body's "E404".
        assertEquals("404", assertThrows(NotFoundException::class.java) { call(404) }.apiError!!.code)
        assertEquals("E403", assertThrows(AuthorizationException::class.java) { call(403) }.apiError!!.code)
        assertEquals("E503", assertThrows(ServerException::class.java) { call(503) }.apiError!!.code)
        val other = assertThrows(LanterenXSException::class.java) { call(400) }
        // An exact class check, so a subclass thrown for 400 would fail.
        assertEquals(LanterenXSException::class.java, other.javaClass)
    }
}
