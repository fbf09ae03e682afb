/*
 * Collects the parts of one reply (request, options, action validator, payload, failure, POS data,
 * session) and marshals them once into a bundle map under the result keys. Instances come only
 * from the nested Builder: fromMessage copies id, protocol, request id and the source message,
 * while forMessageId starts from an id and protocol alone. Setters must run before
 * buildWithSession, build or buildMessage, because the first build sets a flag under
 * synchronized(this) and a later call reports failure 310. buildMessage then wraps the map in a
 * Message2, replying to the stored message when there is one.
 */
package app.bundle2

import android.os.PersistableBundle
import app.bundle.ActionValidator
import app.bundle.Client2
import app.bundle.InternalFailure
import app.bundle.Request2
import app.bundle.RequestOptions
import app.renbeza.PriorityCatalog
import app.renbeza.RenbezaKeys.Data
import app.renbeza.RenbezaResult
import app.renbeza.RenbezaStatus
import io.renbeza.client.Action
import protocol.BundleKey
import protocol.ChunkedData
import protocol.Message2
import protocol.MessageId
import protocol.Protocol
import protocol.ProtocolBuilder
import protocol.bundleMapOf
import protocol.write
import protocol.MessageBuilder as ProtocolMessageBuilder

class MessageBuilder<A: Action<*>> private constructor(
    private val headerMarshaller: InvocationInfo,
    private val failureMarshaller: FailureMarshaller,
    private val marshaller: PayloadMarshaller<A>?,
    private val messageId: MessageId?,
    override val protocol: Protocol
): ProtocolBuilder {

    private var request: Request2? = null

    private var options: RequestOptions? = null
    private var info: ActionValidator<A>? = null
    private var data: Any? = null
    private var failure: InternalFailure? = null
    private var posData: PersistableBundle? = null
    private var sessionId: String? = null
    private var requestId: ChunkedData? = null
    private var message: Message2? = null

    /**
     * Read and set only inside synchronized(this) in buildWithSession, so one builder produces its
     * map once.
     */
    private var built = false

    class Builder<A: Action<*>>(
        val headerMarshaller: InvocationInfo,
        val failureMarshaller: FailureMarshaller,
        private val marshaller: PayloadMarshaller<A>? = null
    ) {

        /**
         * Uses no payload marshaller, so a builder made this way never adds the data key when info
         * is set; only raw data without info gets written.
         */
        constructor(client: Client2) : this(MessageUtil.createHeaderMarshaller(client), MessageUtil.createFailureMarshaller(client.log))

        /**
         * The one marshaller fills all three roles, so it must also implement InvocationInfo and
         * FailureMarshaller.
         */
        constructor(marshaller: PayloadMarshaller<A>) : this(marshaller, marshaller, marshaller)

        fun fromMessage(message: Message2): MessageBuilder<A> {
            return MessageBuilder<A>(headerMarshaller, failureMarshaller, marshaller, message.id, message.protocol).also {
                // Keeping the incoming request id makes it win in resolveRequestId over any id
                // from a later request or options.
                it.requestId = message.requestId
                it.message = message
            }
        }

        fun forMessageId(messageId: MessageId?, protocol: Protocol): MessageBuilder<A> {
            return MessageBuilder<A>(headerMarshaller, failureMarshaller, marshaller, messageId, protocol)
        }
    }

    /**
     * A non-null sessionId replaces the stored one; null keeps whatever setSessionId stored.
     */
    fun buildWithSession(sessionId: String?): MutableMap<BundleKey<PersistableBundle?>, PersistableBundle?> {
        synchronized(this) {
            if (built) {
                InternalFailure(code = 310, message = "already built").raiseFailureException(request)
            }

            if (sessionId != null)  {
                this.sessionId = sessionId
            }

            // Set before marshalling, so a marshaller that fails still leaves the builder marked
            // as built.
            built = true

            // The header, failure and POS data keys are always present, even with null values; the
            // data key is added only when a payload results.
            return RenbezaResult.KEYS.let { keys ->
                bundleMapOf(
                    // Header
                    keys.resultKey to headerMarshaller.marshal(this@MessageBuilder.sessionId, resolveRequestId(), request, this@MessageBuilder.options, resolveStatus(messageId), protocol),
                    // Failure
                    keys.failureKey to failureMarshaller.marshal(this@MessageBuilder.failure, protocol),
                    // POS Data
                    keys.posDataKey to this@MessageBuilder.posData
                ).also {
                    // Request
                    val info = info
                    val data = data

                    (if (info != null) {
                        // With info set, only the marshaller supplies the payload and raw data
                        // goes to it; a null marshaller means no data key at all.
                        marshaller?.marshal(this@MessageBuilder.messageId, resolveRequestId(), info, data, protocol)
                    } else if (data != null) {
                        // Without info, non-null data is written under Data.PAYLOAD in a new
                        // bundle.
                        PersistableBundle().also { it.write(Data.PAYLOAD, data) }
                    } else {
                        null
                    })?.let { requestData ->
                        it[keys.dataKey] = requestData
                    }
                }
            }
        }
    }

    /**
     * Order: the id copied from a source message, then the request's, then the options'. Example:
     * a message with id X and a request with id Y gives X.
     */
    fun resolveRequestId(): ChunkedData? {
        return requestId ?: request?.requestId ?: options?.requestId()
    }

    fun buildMessage(connection: Connection): Message2? {
        // The session comes from the connection's current message and overrides any id set through
        // setSessionId.
        return buildWithSession(connection.message.sessionId).let { body ->
            message?.let {
                ProtocolMessageBuilder.build(connection.client, it, body)
            } ?: ProtocolMessageBuilder.build(connection.client, messageId, body, protocol)
        }
    }

    /**
     * Applies specified [request].
     *
     * @property request the request.
     */
    fun withRequest(request: Request2) = this.apply {
        this.request = request
        // Unchecked cast; a validator for another action type is not caught here.
        this.info = request.info as ActionValidator<A>

        val options = request.options
        // Goes through setOptions so the stored options carry flag 1.
        setOptions(options)
        // Replaces any POS data set earlier through setPosData.
        this.posData = options.posData
    }

    /**
     * The current request.
     *
     * @property request the request.
     */
    var currentRequest : Request2?
        get() = this.request
        set(value) {
            // Replaces only the request; info, options and POS data stay as they were, unlike
            // withRequest.
            this.request = value
        }

    /**
     * Applies specified [options].
     *
     * @property options the options.
     */
    fun setOptions(options: RequestOptions?) = this.apply {
        // Null clears the options; otherwise the value of withFlags(1, true) is stored.
        this.options = options?.withFlags(1, true)
    }

    /**
     * Applies specified request info and data to this builder.
     */
    fun setInfo(info: ActionValidator<A>, data: Any? = null) = this.apply {
        this.info = info
        // Null data keeps an earlier payload, whereas setData(null) clears it.
        if (data != null) {
            this.data = data
        }
    }

    /**
     * Applies specified request data to this builder.
     */
    fun setData(data: Any?) = this.apply {
        this.data = data
    }

    fun setPosData(posData: PersistableBundle?) = this.apply {
        this.posData = posData
    }

    /**
     * Assigns specified [sessionId].
     *
     * @property sessionId the id to use.
     */
    fun setSessionId(sessionId: String?) = this.apply {
        // Null is ignored, so a session once set cannot be cleared.
        if (sessionId != null) {
            this.sessionId = sessionId
        }
    }

    /**
     * Applies specified [failure].
     *
     * @property failure the failure.
     */
    fun setFailure(failure: InternalFailure?) = this.apply {
        this.failure = failure
    }

    /**
     * The resolved message, or null if not set.
     *
     * @property message the message, or null if not set.
     */
    val currentMessage: Message2?
        get() = this.message


    /**
     * Any failure gives FAILED whatever the id. Otherwise the ACK and ACK_REPLY codes give ACK,
     * and every other code or a null id gives SUCCEEDED. buildWithSession passes the builder's own
     * messageId.
     */
    fun resolveStatus(messageId: MessageId? = null) = failure?.let {
        RenbezaStatus.FAILED
    } ?: when (messageId?.code) {
        null -> RenbezaStatus.SUCCEEDED
        PriorityCatalog.PRIORITY.ACK.code, PriorityCatalog.PRIORITY.ACK_REPLY.code -> RenbezaStatus.ACK
        else -> RenbezaStatus.SUCCEEDED
    }

    /**
     * Passes null, so the session stored by setSessionId is used.
     */
    override fun build() = buildWithSession(null)
}
