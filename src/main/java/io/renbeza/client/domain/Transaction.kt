package io.renbeza.client.domain

import android.os.PersistableBundle

import io.renbeza.client.Entity
import io.renbeza.client.Output
import io.renbeza.client.OutputType
import io.renbeza.client.Tier
import io.renbeza.client.meta.Compatibility
import io.renbeza.client.meta.Outcome
import io.renbeza.client.meta.RenbezaSdk

import kotlin.ReplaceWith

/**
 * Transaction containing the payment operation details.
 *
 *
 */
interface Transaction : Pos, Output, Comparable<Transaction> {

    /**
     * The origin of this transaction.
     */
    val origin: Tier

    /**
     * Date of the transaction.
     */
    val date: Long

    /**
     * Transaction type.
     */
    val type: TransactionType

    /**
     * Partial PAN used in the transaction or null if not known.
     */
    val partialPan: String?

    /**
     * PAN hash for the card-on-file data used in the transaction or null if no token was used.
     *
     * The card token is an optional string to reference the card used in a repeated and/or moto transaction.
     */
    val cardToken: CardToken?

    /**
     * State of the card token after the payment or null if not known or applicable.
     */
    val cardStored: Boolean?

    /**
     * Transaction amount.
     */
    val amount: Amount

    /**
     * Transaction state.
     */
    val state: TransactionState

    /**
     * Scheme of the card used in the transaction or null if not known.
     */
    val scheme: Scheme

    /**
     * Applied surcharge rate in basis points.
     */
    @Compatibility(operator = RenbezaSdk.LessThan, outcome = Outcome.NULL, version = "1.9.1")
    val surcharge: Long?

    /**
     * Applied tip.
     */
    @Compatibility(operator = RenbezaSdk.LessThan, outcome = Outcome.NULL, version = "1.9.14")
    val tip: Tip?

    /**
     * Cardholder Verification Method used for the transaction.
     */
    val cvm: TransactionCvm

    /**
     * Entity in charge of processing the transaction.
     */
    val entity: Entity

    /**
     * Transaction acquirer.
     */
    val acquirer: Acquirer

    /**
     * Acquirer store ID of this transaction.
     *
     * Makes it possible to restrict settlement and thus programmatically isolate transaction logs. This store ID is
     * provided by the acquirer in conjunction with the acquirer ID. It is usually `null` unless by configuration a
     * `storeId` property is positioned in the context-data attribute of this transaction, or unless this information
     * was stored in the data-tag at creation time.
     */
    val acquirerStoreId: String?

    /**
     * ID of the loyalty card token or null if not known.
     */
    @Deprecated("As of 1.5.5, use loyaltyToken", ReplaceWith("loyaltyToken"))
    val loyaltyId: LoyaltyToken?
        get() = loyaltyToken

    /**
     * ID of the loyalty card token or null if not known.
     */
    val loyaltyToken: LoyaltyToken?

    /**
     * ID of the receipt token as provided by the acquirer or [entity].
     */
    @Deprecated("As of 1.5.5, use receiptToken", ReplaceWith("receiptToken"))
    val receiptId: ReceiptToken?
        get() = receiptToken

    /**
     * ID of the receipt token as provided by the acquirer or [entity].
     */
    val receiptToken: ReceiptToken?

    /**
     * User supplied or payment service requesting reference.
     */
    val requestId: String?

    /**
     * This transaction's PAR (Payment Account Reference).
     */
    @Compatibility(operator = RenbezaSdk.GreaterOrEqualThan, version = "1.9.12")
    val par: String?

    /**
     * Transaction AID or null if not EMV.
     */
    val aid: Aid?

    /**
     * Unique store identifier.
     */
    val storeId: Long

    /**
     * Store used for this transaction or null if not known.
     */
    val store: Store?

    /**
     * Terminal identifier used or in charge of the transaction.
     */
    val terminalId: String?

    /**
     * POS reference number or null if not provided.
     */
    val posReferenceNumber: String?

    /**
     * Batch number.
     */
    val batchNumber: String?

    /**
     * Batch type.
     */
    val batchType: BatchType?

    /**
     * Audit number.
     */
    val auditNumber: String?

    /**
     * Receipt which can be printed or converted to a QR code.
     */
    val receipt: Receipt?

    @Deprecated("As of 1.4.0, use Transaction.posData", ReplaceWith("posData"))
    val appData: PersistableBundle?

    override fun compareTo(other: Transaction): Int

    /**
     * By the standard contract, equal transactions must report equal hash codes.
     */
    override fun equals(other: Any?): Boolean

    /**
     * Must agree with equals.
     */
    override fun hashCode(): Int

    override fun toString(): String

    /**
     * Returns a flag if this transaction is immutable.
     *
     * Immutable transactions are originating from a [io.renbeza.client.messages.TransactionInit] and
     * where changes like the `cardToken` are not reflected by the [Transactions] API anymore.
     *
     * @return `true` when immutable, otherwise `false`
     */
    override fun immutable(): Boolean

    /**
     * Transforms this transaction into an output as specified by given [type].
     *
     * @param type type of output
     * @param index output index or `null`
     * @param logLevel log level or `null`
     * @param tag output tag or `null`
     * @return requested output
     */
    override fun <T> toOutput(type: OutputType<T>, index: Int?, logLevel: Int?, tag: String?): T?

}
