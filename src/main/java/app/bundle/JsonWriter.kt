/*
 * Turns values into JSON text and builds a JSON object one field at a time in a single
 * StringBuilder. Each writeField call formats one named value through formatValue and appends it;
 * the field written while fieldCount is zero opens the object with "{", later fields start with
 * ",", and finish appends the closing brace and returns the text. formatValue matches on the
 * runtime type of the value and builds JSON by hand for domain, platform and date types. It calls
 * itself for values nested inside these types and for collection elements, map entries and bundle
 * entries. writeValue wraps each append and retries once if the value changes while it is being
 * read.
 */
package app.bundle

import android.content.ComponentName
import android.os.PersistableBundle
import app.lifecycle.DateFormats
import app.lifecycle.Named
import app.payment.CardInfo
import app.payment.NamedEntity
import app.payment.TokenInfo
import app.steps.StepInfo
import app.text.NameValuePair
import app.transfer.ChunkInfo
import io.renbeza.client.ClientUtil
import io.renbeza.client.Output
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.RenbezaTargetApp
import io.renbeza.client.domain.Aid
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.BatchType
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
import kotlin.Pair
import logging.escapeJson

internal class JsonWriter @JvmOverloads constructor(
    type: OutputType<String> = OutputTypes.JSON,
    json: StringBuilder? = null
) : OutputBase<String>(OutputTypes.JSON, type) {

    /**
     * A builder passed to the constructor is written into directly, so its existing content stays
     * in front of this writer's output; without one, a new builder is created.
     */
    val json: StringBuilder = json ?: StringBuilder()

    // Returns null for an empty iterable unless ifNull is set.
    fun Iterable<*>.format(ifNull: Boolean): CharSequence? = buildString {
        // The result starts as "["; if nothing is appended, its length stays 1. For an empty
        // iterable with ifNull false, takeIf gives null and the "]" is never added, so callers get
        // null and drop the whole field. For listOf(1, 2) the result is "[1,2]".
        append('[')
        // Each element is formatted without a name. It gets its position as the index and a ","
        // prefix, except the first element, which gets an empty prefix.
        forEachIndexed { i, o -> append(formatValue(null, o, i, if (i == 0) "" else ",")) }
    }.takeIf { it.length > 1 || ifNull }?.plus(']')

    /**
     * The nested writer has the same output type but its own empty builder, so its text does not
     * mix with this one's.
     */
    override fun newWriter() = JsonWriter(type, null)

    /**
     * Returns the JSON for value, preceded by prefix and, when name is given, by the quoted name
     * and a colon; for example formatValue("a", 5, prefix = "{") gives {"a":5. Nested calls pass a
     * null name and an empty prefix so that they get a bare value back.
     */
    fun formatValue(
        name: String?,
        value: Any?,
        index: Int? = null,
        prefix: String = ",",
        quote: Boolean = value is CharSequence,
        ifNull: Boolean = true
    ): String = (
        when (value) {
            // With ifNull false, the early return gives "" for the whole call, so the prefix and
            // name are left out as well and the field disappears. The empty collection, map and
            // bundle cases below do the same.
            null -> if (ifNull) "null" else return ""
            is NestedOutput -> writeNested(value, index).build()
            is OutputBase<*> -> formatValue(null, value.build(), index, "")
            is Output -> value.toOutput(outputType(), index)
            is Country -> "{\"alpha2\":\"${value.alpha2}\",\"alpha3\":\"${value.alpha3}\",\"numeric\":${value.numeric},\"language\":"
                .let { json ->
                    json + formatValue(null, value.language, null, "")
                }
                .let { json ->
                    displayName(value)?.let { display -> json + ",\"display\":" + display.escapeJson() + "}" } ?: "$json}"
                }
            is Currency -> "{\"code\":\"${value.currencyCode}\"".let { json ->
                json + ",\"numeric\":${value.numericCode}"
            }.let { json ->
                displayName(value)?.let {
                    // escapeJson's result goes in without added quotes, as in the plain
                    // CharSequence case, so it supplies its own quotes.
                    json + ",\"display\":${it.escapeJson()}}"
                } ?: "$json}"
            }
            is Date -> "{\"time\":${value.time},\"timeUtc\":\"${DateFormats.utcFormat.format(value)}\",\"timeLocal\":${value.toString().escapeJson()}"
                .let { json ->
                    displayName(value)?.let { display ->
                        val escapedDisplay = display.escapeJson()
                        // A Date without a display name still closes its object with the "}" after
                        // the elvis.
                        json + ",\"display\":$escapedDisplay}"
                    } ?: "$json}"
                }
            is TimeZone -> "{\"id\":\"${value.id}\"".let { json ->
                json + ",\"observesDaylightTime\":${value.observesDaylightTime()}"
            }.let { json ->
                displayName(value)?.let {
                    json + ",\"display\":${it.escapeJson()}}"
                } ?: "$json}"
            }
            is Amount -> "{\"value\":${value.minor},\"currency\":" + formatValue(null, value.currency, null, "")
                .let { json ->
                    displayName(value)?.let { display -> "$json,\"display\":\"$display\"}" } ?: "$json}"
                }
            is Tip -> "{\"amount\":" + formatValue(null, value.amount, null, "").let { json ->
                value.employeeReference?.let { "$json,\"employeeReference\":${it.escapeJson()}}" } ?: "$json}"
            }
            is NamedEntity -> ("{\"id\":\"${value.id}\",\"processor\":\"${value.processor}\"").let { json ->
                if (!ClientUtil.notAvailable(value.name) && value.name != value.processor.name) "$json,\"name\":\"${value.name}\"}" else "$json}"
            }
            is Aid -> if (ClientUtil.notAvailable(value.scheme)) "{\"aid\":\"${value.aid}\",\"name\":\"${value.name}\"}"
                    else "{\"aid\":\"${value.aid}\",\"name\":\"${value.name}\",\"scheme\":\"${value.scheme}\"}"
            is BatchType -> "\"$value\""
            is ChunkInfo -> "{\"chunk\":${value.chunk},\"start\":${value.start},\"end\":${value.end},\"last\":${value.last},\"capped\":${value.capped}}"
            is StepInfo -> "{\"id\":${value.id},\"name\":" + formatValue(null, value.name, null, "")
                .let { json ->
                    if (!value.unexpected) json else "$json,\"unexpected\":true"
                }.let { json ->
                    if (!value.main) json else "$json,\"main\":true"
                } + "}"

            is Scheme -> ("{\"id\":${value.id}").let { json ->
                if (ClientUtil.notAvailable(value.name)) "$json}"
                else "$json,\"name\":\"${value.name}\"}"
            }
            is DateFormats -> {
                // Each of the three clock readings is wrapped in a Date and goes through the Date
                // case, so every one becomes a full time object rather than a raw number.
                val server = formatValue(null, Date(value.serverTime()), null, "")
                val device = formatValue(null, Date(value.deviceTime()), null, "")
                val estimated = formatValue(null, Date(value.estimatedTime()), null, "")
                val timeZone = formatValue(null, value.timeZone(), null, "")
                // The skew is written as a bare number.
                val skew = value.skew()
                "{\"server\":$server,\"device\":$device,\"estimated\":$estimated,\"timeZone\":$timeZone,\"skew\":$skew}"
            }
            is RenbezaTargetApp -> {
                ("{\"packageName\":\"${value.packageName}\",\"target\":\"${value.target}\"").let { json ->
                    if (ClientUtil.notAvailable(value.variant)) "$json}"
                    else "$json,\"name\":\"${value.name}\",\"variant\":\"${value.variant}\"}"
                }
            }
            is Locale -> "{\"country\":\"${value.country}\",\"language\":\"${value.language}\"}"
            is NameValuePair -> {
                // The local name and value hide the parameters from here on, so value below means
                // the pair's value, not the pair itself.
                val name = value.name()
                val value = value.value()
                when {
                    // Missing parts are left out instead of being written as null; a pair with
                    // neither part becomes the literal null.
                    name == null -> if (value == null) "null" else "{\"value\":${value.escapeJson()}}"
                    value == null -> "{\"name\":${name.escapeJson()}}"
                    else -> "{\"name\":${name.escapeJson()},\"value\":${value.escapeJson()}}"
                }
            }
            is CardInfo -> {
                // The token goes between quotes without escaping, while partialPan is escaped or
                // written as null.
                val token = value.token
                val scheme = formatValue(null, value.scheme, null, "")
                val partialPan = value.partialPan?.escapeJson() ?: "null"
                val aid = formatValue(null, value.aid, null, "")
                "{\"token\":\"$token\",\"scheme\":$scheme,\"partialPan\":$partialPan,\"aid\":$aid}"
            }

            is io.renbeza.client.domain.PaymentServiceProvider -> {
                ("{\"id\":\"${value.id}\"").let { json ->
                    if (ClientUtil.notAvailable(value.name)) "$json}"
                    else "$json,\"name\":\"${value.name}\"}"
                }
            }
            is CardToken -> "{\"token\":\"${value.token}\",\"provider\":" + formatValue(null, value.provider, null, "") + "}"
            is TokenInfo -> "{\"token\":\"${value.token}\",\"scheme\":" + formatValue(null, value.scheme, null, "") + "}"
            is ErrorInfo -> {
                // Message and locale go through formatValue, so a null message or locale comes out
                // as the JSON literal null.
                val code = value.code()
                val message = formatValue(null, value.message(), null, "")
                val locale = formatValue(null, value.locale(), null, "")
                "{\"code\":\"$code\",\"message\":$message,\"locale\":$locale}"
            }
            is Pair<*, *> -> {
                // The first member is written as "name" and the second as "value"; for example
                // Pair("k", 3) gives {"name":"k","value":3}.
                val first = value.first?.let { "\"name\":" + formatValue(null, it, null, "") }
                val second = value.second?.let { "\"value\":" + formatValue(null, it, null, "") }
                when {
                    // A null member is left out; if both are null the pair becomes the literal
                    // null.
                    first == null -> if (second == null) "null" else "{$second}"
                    second == null -> "{$first}"
                    else -> "{$first,$second}"
                }
            }
            is ComponentName -> "{\"packageName\":\"${value.packageName}\",\"className\":\"${value.className}\"}"
            is Named -> "\"${value.name}\""
            is Enum<*> -> "\"${value.name}\""
            is Class<*> -> "\"${value.name}\""
            is Collection<*> -> value.format(ifNull) ?: return ""
            is Array<*> -> value.asIterable().format(ifNull) ?: return ""
            is IntArray -> value.asIterable().format(ifNull) ?: return ""
            is LongArray -> value.asIterable().format(ifNull) ?: return ""
            is ByteArray -> value.asIterable().format(ifNull) ?: return ""
            is ShortArray -> value.asIterable().format(ifNull) ?: return ""
            is DoubleArray -> value.asIterable().format(ifNull) ?: return ""
            is CharArray -> value.asIterable().format(ifNull) ?: return ""
            is BooleanArray -> value.asIterable().format(ifNull) ?: return ""
            is Map<*, *> -> buildString {
                // Keys are turned into text with a string template, so a null key becomes the name
                // "null". The first entry supplies the opening "{", so for an empty map the text
                // stays empty and the "{}" or drop rule after it applies. For mapOf("a" to 1) the
                // result is {"a":1}.
                value.onEachIndexed { i, (k, v) -> append(formatValue("$k", v, i, if (i == 0) "{" else ",")) }
            }.takeIf { it.isNotEmpty() }?.let { it + '}' } ?: if (ifNull) "{}" else return ""
            is PersistableBundle -> buildString {
                // Bundle entries follow the map pattern, reading each value by its key from
                // keySet.
                value.keySet().forEachIndexed { i, k ->
                    append(formatValue(k, value[k], i, if (i == 0) "{" else ","))
                }
            }.takeIf { it.isNotEmpty() }?.let { it + '}' } ?: if (ifNull) "{}" else return ""

            is CharSequence -> value.escapeJson()
            else -> if (quote) "\"$value\"" else value.toString()
        }
        ).let { json -> (if (name == null) "$prefix$json" else "$prefix\"$name\":$json") }

    // Retries once when the value is modified concurrently while being formatted.
    fun writeValue(name: String?, value: Any?, prefix: String, quote: Boolean, ifNull: Boolean, retry: Boolean) {
        // Text is appended only after formatValue has returned, so an attempt that fails leaves
        // the builder unchanged and a retry cannot write half a value twice.
        json.apply {
            try {
                append(formatValue(name, value, null, prefix, quote, ifNull))
            } catch (e: ConcurrentModificationException) {
                // A retry is tried just once; if the value changes again, the exception reaches
                // the caller.
                if (retry) throw e
                else writeValue(name, value, prefix, quote, ifNull, true)
            }

        }
    }

    override fun writeField(name: String, value: Any?, ifNull: Boolean) {
        // Only CharSequence values are marked for quoting here.
        writeValue(name, value, if (fieldCount == 0) "{" else ",", value is CharSequence, ifNull, false)
    }

    /**
     * Only the closing brace is added; the opening brace comes from the first writeField.
     */
    override fun finish(): String = json.append('}').toString()

    /**
     * Shows the text written so far, without the closing brace that finish adds.
     */
    override fun toString(): String = "${outputType()}=$json"
}
