/*
 * Routes transaction actions (payments, loyalty, refunds, cancellations, pending processing and
 * the lookups for transactions, receipts and batches) through a shared request handler base.
 * Message ids and action classes map to each other, and each class gets a descriptor with its
 * parameters, timeouts and privilege rules. `validatorOf` builds a validator from the action's
 * getters in the same order as those parameters. Failed requests are turned into transaction
 * failure codes, and request options are read and checked against client capabilities. A
 * loyalty-token message is routed to `onLoyaltyToken`, which reads the amount and runs the
 * transaction's `onAmount` callback inline or on a new thread.
 */
package app.marshal

import android.os.PersistableBundle
import app.bundle.ActionDescriptor
import app.bundle.ActionDescriptor.ActionParam
import app.bundle.ActionDescriptor.ReplyPolicy
import app.bundle.ActionValidator
import app.bundle.BaseTransactionHandler
import app.bundle.CallbackDispatcher
import app.bundle.ClientCapabilities
import app.bundle.ClientVersions
import app.bundle.ExecHandler
import app.bundle.ExecRecord
import app.bundle.ExecTrackers
import app.bundle.ExecutionTracker
import app.bundle.FailureDetails
import app.bundle.PrivilegeUtil
import app.bundle.Request2
import app.bundle.RequestOptionsBase
import app.bundle.RequestStore
import app.bundle.ValueReader
import app.bundle.responseCodeOf
import app.bundle2.RequestMapper
import app.bundle2.toResponseCode
import app.domain.TransactionDetails
import app.lifecycle.Disposable
import app.lifecycle.Threads
import app.messages.BundleKeys
import app.messages.MessageIds
import app.protocol.BundleUtil
import protocol.Message2
import protocol.MessageId
import app.protocol.RequestId
import io.renbeza.client.Action
import io.renbeza.client.CapabilitiesUtil
import io.renbeza.client.FailureUtil
import io.renbeza.client.Privileges
import io.renbeza.client.Request
import io.renbeza.client.RequestHandlerOnRequest
import io.renbeza.client.RequestState
import io.renbeza.client.Tier
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.DomainUtil
import io.renbeza.client.domain.LoyaltyToken
import io.renbeza.client.domain.TransactionStates
import io.renbeza.client.transaction.CancellationTransaction
import io.renbeza.client.transaction.GetBatches
import io.renbeza.client.transaction.GetReceipt
import io.renbeza.client.transaction.GetTransaction
import io.renbeza.client.transaction.GetTransactions
import io.renbeza.client.transaction.LoyaltyTransaction
import io.renbeza.client.transaction.PaymentTransaction
import io.renbeza.client.transaction.ProcessPendingTransaction
import io.renbeza.client.transaction.RefundTransaction
import io.renbeza.client.transaction.TransactionAction
import io.renbeza.client.transaction.TransactionManager
import io.renbeza.client.transaction.TransactionRequestOptions
import java.util.Locale

/**
 * Transaction-specific handler over the base handler's request store; the base class calls the
 * overrides below while it builds, validates, submits and finishes requests.
 */
class TransactionHandler(requests: RequestStore<TransactionAction<*>>) : BaseTransactionHandler<TransactionAction<*>>(requests), TransactionManager {

    override val maxRetries: Int = 10

    // Codes for which the transaction is reported as cancelled
    val acceptedCodes: Set<Int> by lazy(LazyThreadSafetyMode.NONE) {
        // Each code here comes from a branch of `failureOf`: 1100 for cancelled or code-900
        // causes, and 1410, 1510 and 1600 for detailed codes 5510, 5520 and 5540.
        // `LazyThreadSafetyMode.NONE` does no locking, so a concurrent first access may build the
        // set twice, with the same four values each time.
        setOf(1100, 1410, 1600, 1510)
    }

