/*
 * Converts between app-side request state and Android PersistableBundle headers for a versioned
 * protocol. The write path has toRequestBundle fill one header with nested bundles for session,
 * descriptor, client, time, app and message. The read path has separate functions that decode
 * request type, remote descriptor, session capabilities and version. Each reader returns null on
 * absent input or on any thrown error. Implementers supply the shared client and optional logger
 * that both paths use; readSession also tracks which capability values were filled from built-in
 * fallbacks.
 */
package app.bundle2

import android.os.PersistableBundle
import app.app.lifecycle.BuildInfo
import app.lifecycle.Version
import app.bundle.AppInfo
import app.bundle.Client
import app.bundle.ClientManager
import app.bundle.PrivilegeDefaults
import app.bundle.RemoteClientInfo
import app.bundle.Request2
import app.bundle.RequestOptions
import app.bundle.RenbezaCapabilities
import app.bundle.environmentCode
import app.bundle.isEnabled
import app.bundle.localeOf
import app.renbeza.Keys
import app.renbeza.RenbezaStatus
import io.renbeza.client.ClientCompatibility
import io.renbeza.client.Privilege
import io.renbeza.client.Privileges
import io.renbeza.client.RenbezaTargetApp
import io.renbeza.client.domain.Country
import io.renbeza.client.domain.Currencies
import io.renbeza.client.domain.TippingVariant
import java.util.Locale
import logging.Logger
import protocol.ChunkedData
import protocol.PageMode
import protocol.PagedList
import protocol.Protocol
import protocol.code
import protocol.encode
import protocol.getAt
import protocol.getProtocolValue
import protocol.putProtocolValue
import protocol.readValue
import protocol.replyPolicy
import protocol.requireProtocolValue
import protocol.requireProtocolValues
import protocol.toTypeKey

/**
 * Implemented by classes that provide a client and a logger; all mapping logic lives in default
 * and private interface methods, so implementers add no code of their own.
 */
internal interface BundleMapper {

    /**
     * Source of the client manager, the log level written into the session header, and the type
     * lookup used when decoding compatibility entries.
     */
    val client: Client

    /**
     * May be null, in which case the readers fail quietly and still return null.
     */
    val log: Logger?

    private fun appInfoToBundle(descriptor: AppInfo?, protocol: Protocol): PersistableBundle? {
        // A missing descriptor produces a null nested bundle rather than an empty one, so the
        // caller stores null under the descriptor key.
        if (descriptor == null) {
            return null
        } else {
            return PersistableBundle().apply {
                // Non-release builds get a trailing asterisk on the build string, so build 42 is
                // sent as "42" for a release and as "42*" otherwise.
                putProtocolValue(Keys.Header.Descriptor.build, descriptor.build.toString().let { version ->
                    when (descriptor.isRelease) {
                        true -> version
                        else -> "$version*"
                    }
                })
                putProtocolValue(Keys.Header.Descriptor.appId, descriptor.appId)
                putProtocolValue(Keys.Header.Descriptor.appName, descriptor.appName)
                putProtocolValue(Keys.Header.Descriptor.appVersion, descriptor.appVersion)
                putProtocolValue(Keys.Header.Descriptor.versionCode, descriptor.versionCode)
                putProtocolValue(Keys.Header.Descriptor.appName, descriptor.appName)
                putProtocolValue(Keys.Header.Descriptor.appVersion, descriptor.appVersion)
                putProtocolValue(Keys.Header.Descriptor.flavor, descriptor.flavor)
                putProtocolValue(Keys.Header.Descriptor.buildType, descriptor.buildType)
                putProtocolValue(Keys.Header.Descriptor.sdkName, descriptor.sdkName)
                putProtocolValue(Keys.Header.Descriptor.sdkVersion, descriptor.sdkVersion)
                putProtocolValue(Keys.Header.Descriptor.apiLevel, descriptor.buildInfo.apiLevel)
                putProtocolValue(Keys.Header.Descriptor.minApiLevel, descriptor.buildInfo.minApiLevel)
                putProtocolValue(Keys.Header.Descriptor.release, descriptor.buildInfo.release)
                putProtocolValue(Keys.Header.Descriptor.revision, descriptor.buildInfo.revision)
            }
        }
    }

