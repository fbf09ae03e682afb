/*
 * Adds destructuring support, factory shortcuts, type aliases and derived money values for the
 * client's domain types, as top-level functions that Java sees as static members of a multifile
 * class named DomainUtil. The transaction properties break a total amount into subtotal, tip and
 * surcharge parts. They do this by subtracting optional values held on the transaction itself. The
 * collection helpers then fold the tips of many transactions into one total or into per-employee
 * totals.
 */
@file:JvmName("DomainUtil")
@file:JvmMultifileClass

package io.renbeza.client.domain

import io.renbeza.client.Entity
import io.renbeza.client.RenbezaTarget
import io.renbeza.client.RenbezaTargetApp
import io.renbeza.client.meta.Compatibility
import io.renbeza.client.meta.Outcome
import io.renbeza.client.meta.RenbezaSdk
import java.util.Currency

//////////////////////////////////////////// BATCH ////////////////////////////////////////////

fun Batch.component1(): String = batchNumber

/**
 * Together with the other componentN functions, lets a Batch be destructured in declaration order,
 * e.g. val (number, type, date) = batch.
 */
fun Batch.component2(): BatchType = batchType

fun Batch.component3(): Long = date

fun Batch.component4(): Currency = currency

fun Batch.component5(): Amount = amount

fun Batch.component6(): Amount = tips

//////////////////////////////////////////// BATCH TYPE ////////////////////////////////////////////

fun batchTypeOf(type: Char): BatchType = BatchType.Types.of(type)

fun batchTypeOf(type: Int): BatchType = BatchType.Types.of(type)

fun batchTypeOf(type: String): BatchType = BatchType.Types.of(type)

//////////////////////////////////////////// BUILDERS ////////////////////////////////////////////

fun Integrator.builder(): Integrator.Builder = Integrator.Builder(this)

/**
 * Starts from a builder seeded with this integrator, then overrides target, id and secret in that
 * order; a null secret is still passed on to secret().
 */
fun Integrator.builderForTarget(target: RenbezaTarget, integratorId: String, secret: IntArray? = null): Integrator.Builder =
    builder().target(target).id(integratorId).secret(secret, true)

//////////////////////////////////////////// INTEGRATOR ////////////////////////////////////////////

@Deprecated("As of 1.4.0, use PosData", ReplaceWith("PosData"))
typealias AppData = PosData

@Deprecated("As of 1.5.3, use IntegratorSecret", ReplaceWith("IntegratorSecret"))
typealias IntegratorCredentials = IntegratorSecret

@Compatibility(
    operator = RenbezaSdk.LessThan,
    version = "1.8.0",
    outcome = Outcome.UNSUPPORTED,
    note = ["Extras.EXTRA_POS_DATA"],
)
/**
 * AppData aliases PosData, which aliases String, so all three are interchangeable with String at
 * compile time.
 */
typealias PosData = String

fun Integrator.component1(): String  = id

fun Integrator.component2(): String  = merchant

fun Integrator.component3(): IntArray  = secret

fun Integrator.component4(): IntegratorEnvironment  = environment

fun Integrator.component5(): RenbezaTarget  = target

fun Integrator.component6(): List<RenbezaTargetApp>  = targetApps

fun Integrator.component7(): String  = label

//////////////////////////////////////////// TIPPING ////////////////////////////////////////////

fun tippingOf(variant: TippingVariant, highTip: Double = 100.0, percentages: List<Double>? = null, employeeReference: String? = null) : TippingLocalOptions =
    Tipping.Factory.of(variant, highTip, percentages, employeeReference)

fun tippingOff() : TippingOff =
    Tipping.Factory.off()

/**
 * Because the other tippingOf overload requires a variant, calling tippingOf() with no arguments
 * resolves here.
 */
fun tippingOf(employeeReference: String? = null) : TippingRemoteOptions =
    Tipping.Factory.of(employeeReference)

//////////////////////////////////////////// TIP ////////////////////////////////////////////

fun Tip.component1(): Amount =
    amount

fun Tip.component2(): String =
    employeeReference

//////////////////////////////////////////// TIPPING VARIANT ////////////////////////////////////////////

fun TippingVariant.component1(): String =
    name

fun TippingVariant.component2(): Boolean? =
    total

fun TippingVariant.component3(): Boolean? =
    beforeTap

fun TippingVariant.component4(): Boolean =
    unknown

//////////////////////////////////////////// TRANSACTION ////////////////////////////////////////////

@Compatibility(
    operator = RenbezaSdk.GreaterOrEqualThan,
    version = "1.9.12",
)
/**
 * A compile-time alias only; any String is accepted where a Par is expected.
 */
typealias Par = String

fun Transaction.component1(): Entity = entity

