/*
 * Shows how to request configuration data from the client's config manager: capabilities, runtime,
 * Renbeza keys and stores, the store queries taking the most variants. Each public sample builds
 * an observer, inline or from one of this object's factory functions, and passes it with an
 * optional request code to client.configManager.requestFor. The callback that receives the issued
 * Request hands it to a private helper, which logs the id and code and then calls process().
 * Results and failures come back through the observer's callbacks, which write through the
 * client's log function captured at the start. Each sample returns requestFor's Boolean unchanged.
 */
package io.renbeza.client.samples

import io.renbeza.client.Capabilities
import io.renbeza.client.CapabilitiesUtil
import io.renbeza.client.ChunkedList
import io.renbeza.client.ChunkedListAction
import io.renbeza.client.Client
import io.renbeza.client.Failure
import io.renbeza.client.Logger
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.RenbezaKeyType
import io.renbeza.client.RenbezaKeyTypes
import io.renbeza.client.config.ConfigureRenbeza
import io.renbeza.client.config.GetCapabilities
import io.renbeza.client.config.GetStore
import io.renbeza.client.config.GetStores
import io.renbeza.client.config.LoginRenbeza
import io.renbeza.client.domain.Store
import io.renbeza.client.transaction.PaymentTransaction
import kotlin.math.abs

/**
 * Stateless singleton: every call builds its own observer and captures its own logger, so samples
 * can run side by side without sharing anything here.
 */
object GetConfigSamples {

    @JvmStatic
    fun getCapabilitiesSample(client: Client, requestCode: Long? = 42L): Boolean {
        val handler = client.log
        // Anonymous GetCapabilities whose callbacks close over handler and client. Nothing is
        // logged until the manager delivers a result or a failure.
        val observer = object : GetCapabilities {

            override fun onSuccess(request: Request, result: Capabilities) {
                val descriptor = result.descriptor
                // This is the POS client's own descriptor, logged next to the Renbeza one.
                val clientDescriptor = client.clientManager.descriptor
                val readiness = result.readiness
                handler("Renbeza app id:             %s", descriptor.appId)
                handler("Renbeza app version:        %s", descriptor.app)
                handler("Renbeza sdk version:        %s", descriptor.sdk)
                handler("POS app version:            %s", clientDescriptor.app)
                handler("POS sdk version:            %s", clientDescriptor.sdk)
                handler("Renbeza descriptor:         %s", descriptor)
                handler("Renbeza compatibility:      %s", result.compatibility)
                handler("Renbeza ready:              %s", readiness.ready)
                handler("Renbeza authenticated:      %s", readiness.authenticated)
                handler("Renbeza configured:         %s", readiness.configured)
                handler("Renbeza quarantined:        %s", readiness.quarantined)
                handler("Renbeza locked:             %s", readiness.locked)
                // Nullable fields are logged as "none" instead of "null". On the next line the
                // safe call yields "none" both when no acquirer is set and when it has no
                // processor.
                handler("Configured acquirer:        %s", result.acquirer ?: "none")
                handler("Configured processor:       %s", result.acquirer?.processor ?: "none")
                handler("Configured terminal:        %s", result.terminalId ?: "none")
                handler("Configured store:           %s", result.store ?: "none")
                handler("Privileges:                 %s", result.privileges)
                // Each entry becomes "SimpleName=value", and sorting makes the output order
                // independent of map iteration. For example, PaymentTransaction and LoginRenbeza
                // entries print as LoginRenbeza=… before PaymentTransaction=….
                handler("Supported actions:          %s", result.supportedActions.map { "${it.key.simpleName}=${it.value}" }.sorted())
                // contains answers with a Boolean, while the indexed lookups below return the
                // stored value or null when the action class has no entry.
                handler("Supports local login:       %s", result.contains(LoginRenbeza::class.java))
                handler("Supports local config:      %s", result.contains(ConfigureRenbeza::class.java))
                handler("Supports payment:           %s", result.contains(PaymentTransaction::class.java))
                handler("Compatibility local login:  %s", result.supportedActions[LoginRenbeza::class.java])
                handler("Compatibility local config: %s", result.supportedActions[ConfigureRenbeza::class.java])
                handler("Compatibility payment:      %s", result.supportedActions[PaymentTransaction::class.java])
                handler("Supported application ids:    %s", result.supportedApplicationIds.values)
                handler("Supported locales:            %s", result.supportedLocales)
                handler("Supported currencies:         %s", result.supportedCurrencies)
                handler("Supported localised text ids: %s", result.supportedLocalisedTextIds)
                handler("Supported tipping variants:   %s", result.supportedTippingVariants)
                handler("Supported schemes:            %s", result.supportedSchemes)
                handler("Supported tipping variants:   %s", result.supportedTippingVariants)
                handler("Supported texts:              %s", result.supportedLocalisedTextIds)
                handler("Default scheme:               %s", result.defaultScheme ?: "none")
                handler("Cancellation interval:        %s", result.cancellationInterval)
                // These values are derived from the same result by CapabilitiesUtil rather than
                // read from fields, so they reflect whatever that helper computes from the full
                // Capabilities object.
                handler("Supported countries:        %s", CapabilitiesUtil.supportedCountries(result))
                handler("Supported languages:        %s", CapabilitiesUtil.supportedLanguages(result))
                handler("All application ids:        %s", CapabilitiesUtil.cardApplicationIds(result))
                handler("All card names:             %s", CapabilitiesUtil.cardNames(result))
                handler("All card schemes:           %s", CapabilitiesUtil.cardSchemes(result))
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                // The first argument is the failure turned into an exception for this request. A
                // null request means requestFor failed before issuing an id, so a different
                // message is chosen. Otherwise the request is interpolated into the template and
                // the failure fills the %s.
                handler(failure.asFailureException(request), if (request == null) "Could not get request id for get capabilities: %s" else "Could not get capabilities: $request -> %s", failure)
            }

        }
        // requestFor's Boolean is the sample's result. The lambda only runs with an issued
        // Request, and processing happens there, after logging.
        return client.configManager.requestFor(observer, requestCode) { request ->
            logCapabilitiesRequest(handler, requestCode, observer, request)
        }
    }

