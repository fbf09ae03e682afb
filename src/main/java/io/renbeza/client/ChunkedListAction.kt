/*
 * Collects list results that arrive over several onSuccess calls into one buffer, then hands the
 * whole list to onChunkedResult. For each item it receives, the lambda given to processChunks
 * appends the item and records the latest chunk, and onChunk decides whether to go on after a
 * chunk that is not the last. Once processChunks returns true, the buffer is wrapped as a
 * ChunkedList, delivered, then cleared together with the chunk.
 */
package io.renbeza.client

import app.bundle.ToStringFormatter
import io.renbeza.client.ChunkedList.Chunk

abstract class ChunkedListAction<T> : Action<List<T>>, RequestHandler {

    private var requestCode: Long? = null

    var chunk: Chunk? = null
        private set

    private var items: ArrayList<T>? = null

    val size: Int
        get() = items?.size ?: 0

    override fun onRequest(request: Request) {
        requestCode = request.requestCode
    }

    final override fun onSuccess(request: Request, result: List<T>) {

        // Created on the first success and kept across calls, so each chunk's items append to the
        // same list.
        if (items == null) {
            items = ArrayList<T>(result.size)
        }

        // Set when onChunk declines a chunk that is not the last.
        var panic = false

        // The request must implement Chunkable, or the cast throws ClassCastException.
        if (processChunks(request as Chunkable, result) { item, seq, chunk, last ->

                items?.add(item)

                // Continue (true) when not a sequence, or when onChunk accepts a chunk that is
                // not the last.

                if (seq) {
                    this.chunk = chunk

                    if (chunk != null && !chunk.last) {
                        val proceed = onChunk(size, chunk)
                        panic = !proceed
                        proceed

                    } else false

                } else true
            }) {

            val last = chunk

            // Marked pending when onChunk declined a non-last chunk or the final chunk is capped.
            onChunkedResult(
                request, items.asChunked(
                    request,
                    chunk = last,
                    pending = panic || last != null && last.capped
                )
            )

            // Reset so that the next result starts with an empty buffer.
            this.items = null
            this.chunk = null
        }
    }

    abstract fun onChunkedResult(request: Request, result: ChunkedList<T>)

    @Suppress("UNUSED_PARAMETER")
    open fun onChunk(size: Int, chunk: Chunk?) = onChunkLegacy(size, chunk)

    @Suppress("UNUSED_PARAMETER")
    @Deprecated("As of 1.4.0, use ChunkedListAction.onChunk", ReplaceWith("onChunk"))
    open fun onChunkLegacy(size: Int, chunk: Chunk?) = true

    override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) {
        return super<Action>.onFailure(manager, request, failure)
    }

    override fun toString() = ToStringFormatter.format(
        this, "ChunkedListAction", requestCode, "size: $size"
    )

}
