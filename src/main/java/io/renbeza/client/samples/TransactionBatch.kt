/*
 * Reports on one batch of transactions and then moves on to the next pending batch. In onSuccess,
 * the received list goes through ChunkedUtil.processChunks, which hands each transaction to
 * addIfCompleted; that fills completedTransactions with the completed ones. The completed list is
 * then summed per AID scheme into purchases, tips, refunds and other types, and logged next to the
 * batch's own totals. The pendingBatches list is shared by every chained instance, and each
 * instance takes its head to request the next batch, so the chain ends once the list is empty.
 */
package io.renbeza.client.samples

import io.renbeza.client.Chunkable
import io.renbeza.client.ChunkedList
import io.renbeza.client.ChunkedUtil
import io.renbeza.client.Client
import io.renbeza.client.Entity
import io.renbeza.client.Logger
import io.renbeza.client.Request
import io.renbeza.client.RequestHandler
import io.renbeza.client.Tier
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Batch
import io.renbeza.client.domain.DomainUtil
import io.renbeza.client.domain.Transaction
import io.renbeza.client.domain.TransactionStates
import io.renbeza.client.domain.TransactionTypes
import io.renbeza.client.transaction.GetTransactions
import io.renbeza.client.transaction.TransactionManager

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.LinkedHashSet
import java.util.LinkedList
import java.util.Locale

/**
 * Demonstrates the fetching of batch transactions, and calculates
 * full totals and counts by AID (schemes).
 */