    // Maps the root cause of a failed transaction request to a transaction failure code
    override fun failureOf(reason: Any?, request: Request?, result: Any?, callbackId: Int?): FailureDetails {
        // Codes in the 1000–1999 range are already transaction failure codes and are returned as
        // they are; `until` leaves 2000 out.
        val failure: FailureDetails = FailureDetails.of(reason, request)
        if (failure.code in 1000 until 2000) {
            return failure
        }
        // Only `Request2` requests are remapped; any other request goes straight to the base
        // mapping at the end.
        if (request is Request2) {
            // If the root cause is not a `FailureDetails`, `cause` is null and the six cause-code
            // branches below cannot match.
            val cause: FailureDetails? = FailureUtil.rootCause(failure) as? FailureDetails
            val errorInfo = cause?.findErrorInfo(false)
            val errorCode: Int? = errorInfo?.code
            // Branches are tried in order and the first match wins. For example, cause code 12000
            // with detailed code 5025 gives 1400 even when a `TransactionDetails` result is
            // present.
            val code: Int? = when {
                cause != null && cause.code == 12000 && (cause.detailedCode == 5020 || cause.detailedCode == 5025) -> 1400
                cause != null && cause.code == 12000 && errorCode == Transactions.rejectErrorCode() -> 1400
                cause != null && cause.code == 12500 && cause.detailedCode == 2121 -> 1400
                cause != null && cause.code == 12010 -> 1800
                cause != null && cause.code == 12020 -> 1810
                cause != null && cause.code == 12030 -> 1300
                // For a non-query request with a transaction result, its state decides: DECLINED
                // gives 1010 when the decline error code or detailed code -4864 matches, else
                // 1000. PROCESSING gives 1300, and any other state goes to the detailed-code
                // table.
                result is TransactionDetails && !request.descriptor.isQuery -> {
                    val state = result.state
                    if (state === TransactionStates.DECLINED) {
                        if (errorCode == Transactions.declineErrorCode() || cause?.detailedCode == -4864) 1010 else 1000
                    } else if (state === TransactionStates.PROCESSING) {
                        1300
                    } else {
                        // Example: detailed code 5520 gives 1510, which is in `acceptedCodes`, so
                        // the attached transaction is marked cancelled. With an unlisted detailed
                        // code, the result is 1200 unless the state is already CANCELLED or the
                        // cause code is 900, which give 1100.
                        when (cause?.detailedCode) {
                            5510 -> 1410
                            5520 -> 1510
                            5540 -> 1600
                            5030 -> 1500
                            5031, 5032 -> 1550
                            else -> if (result.state !== TransactionStates.CANCELLED && cause?.code != 900) 1200 else 1100
                        }
                    }
                }
                // No result, a non-query request and a cause code of 900 give 1100.
                result == null && !request.descriptor.isQuery && cause != null && cause.code == 900 -> 1100
                // A result that reached here (a query, or a value that is not
                // `TransactionDetails`) gets no transaction code and is left to the base mapping.
                result != null -> null
                // Queries and requests never dispatched are left to the base mapping; a dispatched
                // non-query request with no result falls to 1300.
                request.descriptor.isQuery || request.dispatched == null -> null
                else -> 1300
            }
            if (code != null) {
                // The code is converted with `responseCodeOf` and marked REMOTE; the description
                // and error come from the root cause, or from the first-level failure when the
                // cause has none.
                val mapped = FailureDetails(
                    code = responseCodeOf(code),
                    detailedCode = cause?.toResponseCode(),
                    requestId = request.protocolId,
                    tier = Tier.REMOTE,
                    description = cause?.description ?: failure.description,
                    error = cause?.error ?: failure.error
                )
                // A result that is not `TransactionDetails` leaves this null, so no transaction is
                // attached.
                var transaction: TransactionDetails? = result as? TransactionDetails
                // For cancel-type codes, the attached transaction is whatever
                // `Transactions.withState` returns for the CANCELLED state.
                if (acceptedCodes.contains(code)) {
                    transaction = Transactions.withState(transaction, TransactionStates.CANCELLED)
                }
                mapped.transaction = transaction
                // Error info from the transaction takes precedence over that found on the root
                // cause.
                mapped.errorInfo = transaction?.errorInfo ?: errorInfo
                // The callback id is only set when one is given, so otherwise the mapped failure
                // keeps its default.
                if (callbackId != null) {
                    mapped.callbackId = callbackId
                }
                return mapped
            }
        }
        // Receives the failure built from the reason rather than the raw reason itself.
        return super.failureOf(failure, request, result, callbackId)
    }