    /**
     * Flattens the client manager's terminal, merchant, environment, target and log-id values into
     * one nested bundle, returning null when there is no manager.
     */
    private fun clientToBundle(clientManager: ClientManager?, protocol: Protocol): PersistableBundle? {
        if (clientManager == null) {
            return null
        } else {
            return PersistableBundle().apply {
                val terminalType = clientManager.terminalType
                val terminalId = clientManager.terminalId
                val merchantId = clientManager.merchantId
                val env = clientManager.environment
                val queue = clientManager.target
                val logUuid = clientManager.logUuid
                putProtocolValue(Keys.Header.Client.terminalType, terminalType)
                putProtocolValue(Keys.Header.Client.terminalId, terminalId)
                putProtocolValue(Keys.Header.Client.merchantId, merchantId)
                // Environment travels as "code:description", so a code of 3 with description
                // "test" becomes "3:test".
                putProtocolValue(Keys.Header.Client.environment, "${environmentCode(env)}:${env.description}")
                // The target is stored by its string form.
                putProtocolValue(Keys.Header.Client.target, queue.toString())
                putProtocolValue(Keys.Header.Client.logUuid, logUuid)
            }
        }
    }

    /**
     * Writes all request sections into the caller's header bundle and returns that same instance,
     * so entries already in the header stay unless a section key replaces them.
     */
    fun toRequestBundle(
        sessionId: String?,
        requestId: ChunkedData?,
        request: Request2?,
        options: RequestOptions?,
        requestType: RenbezaStatus,
        header: PersistableBundle,
        protocol: Protocol
    ): PersistableBundle {
        val clientManager = client.clientManager
        header.apply {
            // The session section is built only when a session id exists; otherwise null is passed
            // for the key.
            putProtocolValue(Keys.Header.session, sessionId?.let {
                PersistableBundle().apply {
                    putProtocolValue(Keys.Header.Session.id, it)
                    putProtocolValue(Keys.Header.Session.logLevel, client.log.level)
                }
            })
            // The descriptor section is written before the client section.
            putProtocolValue(Keys.Header.descriptor, appInfoToBundle(clientManager.descriptor, protocol))
            putProtocolValue(Keys.Header.client, clientToBundle(clientManager, protocol))
            // noResume wins over any supplied activity, so a request with noResume=true never
            // advertises an activity to resume.
            val activityToResume = if (options?.noResume == true) null else options?.activityToResume
            // The activity also has to pass the client manager's activity policy; a rejected one
            // is dropped and treated like no activity.
            val validActivityToResume = if (activityToResume != null && clientManager.activityPolicy.allows(activityToResume)) activityToResume else null
            // Stamped with wall-clock milliseconds at the moment the header is built, not when the
            // request was created.
            putProtocolValue(Keys.Header.time, PersistableBundle().apply {
                putProtocolValue(Keys.Header.Time.time, System.currentTimeMillis())
            })
            putProtocolValue(Keys.Header.app, PersistableBundle().apply {
                putProtocolValue(Keys.Header.App.packageName, clientManager.descriptor.appPackage)
                putProtocolValue(Keys.Header.App.activityClass, validActivityToResume?.className)
                putProtocolValue(Keys.Header.App.activityPackage, validActivityToResume?.packageName)
                // The token is sent only alongside an activity that survived both checks above;
                // otherwise it is null.
                putProtocolValue(Keys.Header.App.token, validActivityToResume?.let { options?.token })
            })
            putProtocolValue(Keys.Header.message, PersistableBundle().apply {
                // Chunk and reply fields are written only for a chunked request id; payload
                // encoding depends on the protocol passed in.
                if (requestId != null) {
                    putProtocolValue(Keys.Header.Message.id, requestId.id)
                    putProtocolValue(Keys.Header.Message.replyTo, requestId.replyTo?.code())
                    putProtocolValue(Keys.Header.Message.replyPolicy, requestId.replyPolicy())
                    putProtocolValue(Keys.Header.Message.chunk, requestId.chunk)
                    putProtocolValue(Keys.Header.Message.chunkCount, requestId.chunkCount)
                    putProtocolValue(Keys.Header.Message.payload, requestId.payload.encode(protocol))
                    putProtocolValue(Keys.Header.Message.timestamp, requestId.timestamp)
                    putProtocolValue(Keys.Header.Message.reference, requestId.reference)
                }
                // Written after the chunk block, so when both exist this reference is the last one
                // put under the shared reference key.
                putProtocolValue(Keys.Header.Message.reference, request?.reference)
                putProtocolValue(Keys.Header.Message.type, requestType.toString())
                putProtocolValue(Keys.Header.Message.locale, options?.locale?.toLanguageTag())
                // Null options count as false rather than being left out.
                putProtocolValue(Keys.Header.Message.processingUpdates, options?.processingUpdates == true)
                putProtocolValue(Keys.Header.Message.settingsEnabled, isEnabled(clientManager.settings))
                putProtocolValue(Keys.Header.Message.switchBackTimeout, options?.switchBackTimeout)
            })
        }
        return header
    }

