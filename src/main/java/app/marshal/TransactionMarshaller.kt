/*
 * Converts transaction actions to and from PersistableBundle messages, choosing keys and formats
 * by protocol version. Outbound, marshall writes the action's own fields through writeAction and
 * then a payload for the message id, while writeHeader adds transaction options to the request
 * header. Inbound, unmarshall routes by message id, and result messages go through
 * unmarshallAction to the reader for a single transaction, a receipt, a transaction list or a
 * batch list. The readers nest: readTransaction calls readAmount, readTransactionCard,
 * readTokenInfo and readReceipt, and readReceipt reads the printer config and receipt fields. Most
 * readers log a failure and return null or an empty result, while readAmount throws.
 */
package app.marshal

import android.os.PersistableBundle

import codec.Codecs
import codec.Marshaller
import codec.Versions
import codec.enumOf

import core.ActionInfo
import app.bundle.Client2
import core.Failure
import core.Request
import core.RequestOptions
import core.failure

import io.renbeza.client.Entity
import io.renbeza.client.Tier
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Batch
import io.renbeza.client.domain.Currencies
import io.renbeza.client.domain.DomainUtil
import io.renbeza.client.domain.PaymentProcessors
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Tipping
import io.renbeza.client.domain.TippingLocalOptions
import io.renbeza.client.domain.Transaction
import io.renbeza.client.domain.TransactionCvm
import io.renbeza.client.domain.TransactionState
import io.renbeza.client.domain.TransactionType
import io.renbeza.client.transaction.CancellationTransaction
import io.renbeza.client.transaction.GetBatches
import io.renbeza.client.transaction.GetReceipt
import io.renbeza.client.transaction.GetTransaction
import io.renbeza.client.transaction.GetTransactions
import io.renbeza.client.transaction.LoyaltyTransaction
import io.renbeza.client.transaction.PaymentTransaction
import io.renbeza.client.transaction.ProcessPendingTransaction
import io.renbeza.client.transaction.RefundTransaction
import io.renbeza.client.transaction.StoreCard
import io.renbeza.client.transaction.TransactionAction

import ipc.BundleException
import ipc.Bundles
import protocol.MessageId
import ipc.PagedList
import protocol.Protocol
import ipc.RequestId
import ipc.SortOrder

import logging.Logger

import model.Acquirer
import model.BatchData
import model.NamedEntity
import model.RawData
import model.ReceiptToken
import model.Store
import model.TransactionCard
import model.TransactionData
import model.TransactionReceipt

import receipt.PrinterConfig
import receipt.PrinterConfigFactory
import receipt.PrinterConfigs
import receipt.ReceiptFieldNames
import receipt.ReceiptFields
import receipt.ReceiptStatus

import util.MapBundles

import wire.Keys.Data
import wire.Keys.Data.AmountInfoKeys
import wire.Keys.Data.AmountKeys
import wire.Keys.Data.BatchKeys
import wire.Keys.Data.CardKeys
import wire.Keys.Data.EncodingKeys
import wire.Keys.Data.MessageIdKeys
import wire.Keys.Data.PageKeys
import wire.Keys.Data.PrinterKeys
import wire.Keys.Data.RawKeys
import wire.Keys.Data.ReceiptKeys
import wire.Keys.Data.SchemeKeys
import wire.Keys.Data.StoreCardKeys
import wire.Keys.Data.TippingKeys
import wire.Keys.Data.TokenKeys
import wire.Keys.Data.TransactionKeys
import wire.Keys.Header
import wire.Keys.Header.OptionKeys
import wire.Messages
import wire.RequestType

import java.util.Locale

/**
 * Holds the client and an optional logger; every failure log below goes through log, so nothing is
 * logged when it is null.
 */
internal class TransactionMarshaller(override val client: Client2, override val log: Logger?) : Marshaller<TransactionAction<*>> {

    override val limit: Int = 10

    /**
     * Shared by every readReceipt call, which passes it the printer config and a lambda that reads
     * the receipt's raw bytes. It is built from client.log, not from the log parameter.
     */
    val converter = BlockAssigner(client.log)

    /**
     * Picks the reader by action type. Payment, refund, loyalty, lookup, cancellation and
     * pending-processing actions decode to a single Transaction or null. GetReceipt decodes to a
     * TransactionReceipt under the action's request id, and the two list actions decode to lists.
     * Any other action type throws a Failure with code 310 and type 100.
     */
    fun unmarshallAction(action: TransactionAction<*>, posData: PersistableBundle?, protocol: Protocol, from: PersistableBundle?): Any? =
            when (action) {
                is PaymentTransaction,
                is RefundTransaction,
                is LoyaltyTransaction,
                is GetTransaction -> readTransaction(from, protocol, posData)
                is GetReceipt -> readReceipt(from, protocol, action.requestId, posData = posData)
                is GetTransactions -> readTransactions(from, protocol, posData)
                is GetBatches -> readBatches(from, protocol)
                is CancellationTransaction,
                is ProcessPendingTransaction -> readTransaction(from, protocol, posData)
                else -> throw Failure(code = 310, type = 100, message = "!unmarshall: $action (${action::class.qualifiedName})").failure()
            }