    /**
     * A new mapper is built on each call from this handler, the client reference and the
     * marshaller.
     */
    override fun messageHandler(): RequestMapper<TransactionAction<*>> {
        return RequestMapper(this, TransactionMessages(clientRef, marshaller))
    }

    /**
     * New loyalty, payment and refund transactions are known by the request's own id. Actions that
     * refer to an earlier transaction use the id they carry, and `GetTransactions`, `GetBatches`
     * and any other action give null.
     */
    override fun requestIdOf(request: Request2): String? {
        val action: Action? = request.entry.action
        return when {
            action is LoyaltyTransaction || action is PaymentTransaction || action is RefundTransaction -> request.idString
            action is GetTransaction -> action.requestId
            action is GetReceipt -> action.requestId
            action is CancellationTransaction -> action.requestId
            action is ProcessPendingTransaction -> action.requestId
            else -> null
        }
    }

    /**
     * Passes null as the last argument to `submit` and returns its result.
     */
    override fun requestFor(action: TransactionAction<*>, code: Long?, request: RequestHandlerOnRequest): Boolean {
        return submit(action, code, request, null)
    }

    /**
     * Gives the base class a fresh `TransactionOptions`; `readOptions` and `options` cast to that
     * options type.
     */
    override fun newOptions(requestId: RequestId): RequestOptionsBase {
        return TransactionOptions(requestId)
    }

    // Request id of the latest transaction request whose cancellation interval has not passed
    fun latestRequestId(): String? {
        // Scores each request by its kind and state
        val record = findRequests { candidate, _ ->
            if (candidate.state != RequestState.CREATED && candidate.state != RequestState.NOT_PROCESSED) {
                // Scores: payment and loyalty score 3. Refund and pending processing score 3 while
                // PROCESSING and 2 otherwise. A cancellation scores 2 only when PROCESSING or
                // SUCCEEDED. Anything else, and any request still CREATED or NOT_PROCESSED, scores
                // 0.
                val messageId = candidate.messageId
                if (messageId == MessageIds.payment || messageId == MessageIds.loyalty) {
                    3
                } else if (messageId == MessageIds.refund || messageId == MessageIds.processPending) {
                    if (candidate.state == RequestState.PROCESSING) 3 else 2
                } else if (messageId != MessageIds.cancellation || candidate.state != RequestState.PROCESSING && candidate.state != RequestState.SUCCEEDED) {
                    0
                } else {
                    2
                }
            } else {
                0
            }
        }.firstOrNull()
        // The first record from `findRequests` is then checked against a time window.
        if (record != null) {
            val capabilities = client.clientManager.capabilities
            // The window is the client's cancellation interval plus 10000 ms. Example: an interval
            // of 60000 and a creation time of t return the id until t+70000. Without known
            // capabilities, null is returned.
            if (capabilities != null && record.createdAt + capabilities.cancellationInterval + 10000L > System.currentTimeMillis()) {
                return record.requestId
            }
        }
        return null
    }

    /**
     * Inverse of `typeOf`; both lists must stay in step with `descriptorOf`. Other message ids,
     * the loyalty-token message included, give null.
     */
    override fun typeForMessage(messageId: MessageId): Class<out TransactionAction<*>>? {
        return when (messageId) {
            MessageIds.loyalty -> LoyaltyTransaction::class.java
            MessageIds.payment -> PaymentTransaction::class.java
            MessageIds.getTransaction -> GetTransaction::class.java
            MessageIds.refund -> RefundTransaction::class.java
            MessageIds.getReceipt -> GetReceipt::class.java
            MessageIds.getTransactions -> GetTransactions::class.java
            MessageIds.getBatches -> GetBatches::class.java
            MessageIds.cancellation -> CancellationTransaction::class.java
            MessageIds.processPending -> ProcessPendingTransaction::class.java
            else -> null
        }
    }