    /**
     * Convenience wrapper that builds a request into a new, empty header bundle.
     */
    fun fillRequestBundle(
        sessionId: String?,
        requestId: ChunkedData?,
        request: Request2?,
        options: RequestOptions?,
        requestType: RenbezaStatus,
        protocol: Protocol
    ) = toRequestBundle(sessionId, requestId, request, options, requestType, PersistableBundle(), protocol)

    /**
     * Returns null for null or empty input, for a missing type key, and for a name that
     * RenbezaStatus.valueOf rejects.
     */
    fun readRequestType(data: PersistableBundle?, protocol: Protocol): RenbezaStatus? {
        val log = log
        if (data == null || data.isEmpty) return null
        try {
            val requestType = data.getProtocolValue(Keys.Header.Message.type)

            return if (requestType != null) RenbezaStatus.valueOf(requestType) else null

        } catch (th: Throwable) {
            // valueOf throws for unknown names; the error is logged at level 6 with the bundle and
            // throwable as format arguments, and null is returned.
            log?.log(6, th, "__5373A1CDD825E982CE083C214308F1BD7BB901592987E912E9377917563CCD23__%s__563119C54C4A0DB34CF800BF9804B698__%s", arrayOf<Any?>(data, th))
            return null
        }
    }

    /**
     * Builds a RemoteClientInfo from the descriptor section; packageName and targetApp come from
     * the caller rather than the bundle.
     */
    fun readDescriptor(data: PersistableBundle?, protocol: Protocol, packageName: String?, targetApp: RenbezaTargetApp?): RemoteClientInfo? {
        val log = log
        if (data == null || data.isEmpty) return null
        try {
            // Build info is assembled from four required values; if any required read fails, the
            // catch below turns the whole result into null.
            val buildInfo = BuildInfo(
                data.requireProtocolValue(Keys.Header.Descriptor.apiLevel, protocol),
                data.requireProtocolValue(Keys.Header.Descriptor.minApiLevel, protocol),
                data.requireProtocolValue(Keys.Header.Descriptor.release, protocol),
                data.requireProtocolValue(Keys.Header.Descriptor.revision, protocol))
            // Source and appId are read as optional, unlike the other descriptor fields.
            val source = data.getProtocolValue(Keys.Header.Descriptor.source)
            val sdkName = data.requireProtocolValue(Keys.Header.Descriptor.sdkName, protocol)
            val sdkVersion = data.requireProtocolValue(Keys.Header.Descriptor.sdkVersion, protocol)
            val code = data.requireProtocolValue(Keys.Header.Descriptor.versionCode, protocol)
            val appName = data.requireProtocolValue(Keys.Header.Descriptor.appName, protocol)
            val appVersion = data.requireProtocolValue(Keys.Header.Descriptor.appVersion, protocol)
            val appId = data.getProtocolValue(Keys.Header.Descriptor.appId)
            return RemoteClientInfo(buildInfo, source, sdkName, sdkVersion, code, packageName, appId, appName, appVersion, targetApp)
        } catch (th: Throwable) {
            log?.log(6, th, "__5373A1CDD825E982CE083C214308F1BD7BB901592987E912E9377917563CCD23__%s__563119C54C4A0DB34CF800BF9804B698__%s", arrayOf<Any?>(data, th))
            return null
        }
    }

