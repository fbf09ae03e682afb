/*
 * Turns failures into response codes and decodes sections of a reply bundle into domain objects:
 * processor entity, status, account, error info, scheme and terminal details. Each parse function
 * returns null for a null or empty bundle, and any Throwable raised while reading or converting
 * fields is swallowed and also gives null. The two factories at the end make the header and
 * failure marshallers that MessageBuilder.Builder uses when built from a client.
 */
package app.bundle2

import android.os.PersistableBundle
import app.bundle.Client2
import app.bundle.ErrorInfo
import app.bundle.InternalFailure
import app.bundle.ResponseCode
import app.bundle.ResponseCodes
import app.domain.Account
import app.domain.NamedEntity
import app.domain.Status
import app.domain.TerminalConfig
import app.lifecycle.StringTemplates
import app.renbeza.RenbezaKeys.Data
import app.renbeza.RenbezaKeys.Error
import io.renbeza.client.ClientUtil
import io.renbeza.client.Failure
import io.renbeza.client.Tier
import io.renbeza.client.domain.DomainUtil
import io.renbeza.client.domain.PaymentProcessor
import io.renbeza.client.domain.Scheme
import logging.Logger
import protocol.Protocol
import protocol.read
import protocol.readPair
import java.util.Locale

object MessageUtil {

    const val CODE_100 = 100
    const val CODE_101 = 101
    const val CODE_110 = 110
    const val CODE_120 = 120
    const val CODE_200 = 200
    const val CODE_320 = 320
    const val CODE_470 = 470
    const val CODE_450 = 450
    const val CODE_500 = 500
    const val CODE_510 = 510
    const val CODE_520 = 520
    const val CODE_600 = 600

    const val CODE_480 = 480
    const val CODE_481 = 481
    const val CODE_490 = 490

    /**
     * Internal failures use their normalized detail code; any other failure keeps its origin with
     * the code negated, so code 5 becomes ResponseCodes.of(-5, origin).
     */
    fun toResponse(failure: Failure): ResponseCode {
        return when (failure) {
            is InternalFailure -> failure.details.code.normalized()
            else -> ResponseCodes.of(-failure.code, failure.origin)
        }
    }

    /**
     * Prefers the failure's detailed code, treating zero as absent, and otherwise falls back to
     * code with the LOCAL tier. Example: a non-internal failure with detailed code 0 and code 450
     * gives ResponseCodes.of(450, LOCAL).
     */
    fun toResponseWithCode(failure: Failure, code: Int? = null): ResponseCode? {
        val response = when (failure) {
            is InternalFailure -> (failure.details.detailedCode ?: return null).let {
               if (it.value == 0) {
                   null
               } else it.normalized()
            }
            else -> failure.detailedCode?.let {
                when (it == 0) {
                    true -> null
                    // Negated like in toResponse, keeping the failure's origin.
                    false -> ResponseCodes.of(-it, failure.origin)
                }
            }
        }
        return when (response) {
            null -> when (code) {
                null -> null
                else -> ResponseCodes.of(code, Tier.LOCAL)
            }
            else -> response
        }
    }

    fun parseResponse(data: PersistableBundle?, terminalId: String?, protocol: Protocol): NamedEntity? {
        if (data?.isEmpty == false) {
            try {
                val merchantId = data.read(Data.Processor.MERCHANT_ID)
                val merchantName = data.read(Data.Processor.MERCHANT_NAME, protocol)
                // A processor known for the terminal id wins; otherwise one is looked up or
                // created from the PROCESSOR field, or from the merchant id when that field is
                // absent.
                val terminalProcessor = DomainUtil.processor(terminalId) ?: ValueLookup.getOrCreate(PaymentProcessor::class.java, data.read(Data.Processor.PROCESSOR) ?: merchantId)
                return NamedEntity.of(merchantName, merchantId, terminalProcessor)
            } catch (ignored: Throwable) { }
        }
        return null
    }