    /**
     * The fourth positional argument is true only for the four lookups. Amounts are in
     * milliseconds: loyalty 300000 with 30000 grace, payment and pending processing 240000 with
     * 20000, refund 180000 with 20000, and lookups 35000, except 60000 for `GetTransactions`.
     * Cancellation has no timeout.
     */
    override fun descriptorOf(type: Class<out TransactionAction<*>>, internal: Boolean): ActionDescriptor<TransactionAction<*>>? {
        return when (type) {
            // Differs from payment only in a false first parameter, longer timeout and grace time,
            // and an extra loyalty-token parameter. The fourth to sixth parameters are gated on
            // the store-card, surcharge and tipping client versions that `checkOptions` also
            // tests.
            LoyaltyTransaction::class.java -> ActionDescriptor(
                type, internal, MessageIds.loyalty, false,
                first = ActionParam.first(false),
                second = ActionParam.second(true),
                third = ActionParam.third(true, 3, 32),
                fourth = ActionParam.fourth(true, privileges = Privileges.STORE_CARD, since = ClientVersions.storeCardVersion),
                fifth = ActionParam.fifth(true, since = ClientVersions.surchargeVersion),
                sixth = ActionParam.sixth(true, since = ClientVersions.tippingVersion),
                timeout = 300000L,
                graceTime = 30000L,
                extraParams = arrayOf(Pair(MessageIds.loyaltyToken, ActionParam.first()))
            )
            PaymentTransaction::class.java -> ActionDescriptor(
                type, internal, MessageIds.payment, false,
                first = ActionParam.first(true),
                second = ActionParam.second(true),
                third = ActionParam.third(true, 3, 32),
                fourth = ActionParam.fourth(true, privileges = Privileges.STORE_CARD, since = ClientVersions.storeCardVersion),
                fifth = ActionParam.fifth(true, since = ClientVersions.surchargeVersion),
                sixth = ActionParam.sixth(true, since = ClientVersions.tippingVersion),
                timeout = 240000L,
                graceTime = 20000L
            )
            RefundTransaction::class.java -> ActionDescriptor(
                type, internal, MessageIds.refund, false,
                first = ActionParam.first(true),
                second = ActionParam.second(true),
                third = ActionParam.third(true, 3, 32),
                timeout = 180000L,
                graceTime = 20000L
            )
            GetTransaction::class.java -> ActionDescriptor(
                type, internal, MessageIds.getTransaction, true,
                first = ActionParam.first(false, 5),
                replyPolicy = ReplyPolicy.of(true),
                timeout = 35000L
            )
            GetReceipt::class.java -> ActionDescriptor(
                type, internal, MessageIds.getReceipt, true,
                first = ActionParam.first(false, 5),
                replyPolicy = ReplyPolicy.of(true),
                timeout = 35000L,
                configure = { options -> (options as TransactionOptions).setReceipt(Tier.LOCAL) }
            )
            // `validator.args[0]` is the origin, since `validatorOf` passes `getOrigin()` first. A
            // REMOTE origin needs the remote transactions privilege; any other origin needs the
            // local one.
            GetTransactions::class.java -> ActionDescriptor(
                type, internal, MessageIds.getTransactions, true,
                first = ActionParam.first(true),
                second = ActionParam.second(true, 2),
                third = ActionParam.third(true),
                replyPolicy = ReplyPolicy.of(true, true),
                timeout = 60000L,
                privileges = { validator -> if (validator.args[0] == Tier.REMOTE) Privileges.GET_TRANSACTIONS_REMOTE else Privileges.GET_TRANSACTIONS },
                configure = { options -> (options as TransactionOptions).setReceipt(Tier.REMOTE) }
            )
            GetBatches::class.java -> ActionDescriptor(
                type, internal, MessageIds.getBatches, true,
                replyPolicy = ReplyPolicy.of(true, true),
                timeout = 35000L,
                privileges = PrivilegeUtil.resolverOf(client, Privileges.GET_TRANSACTIONS, Privileges.GET_TRANSACTIONS_REMOTE)
            )
            CancellationTransaction::class.java -> ActionDescriptor(
                type, internal, MessageIds.cancellation, false,
                first = ActionParam.first(false, 5),
                timeout = null,
                configure = { options -> (options as TransactionOptions).setReceipt(Tier.LOCAL) }
            )
            // The remote transactions privilege is required only when the client has been granted
            // PURCHASE or REFUND; otherwise no privilege is required.
            ProcessPendingTransaction::class.java -> ActionDescriptor(
                type, internal, MessageIds.processPending, false,
                first = ActionParam.first(true, 5),
                replyPolicy = ReplyPolicy.of(true),
                timeout = 240000L,
                graceTime = 20000L,
                privileges = {
                    if (PrivilegeUtil.firstGranted(clientRef, Privileges.PURCHASE, Privileges.REFUND) != null) Privileges.GET_TRANSACTIONS_REMOTE else null
                }
            )
            else -> null
        }
    }