    /**
     * Dispatches on the message id before the action type. Request-id and ack messages return one
     * value from the bundle, and card messages must decode into a TransactionCard. Result messages
     * and any other id are decoded by action type.
     */
    override fun unmarshall(messageId: MessageId?, requestId: RequestId?, action: TransactionAction<*>, value: PersistableBundle?, outcome: Failure?, posData: PersistableBundle?, protocol: Protocol): Any? =
            when (messageId) {
                Messages.requestId -> value?.let { Bundles.get(it, OptionKeys.requestId) }
                // readTransactionCard returns null both for an empty bundle and for any decode
                // failure, so either case surfaces here as a BundleException naming the entry-mode
                // key.
                Messages.card -> readTransactionCard(value, protocol) ?: throw BundleException(protocol, value, CardKeys.entryMode?.key, null)
                // A failure outcome takes precedence over the acknowledged value; with a null
                // bundle and no outcome the result is null.
                Messages.ack -> if (outcome != null) outcome else value?.let { Bundles.get(it, Data.value) }
                Messages.result -> {
                    val transaction = unmarshallAction(action, posData, protocol, value)
                    // When the call failed, the decoded transaction, possibly null, is attached to
                    // the Failure and the Failure is returned instead; otherwise the transaction
                    // itself is returned.
                    outcome?.apply { attach(transaction) } ?: transaction
                }
                else -> unmarshallAction(action, posData, protocol, value)
            }

    /**
     * Adds transaction options only when options is a TransactionOptions; any other options leave
     * the header as the superclass call wrote it.
     */
    override fun writeHeader(sessionId: String?, requestId: RequestId?, request: Request, options: RequestOptions?, requestType: RequestType, header: PersistableBundle, protocol: Protocol): PersistableBundle {
        super.writeHeader(sessionId, requestId, request, options, requestType, header, protocol)
        val transactionOptions = options as? TransactionOptions
        // Reuses an options bundle already present in the header rather than replacing it.
        var bundle = Bundles.get(header, Header.options)
        if (transactionOptions != null) {
            // A new options bundle is attached to the header only from Versions.optionsBundle on;
            // below that version it is never attached, because the next step redirects writes to
            // the header.
            if (bundle == null) {
                bundle = PersistableBundle()
                if (protocol >= Versions.optionsBundle) {
                    Bundles.put(header, Header.options, bundle)
                }
            }
            // older protocols carry the options directly in the header
            if (protocol < Versions.optionsBundle) {
                bundle = header
            }
            // The locale goes out as a BCP 47 language tag, while batch type and receipt go out as
            // their toString text.
            Bundles.put(bundle, OptionKeys.locale, transactionOptions.locale?.toLanguageTag())
            Bundles.put(bundle, OptionKeys.amountIsoCodes, transactionOptions.amountIsoCodes)
            Bundles.put(bundle, OptionKeys.batchType, transactionOptions.batchType?.toString())
            Bundles.put(bundle, OptionKeys.receipt, transactionOptions.receipt?.toString())
            // Before Versions.localizedTexts the header has room for only one title and one text,
            // so a single entry is taken from each map. From that version on, both whole maps go
            // out as nested bundles.
            if (protocol < Versions.localizedTexts) {
                Bundles.put(bundle, OptionKeys.appTitle, transactionOptions.appTitles[100])
                Bundles.put(bundle, OptionKeys.appText, transactionOptions.appTexts[100])
            } else {
                Bundles.put(bundle, OptionKeys.appTitles, MapBundles.toBundle(transactionOptions.appTitles))
                Bundles.put(bundle, OptionKeys.appTexts, MapBundles.toBundle(transactionOptions.appTexts))
            }
        }

        return header
    }

    /**
     * Every outbound bundle starts with the action's fields and then adds the payload for the
     * message id: an Amount for card messages, a MessageId for request-id and abort messages, and
     * an ack value for ack and result messages. Other ids add nothing more. A payload of the wrong
     * type becomes null through the safe cast, and the writer then skips it.
     */
    override fun marshall(messageId: MessageId?, requestId: RequestId?, info: ActionInfo<TransactionAction<*>>, outbound: Any?, protocol: Protocol): PersistableBundle? {

        val bundle = PersistableBundle()
        writeAction(info, bundle, protocol)

        val value = outbound

        when (messageId) {
            Messages.card -> writeAmount(value as? Amount, bundle, protocol)
            Messages.requestId,
            Messages.abort -> writeMessageId(value as? MessageId, bundle)
            Messages.ack,
            Messages.result -> writeAck(value, bundle, protocol)
        }

        return bundle
    }

