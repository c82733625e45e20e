package com.lanrilor.bridge.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receiveNullable
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import io.ktor.server.routing.RoutingHandler

// The handlers LocalServerRoutes mounts. A failed read (no tag) answers ErrorDto with 503.

private suspend inline fun <reified T : Any> RoutingContext.answer(read: () -> T) {
    runCatching(read).fold(
        { call.respond(it) },
        { call.respond(HttpStatusCode.ServiceUnavailable, ErrorDto(it.message ?: it.toString())) },
    )
}

// A missing or unparsable body falls back to the request class's defaults.
private suspend inline fun <reified T : Any> RoutingContext.body(default: () -> T): T =
    runCatching { call.receiveNullable<T>() }.getOrNull() ?: default()

internal fun healthRoute(server: LocalServer): RoutingHandler = { answer { server.health() } }

internal fun pairRoute(server: LocalServer): RoutingHandler = { answer { server.pair() } }

internal fun nfcReadRoute(server: LocalServer): RoutingHandler = {
    val req = body { NfcReadReq() }
    answer { server.nfcRead(req) }
}

internal fun uhfReadSingleRoute(server: LocalServer): RoutingHandler = { answer { server.uhfReadSingle() } }

internal fun uhfInventoryRoute(server: LocalServer): RoutingHandler = {
    val req = body { UhfInventoryReq() }
    answer { server.uhfInventory(req) }
}

internal fun uhfAuthenticateRoute(server: LocalServer): RoutingHandler = {
    val req = body { UhfAuthReq() }
    answer { server.uhfAuthenticate(req) }
}