    /**
     * Returns null when the action cannot be resolved or has no descriptor. The arguments after
     * the descriptor follow the order of the first to sixth descriptor parameters.
     */
    override fun validatorOf(action: TransactionAction<*>): ActionValidator<TransactionAction<*>>? {
        val resolved: TransactionAction<*> = ActionResolver.resolve(action) ?: return null
        val descriptor: ActionDescriptor<TransactionAction<*>> = descriptorFor(resolved) ?: return null
        return when (resolved) {
            is LoyaltyTransaction -> ActionValidator(resolved, descriptor, resolved.getAmount(), resolved.getScheme(), resolved.getPosReferenceNumber(), resolved.getStoreCard(), resolved.getSurcharge(), resolved.getTipping())
            is PaymentTransaction -> ActionValidator(resolved, descriptor, resolved.getAmount(), resolved.getScheme(), resolved.getPosReferenceNumber(), resolved.getStoreCard(), resolved.getSurcharge(), resolved.getTipping())
            is RefundTransaction -> ActionValidator(resolved, descriptor, resolved.getAmount(), resolved.getScheme(), resolved.getPosReferenceNumber())
            is GetTransaction -> ActionValidator(resolved, descriptor, resolved.getRequestId())
            is GetReceipt -> ActionValidator(resolved, descriptor, resolved.getRequestId())
            is GetTransactions -> ActionValidator(resolved, descriptor, resolved.getOrigin(), resolved.getBatchNumber(), resolved.getEntity())
            is CancellationTransaction -> {
                // Without a request id the latest cancellable request is used, else a failure is passed on
                val requestId: Any = resolved.getRequestId()
                    ?: latestRequestId()
                    ?: FailureDetails(code = 1800, detailedCode = 1002, description = "!latest")
                // The chosen value is the action's own id, else the latest cancellable id, else a
                // failure with code 1800 and detailed code 1002. The validator receives that
                // failure as the argument itself.
                ActionValidator(resolved, descriptor, requestId)
            }
            is ProcessPendingTransaction -> ActionValidator(resolved, descriptor, resolved.getRequestId())
            else -> ActionValidator(resolved, descriptor)
        }
    }

    // Counts and logs the options that the client version does not support
    override fun checkOptions(options: RequestOptionsBase, capabilities: ClientCapabilities): FailureDetails? {
        // Options of another type skip the count and go straight to the base check.
        val transactionOptions = options as? TransactionOptions
        if (transactionOptions != null) {
            val version = capabilities.details.version
            val appTitles = transactionOptions.getAppTitles()
            val appTexts = transactionOptions.getAppTexts()
            var unsupported: Int
            // Below the tipping version the count is fixed by text ids. Example: below all three
            // versions, with title 120, text 110 and a title 100 containing "@{card", the count is
            // 1 + 1 + 1 = 3.
            if (version < ClientVersions.tippingVersion) {
                unsupported = if (appTitles.containsKey(120) || appTexts.containsKey(120)) 1 else 0
                if (version < ClientVersions.surchargeVersion) {
                    val hasCardPlaceholder: (String?) -> Boolean = { text -> text != null && text.contains("@{card") }
                    if (version < ClientVersions.storeCardVersion) {
                        unsupported += (if (appTitles.containsKey(200) || appTexts.containsKey(200)) 1 else 0) +
                            (if (hasCardPlaceholder(appTitles[100]) || hasCardPlaceholder(appTexts[100])) 1 else 0)
                    }
                    unsupported += if (appTitles.containsKey(110) || appTexts.containsKey(110)) 1 else 0
                }
            } else {
                val supportedTextIds: Set<Int> = capabilities.supportedLocalisedTextIds
                // From the tipping version on, any title or text id missing from the client's
                // supported set adds just 1, however many ids are missing.
                unsupported = if (!supportedTextIds.containsAll(appTitles.keys) || !supportedTextIds.containsAll(appTexts.keys)) 1 else 0
            }
            // A locale whose language the client does not list adds 1, but only from the languages
            // version on.
            if (version >= ClientVersions.languagesVersion) {
                val language = transactionOptions.locale?.language
                if (language != null && !CapabilitiesUtil.supportedLanguages(capabilities).contains(language)) {
                    unsupported += 1
                }
            }
            val logger = log
            // The count is only logged, at level 5, and the result is always that of the base
            // check.
            if (logger != null && unsupported > 0 && logger.isLoggable(5)) {
                logger.entry("%d unsupported transaction request option(s): %s -> %s", unsupported, version, transactionOptions)
                    ?.let { logger.write(logger.category(), 5, it) }
            }
        }
        return super.checkOptions(options, capabilities)
    }