    /**
     * Writes the fields that each action type carries straight into bundle. Each write helper
     * skips a null value, so optional fields are simply left out.
     */
    fun writeAction(info: ActionInfo<TransactionAction<*>>, bundle: PersistableBundle, protocol: Protocol) {
        when (val action = info.action()) {
            is PaymentTransaction -> bundle.let {
                writeAmount(action.amount, it, protocol)
                writeScheme(action.scheme, it, protocol)
                writePosReference(action.posReferenceNumber, it, protocol)
                writeStoreCard(action.storeCard, it, protocol)
                writeSurcharge(action.surcharge, it, protocol)
                writeTipping(action.tipping, it, protocol)
            }
            is RefundTransaction -> bundle.let {
                writeAmount(action.amount, it, protocol)
                writeScheme(action.scheme, it, protocol)
                writePosReference(action.posReferenceNumber, it, protocol)
            }
            is LoyaltyTransaction -> bundle.let {
                writeAmount(action.amount, it, protocol)
                // Loyalty actions never send the NO_SCHEME value: it becomes null here, and
                // writeScheme skips it.
                writeScheme(action.scheme.takeUnless { it == Scheme.NO_SCHEME }, it, protocol)
                writePosReference(action.posReferenceNumber, it, protocol)
                writeStoreCard(action.storeCard, it, protocol)
                writeSurcharge(action.surcharge, it, protocol)
                writeTipping(action.tipping, it, protocol)
            }
            is CancellationTransaction -> bundle.let {
                // When the action has no request id, the first call argument supplies one. A
                // Failure in that position is thrown; anything else is cast to String.
                val requestId = action.requestId ?: run {
                    if (info.args()[0] is Failure) {
                        throw (info.args()[0] as Failure).failure()
                    }
                    String::class.java.cast(info.args()[0])
                }
                writeRequestId(requestId, it, protocol)
            }
            is GetTransaction -> bundle.let {
                writeRequestId(action.requestId, it, protocol)
            }
            is GetReceipt -> bundle.let {
                writeRequestId(action.requestId, it, protocol)
            }
            is ProcessPendingTransaction -> bundle.let {
                writeRequestId(action.requestId, it, protocol)
            }
            is GetBatches -> return
            is GetTransactions -> bundle.let {
                writeEntity(action.entity, it, protocol)
                writeTier(action.origin, it, protocol)
                writeBatchNumber(action.batchNumber, it, protocol)
            }
            else -> throw Failure(code = 310, type = 100, message = "!marshall: $this (${TransactionMarshaller::class.qualifiedName})").failure()
        }
    }

    /**
     * Each write helper below puts its keys into the bundle passed in and returns the separate
     * PersistableBundle built by apply, or null when the value is null. The shown callers ignore
     * that return.
     */
    fun writeRequestId(requestId: String?, bundle: PersistableBundle, protocol: Protocol) =
            requestId?.let { PersistableBundle().apply { Bundles.put(bundle, OptionKeys.requestId, requestId) } }

    fun writeMessageId(messageId: MessageId?, bundle: PersistableBundle) =
            messageId?.let {
                PersistableBundle().apply {
                    Bundles.put(bundle, MessageIdKeys.protocolId, it.protocolId)
                    Bundles.put(bundle, MessageIdKeys.id, it.id)
                }
            }

    /**
     * An amount goes out as minor units plus the ISO 4217 currency code; for example, 12.50 EUR
     * goes out as minor 1250 with code EUR.
     */
    fun writeAmount(value: Amount?, bundle: PersistableBundle, protocol: Protocol) =
            value?.let {
                PersistableBundle().apply {
                    Bundles.put(bundle, AmountKeys.minor, it.minor)
                    Bundles.put(bundle, AmountKeys.currency, it.currency.currencyCode)
                }
            }

    fun writeScheme(scheme: Scheme?, bundle: PersistableBundle, protocol: Protocol) =
            scheme?.let {
                PersistableBundle().apply {
                    Bundles.put(bundle, SchemeKeys.id, it.id)
                    Bundles.put(bundle, SchemeKeys.name, it.name)
                }
            }

    fun writeEntity(value: Entity?, bundle: PersistableBundle, protocol: Protocol) =
            value?.let { PersistableBundle().apply { Bundles.put(bundle, TransactionKeys.entity, it.name) } }

    /**
     * The tier is written by its enum name under the generic Data.value key.
     */
    fun writeTier(tier: Tier?, bundle: PersistableBundle, protocol: Protocol) =
            tier?.let { PersistableBundle().apply { Bundles.put(bundle, Data.value, it.name) } }

