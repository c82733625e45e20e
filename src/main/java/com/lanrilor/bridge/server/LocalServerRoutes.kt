/*
 * Wires HTTP endpoints onto a Ktor Routing, with each device route delegating to a LocalServer
 * shared by every handler, and any other GET path serving bundled PWA files.
 */
package com.lanrilor.bridge.server

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.call
import io.ktor.server.request.receiveNullable
import io.ktor.server.response.respond
import io.ktor.server.response.respondBytes
import io.ktor.server.routing.Routing
import io.ktor.server.routing.get
import io.ktor.server.routing.post

/**
 * Being a (Routing) -> Unit, an instance can be applied directly as a routing configuration.
 */
internal class LocalServerRoutes(private val server: LocalServer) : (Routing) -> Unit
{
    override fun invoke(routing: Routing)
    {
        with(routing) {
            get("/health", healthRoute(server))
            post("/pair", pairRoute(server))
            post("/nfc/read", nfcReadRoute(server))
            post("/uhf/read-single", uhfReadSingleRoute(server))
            post("/uhf/inventory", uhfInventoryRoute(server))
            post("/uhf/authenticate", uhfAuthenticateRoute(server))

            post("/uhf/authenticate-batch") {
                // A missing or unparseable body becomes a default request instead of an error
                // response.
                call.respond(server.uhfAuthBatch(runCatching { call.receiveNullable<UhfAuthBatchReq>() }.getOrNull() ?: UhfAuthBatchReq()))
            }

            post("/barcode/read") {
                call.respond(server.barcode(runCatching { call.receiveNullable<BarcodeReq>() }.getOrNull() ?: BarcodeReq()))
            }


            // PWA catch-all
            get("/{path...}") {
                // A request for "/" yields an empty path, mapped below to index.html.
                val rel = call.parameters.getAll("path")?.joinToString("/") ?: ""
                // Unknown paths get index.html; 404 only when index.html itself is absent.
                val asset = server.pwaAsset(rel.ifEmpty { "index.html" }) ?: server.pwaAsset("index.html")
                if (asset == null) { call.respond(HttpStatusCode.NotFound, ErrorDto("not found")); return@get }
                call.respondBytes(asset.bytes, ContentType.parse(asset.contentType))
            }
        }
    }
}
