/*
 * Holds an immutable snapshot of what one remote payment client supports and turns it into the
 * forms the client library expects. The constructor copies every collection into an
 * insertion-ordered, unmodifiable set or map and builds a per-action compatibility table from the
 * client version. It then derives a single overall compatibility level from that table. Readiness
 * is the one mutable view: it is cached, cleared by touch and rebuilt whenever the quarantine
 * state changes. The same snapshot is rendered as detailed or short text, JSON, CSV or a
 * PersistableBundle through one shared field writer chosen in toOutput.
 */
package app.bundle

import android.os.PersistableBundle

import io.renbeza.client.Action
import io.renbeza.client.Capabilities
import io.renbeza.client.CapabilitiesUtil
import io.renbeza.client.ClientCompatibility
import io.renbeza.client.Descriptor
import io.renbeza.client.LocalisedOutputType
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.OutputUtil
import io.renbeza.client.Privilege
import io.renbeza.client.RenbezaTargetApp
import io.renbeza.client.config.ConfigureAtRenbeza
import io.renbeza.client.config.ConfigureRenbeza
import io.renbeza.client.config.GetCapabilities
import io.renbeza.client.config.GetRuntime
import io.renbeza.client.config.GetRenbezaKey
import io.renbeza.client.config.GetStore
import io.renbeza.client.config.GetStores
import io.renbeza.client.config.LaunchRenbeza
import io.renbeza.client.config.LoginAtRenbeza
import io.renbeza.client.config.LoginRenbeza
import io.renbeza.client.domain.Acquirer
import io.renbeza.client.domain.Aid
import io.renbeza.client.domain.PaymentServiceProvider
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Store
import io.renbeza.client.domain.TippingVariant
import io.renbeza.client.transaction.CancellationTransaction
import io.renbeza.client.transaction.GetBatches
import io.renbeza.client.transaction.GetReceipt
import io.renbeza.client.transaction.GetTransaction
import io.renbeza.client.transaction.GetTransactions
import io.renbeza.client.transaction.LoyaltyTransaction
import io.renbeza.client.transaction.PaymentTransaction
import io.renbeza.client.transaction.ProcessPendingTransaction
import io.renbeza.client.transaction.RefundTransaction

import java.util.Collections
import java.util.Currency
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.Locale

import kotlin.LazyThreadSafetyMode

import model.NamedEntity
import model.TerminalConfig
import protocol.Protocol
import app.lifecycle.StringTemplates