    /**
     * Missing or empty data yields null unless new is true, in which case an empty bundle is
     * parsed and every capability falls back to its default.
     */
    fun readSession(data: PersistableBundle?, id: String?, descriptor: RemoteClientInfo?, new: Boolean, protocol: Protocol): RenbezaCapabilities? {
        val data = when {
            data == null || data.isEmpty -> {
                if (!new) return null
                PersistableBundle()
            }
            else -> data
        }
        // defaults collects one bit per fallback: 1 privileges, 2 methods, 4 locales, 8 schemes,
        // 0x10 currencies, 0x20 tipping variants, 0x40 features, 0x80 compatibility. An empty
        // bundle with new=true therefore sets all eight bits, 0xFF (255).
        return data.run {
            try {
                var logUuidSupported: Boolean? = getProtocolValue(Keys.Header.Capabilities.logUuidSupported)
                var malSupported: Boolean? = getProtocolValue(Keys.Header.Capabilities.malSupported)
                // Entries that fail lookup are skipped, and a list left empty is treated the same
                // as a missing one.
                var capabilities: List<Privilege>? = getProtocolValue(Keys.Header.Capabilities.privileges)
                    ?.mapNotNull { runCatching { lookupValue(it, Privilege::class.java) }.getOrNull() }
                    ?.let { if (it.isEmpty()) null else it }
                // Bit flags marking which values fell back to defaults
                var defaults = 0
                // With no usable privileges, a sender reporting log-UUID support gets an empty
                // list without the default bit; any other sender gets the protocol's default
                // privileges and bit 1.
                if (capabilities == null) {
                    if (logUuidSupported == true) {
                        capabilities = emptyList()
                    } else {
                        capabilities = PrivilegeDefaults.forProtocol(protocol)
                        defaults = 1
                    }
                }

                // defaults is still 0 here only when privileges came from the bundle or from the
                // log-UUID case. For protocols older than loginVersion, CONFIG then implies LOGIN,
                // unless log-UUID support is reported.
                if (defaults == 0 && protocol < loginVersion()) {
                    if (logUuidSupported != true && capabilities.contains(Privileges.CONFIG)) {
                        capabilities += Privileges.LOGIN
                    }
                }

                // The item count comes from the "s" entry when present, else from the bundle size.
                // A page section is parsed only when a page number key exists.
                val methods = getProtocolValue(Keys.Header.Capabilities.methods)?.let { methodsBundle ->
                    val count = methodsBundle.readValue("s", Int::class.java) ?: methodsBundle.size()
                    val page = methodsBundle.getProtocolValue(Keys.Lists.Page.page)?.let { pageNumber ->
                        val offset = methodsBundle.getProtocolValue(Keys.Lists.Page.offset) ?: 0
                        val total = methodsBundle.getProtocolValue(Keys.Lists.Page.total)
                        // Without an explicit flag, a page is complete once offset reaches total:
                        // offset 40 with total 40 gives true, and an absent total gives false.
                        val complete = methodsBundle.getProtocolValue(Keys.Lists.Page.complete) ?: (total != null && offset >= total)
                        val truncated = methodsBundle.getProtocolValue(Keys.Lists.Page.truncated) ?: false
                        val ordered = methodsBundle.getProtocolValue(Keys.Lists.Page.ordered) ?: true
                        // An out-of-range mode index throws inside the try and yields a null mode
                        // instead of failing the page.
                        val mode = methodsBundle.getProtocolValue(Keys.Lists.Page.mode)?.let { index ->
                            try {
                                PageMode.values()[index]
                            } catch (e: Exception) {
                                null
                            }
                        }
                        PagedList.Page(pageNumber, offset, total, truncated, complete, mode, ordered)
                    }
                    // Methods that fail to parse are skipped, so the list can be shorter than
                    // count.
                    val items = (0 until count).mapNotNullTo(ArrayList(count)) { index ->
                        runCatching { parseMethod(methodsBundle.getAt(index), protocol) }.getOrNull()
                    }
                    when {
                        // Page metadata forces a PagedList even when it holds no items; with no
                        // page and no items the result is null, which reaches the run below and
                        // sets bit 2.
                        page != null -> PagedList(items, page)
                        items.isNotEmpty() -> items
                        else -> null
                    }
                } ?: run {
                    defaults = defaults or 2
                    emptyList()
                }

                // Same layout and rules as methods, with bit 8 set when nothing usable is found.
                val schemes = getProtocolValue(Keys.Header.Capabilities.schemes)?.let { schemesBundle ->
                    val count = schemesBundle.readValue("s", Int::class.java) ?: schemesBundle.size()
                    val page = schemesBundle.getProtocolValue(Keys.Lists.Page.page)?.let { pageNumber ->
                        val offset = schemesBundle.getProtocolValue(Keys.Lists.Page.offset) ?: 0
                        val total = schemesBundle.getProtocolValue(Keys.Lists.Page.total)
                        val complete = schemesBundle.getProtocolValue(Keys.Lists.Page.complete) ?: (total != null && offset >= total)
                        val truncated = schemesBundle.getProtocolValue(Keys.Lists.Page.truncated) ?: false
                        val ordered = schemesBundle.getProtocolValue(Keys.Lists.Page.ordered) ?: true
                        val mode = schemesBundle.getProtocolValue(Keys.Lists.Page.mode)?.let { index ->
                            try {
                                PageMode.values()[index]
                            } catch (e: Exception) {
                                null
                            }
                        }
                        PagedList.Page(pageNumber, offset, total, truncated, complete, mode, ordered)
                    }
                    val items = (0 until count).mapNotNullTo(ArrayList(count)) { index ->
                        runCatching { parseScheme(schemesBundle.getAt(index), protocol) }.getOrNull()
                    }
                    when {
                        page != null -> PagedList(items, page)
                        items.isNotEmpty() -> items
                        else -> null
                    }
                } ?: run {
                    defaults = defaults or 8
                    emptyList()
                }

                // The default scheme id is matched against the parsed schemes, so an id whose
                // scheme failed to parse gives a null scheme.
                val scheme = getProtocolValue(Keys.Header.Capabilities.defaultScheme)?.let { schemeId ->
                    schemes.firstOrNull { schemeId == it.id }
                }
                val merchantName = getProtocolValue(Keys.Header.Capabilities.merchantName)
                val region = parseRegion(getProtocolValue(Keys.Header.Capabilities.region), protocol)

                val locales = getProtocolValue(Keys.Header.Capabilities.locales)
                    ?.mapNotNull { tag ->
                        runCatching {
                            // Tags whose locale has no country part are discarded, so "da" is
                            // dropped while "da-DK" is kept.
                            Locale.forLanguageTag(tag).takeIf { !it.country.isNullOrBlank() }
                        }.getOrNull()
                    }
                    ?.let { if (it.isEmpty()) null else it }
                    ?: run {
                        // With no usable locales, Denmark and United States locales are used and
                        // bit 4 is set.
                        defaults = defaults or 4
                        listOf(Country.Denmark.locale(), Country.UnitedStatesOfAmerica.locale())
                    }
                val locale = localeOf(region, locales)

                val currencies = getProtocolValue(Keys.Header.Capabilities.currencies)
                    ?.mapNotNull { runCatching { Currencies.get(it) }.getOrNull() }
                    ?.let { if (it.isEmpty()) null else it }
                    ?: run {
                        // With no recognised currency codes, the Danish currency and EUR are used
                        // and bit 0x10 is set.
                        defaults = defaults or 0x10
                        listOf(Country.Denmark.currency(), Currencies.of("EUR"))
                    }
                // Null when there is no region or the region has no country.
                val currency = region?.country?.currency()

                val tippingVariants = getProtocolValue(Keys.Header.Capabilities.tippingVariants)
                    ?.mapNotNull { runCatching { lookupValue(it, TippingVariant::class.java) }.getOrNull() }
                    ?.let { if (it.isEmpty()) null else it }
                    ?: run {
                        defaults = defaults or 0x20
                        emptyList()
                    }

                // An explicit feature list is used as sent, with duplicates removed. Otherwise bit
                // 0x40 is set, and protocols below featureSetVersion get 100, plus 110 from
                // extendedFeatureVersion upward. Later protocols get an empty set.
                val features: Set<Int> = getProtocolValue(Keys.Header.Capabilities.features)?.toSet() ?: run {
                    defaults = defaults or 0x40
                    LinkedHashSet<Int>().apply {
                        if (protocol < featureSetVersion()) {
                            add(100)
                            if (protocol >= extendedFeatureVersion()) {
                                add(110)
                            }
                            protocol.compareTo(loginVersion())
                        }
                    }
                }

                // Each key is resolved to a class through the client manager; entries with an
                // unknown type or an unrecognised value are dropped. A present but empty section
                // gives an empty map without bit 0x80.
                val compatibilities = getProtocolValue(Keys.Header.Capabilities.compatibility)?.let { compat ->
                    compat.keySet()?.mapNotNull { key ->
                        val type = client.clientManager.classFor(key.toTypeKey())
                        val compatibility = if (type != null) {
                            try {
                                // Uppercasing with Locale.ROOT makes the match ignore the sender's
                                // case and the device locale.
                                compat.getString(key)?.let { ClientCompatibility.valueOf(it.uppercase(Locale.ROOT)) }
                            } catch (e: Throwable) {
                                null
                            }
                        } else {
                            null
                        }
                        if (type != null && compatibility != null) type to compatibility else null
                    }?.toMap()
                } ?: run {
                    defaults = defaults or 0x80
                    emptyMap()
                }

                val merchant = parseMerchant(getProtocolValue(Keys.Header.Capabilities.merchant), merchantName, protocol)
                val terminal = parseTerminal(getProtocolValue(Keys.Header.Capabilities.terminal), protocol)
                // Without a timeout the session uses 600000 ms, that is 10 minutes.
                val timeout = getProtocolValue(Keys.Header.Capabilities.timeout) ?: 600000L
                // The region-derived locale is appended without a duplicate check.
                val allLocales = if (locale == null) locales else locales + locale
                // The region currency is added only when it is not already in the list, so the
                // currency list stays free of that duplicate.
                val allCurrencies = if (currency != null && !currencies.contains(currency)) currencies + currency else currencies

                RenbezaCapabilities(id, protocol, descriptor, logUuidSupported, malSupported, merchant, terminal, merchantName,
                    region, timeout, defaults, capabilities, methods, scheme, schemes, allLocales, allCurrencies,
                    tippingVariants, features, compatibilities)
            } catch (th: Throwable) {
                null
            }
        }
    }