    fun writePosReference(value: String?, bundle: PersistableBundle, protocol: Protocol) =
            value?.let { PersistableBundle().apply { Bundles.put(bundle, TransactionKeys.posReferenceNumber, value) } }

    /**
     * Name, tier and employee reference go out for every Tipping. The variant, the percentages as
     * a DoubleArray and the high-tip value are added only for TippingLocalOptions.
     */
    fun writeTipping(tipping: Tipping?, bundle: PersistableBundle, protocol: Protocol) =
            tipping?.let {
                PersistableBundle().apply {
                    Bundles.put(bundle, TippingKeys.name, it.name)
                    Bundles.put(bundle, TippingKeys.tier, it.tier?.name)
                    Bundles.put(bundle, TippingKeys.employeeReference, it.employeeReference)
                    if (it is TippingLocalOptions) {
                        Bundles.put(bundle, TippingKeys.variant, it.variant.name)
                        Bundles.put(bundle, TippingKeys.percentages, it.percentages?.toDoubleArray())
                        Bundles.put(bundle, TippingKeys.highTip, it.highTip)
                    }
                }
            }

    /**
     * An entry at ordinal 4 sends the name of the entry at ordinal 1, while ordinals 0 to 2 send
     * their own names. Before Versions.storeCardNames the name gets a STORE_CARD_ prefix, so an
     * entry named X goes out as STORE_CARD_X.
     */
    fun writeStoreCard(value: StoreCard?, bundle: PersistableBundle, protocol: Protocol) =
            value?.let {
                // entries past the first three map back onto them
                val name = (if (it.ordinal > 2) StoreCard.values()[it.ordinal - 3] else it).name
                PersistableBundle().apply {
                    Bundles.put(bundle, StoreCardKeys.storeCard, if (protocol < Versions.storeCardNames) "STORE_CARD_$name" else name)
                }
            }

    fun writeSurcharge(value: Boolean?, bundle: PersistableBundle, protocol: Protocol) =
            value?.let { PersistableBundle().apply { Bundles.put(bundle, TransactionKeys.surcharge, value) } }

    fun writeBatchNumber(value: String?, bundle: PersistableBundle, protocol: Protocol) =
            value?.let { PersistableBundle().apply { Bundles.put(bundle, BatchKeys.batchNumber, value) } }

    /**
     * An ack always writes a value, and a null payload is sent as false.
     */
    fun writeAck(value: Any?, bundle: PersistableBundle, protocol: Protocol) =
            PersistableBundle().apply { Bundles.put(bundle, Data.value, value ?: false) }

    /**
     * Returns null for a null or empty bundle. A missing scheme or entry mode throws inside the
     * try and is logged, so the caller also gets null in that case.
     */
    fun readTransactionCard(data: PersistableBundle?, protocol: Protocol): TransactionCard? {
        var card: TransactionCard? = null
        if (data != null && !data.isEmpty) {
            try {
                val scheme = Codecs.readScheme(data, protocol) ?: throw BundleException(protocol, data, SchemeKeys.id?.key, null)
                val reference = Codecs.readReference(data, protocol)
                card = TransactionCard(Bundles.require(data, CardKeys.entryMode, protocol), scheme, Bundles.get(data, CardKeys.pan), reference)
            } catch (e: Throwable) {
                log?.log(6, e, "__5373A1CDD825E982CE083C214308F1BD7BB901592987E912E9377917563CCD23__%s__563119C54C4A0DB34CF800BF9804B698__%s", data, e)
            }
        }
        return card
    }

    /**
     * Requires both the data text and a decodable encoding; if either is missing, the failure is
     * logged and the result is null.
     */
    fun readRawDataStatic(data: PersistableBundle?, protocol: Protocol): RawData? {
        var rawData: RawData? = null
        if (data != null && !data.isEmpty) {
            try {
                val text = Bundles.require(data, StoreCardKeys.data, protocol)
                val encoding = Codecs.readEncoding(data, protocol) ?: throw BundleException(protocol, data, EncodingKeys.name?.key, null)
                rawData = RawData(text, encoding)
            } catch (e: Throwable) {
                log?.log(6, e, "__5373A1CDD825E982CE083C214308F1BD7BB901592987E912E9377917563CCD23__%s__563119C54C4A0DB34CF800BF9804B698__%s", data, e)
            }
        }
        return rawData
    }

    /**
     * Unlike readRawDataStatic, returns the stored byte array as is, with no encoding attached.
     * Empty input or a read failure gives null.
     */
    fun readRawData(data: PersistableBundle?, protocol: Protocol): ByteArray? {
        if (data != null && !data.isEmpty) {
            try {
                return Bundles.get(data, RawKeys.data)
            } catch (e: Throwable) {
                log?.log(6, e, "__5373A1CDD825E982CE083C214308F1BD7BB901592987E912E9377917563CCD23__%s__563119C54C4A0DB34CF800BF9804B698__%s", data, e)
            }
        }
        return null
    }

