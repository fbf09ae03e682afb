/*
 * Flattens arbitrary values into a PersistableBundle that is wrapped by a BundleBuilder. putValue
 * goes through putWithRetry, which calls putObject and allows one retry after a
 * ConcurrentModificationException. putObject dispatches on the runtime type of the value.
 * Recognised domain and platform types are spread into dotted "name.sub" keys on the same builder,
 * recursing into their fields. Collections, arrays and maps become nested bundles. Names of Named,
 * enum and Class values are stored as strings, and anything else is stored as is. Every write
 * mutates the shared holder, which the bundle property exposes.
 */
package app.bundle

import android.content.ComponentName
import android.os.Build
import android.os.PersistableBundle
import bundling.BundleBuilder
import chunk.ChunkInfo
import data.DataSource2
import io.renbeza.client.Output
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.RenbezaTargetApp
import io.renbeza.client.domain.Aid
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.CardToken
import io.renbeza.client.domain.Country
import io.renbeza.client.domain.PaymentServiceProvider
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Tip
import java.util.ConcurrentModificationException
import java.util.Currency
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import app.lifecycle.DateFormats
import app.lifecycle.Named
import model.CardInfo
import model.NamedEntity
import model.TokenInfo

/**
 * Output that writes values into a [PersistableBundle], expanding known types into dotted sub-keys.
 */