    @JvmStatic
    fun getRuntimeSample(client: Client, requestCode: Long? = null): Boolean {
        val handler = client.log
        val observer = GetConfigSamples.runtimeObserver(handler)
        return client.configManager.requestFor(observer, requestCode) { request ->
            logRuntimeRequest(handler, requestCode, observer, request)
        }
    }

    @JvmStatic
    fun getRenbezaKeySample(client: Client, type: RenbezaKeyType = RenbezaKeyTypes.PASSWORD, requestCode: Long? = null): Boolean {
        val handler = client.log
        val observer = GetConfigSamples.renbezaKeyObserver(type, handler)
        return client.configManager.requestFor(observer, requestCode) { request ->
            logRenbezaKeyRequest(handler, requestCode, observer, request)
        }
    }

    @JvmStatic
    fun getStoreSample(client: Client, requestCode: Long? = 42L): Boolean {
        val handler = client.log
        val observer = GetConfigSamples.storeObserver(handler)
        return client.configManager.requestFor(observer, requestCode) { request ->
            logStoreRequest(handler, requestCode, observer, request)
        }
    }

    fun getStoreByAcquirerStoreIdSample(client: Client, acquirerStoreId: String, requestCode: Long? = 43L): Boolean {
        val handler = client.log
        val observer = object : GetStore {
            override val acquirerStoreId: String get() = acquirerStoreId
            override fun onSuccess(request: Request, result: Store?) {
                // A null result is a successful lookup with no match and is logged apart from
                // onFailure. For example, an unknown id "X1" logs "No such store: <request> ->
                // 'X1'".
                if (result != null) {
                    handler("Got store: %s -> '%s': %s", request, acquirerStoreId, result)
                } else {
                    handler("No such store: %s -> '%s'", request, acquirerStoreId)
                }
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                handler(failure.asFailureException(request), if (request == null) "Could not get request id for get store: '$acquirerStoreId': %s" else "Could not get store by acquirer store id: $request -> '$acquirerStoreId': %s", failure)
            }

        }
        return client.configManager.requestFor(observer, requestCode) { request ->
            logStoreByAcquirerStoreIdRequest(handler, requestCode, observer, request)
        }
    }