    /**
     * Requires a scheme and a token string; if either is missing, the failure is logged and the
     * result is null.
     */
    fun readTokenInfo(data: PersistableBundle?, protocol: Protocol): ReceiptToken? {
        var token: ReceiptToken? = null
        if (data != null && !data.isEmpty) {
            try {
                val scheme = Codecs.readScheme(data, protocol) ?: throw BundleException(protocol, data, SchemeKeys.id?.key, null)
                token = ReceiptToken(Bundles.require(data, TokenKeys.token, protocol), scheme)
            } catch (e: Throwable) {
                log?.log(6, e, "__5373A1CDD825E982CE083C214308F1BD7BB901592987E912E9377917563CCD23__%s__563119C54C4A0DB34CF800BF9804B698__%s", data, e)
            }
        }
        return token
    }

    /**
     * readAmount throws on a missing or malformed amount, and the throw is caught here. An amount
     * info without a valid amount therefore becomes null rather than partial, while a missing
     * label is allowed.
     */
    fun readAmountInfo(data: PersistableBundle?, protocol: Protocol): NamedEntity? {
        if (data != null && !data.isEmpty) {
            try {
                val amount = readAmount(Bundles.get(data, AmountInfoKeys.amount), protocol)
                val label = Bundles.get(data, AmountInfoKeys.label)
                return NamedEntity(amount, label)
            } catch (e: Throwable) {
                log?.log(6, e, "__5373A1CDD825E982CE083C214308F1BD7BB901592987E912E9377917563CCD23__%s__563119C54C4A0DB34CF800BF9804B698__%s", data, e)
            }
        }
        return null
    }

    /**
     * Number, timestamp, type, CVM, state, reference and amount are required. If any is missing or
     * invalid, the throw is logged and the whole transaction is null. Other fields default or stay
     * null.
     */
    fun readTransaction(data: PersistableBundle?, protocol: Protocol, posData: PersistableBundle?): Transaction? {
        var transaction: TransactionData? = null
        if (data != null && !data.isEmpty) {
            try {
                val id = Bundles.get(data, TransactionKeys.id)
                val requestId = Bundles.get(data, TransactionKeys.requestId)
                // A missing entity, or one that matches no Entity constant, falls back on the
                // request id: APP when the request id is absent, POS when it is present.
                val merchant = readMerchant(Bundles.get(data, TransactionKeys.entity), protocol)
                        ?: if (requestId == null) Entity.APP else Entity.POS
                val posReferenceNumber = Bundles.get(data, TransactionKeys.posReferenceNumber)
                val label = Bundles.get(data, TransactionKeys.label)
                // Batch numbers are upper-cased with Locale.US so the result does not depend on
                // the device locale; a missing batch number becomes "0".
                val batchNumber = Bundles.get(data, TransactionKeys.batchNumber)?.toUpperCase(Locale.US) ?: "0"
                val batchType = DomainUtil.batchTypeOf(Bundles.get(data, TransactionKeys.batchType))
                val status = Bundles.get(data, TransactionKeys.status)
                // The number is parsed in base 10, so text that is not numeric throws and fails
                // the whole read.
                val number = Bundles.require(data, TransactionKeys.number, protocol).toLong(10)
                val timestamp = Bundles.require(data, TransactionKeys.timestamp, protocol)
                val type = enumOf(Bundles.require(data, TransactionKeys.type, protocol), TransactionType::class.java)
                val cvm = enumOf(Bundles.require(data, TransactionKeys.cvm, protocol), TransactionCvm::class.java)
                val state = enumOf(Bundles.require(data, TransactionKeys.state, protocol), TransactionState::class.java)
                val referenceKey = TransactionKeys.reference
                val reference = Codecs.readReference(Bundles.get(data, referenceKey), protocol)
                        ?: throw BundleException(protocol, data, referenceKey?.key, null)
                // readAmount throws when the amount bundle is absent, which makes the amount
                // effectively required.
                val amount = readAmount(Bundles.get(data, TransactionKeys.amount), protocol)
                val counter = Bundles.get(data, TransactionKeys.counter)
                val amountInfo = readAmountInfo(Bundles.get(data, TransactionKeys.amountInfo), protocol)
                val store = Codecs.readStore(Bundles.get(data, TransactionKeys.store), protocol)
                val terminal = Bundles.get(data, TransactionKeys.terminal)
                val card = readTransactionCard(Bundles.get(data, TransactionKeys.card), protocol)
                val rawData = readRawDataStatic(Bundles.get(data, TransactionKeys.rawData), protocol)
                val flag = Bundles.get(data, TransactionKeys.flag)
                val token = readTokenInfo(Bundles.get(data, TransactionKeys.receiptToken), protocol)
                val acquirerId = Bundles.get(data, TransactionKeys.acquirerId)
                val acquirer = Codecs.readAcquirer(Bundles.get(data, TransactionKeys.acquirer), acquirerId, protocol)
                // The scheme comes from the card first, then from the receipt token, then from the
                // transaction's own scheme bundle.
                val scheme = card?.scheme
                        ?: if (token != null) token.scheme else Codecs.readScheme(Bundles.get(data, TransactionKeys.scheme), protocol)
                // Per-transaction POS data takes precedence over the POS data passed in for the
                // whole response.
                val transactionPosData = Bundles.get(data, TransactionKeys.posData) ?: posData
                // A receipt is read only for transactions that have a request id; otherwise
                // receipt stays null.
                val receipt = if (requestId == null) null else {
                    readReceipt(Bundles.get(data, TransactionKeys.receipt), protocol, requestId, acquirer, store, token, transactionPosData)
                }
                // Falls back to the receipt's STAN field and then to "000000", so referenceNumber
                // is never null.
                val referenceNumber = Bundles.get(data, TransactionKeys.referenceNumber) ?: receipt?.get("STAN") ?: "000000"
                val requestToken = Codecs.readRequestToken(Bundles.get(data, TransactionKeys.requestToken), protocol)

                // When the transaction carries no store, the store from the receipt is used.
                transaction = TransactionData(id, merchant, acquirer, requestId, posReferenceNumber, acquirerId, batchNumber, batchType,
                        referenceNumber, number, terminal, store ?: receipt?.store(), reference, label, status, timestamp,
                        rawData, flag, card, token, scheme, type, state, amount, counter, amountInfo, cvm, receipt,
                        transactionPosData, requestToken)
            } catch (e: Throwable) {
                log?.log(6, e, "__5373A1CDD825E982CE083C214308F1BD7BB901592987E912E9377917563CCD23__%s__563119C54C4A0DB34CF800BF9804B698__%s", data, e)
            }
        }
        return transaction
    }