class RenbezaCapabilities(
    private val id: String,
    private val protocol: Protocol,
    private val descriptor: RemoteClientInfo,
    private val authenticated: Boolean?,
    private val locked: Boolean?,
    private val acquirer: NamedEntity?,
    private val paymentServiceProvider: PaymentServiceProvider?,
    private val terminalId: String?,
    private val store: TerminalConfig?,
    private val cancellationInterval: Long,
    private val capabilityFlags: Int,
    privileges: Collection<Privilege>,
    supportedApplicationIds: Collection<Aid>,
    defaultScheme: Scheme? = null,
    supportedSchemes: Collection<Scheme>,
    supportedLocales: Collection<Locale>,
    supportedCurrencies: Collection<Currency>,
    supportedTippingVariants: Collection<TippingVariant>,
    supportedLocalisedTextIds: Set<Int>,
    supportedActions: Map<Class<out Action<*>>, ClientCompatibility>?
) : Capabilities {

    /**
     * Each collection is copied into a LinkedHashSet, so duplicates collapse while the caller's
     * order is kept, and later changes to the caller's collection do not show here.
     */
    private val privileges: Set<Privilege> = Collections.unmodifiableSet(LinkedHashSet(privileges))
    private val supportedSchemes: Set<Scheme> = Collections.unmodifiableSet(LinkedHashSet(supportedSchemes))
    private val supportedLocales: Set<Locale> = Collections.unmodifiableSet(LinkedHashSet(supportedLocales))
    private val supportedCurrencies: Set<Currency> = Collections.unmodifiableSet(LinkedHashSet(supportedCurrencies))
    /**
     * Keyed by each Aid's aid string; if two entries share a string, associateBy keeps the later
     * one. Keys are stored as given, while the lookup in get(aid) uppercases its query, so only
     * uppercase keys are hit directly.
     */
    private val supportedApplicationIds: Map<String, Aid> = Collections.unmodifiableMap(supportedApplicationIds.associateBy { it.aid })
    private val supportedTippingVariants: Set<TippingVariant> = Collections.unmodifiableSet(LinkedHashSet(supportedTippingVariants))
    private val supportedLocalisedTextIds: Set<Int> = Collections.unmodifiableSet(LinkedHashSet(supportedLocalisedTextIds))

    /**
     * Cleared by touch and refilled by getReadiness; volatile so a reset on one thread is seen by
     * readers on others.
     */
    @Volatile
    private var cachedReadiness: Readiness? = null

    // Apply default scheme only if included in supported schemes.
    private val defaultScheme: Scheme? = if (this.supportedSchemes.contains(defaultScheme)) defaultScheme else null

    /**
     * Set at construction and replaced only through touch, with a time the caller supplies.
     */
    private var lastUpdated = System.currentTimeMillis()

    // Built-in compatibility per action depends on the client version; explicitly given actions override it.
    private val supportedActions: Map<Class<out Action<*>>, ClientCompatibility> = LinkedHashMap<Class<out Action<*>>, ClientCompatibility>().apply {
        // Inside with, this is the client version, while put still targets the map being built by
        // apply.
        with(descriptor.version) {
            put(PaymentTransaction::class.java, if (this >= AndroidVersions.v1_9_13) ClientCompatibility.FULL else ClientCompatibility.PARTIAL)
            put(LoyaltyTransaction::class.java, if (this >= AndroidVersions.v1_9_13) ClientCompatibility.FULL else ClientCompatibility.PARTIAL)
            // This check is strict, unlike the >= checks around it: a client exactly at v1_8 gets
            // PARTIAL.
            put(GetTransactions::class.java, if (this > AndroidVersions.v1_8) ClientCompatibility.FULL else ClientCompatibility.PARTIAL)
            put(RefundTransaction::class.java, ClientCompatibility.FULL)
            put(GetTransaction::class.java, ClientCompatibility.FULL)
            put(GetReceipt::class.java, ClientCompatibility.FULL)
            put(GetBatches::class.java, ClientCompatibility.FULL)
            put(CancellationTransaction::class.java, ClientCompatibility.FULL)
            put(ProcessPendingTransaction::class.java, ClientCompatibility.FULL)
            // Clients below v1_9_12 get PARTIAL for the four store and setup actions that share
            // this threshold.
            put(GetStore::class.java, if (this >= AndroidVersions.v1_9_12) ClientCompatibility.FULL else ClientCompatibility.PARTIAL)
            put(GetStores::class.java, if (this >= AndroidVersions.v1_9_12) ClientCompatibility.FULL else ClientCompatibility.PARTIAL)
            put(ConfigureRenbeza::class.java, if (this >= AndroidVersions.v1_9_12) ClientCompatibility.FULL else ClientCompatibility.PARTIAL)
            put(LaunchRenbeza::class.java, if (this >= AndroidVersions.v1_9_12) ClientCompatibility.FULL else ClientCompatibility.PARTIAL)
            put(GetRuntime::class.java, ClientCompatibility.FULL)
            put(GetCapabilities::class.java, ClientCompatibility.FULL)
            put(GetRenbezaKey::class.java, ClientCompatibility.FULL)
            put(LoginRenbeza::class.java, ClientCompatibility.FULL)
            put(LoginAtRenbeza::class.java, ClientCompatibility.FULL)
            put(ConfigureAtRenbeza::class.java, ClientCompatibility.FULL)
        }
        // putAll runs after the built-in entries, so a caller entry replaces the built-in level
        // for the same class, including with NONE, and can also add classes absent from the
        // defaults.
        if (supportedActions != null) {
            putAll(supportedActions)
        }
    }

    /**
     * Must be declared after supportedActions so the table is already filled. One PARTIAL or NONE
     * entry, including one from caller overrides, makes the whole client PARTIAL.
     */
    private val compatibility = when {
        this.supportedActions.values.all { it == ClientCompatibility.FULL } -> ClientCompatibility.FULL
        else -> ClientCompatibility.PARTIAL
    }

    /**
     * Fixed at construction; a client with no capability flags counts as unrestricted.
     */
    private val unrestricted = capabilityFlags == 0

    /**
     * Dropping the cache forces getReadiness to rebuild on its next call.
     */
    fun touch(time: Long) {
        cachedReadiness = null
        lastUpdated = time
    }

    /**
     * NO_SCHEME is answered even when it is not among the supported schemes; any other id is found
     * by a linear search, so the first match wins.
     */
    override fun get(schemeId: Int?): Scheme? {
        val id = schemeId ?: return null
        if (id == Scheme.NO_SCHEME.id) return Scheme.NO_SCHEME
        return supportedSchemes.firstOrNull { it.id == id }
    }

    /**
     * Every bit of capability must be set in the flags. For flags 0b0110, capability 0b0010 gives
     * true and 0b0011 gives false, since bit 0 is clear; a zero capability or zero flags gives
     * false.
     */
    fun hasCapability(capability: Int) = capabilityFlags != 0 && capability != 0 && (capabilityFlags and capability) == capability

    fun getAcquirerSettings(): NamedEntity? {
        return acquirer
    }

    /**
     * The query is uppercased with Locale.US so lookup does not depend on the device locale. An
     * exact key match is tried first; otherwise the first Aid whose extended returns non-null
     * supplies the result.
     */
    override operator fun get(aid: String?): Aid? {
        if (aid == null) return null
        val upper = aid.uppercase(Locale.US)
        return supportedApplicationIds[upper] ?: supportedApplicationIds.values.firstNotNullOfOrNull { it.extended(upper) }
    }

    override fun getAcquirer(): Acquirer? = acquirer

    /**
     * Plain negation, so a zero capability or zero flags reports the capability as lacking.
     */
    fun lacksCapability(capability: Int) = !hasCapability(capability)

    override fun getAuthenticated() = authenticated

    override fun getCancellationInterval() = cancellationInterval

    override fun getCompatibility() = compatibility

    override fun getDefaultScheme() = defaultScheme

    override fun getDescriptor(): Descriptor = descriptor

    fun getDescriptorData() = descriptor

    fun getId2() = id

    override fun getLocked() = locked

    override fun getPaymentServiceProvider() = paymentServiceProvider

    override fun getPrivileges() = privileges

    fun getProtocol() = protocol

    /**
     * Only quarantine status can change between calls, because every other input is a val, so the
     * cache is reused just while that flag is unchanged. Two threads may both rebuild; each
     * produces an equal value.
     */
    override fun getReadiness(): Readiness {
        val readiness = cachedReadiness
        val qr = Quarantine.current() != null
        // Rebuild the cached readiness when the quarantine state has changed.
        return if (readiness == null || readiness.quarantined != qr) {
            // A null authenticated or locked value counts as false. The terminal counts as
            // configured only when both terminalId and store are present.
            Readiness(
                authenticated == true,
                terminalId != null && store != null,
                qr,
                locked == true,
                descriptor).apply { cachedReadiness = this }
        } else {
            readiness
        }
    }

    override fun getStore(): Store? = store

    fun getStoreConfig(): TerminalConfig? = store

    override fun getSupportedActions() = supportedActions

    override fun getSupportedApplicationIds() = supportedApplicationIds

    override fun getSupportedCurrencies() = supportedCurrencies

    override fun getSupportedLocales() = supportedLocales

    override fun getSupportedLocalisedTextIds() = supportedLocalisedTextIds

    override fun getSupportedSchemes() = supportedSchemes

    override fun getSupportedTippingVariants() = supportedTippingVariants

    override fun getTargetApp(): RenbezaTargetApp {
        return descriptor.targetApp
    }

    override fun getTerminalId() = terminalId

    override fun immutable() = true

    fun lastUpdated() = lastUpdated

    /**
     * A null privilege is never contained.
     */
    override fun contains(privilege: Privilege?) = privilege != null && privilege in privileges

    /**
     * An action missing from the table or marked NONE counts as unsupported; PARTIAL still counts
     * as supported.
     */
    override fun contains(action: Class<out Action<*>>?): Boolean {
        if (action == null) return false
        return supportedActions[action]?.let { it != ClientCompatibility.NONE } ?: false
    }

    fun getCapabilityFlags() = capabilityFlags

    fun isUnrestricted() = unrestricted

    /**
     * Built on first use and then reused, so later readiness changes do not show in this string.
     */
    fun describeJson(): String = descriptionJson.value

    fun describe(): String = description.value

    companion object {
        /**
         * The short form lists only identity, readiness, terminal, store and AID keys. The last
         * argument tells the formatter whether any capability flags are set.
         */
        fun describe(caps: RenbezaCapabilities): String {
            val descriptor = caps.descriptor
            return StringTemplates.format(caps, "Capabilities", arrayOf(
                descriptor.app,
                caps.target,
                caps.id,
                caps.getReadiness(),
                caps.terminalId,
                caps.store,
                caps.supportedApplicationIds.keys,
            ), caps.capabilityFlags != 0)
        }

        /**
         * Bundle, CSV and JSON all pass through addCapabilityFields, so their field names and
         * order stay the same; only CSV takes an index.
         */
        fun toBundle(caps: RenbezaCapabilities, type: OutputType<PersistableBundle>): PersistableBundle {
            return addCapabilityFields(BundleOutput(type), caps).result()
        }

        fun toCsv(caps: RenbezaCapabilities, type: OutputType<String>, index: Int?): String {
            return addCapabilityFields(CsvOutput(type, index), caps, index).result()
        }

        fun toDetailedString(caps: RenbezaCapabilities): String {
            return StringTemplates.format(caps, "Capabilities", arrayOf(
                caps.descriptor.app,
                caps.target,
                caps.getId2(),
                caps.getAcquirerSettings(),
                caps.paymentServiceProvider,
                caps.getReadiness(),
                caps.terminalId,
                caps.getStoreConfig(),
                caps.supportedApplicationIds.keys,
                caps.getDefaultScheme(),
                caps.getSupportedSchemes(),
                caps.getSupportedCurrencies(),
                caps.getPrivileges(),
                caps.getSupportedLocalisedTextIds(),
                caps.getSupportedTippingVariants(),
                caps.supportedActions.map { "${it.key.simpleName}=${it.value}" },
                if (caps.getCapabilityFlags() == 0) null else "" + Integer.toBinaryString(caps.getCapabilityFlags()).padStart(5, '0')
            ), caps.getCapabilityFlags() != 0)
        }

        fun toJsonString(caps: RenbezaCapabilities, type: OutputType<String>): String {
            return addCapabilityFields(JsonWriter(type), caps).result()
        }

        /**
         * Fields are written in this fixed order. Readiness is read live here, not through the
         * cached description.
         */
        private fun <T> addCapabilityFields(output: OutputBase<T>, caps: RenbezaCapabilities, index: Int? = null): OutputBase<T> {
            return output
                .put("id", caps.id)
                .put("compatibility", caps.compatibility)
                .put("descriptor", caps.descriptor)
                .put("target", caps.target)
                .put("acquirer", caps.acquirer)
                .put("paymentServiceProvider", caps.paymentServiceProvider, false)
                .put("readiness", caps.getReadiness())
                .put("terminalId", caps.terminalId)
                .put("store", caps.store)
                .put("defaultScheme", caps.defaultScheme)
                .put("defaultCurrency", CapabilitiesUtil.defaultCurrency(caps), false)
                .put("defaultLocale", CapabilitiesUtil.defaultLocale(caps), false)
                .put("cancellationInterval", caps.cancellationInterval)
                .put("supportedActions", caps.supportedActions)
                .put("supportedApplicationIds", caps.supportedApplicationIds.values)
                .put("supportedSchemes", caps.supportedSchemes)
                .put("supportedCurrencies", caps.supportedCurrencies)
                .put("supportedLocales", caps.supportedLocales)
                .put("supportedLocalisedTextIds", caps.supportedLocalisedTextIds)
                .put("supportedTippingVariants", caps.supportedTippingVariants)
                .put("privileges", caps.privileges)
        }
    }

    /**
     * PUBLICATION mode lets concurrent first calls each compute the string, and the first result
     * stored is kept.
     */
    private val description: Lazy<String> = lazy(LazyThreadSafetyMode.PUBLICATION) { toDetailedString(this) }

    private val descriptionJson: Lazy<String> = lazy(LazyThreadSafetyMode.PUBLICATION) { toJsonString(this, OutputTypes.JSON) }

    /**
     * Readiness is compared in its current state, so quarantine changes affect equality.
     * Capability flags count only as zero or non-zero through unrestricted, and AIDs are compared
     * by key only. authenticated and locked take part only through readiness, where null and false
     * match.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is RenbezaCapabilities) return false
        if (this === other) return true
        return id == other.id && unrestricted == other.unrestricted && descriptor == other.descriptor &&
            target == other.target && getReadiness() == other.getReadiness() &&
            acquirer == other.acquirer && paymentServiceProvider == other.paymentServiceProvider &&
            terminalId == other.terminalId && store == other.store && defaultScheme == other.defaultScheme &&
            cancellationInterval == other.cancellationInterval && privileges == other.privileges &&
            supportedActions == other.supportedActions && supportedSchemes == other.supportedSchemes &&
            supportedCurrencies == other.supportedCurrencies && supportedLocales == other.supportedLocales &&
            supportedLocalisedTextIds == other.supportedLocalisedTextIds &&
            supportedTippingVariants == other.supportedTippingVariants &&
            supportedApplicationIds.keys == other.supportedApplicationIds.keys
    }

    /**
     * Hashing the id alone stays consistent with equals, because equal objects must share an id.
     */
    override fun hashCode() = id.hashCode()

    override fun toString() = description.value

    @Suppress("UNCHECKED_CAST")
    override fun <T> toOutput(type: OutputType<T>, index: Int?, logLevel: Int?, tag: String?): T {
        // JSON output for a LocalisedOutputType is rebuilt each time with that type. Plain JSON
        // reuses the cached string. Any type not matched here renders the object itself.
        return when (OutputUtil.delegate(type)) {
            OutputTypes.STRING -> this.describe() as T
            OutputTypes.SHORT_STRING -> RenbezaCapabilities.describe(this) as T
            OutputTypes.JSON -> if (type is LocalisedOutputType) RenbezaCapabilities.toJsonString(this, type as OutputType<String>) as T else this.describeJson() as T
            OutputTypes.CSV -> RenbezaCapabilities.toCsv(this, type as OutputType<String>, index) as T
            OutputTypes.BUNDLE -> RenbezaCapabilities.toBundle(this, type as OutputType<PersistableBundle>) as T
            else -> type.toOutput(this, index, logLevel, tag) as T
        }
    }
}