    /**
     * Looks a store up by its numeric id, with a default code of 44L.
     */
    fun getStoreByIdSample(client: Client, storeId: Long, requestCode: Long? = 44L): Boolean {
        val handler = client.log
        val observer = object : GetStore {
            // storeId is declared as Long? to match the GetStore property type even though the
            // captured parameter is never null.
            override val storeId get(): Long? = storeId
            override fun onSuccess(request: Request, result: Store?) {
                if (result != null) {
                    handler("Got store: %s -> %s: %s", request, storeId, result)
                } else {
                    handler("No such store: %s -> %s", request, storeId)
                }
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                handler(failure.asFailureException(request), if (request == null) "Could not get request id for get store: $storeId: %s" else "Could not get store by store id: $request -> $storeId: %s", failure)
            }

        }
        return client.configManager.requestFor(observer, requestCode) { request ->
            logStoreByIdRequest(handler, requestCode, observer, request)
        }
    }

    /**
     * Linked stores use their own observer factory and log helper, and the request code defaults
     * to null.
     */
    fun getStoresLinkedSample(client: Client, requestCode: Long? = null): Boolean {
        val handler = client.log
        val observer = GetConfigSamples.linkedStoresObserver(handler)
        return client.configManager.requestFor(observer, requestCode) { request ->
            logLinkedStoresRequest(handler, requestCode, observer, request)
        }
    }

    @JvmStatic
    fun getStoresSample(client: Client, requestCode: Long? = null): Boolean {
        val handler = client.log
        val observer = GetConfigSamples.storesObserver(handler)
        return client.configManager.requestFor(observer, requestCode) { request ->
            logStoresRequest(handler, requestCode, observer, request)
        }
    }

    /**
     * The query goes both to the observer factory, which shapes the request, and to the log
     * helper, which only prints it.
     */
    fun getStoresByQuerySample(client: Client, query: String, requestCode: Long? = null): Boolean {
        val handler = client.log
        val observer = GetConfigSamples.storesByQueryObserver(query, handler)
        return client.configManager.requestFor(observer, requestCode) { request ->
            logStoresByQueryRequest(handler, query, requestCode, observer, request)
        }
    }

    @JvmStatic
    fun getStoresChunkedSample(client: Client, maxSize: Int = 25): Boolean {
        val handler = client.log
        val observer = GetConfigSamples.storesChunkedObserver(handler, maxSize)
        return client.configManager.requestFor(observer, 117L) { request ->
            logStoresChunkedRequest(handler, maxSize, observer, request)
        }
    }

    @JvmStatic
    fun getStoresChunkedListActionSample(client: Client, maxSize: Int = 25, query: String? = null): Boolean {
        val handler = client.log
        // Inherits chunk accumulation from ChunkedListAction and the request shape from GetStores.
        // Only the query, the continuation test and the final callbacks are supplied here.
        val observer = object : ChunkedListAction<Store>(), GetStores {

            override val query: String? get() = query

            // Keeps fetching chunks until roughly the requested number of stores has been received.
            override fun onChunk(size: Int, last: ChunkedList.Chunk): Boolean {
                handler("Processed %s, intermediate size is %d", last, size)
                // size is the running total and true asks for more. With maxSize 25, totals of 10
                // and 20 continue and 30 stops, so the result can overshoot. abs makes -25 behave
                // like 25, and 0 stops after the first chunk.
                return size < abs(maxSize)
            }

            override fun onChunkedResult(request: Request, result: ChunkedList<Store>) {
                // An empty list is reported as "No stores", not as a failure.
                if (result.isEmpty()) {
                    handler("No stores: %s", request)
                } else {
                    handler("Got %d store(s): %s -> %s", result.size, result, request)
                }
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                handler(failure.asFailureException(request), if (request == null) "Could not get request id for get stores: %s" else "Could not get stores: $request -> %s", failure)
            }

        }
        // This overload is called without a request code, so the helper for this sample logs no
        // code slot.
        return client.configManager.requestFor(observer) { request ->
            logStoresChunkedListActionRequest(handler, maxSize, observer, request)
        }
    }