fun Transaction.component2(): String = requestId

fun Transaction.component3(): String = batchNumber

fun Transaction.component4(): Long = date

fun Transaction.component5(): Aid = aid

fun Transaction.component6(): String = partialPan

fun Transaction.component7(): Amount = amount

fun Transaction.component8(): TransactionType = type

fun Transaction.component9(): TransactionState = state

//////////////////////////////////////////// TRANSACTION CVM ////////////////////////////////////////////

fun TransactionCvm.component1(): String =
    name

fun TransactionCvm.component2(): Boolean =
    unknown

//////////////////////////////////////////// TRANSACTION STATE ////////////////////////////////////////////

fun TransactionState.component1(): String =
    name

fun TransactionState.component2(): Boolean =
    unknown

fun TransactionState.component3(): Boolean =
    final

//////////////////////////////////////////// TRANSACTION TYPE ////////////////////////////////////////////

fun TransactionType.component1(): String =
    name

fun TransactionType.component2(): Boolean =
    unknown

@Compatibility(
    operator = RenbezaSdk.LessThan,
    version = "1.9.1",
    outcome = Outcome.DEFAULT,
    note = ["0"],
)
/**
 * Subtracts the raw surcharge from the total, treating a missing surcharge as 0L, e.g. amount 1000
 * with surcharge 50 gives 950.
 */
val Transaction.amountWithoutSurcharge: Amount get() =
    amount - (surcharge ?: 0L)

@Compatibility(
    operator = RenbezaSdk.LessThan,
    version = "1.9.14",
    outcome = Outcome.DEFAULT,
    note = ["0"],
)
/**
 * Subtracts the tip's minor units from the total, treating a missing tip as 0L.
 */
val Transaction.amountWithoutTip: Amount get() =
    amount - (tip?.amount?.minor ?: 0L)

@Compatibility(
    operator = RenbezaSdk.LessThan,
    version = "1.9.14",
    outcome = Outcome.DEFAULT,
    note = ["0"],
)
/**
 * Holds the tip plus surcharge by subtracting the subtotal, e.g. amount 1200 with tip 150 and
 * surcharge 50 gives subtotal 1000 and added 200.
 */
val Transaction.amountAdded: Amount get() =
    amount - amountSubtotal

@Compatibility(
    operator = RenbezaSdk.LessThan,
    version = "1.9.1",
    outcome = Outcome.NULL,
)
/**
 * The surcharge is stored as a bare Long, so it is wrapped in the transaction amount's currency;
 * it yields null when there is no surcharge.
 */
val Transaction.amountSurcharge: Amount? get() =
    surcharge?.let{ amountOf(it, amount.currency) }

@Compatibility(
    operator = RenbezaSdk.LessThan,
    version = "1.9.14",
    outcome = Outcome.NULL,
)
val Transaction.amountTip: Amount? get() =
    tip?.amount

@Compatibility.Container(value = [
    Compatibility(
        operator = RenbezaSdk.LessThan,
        version = "1.9.14",
        outcome = Outcome.DEFAULT,
        note = ["this.amountWithoutSurcharge"],
    ),
    Compatibility(
        operator = RenbezaSdk.LessThan,
        version = "1.9.1",
        outcome = Outcome.DEFAULT,
        note = ["this.amount"],
    ),
])
/**
 * Subtracts the nullable tip and surcharge Amounts through the Amount minus operator, so both
 * parts are taken out of the same total.
 */
val Transaction.amountSubtotal: Amount get() =
    amount - amountTip - amountSurcharge

// Sum of all tips, or null when no transaction has a tip.
fun Collection<Transaction>?.tips(): Amount? =
    if (this == null || isEmpty()) null else
        fold(null as Amount?) { sum, t -> t.tip?.let { tip -> sum?.plus(tip.amount) ?: tip.amount } ?: sum }

/**
 * Adds each tip into out under its employeeReference and returns the same map; entries already in
 * out are added to, and a null collection leaves out unchanged.
 */
fun <M : MutableMap<String, Amount>> Collection<Transaction>?.tipsPerEmployee(out: M): M =
    out.apply {
        this@tipsPerEmployee?.forEach {
            val tip = it.tip
            // get returns null the first time a reference is seen, so the first tip is combined
            // with null. For example, tips of 100 and 250 for the same reference accumulate to
            // 350.
            if (tip != null) put(tip.employeeReference, tip.amount.plus(get(tip.employeeReference)))
        }
    }

/**
 * A LinkedHashMap keeps employees in the order their first tip appears in the collection.
 */
fun Collection<Transaction>?.tipsPerEmployee(): Map<String, Amount> =
    tipsPerEmployee(LinkedHashMap())