    override fun readOptions(options: RequestOptionsBase, request: PersistableBundle): RequestOptionsBase {
        // The cast throws if the options were not made by `newOptions`.
        val transactionOptions = options as TransactionOptions
        val languageTag: String? = BundleUtil.get(request, BundleKeys.Input.Transaction.LOCALE)
        // Locale and ISO-code settings change only when their keys are present in the bundle.
        if (languageTag != null) {
            transactionOptions.locale = Locale.forLanguageTag(languageTag)
        }
        val amountIsoCodes: Boolean? = BundleUtil.get(request, BundleKeys.Input.Transaction.AMOUNT_ISO_CODES)
        if (amountIsoCodes != null) {
            transactionOptions.setAmountIsoCodes(amountIsoCodes)
        }
        // Unlike the two settings above, the batch type is always set, even when the bundle has no
        // value for it.
        transactionOptions.setBatchType(DomainUtil.batchTypeOf(BundleUtil.get(request, BundleKeys.Input.Transaction.BATCH_TYPE)))
        return super.readOptions(options, request)
    }

    // Reads the loyalty amount and hands it to the transaction on its callback handler
    fun onLoyaltyToken(request: Request2, message: Message2, loyaltyToken: LoyaltyToken?, param: ActionParam, callback: (Request, Message2, Any?, ActionParam, PersistableBundle?, Any?, Boolean?) -> Int?) {
        // The amount reader forwards each read to `callback`, adding the loyalty parameter and the
        // request's POS data.
        val reader: ValueReader<Amount> = request.wrapReader { _: ValueReader<Amount> ->
            AmountReader(request) { _: ValueReader<Amount>, target: Request, source: Message2, amount: Amount?, data: Any?, consume: Boolean ->
                callback(target, source, amount, param, target.options.posData, data, consume)
            }
        }
        dispatchRead(request, reader) {
            val transaction = request.handle().action() as LoyaltyTransaction
            val dispatcher = CallbackDispatcher
            // The callback id must come from the dispatcher; without one, this throws before
            // anything runs.
            val callbackId: Int = dispatcher.callbackId() ?: throw IllegalStateException("!callback")
            val callbackName: String = ExecutionTracker.nameOf(callbackId, true)
            val handler = dispatcher.handler()
            val offThread: Boolean = !dispatcher.isHandlerThread(handler)
            val execHandler: ExecHandler? = handler as? ExecHandler
            // An `ExecHandler` without thread naming runs the callback inline; any other handler
            // gets a new thread.
            if (execHandler != null && !execHandler.threadNaming) {
                val disposed: Boolean = request.disposed
                // Disposed requests are not dispatched, except for callback id 110; the skip is
                // only logged.
                if (disposed && callbackId != 110) {
                    val logger = dispatcher.log
                    if (logger != null && logger.isLoggable(5)) {
                        logger.errorEntry(IllegalStateException("!dispatch: $callbackName ~ $request"), "Cannot dispatch, disposed: %s ~ %s", callbackName, request)
                            ?.let { logger.write(logger.category(), 5, it) }
                    }
                } else {
                    // The id is registered as pending before `onAmount` runs and is removed from
                    // the tracker in `finally`, so it is cleared even when the callback throws.
                    request.pendingCallbacks()?.add(callbackId)
                    val start: Long = System.currentTimeMillis()
                    try {
                        transaction.onAmount(request, loyaltyToken, reader.read(message))
                    } catch (e: Throwable) {
                        // The error is stored on the dispatcher and read back in `finally`, so the
                        // execution record and `complete` get the same error and rethrow flag.
                        dispatcher.setFailure(Pair(e, false))
                    } finally {
                        val (error, rethrow) = dispatcher.takeFailure()
                        val record = ExecRecord(callbackId, start, "exec", dispatcher.isReentrant(), offThread, disposed, error)
                        ExecTrackers.track(request, record).remove(callbackId)
                        execHandler.execStats.add(record)
                        dispatcher.complete(callbackId, error, rethrow)
                    }
                }
            } else {
                // The thread id joins the callback id and the request's short id. The name is the
                // handler's name, or "callback-thread", with "!" appended when called off the
                // handler thread.
                val threadId = "$callbackId-${request.shortId()}"
                val threadName: String = execHandler?.name ?: "callback-thread"
                Threads.start(threadId, threadName + (if (offThread) "!" else "")) {
                    // Here disposal is read through `Disposable`; a request that is not
                    // `Disposable` counts as not disposed.
                    val disposed: Boolean = (request as? Disposable)?.disposed ?: false
                    if (disposed && callbackId != 110) {
                        val logger = CallbackDispatcher.log
                        if (logger != null && logger.isLoggable(5)) {
                            logger.errorEntry(IllegalStateException("!dispatch: $callbackName ~ $request"), "Cannot dispatch, disposed: %s ~ %s", callbackName, request)
                                ?.let { logger.write(logger.category(), 5, it) }
                        }
                    } else {
                        request.pendingCallbacks()?.add(callbackId)
                        val start: Long = System.currentTimeMillis()
                        try {
                            transaction.onAmount(request, loyaltyToken, reader.read(message))
                        } catch (e: Throwable) {
                            CallbackDispatcher.setFailure(Pair(e, false))
                        } finally {
                            val (error, rethrow) = CallbackDispatcher.takeFailure()
                            val record = ExecRecord(callbackId, start, "exec", CallbackDispatcher.isReentrant(), offThread, disposed, error)
                            ExecTrackers.track(request, record).remove(callbackId)
                            // With no `ExecHandler`, the record is still tracked and completed but
                            // not added to handler stats.
                            execHandler?.execStats?.add(record)
                            CallbackDispatcher.complete(callbackId, error, rethrow)
                        }
                    }
                }
            }
        }
    }