    /**
     * Reads one transaction per item index. The count comes from an integer under key "s", or from
     * the bundle's size when that entry is absent.
     */
    fun readTransactions(map: PersistableBundle?, protocol: Protocol, posData: PersistableBundle?): List<Transaction> {
        var list: List<Transaction>? = null
        if (map != null) {
            val count = Bundles.getValue(map, "s", Int::class.java) ?: map.size()
            val pageNumber = Bundles.get(map, PageKeys.page)
            val page: PagedList.Page?
            if (pageNumber != null) {
                val offset = Bundles.get(map, PageKeys.offset) ?: 0
                val total = Bundles.get(map, PageKeys.total)
                // Without an explicit last flag, the page is last only when the total is known and
                // the offset has reached it. Offset 40 with total 40 is last, offset 20 with total
                // 40 is not, and an unknown total never is.
                val last = Bundles.get(map, PageKeys.last) ?: (total != null && offset >= total)
                val truncated = Bundles.get(map, PageKeys.truncated) ?: false
                val sorted = Bundles.get(map, PageKeys.sorted) ?: true
                val orderIndex = Bundles.get(map, PageKeys.order)
                val order = if (orderIndex != null) {
                    // An out-of-range order index gives a null order instead of failing the read.
                    try { SortOrder.values()[orderIndex] } catch (e: Exception) { null }
                } else null
                page = PagedList.Page(pageNumber, offset, total, truncated, last, order, sorted)
            } else {
                page = null
            }
            val transactions = ArrayList<Transaction>(count)
            // Items that throw or decode to null are dropped, so the list can be shorter than
            // count.
            for (index in 0 until count) {
                try {
                    val transaction = readTransaction(Bundles.getItem(map, index), protocol, posData)
                    if (transaction != null) {
                        transactions.add(transaction)
                    }
                } catch (e: Throwable) {
                }
            }
            // Without paging, an empty result becomes Codecs.noItems(). With paging, even an empty
            // PagedList is returned so that the page info is kept.
            if (page == null) {
                if (transactions.isNotEmpty()) {
                    list = transactions
                }
            } else {
                list = PagedList(transactions, page)
            }
        }
        return list ?: Codecs.noItems()
    }

    /**
     * For each wanted name, looks up the string entries "<name>.name" and "<name>.value" and adds
     * a field when at least one exists; for example, name X reads X.name and X.value.
     */
    fun readReceiptFields(value: PersistableBundle, fields: ReceiptFields, namesFilter: Collection<String>, protocol: Protocol) {
        for (name in namesFilter) {
            val aid = Bundles.getString(value, "$name.name")
            val emvHex = Bundles.getString(value, "$name.value")

            if (aid != null || emvHex != null) {
                fields.add(name, ReceiptFields.Field(aid, emvHex))
            }
        }
    }