    /**
     * Each helper below follows one pattern: log the issued id with the request code, or "no code"
     * when it is null, then call process(). Processing starts only after the id is logged.
     */
    private fun logCapabilitiesRequest(
            logger: Logger,
            requestCode: Long?,
            observer: GetCapabilities,
            request: Request
            ) {
        logger("Got request id for get capabilities: (%s, %s) -> %s", request.id, requestCode ?: "no code", observer)
        request.process()
    }

    /**
     * observer is typed Any because only its string form goes into the log.
     */
    private fun logRuntimeRequest(
            logger: Logger,
            requestCode: Long?,
            observer: Any,
            request: Request
            ) {
        logger("Got request id for get runtime: (%s, %s) -> %s", request.id, requestCode ?: "no code", observer)
        request.process()
    }

    /**
     * Same as the other helpers. The key type is not logged here and appears only through the
     * observer's string form.
     */
    private fun logRenbezaKeyRequest(
            logger: Logger,
            requestCode: Long?,
            observer: Any,
            request: Request
            ) {
        logger("Got request id for get Renbeza key: (%s, %s) -> %s", request.id, requestCode ?: "no code", observer)
        request.process()
    }

    private fun logStoreByAcquirerStoreIdRequest(
            logger: Logger,
            requestCode: Long?,
            observer: GetStore,
            request: Request
            ) {
        logger("Got request id for get store by acquirer store id: (%s, %s) -> %s", request.id, requestCode ?: "no code", observer)
        request.process()
    }

    private fun logStoreByIdRequest(
            logger: Logger,
            requestCode: Long?,
            observer: GetStore,
            request: Request
            ) {
        logger("Got request id for get store by store id: (%s, %s) -> %s", request.id, requestCode ?: "no code", observer)
        request.process()
    }

    private fun logStoreRequest(
            logger: Logger,
            requestCode: Long?,
            observer: GetStore,
            request: Request
            ) {
        logger("Got request id for get store: (%s, %s) -> %s", request.id, requestCode ?: "no code", observer)
        request.process()
    }

    private fun logLinkedStoresRequest(
            logger: Logger,
            requestCode: Long?,
            observer: GetStores,
            request: Request
            ) {
        logger("Got request id for get linked stores: (%s, %s) -> %s", request.id, requestCode ?: "no code", observer)
        request.process()
    }

    private fun logStoresRequest(
            logger: Logger,
            requestCode: Long?,
            observer: GetStores,
            request: Request
            ) {
        logger("Got request id for get stores: (%s, %s) -> %s", request.id, requestCode ?: "no code", observer)
        request.process()
    }

    private fun logStoresByQueryRequest(
            logger: Logger,
            query: String,
            requestCode: Long?,
            observer: GetStores,
            request: Request
            ) {
        // The query is the first format argument, ahead of the id and code.
        logger("Got request id for get stores with '%s' query: (%s, %s) -> %s", query, request.id, requestCode ?: "no code", observer)
        request.process()
    }

    private fun logStoresChunkedRequest(
            logger: Logger,
            maxSize: Int,
            observer: GetStores,
            request: Request
            ) {
        // The code comes from request.requestCode instead of a parameter, and the caller always
        // passes 117L. It is printed with %d.
        logger("Got request id to get max %d stores: (%s, %d) -> %s", maxSize, request.id, request.requestCode, observer)
        request.process()
    }

    private fun logStoresChunkedListActionRequest(
            logger: Logger,
            maxSize: Int,
            observer: GetStores,
            request: Request
            ) {
        // Logs the approximate target size and the id only; the "~" marks that the chunk test in
        // onChunk can overshoot maxSize.
        logger("Got request id to get ~%d stores: %s -> %s", maxSize, request.id, observer)
        request.process()
    }

}