    fun parseStatus(data: PersistableBundle?, protocol: Protocol): Status? {
        if (data?.isEmpty == false) {
            try {
                return Status.of(
                    data.read(Data.Status.CODE, protocol),
                    data.read(Data.Status.TEXT)
                )
            } catch (ignored: Throwable) { }
        }
        return null
    }

    fun parseAccount(data: PersistableBundle?, protocol: Protocol): Account? {
        if (data?.isEmpty == false) {
            try {
                // Id and partial PAN are read as a pair in one call.
                val (id, partialPan) = data.readPair(Data.Account.ID, Data.Account.PARTIAL_PAN, protocol)
                val scheme = data.read(Data.Account.SCHEME)
                return Account(id, partialPan, scheme)
            } catch (ignored: Throwable) { }
        }
        return null
    }

    fun parseMerchant(data: PersistableBundle?, protocol: Protocol): ErrorInfo? {
        if (data?.isEmpty == false) {
            try {
                val message = data.read(Error.MESSAGE, protocol)
                val advice = data.read(Error.ADVICE, protocol)
                val lang = data.read(Error.LANGUAGE, protocol)
                val cachePath = data.read(Error.CACHE_PATH, protocol)
                return ErrorInfo(message, advice, Locale.forLanguageTag(lang), cachePath)
            } catch (ignored: Throwable) { }
        }
        return null
    }

    fun parseScheme(data: PersistableBundle?, protocol: Protocol): Scheme? {
        if (data?.isEmpty == false) {
            try {
                // A non-numeric id throws NumberFormatException, which the catch turns into null.
                val id = data.read(Data.Scheme.ID, protocol).toInt()
                // The NO_SCHEME id gives null as well.
                if (id != Scheme.NO_SCHEME.id) {
                    val name = data.read(Data.Scheme.NAME)
                    return DomainUtil.schemeOf(id, name)
                }
            } catch (ignored: Throwable) { }
        }
        return null
    }

    fun parseReceipt(data: PersistableBundle?, protocol: Protocol): TerminalConfig? {
        if (data?.isEmpty == false) {
            try {
                val id = data.read(Data.Terminal.ID, protocol).toLong()
                val name = data.read(Data.Terminal.NAME, protocol)
                val merchantId = data.read(Data.Terminal.MERCHANT_ID, protocol)
                val merchantName = data.read(Data.Terminal.MERCHANT_NAME, protocol)
                val addressLine1 = data.read(Data.Terminal.ADDRESS_LINE_1, protocol)
                val addressLine2 = data.read(Data.Terminal.ADDRESS_LINE_2, protocol)
                val zip = data.read(Data.Terminal.ZIP, protocol)
                // Phone and email count as missing when ClientUtil.notAvailable accepts their
                // value.
                val tel = data.read(Data.Terminal.PHONE)?.takeUnless { ClientUtil.notAvailable(it) }
                val email = data.read(Data.Terminal.EMAIL)?.takeUnless { ClientUtil.notAvailable(it) }
                val additionalInfo = data.read(Data.Terminal.ADDITIONAL_INFO)
                // A missing duplicate flag is taken as false.
                val hasDuplicate = data.read(Data.Terminal.HAS_DUPLICATE) ?: false
                return TerminalConfig(id, name, merchantId, merchantName, addressLine1, addressLine2, zip, tel, email, additionalInfo, hasDuplicate)
            } catch (ignored: Throwable) { }
        }
        return null
    }

    fun <T> newEmptyList(): List<T> {
        // A fresh, mutable list with zero initial capacity.
        return ArrayList(0)
    }

    class HeaderMarshaller(override val client: Client2, override val log: Logger?) : InvocationInfo {
        override fun toString() = StringTemplates.describe(this, "HeaderMarshaller")
    }

    /**
     * The logger defaults to the client's own log.
     */
    fun createHeaderMarshaller(client: Client2, log: Logger? = client.log) : InvocationInfo {
        return HeaderMarshaller(client, log)
    }

    fun createFailureMarshaller(logger: Logger?): FailureMarshaller {
        return object : FailureMarshaller {
            override val log: Logger? = logger
            override fun toString() = StringTemplates.describe(this, "FailureMarshaller")
        }
    }
}