    /**
     * Needs a locale and, when no store is passed in, a store in the bundle. If either is missing,
     * the throw is logged and null is returned.
     */
    fun readReceipt(data: PersistableBundle?, protocol: Protocol, requestId: String?, acquirer: Acquirer? = null, store: Store? = null, receiptToken: ReceiptToken? = null, posData: PersistableBundle? = null): TransactionReceipt? {
        if (data != null && !data.isEmpty) {
            try {
                val language = Locale.forLanguageTag(Bundles.require(data, ReceiptKeys.locale, protocol))
                // The bundle's scheme takes precedence over the receipt token's. A token string in
                // the bundle is used only when a scheme was found, because ReceiptToken needs one.
                val scheme = Codecs.readScheme(Bundles.get(data, ReceiptKeys.scheme), protocol) ?: receiptToken?.scheme
                val token = receiptToken ?: Bundles.get(data, TokenKeys.token)?.let { if (scheme != null) ReceiptToken(it, scheme) else null }
                // A store passed in by readTransaction is used as is; otherwise the receipt bundle
                // must carry one.
                val receiptStore = if (store == null) {
                    val storeKey = ReceiptKeys.store
                    Codecs.readStore(Bundles.get(data, storeKey), protocol) ?: throw BundleException(protocol, data, storeKey?.key, null)
                } else {
                    store
                }
                val state = readState(Bundles.get(data, ReceiptKeys.state), protocol)
                val info = ReceiptFields(language, state)
                val config: PrinterConfig
                // There are three protocol ranges. Before receiptFields, CVM_USED and ATERM are
                // aliased to the PIN_USED and SVPA fields, and a fixed NETS printer config is
                // used. Before printerConfig, the config comes from a string; from then on it
                // comes from a nested bundle, with the receipt locale filled in when that bundle
                // has none.
                if (protocol < Versions.receiptFields) {
                    info.alias("CVM_USED", info.field("PIN_USED"))
                    info.alias("ATERM", info.field("SVPA"))
                    config = PrinterConfigs.of(PaymentProcessors.NETS.terminalPrefix)
                } else if (protocol < Versions.printerConfig) {
                    config = PrinterConfigs.of(Bundles.get(data, ReceiptKeys.printerConfig) as String?, locale = language)
                } else {
                    config = readPrinterConfig(Bundles.get(data, ReceiptKeys.printerConfig) as PersistableBundle?, protocol).let {
                        if (it.locale() == null) it.withLocale(language) else it
                    }
                }

                // The converter builds the image from the config and a lambda that reads the
                // receipt's raw bytes.
                val image = converter.assign(config) { readRawData(Bundles.get(data, ReceiptKeys.rawData), protocol) }
                var fieldsData = Bundles.get(data, ReceiptKeys.fields)
                val names: Collection<String>
                // With a separate fields bundle, the names to read come from the image's elements;
                // otherwise the fields are read from the receipt bundle itself.
                if (fieldsData != null) {
                    names = image.elements().map { ReceiptFieldNames.nameOf(it) }
                } else {
                    names = listOf("PIN_USED", "PIN_USED")
                    fieldsData = data
                }

                // The default names are always read in addition to the chosen ones.
                readReceiptFields(fieldsData, info, ReceiptFieldNames.defaults + names, protocol)

                // The entity is read only from receiptFields on; older protocols, and names that
                // match no constant, give POS.
                val merchant = (if (protocol >= Versions.receiptFields) readMerchant(Bundles.get(data, ReceiptKeys.entity), protocol) else null) ?: Entity.POS

                // Here the passed-in POS data takes precedence over the receipt's own, which is
                // the reverse of readTransaction's order.
                val receiptPosData = posData ?: Bundles.get(data, TransactionKeys.posData)

                return TransactionReceipt(requestId, merchant, acquirer, receiptStore, scheme, token, info, config, image, receiptPosData)
            } catch (e: Throwable) {
                log?.log(6, e, "__5373A1CDD825E982CE083C214308F1BD7BB901592987E912E9377917563CCD23__%s__563119C54C4A0DB34CF800BF9804B698__%s", data, e)
            }
        }
        return null
    }

    /**
     * Matches names case-insensitively by upper-casing with Locale.US, so "pos" gives POS. Unknown
     * names give null.
     */
    fun readMerchant(value: String?, protocol: Protocol) = value?.let {
        try { Entity.valueOf(it.toUpperCase(Locale.US)) } catch (e: Exception) { null }
    }

