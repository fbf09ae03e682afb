/*
 * Describes a list result delivered as one chunk of a larger sequence. It carries the request code
 * and id, plus the chunk's bounds, number, size, and its last and capped flags.
 */
package io.renbeza.client

interface ChunkedList<T> : List<T>, Output {

    val requestCode: Long?
    val requestId: String?
    val chunk: Chunk?

    interface Chunk : Comparable<Chunk> {
        val start: Int
        val end: Int
        val chunk: Int
        val last: Boolean
        val capped: Boolean
        val size: Int
    }

    override fun immutable(): Boolean

    override fun <T> toOutput(
        type: OutputType<T>,
        index: Int?,
        logLevel: Int?,
        tag: String?,
    ): T

}