class TransactionBatch(

    private val tier                   : Tier,
    private val sourceEntity           : Entity,
    private val logger                 : Logger,
    private val locale                 : Locale,
    private val format                 : SimpleDateFormat,
    private val client                 : Client,
    private  val reportDate            : String?,
    private  val batch                 : Batch,
    private val pendingBatches         : LinkedList<Batch>

) : GetTransactions, RequestHandler {

    override fun getBatchNumber() = batch.batchNumber

    override fun getEntity() : Entity = sourceEntity

    override fun getOrigin() : Tier = tier


    // =========================
    // collect completed transactions
    // =========================

    companion object {

        /**
         * Appends the transaction to the batch's completedTransactions only when its state is
         * COMPLETED. It returns true for every transaction, whatever its state.
         */
        fun addIfCompleted (batch : TransactionBatch, transaction: Transaction, cancelfunc: Boolean, chunk: ChunkedList.Chunk<*>?) : Boolean{

            if (transaction.state == TransactionStates.COMPLETED)
                batch.completedTransactions.add(transaction)
            return true
        }

    }

    /**
     * Filled only through addIfCompleted, in the order the chunks deliver transactions. The
     * Min/Max STAN lines below rely on that order.
     */
    val completedTransactions = ArrayList<Transaction>()

    /**
     * Nothing is reported and no next batch is requested unless processChunks returns true.
     */
    override fun onSuccess(request: Request, result: List<Transaction>) {

        // NOTE: There is a "processChunks" utility method for iterating through long lists

        if (!ChunkedUtil.processChunks(request as Chunkable, result) { transaction: Transaction, cancelfunc: Boolean, chunk: ChunkedList.Chunk<Transaction>?  ->
                addIfCompleted(this, transaction, cancelfunc, chunk) }) return

        // When chunk is null, the available count shown falls back to the number of completed
        // transactions.
        val chunk = ChunkedUtil.chunk(result)
        val completedCount = completedTransactions.size
        // A zero amount in the batch currency seeds every running sum. It also stands in for any
        // category a scheme never had.
        val zeroAmount = DomainUtil.amountOf(0L, batch.currency)
        var totalAmount = zeroAmount
        var totalCount = 0
        var totalTipAmount = zeroAmount
        var totalTipCount = 0
        var refundAmount = zeroAmount
        var refundCount = 0
        var unknownTypeAmount = zeroAmount
        var unknownTypeCount = 0

        // A chained instance gets a null reportDate when its batch falls on the same formatted
        // date as the previous one. The date header therefore appears only when the day changes.
        if (reportDate != null) {
            logger("End-of-day report date: %s", reportDate)
            logger("----------------------------------")
        }

        logger("* Currency:               %s", batch.currency)
        logger("- Batch number:           %s", batch.batchNumber)
        logger("- Batch type:             %s", batch.batchType)
        logger("- Available transactions: %d", chunk?.end ?: completedCount)
        logger("- Completed transactions: %d", completedCount)

        // compute all details per scheme

        if (completedCount > 0) {

            // The last element is logged as the minimum and the first as the maximum, so the list
            // is expected to arrive in descending STAN order.
            logger("- Min STAN:               %s", completedTransactions.last().auditNumber)
            logger("- Max STAN:               %s", completedTransactions.first().auditNumber)

            val countsPerSchemePurchase = HashMap<String, Pair<Amount, Int>>()
            val countsPerSchemeRefund = HashMap<String, Pair<Amount, Int>>()
            val countsPerSchemeTip = HashMap<String, Pair<Amount, Int>>()
            val countsPerSchemeUnknown = HashMap<String, Pair<Amount, Int>>()
            // A scheme is recorded on first sight, so the per-scheme lines follow the order in
            // which schemes first appear.
            val seenSchemes = LinkedHashSet<String>() // keeps order to display

            for (transaction in completedTransactions) {

                val amount : Amount = transaction.amount
                val tipAmount : Amount? = transaction.tip?.amount
                val scheme = transaction.aid.scheme
                seenSchemes.add(scheme)

                // compute by scheme

                when (transaction.type) {

                    TransactionTypes.PURCHASE -> {

                        val f = countsPerSchemePurchase[scheme]
                        // The first purchase for a scheme starts the pair, and later ones add to
                        // it. For example, 10.00 and then 5.00 gives (10.00, 1) and then (15.00,
                        // 2).
                        val p = if (f == null) Pair(amount, 1) else Pair(f.first + amount, f.second + 1)
                        countsPerSchemePurchase[scheme] = p

                        // Tips are counted only for purchases that carry one. A tip on any other
                        // transaction type is not summed.
                        if (tipAmount != null) {
                            val tip = countsPerSchemeTip[scheme]
                            val t = if (tip == null) Pair(tipAmount, 1) else Pair(tip.first + tipAmount, tip.second + 1)
                            countsPerSchemeTip[scheme] = t
                        }

                    }

                    TransactionTypes.REFUND -> {

                        val f = countsPerSchemeRefund[scheme]
                        // Refunds are stored as negative sums. For example, refunds of 3.00 and
                        // then 2.00 give (-3.00, 1) and then (-5.00, 2), so adding refunds to
                        // purchases gives the net.
                        val p = if (f == null) Pair(amount.negated(), 1) else Pair(f.first - amount, f.second + 1)
                        countsPerSchemeRefund[scheme] = p

                    }

                    else -> {

                        // This collects every type other than PURCHASE and REFUND.
                        val f = countsPerSchemeUnknown[scheme]
                        val p = if (f == null) Pair(amount, 1) else Pair(f.first + amount, f.second + 1)
                        countsPerSchemeUnknown[scheme] = p

                    }

                }

            }

            for (scheme in seenSchemes) {

                logger("- Scheme:                 %s", scheme)

                // A scheme with no entries for a category reports 0 and a zero amount, so every
                // scheme prints all three main lines.
                val printPurchase = countsPerSchemePurchase[scheme] ?: Pair(zeroAmount, 0)
                val printTip = countsPerSchemeTip[scheme] ?: Pair(zeroAmount, 0)
                val printRefund = countsPerSchemeRefund[scheme] ?: Pair(zeroAmount, 0)
                val printUnknown = countsPerSchemeUnknown[scheme] ?: Pair(zeroAmount, 0)

                // accumulate totals

                totalAmount += printPurchase.first
                totalCount += printPurchase.second
                totalTipAmount += printTip.first
                totalTipCount += printTip.second
                refundAmount += printRefund.first
                refundCount += printRefund.second

                logger("  Purchases:              %d = %s", printPurchase.second, printPurchase.first.forDisplay(locale))
                logger("  Tips:                   %d = %s", printTip.second, printTip.first.forDisplay(locale))
                logger("  Refunds:                %d = %s", printRefund.second, printRefund.first.forDisplay(locale))
                // Other types are printed and added to the totals only when this scheme's sum has
                // a positive minor value. A zero or negative sum is left out of the unknown
                // totals.
                if (printUnknown.first.minor > 0L) {
                    logger("  Unknowns:               %d = %s", printUnknown.second, printUnknown.first.forDisplay(locale))
                    unknownTypeAmount += printUnknown.first
                    unknownTypeCount += printUnknown.second
                }

            }

        }

        logger("= Total purchase:         %d = %s", totalCount, totalAmount.forDisplay(locale))
        logger("= Total tips:             %d = %s", totalTipCount, totalTipAmount.forDisplay(locale))
        logger("= Total refund:           %d = %s", refundCount, refundAmount.forDisplay(locale))
        // This is the net of purchases and refunds. For example, 15.00 of purchases and -5.00 of
        // refunds gives 10.00. Tips and other types are not included.
        logger("= Total:                  %s", (totalAmount + refundAmount).forDisplay(locale))
        // The batch's own amount and tips are logged unchanged, so they can be compared with the
        // sums computed above.
        logger("= Batch total:            %s", batch.amount.forDisplay(locale))
        logger("= Batch tips:             %s", batch.tips?.forDisplay(locale) ?: "none")
        if (unknownTypeAmount.minor > 0L) {
            logger("= Total unknown:          %d = %s", unknownTypeCount, unknownTypeAmount.forDisplay(locale))
        }

        // next batch...

        if (pendingBatches.isNotEmpty()) {
            // removeFirst shrinks the list shared with every chained instance. Each following
            // instance therefore starts from the next remaining batch.
            val pendingBatch = pendingBatches.removeFirst()
            // This formatted date is compared with the current batch's formatted date. A match
            // passes null as the next reportDate, which suppresses the header for that batch.
            val date = format.format(Date(pendingBatch.date))
            (TransactionManager::getTransactions)(client.transactionManager,
                TransactionBatch(tier, sourceEntity, logger, locale, format, client, if (format.format(Date(batch.date)) == date) null else date,pendingBatch,pendingBatches),
                request.requestCode
            )
        }

    }

}