    /**
     * Applies the same count, paging and drop-on-failure rules as readTransactions, but to batch
     * items.
     */
    fun readBatches(bundle: PersistableBundle?, protocol: Protocol): List<Batch> {
        var list: List<Batch>? = null
        if (bundle != null) {
            val count = Bundles.getValue(bundle, "s", Int::class.java) ?: bundle.size()
            val pageNumber = Bundles.get(bundle, PageKeys.page)
            val page: PagedList.Page?
            if (pageNumber != null) {
                val offset = Bundles.get(bundle, PageKeys.offset) ?: 0
                val total = Bundles.get(bundle, PageKeys.total)
                val last = Bundles.get(bundle, PageKeys.last) ?: (total != null && offset >= total)
                val truncated = Bundles.get(bundle, PageKeys.truncated) ?: false
                val sorted = Bundles.get(bundle, PageKeys.sorted) ?: true
                val orderIndex = Bundles.get(bundle, PageKeys.order)
                val order = if (orderIndex != null) {
                    try { SortOrder.values()[orderIndex] } catch (e: Exception) { null }
                } else null
                page = PagedList.Page(pageNumber, offset, total, truncated, last, order, sorted)
            } else {
                page = null
            }
            val batches = ArrayList<Batch>(count)
            for (index in 0 until count) {
                try {
                    val batch = readBatch(Bundles.getItem(bundle, index), protocol)
                    if (batch != null) {
                        batches.add(batch)
                    }
                } catch (e: Throwable) {
                }
            }
            if (page == null) {
                if (batches.isNotEmpty()) {
                    list = batches
                }
            } else {
                list = PagedList(batches, page)
            }
        }
        return list ?: Codecs.noItems()
    }

    /**
     * The currency code, both grand totals, the batch number and the count are required, and both
     * totals share the batch currency. If any is missing, the failure is logged and the result is
     * null.
     */
    fun readBatch(value: PersistableBundle?, protocol: Protocol): Batch? {
        if (value != null && !value.isEmpty) {
            try {
                val currencyInstance = Currencies.of(Bundles.require(value, BatchKeys.currencyCode, protocol))
                val total = Amount(Bundles.require(value, BatchKeys.grandTotalMinor, protocol), currencyInstance)
                val refundTotal = Amount(Bundles.require(value, BatchKeys.grandTotalRefundMinor, protocol), currencyInstance)

                return BatchData(Bundles.require(value, BatchKeys.batchNumber, protocol).toUpperCase(Locale.US),
                        DomainUtil.batchTypeOf(Bundles.get(value, TransactionKeys.batchType)),
                        Bundles.require(value, BatchKeys.count, protocol), currencyInstance, total, refundTotal)
            } catch (e: Throwable) {
                log?.log(6, e, "__5373A1CDD825E982CE083C214308F1BD7BB901592987E912E9377917563CCD23__%s__563119C54C4A0DB34CF800BF9804B698__%s", value, e)
            }
        }
        return null
    }

    /**
     * Unlike the other readers, this one throws. A null or empty bundle throws at once, and any
     * failure reading the minor and currency pair or resolving the currency is rethrown as a
     * BundleException wrapping the cause.
     */
    fun readAmount(value: PersistableBundle?, protocol: Protocol): Amount {
        if (value == null || value.isEmpty) {
            throw BundleException(protocol, value, null, null)
        }
        try {
            val (minor, currencyCode) = Bundles.requirePair(value, AmountKeys.minor, AmountKeys.currency, protocol)
            return Amount(minor, Currencies.of(currencyCode))
        } catch (e: Throwable) {
            throw BundleException(protocol, value, null, e)
        }
    }

    /**
     * Never returns null: a missing or unreadable bundle gives PrinterConfigFactory.empty(). When
     * DomainUtil.processor gives null, a null terminal prefix is passed on to the factory.
     */
    fun readPrinterConfig(value: PersistableBundle?, protocol: Protocol): PrinterConfig {
        var config: PrinterConfig? = null
        if (value != null && !value.isEmpty) {
            try {
                val processor = Bundles.get(value, PrinterKeys.processor)
                val reference = Codecs.readReference(Bundles.get(value, PrinterKeys.reference), protocol)
                val languageTag = Bundles.get(value, PrinterKeys.locale)
                val locale = if (languageTag != null) Locale.forLanguageTag(languageTag) else null
                val path = DomainUtil.processor(processor)

                config = PrinterConfigFactory.of(path?.terminalPrefix, reference?.code, locale)
            } catch (e: Throwable) {
                log?.log(6, e, "__5373A1CDD825E982CE083C214308F1BD7BB901592987E912E9377917563CCD23__%s__563119C54C4A0DB34CF800BF9804B698__%s", value, e)
            }
        }
        return config ?: PrinterConfigFactory.empty()
    }

    /**
     * Matches names exactly, unlike readMerchant, which upper-cases first. A null or unmatched
     * name gives UNKNOWN.
     */
    fun readState(name: String?, protocol: Protocol) = name?.let {
        try { ReceiptStatus.valueOf(it) } catch (e: Exception) { null }
    } ?: ReceiptStatus.UNKNOWN
}