    /**
     * The layout depends on the protocol. From versionInfoVersion onward, name and code are
     * optional, with fallbacks "N/A" and 0L, and only time is required. Older protocols read the
     * value under the code key as the name.
     */
    fun readVersion(data : PersistableBundle?, protocol: Protocol): Version? {
        val log = log
        if (data == null || data.isEmpty) return null
        try {
            return if (protocol >= versionInfoVersion()) {
                Version(
                    name = data.getProtocolValue(Keys.Header.Time.name)
                            ?: "N/A",
                    code = data.getProtocolValue(Keys.Header.Time.code) as? Long
                            ?: 0L,
                    time = data.requireProtocolValue(Keys.Header.Time.time, protocol))
            } else {
                // Both values are required together; the name comes from the code key, and a
                // non-String value fails the cast, which is caught and logged, and null is
                // returned.
                val (name, time) = data.requireProtocolValues(Keys.Header.Time.code, Keys.Header.Time.time, protocol)
                Version(
                    name = name as String,
                    time = time)
            }
        } catch (th: Throwable) {
            log?.log(6, th, "__5373A1CDD825E982CE083C214308F1BD7BB901592987E912E9377917563CCD23__%s__563119C54C4A0DB34CF800BF9804B698__%s", arrayOf<Any?>(data, th))
            return null
        }
    }

}