class BundleOutput(
    type: OutputType<PersistableBundle> = OutputTypes.BUNDLE,
    bundle: PersistableBundle? = null
) : OutputBase<PersistableBundle>(OutputTypes.BUNDLE, type) {

    /**
     * Wraps the supplied bundle, or a new empty one when none is given; every put lands here, so
     * the bundle getter reflects all writes.
     */
    @JvmField
    val holder = BundleBuilder(bundle ?: PersistableBundle())

    /**
     * The cast fails with ClassCastException if the builder ever holds something other than a
     * PersistableBundle.
     */
    override val bundle: PersistableBundle
        get() = holder.bundle as PersistableBundle

    override fun copy(): BundleOutput {
        // Only the output type carries over; the copy starts with a fresh empty bundle, without
        // any values written so far.
        return BundleOutput(outputType)
    }

    override fun putValue(name: String, value: Any?, ifNull: Boolean) {
        // Starts with retry false, so a single retry is allowed.
        putWithRetry(name, value, ifNull, false)
    }

    /**
     * At most two attempts are made: the first ConcurrentModificationException triggers a
     * recursive call with retry true, and a second one is rethrown to the caller.
     */
    fun putWithRetry(name: String, value: Any?, ifNull: Boolean, retry: Boolean) {
        try {
            putObject(holder, name, value, ifNull)
        } catch (e: ConcurrentModificationException) { // Retried once before giving up
            if (retry) {
                throw e
            }
            putWithRetry(name, value, ifNull, true)
        }
    }

    /**
     * Elements are written into a separate builder under their index as key, and null elements are
     * skipped because ifNull defaults to false; for example listOf("a", null, "c") yields keys "0"
     * and "2". An empty result is stored as null unless ifNull is set.
     */
    fun putIterable(target: BundleBuilder, name: String, value: Iterable<*>, ifNull: Boolean) {
        val b = BundleBuilder()
        value.forEachIndexed { i, o ->
            putObject(b, i.toString(), o)
        }
        val nested = b.build()
        target.put(name, if (ifNull || !nested.isEmpty) nested else null)
    }

    /**
     * Writes [value] under [name], expanding known types into dotted sub-keys.
     */
    fun putObject(target: BundleBuilder, name: String, value: Any?, ifNull: Boolean = false, index: Int? = null) {
        // Branches are checked top to bottom, so a value matching several types takes the first
        // branch. Only branches that yield a value reach the final put; expanding branches return
        // early.
        val result = when {

            // A null value stores the string "null" when ifNull is set; otherwise nothing is
            // written.
            value == null -> if (ifNull) "null" else return

            value is NestedOutput -> nestedBundle(value, index).build()

            // The wrapped output is unwrapped and dispatched again under the same name and index.
            value is OutputBase<*> -> return putObject(target, name, value.output(), ifNull, index = index)

            // Converts using this output's type, so the value renders for the bundle format.
            value is Output<*> -> value.toOutput(type, index)

            // For name "country" this writes "country.alpha2", "country.alpha3",
            // "country.numeric", the expanded "country.language" keys and "country.display".
            value is Country -> {
                target.put("$name.alpha2", value.alpha2)
                target.put("$name.alpha3", value.alpha3)
                target.put("$name.numeric", value.numeric)
                putObject(target, "$name.language", value.language)
                // The elvis return only drops the display key when displayOf gives null, because
                // every other key has already been written.
                target.put("$name.display", displayOf(value) ?: return)
                return
            }

            value is Currency -> {
                target.put("$name.code", value.currencyCode)
                target.put("$name.numeric", value.numericCode)
                target.put("$name.display", (displayOf(value) ?: return))
                return
            }

            value is Date -> {
                // Epoch milliseconds, then a UTC string, then Date.toString, which renders in the
                // default time zone.
                target.put("$name.time", value.time)
                target.put("$name.timeUtc", DateFormats.formatUtc(value))
                target.put("$name.timeLocal", value.toString())
                target.put("$name.display", displayOf(value) ?: return)
                return
            }

            value is TimeZone -> {
                target.put("$name.id", value.id)
                // observesDaylightTime is written only from API level 24 on.
                if (Build.VERSION.SDK_INT >= 24) {
                    // The flag is stored as a Boolean.
                    target.put("$name.observesDaylightTime", value.observesDaylightTime())
                }
                target.put("$name.display", displayOf(value) ?: return)
                return
            }

            value is Amount -> {
                target.put("$name.value", value.minor)
                // Recursion into the Currency branch yields keys such as "amount.currency.code"
                // and "amount.currency.display".
                putObject(target, "$name.currency", value.currency)
                target.put("$name.display", displayOf(value) ?: return)
                return
            }

            value is Tip -> {
                // The tip's amount is expanded via the Amount branch, giving keys such as
                // "tip.amount.value".
                putObject(target, "$name.amount", value.amount)
                target.put("$name.employeeReference", value.employeeReference)
                return
            }

            value is NamedEntity -> {
                target.put("$name.id", value.id)
                target.put("$name.name", value.name)
                return
            }

            value is PaymentServiceProvider -> {
                target.put("$name.id", value.id)
                target.put("$name.name", value.name)
                return
            }

            value is Aid -> {
                target.put("$name.aid", value.aid)
                target.put("$name.name", value.name)
                target.put("$name.scheme", value.scheme)
                return
            }

            value is ChunkInfo -> {
                target.put("$name.chunk", value.chunk)
                target.put("$name.start", value.start)
                target.put("$name.end", value.end)
                target.put("$name.last", value.last)
                target.put("$name.capped", value.capped)
                return
            }

            value is ExecRecord.StepInfo -> {
                target.put("$name.id", value.id)
                target.put("$name.name", value.name)
                // Both flags are written only when true, so readers must treat a missing key as
                // false.
                if (value.unexpected) {
                    target.put("$name.unexpected", true)
                }
                if (value.main) {
                    target.put("$name.main", true)
                }
                return
            }

            value is Locale -> {
                target.put("$name.country", value.country)
                target.put("$name.language", value.language)
                return
            }

            value is DataSource2.NameValuePair -> {
                target.put("$name.name", value.name())
                target.put("$name.value", value.value())
                return
            }

            value is CardInfo -> {
                target.put("$name.token", value.token)
                target.put("$name.partialPan", value.partialPan)
                putObject(target, "$name.scheme", value.scheme)
                putObject(target, "$name.aid", value.aid)
                return
            }

            value is TokenInfo -> {
                target.put("$name.token", value.token)
                putObject(target, "$name.scheme", value.scheme)
                return
            }

            value is CardToken -> {
                target.put("$name.token", value.token)
                putObject(target, "$name.paymentServiceProvider", value.provider)
                return
            }

            value is Scheme -> {
                target.put("$name.id", value.id)
                target.put("$name.name", value.name)
                return
            }

            value is DateFormats -> {
                // The raw times are wrapped in Date so each one expands through the Date branch,
                // for example "x.server.time" and "x.server.timeUtc".
                putObject(target, "$name.server", Date(value.serverTime()))
                putObject(target, "$name.device", Date(value.deviceTime()))
                putObject(target, "$name.estimated", Date(value.estimatedTime()))
                putObject(target, "$name.timeZone", value.timeZone())
                target.put("$name.skew", value.skew())
                return
            }

            value is RenbezaTargetApp -> {
                target.put("$name.packageName", value.packageName)
                target.put("$name.name", value.name)
                target.put("$name.variant", value.variant)
                target.put("$name.target", value.target)
                return
            }

            value is ErrorInfo -> {
                target.put("$name.code", value.code())
                target.put("$name.message", value.message())
                putObject(target, "$name.locale", value.locale())
                return
            }

            value is Pair<*, *> -> {
                // Each half is dispatched on its own, so a null half writes nothing and a complex
                // half expands under "name.name" or "name.value".
                putObject(target, "$name.name", value.first)
                putObject(target, "$name.value", value.second)
                return
            }

            value is ComponentName -> {
                target.put("$name.packageName", value.packageName)
                target.put("$name.className", value.className)
                return
            }

            // These three cases fall through to the final put as their name string.
            value is Named -> value.name
            value is Enum<*> -> value.name
            value is Class<*> -> value.name

            // Primitive arrays are boxed by asIterable and then go through the same indexed
            // nesting as collections, with ifNull forwarded.
            value is Collection<*> -> return putIterable(target, name, value, ifNull)
            value is Array<*> -> return putIterable(target, name, value.asIterable(), ifNull)
            value is IntArray -> return putIterable(target, name, value.asIterable(), ifNull)
            value is LongArray -> return putIterable(target, name, value.asIterable(), ifNull)
            value is ByteArray -> return putIterable(target, name, value.asIterable(), ifNull)
            value is ShortArray -> return putIterable(target, name, value.asIterable(), ifNull)
            value is DoubleArray -> return putIterable(target, name, value.asIterable(), ifNull)
            value is FloatArray -> return putIterable(target, name, value.asIterable(), ifNull)
            value is CharArray -> return putIterable(target, name, value.asIterable(), ifNull)
            value is BooleanArray -> return putIterable(target, name, value.asIterable(), ifNull)

            value is Map<*, *> -> {
                val b = BundleBuilder()
                // Keys come from toString() of each map key, and the entry's position in iteration
                // order is passed as index to each nested write.
                value.entries.forEachIndexed { i, entry ->
                    putObject(b, entry.key.toString(), entry.value, index = i)
                }
                val nested = b.build()
                // As with iterables, an empty nested bundle is stored as null unless ifNull is
                // set.
                target.put(name, if (ifNull || !nested.isEmpty) nested else null)
                return
            }

            else -> value
        }
        target.put(name, result)
    }

    override fun toString(): String {
        // Shows the output type and the builder's own string form.
        return "$type=$holder"
    }
}