    override fun onMessage(request: Request2, message: Message2, data: Any?, callback: (Request, Message2, Any?, ActionParam, PersistableBundle?, Any?, Boolean?) -> Int?): Boolean? {
        val id: MessageId = message.id
        // `handleParam` is only called for a loyalty transaction receiving a loyalty-token
        // message, because `&&` short-circuits. When it returns true, the message counts as
        // handled.
        if (request.handle().action() is LoyaltyTransaction && id == MessageIds.loyaltyToken &&
            handleParam(request, id, data as? LoyaltyToken, 200) { param: ActionParam, token: LoyaltyToken? ->
                onLoyaltyToken(request, message, token, param, callback)
            }
        ) {
            return true
        }
        // All other messages, and loyalty tokens that `handleParam` rejects, go to the base
        // handler.
        return super.onMessage(request, message, data, callback)
    }

    /**
     * Only the nine listed action classes map to a type; any other action gives null.
     */
    override fun typeOf(action: TransactionAction<*>): Class<out TransactionAction<*>>? {
        return when (action) {
            is LoyaltyTransaction -> LoyaltyTransaction::class.java
            is PaymentTransaction -> PaymentTransaction::class.java
            is RefundTransaction -> RefundTransaction::class.java
            is GetTransaction -> GetTransaction::class.java
            is GetReceipt -> GetReceipt::class.java
            is GetTransactions -> GetTransactions::class.java
            is GetBatches -> GetBatches::class.java
            is CancellationTransaction -> CancellationTransaction::class.java
            is ProcessPendingTransaction -> ProcessPendingTransaction::class.java
            else -> null
        }
    }

    /**
     * Same construction as `newOptions`, but typed as `TransactionOptions`.
     */
    fun createOptions(requestId: RequestId): TransactionOptions {
        return TransactionOptions(requestId)
    }

    /**
     * Throws `ClassCastException` if the request's options are not `TransactionRequestOptions`.
     */
    override fun options(request: Request): TransactionRequestOptions {
        return (request.options as TransactionRequestOptions)
    }

}
