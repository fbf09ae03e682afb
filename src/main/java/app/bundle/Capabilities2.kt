/*
 * Merges two capability snapshots and decides whether a fresh readiness check is due. merge calls
 * pick once per flag. Each call chooses which snapshot supplies that value and clears the flag
 * when the newer snapshot lacks it. merge then adds the store's default locale and currency to the
 * supported lists. The nullable hasCapability extension treats a missing snapshot as supporting
 * everything.
 */
package app.bundle

import app.settings.Hash
import io.renbeza.client.domain.Country
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

/**
 * Each flag is its own bit of capabilityFlags, so flags can be OR-ed together and merge can clear
 * one with and/inv.
 */
const val FLAG_PRIVILEGE = 1 // 0x00000001
const val FLAG_APPLICATION_IDS = 1 shl 1 // 0x00000002
const val FLAG_LOCALES = 1 shl 2 // 0x00000004
const val FLAG_SCHEMES = 1 shl 3 // 0x00000008
const val FLAG_CURRENCIES = 1 shl 4 // 0x00000010
const val FLAG_TIPPING_VARIANTS = 1 shl 5 // 0x00000020
const val FLAG_LOCALISED_TEXT_IDS = 1 shl 6 // 0x00000040
const val FLAG_ACTIONS = 1 shl 7 // 0x00000080

/**
 * True when there is no snapshot, when it is not ready or is restricted, or when its lastUpdated
 * is more than 15 minutes (900,000 ms) before now.
 */
fun needsReadiness(base: RenbezaCapabilities?): Boolean =
    base == null
        || base.readiness?.ready != true
        || !base.unrestricted
        || System.currentTimeMillis() - base.lastUpdated > TimeUnit.MINUTES.toMillis(15L)

// Takes the value from the other capabilities only when both support the flag, otherwise drops the flag
fun <T> RenbezaCapabilities.pick(other: RenbezaCapabilities, flags: Ref.IntRef, flag: Int, fn: (RenbezaCapabilities) -> T): T =
    when {
        hasCapability(flag) -> when {
            other.hasCapability(flag) -> other
            else -> this
        }

        else -> {
            // For example, with base bits 0x06 (application ids and locales) and a newer snapshot
            // lacking FLAG_LOCALES, the bits become 0x02, and the locales list still comes from
            // the newer snapshot.
            flags.element = flags.element and flag.inv() // drop flag
            this
        }
    }.let(fn)

/**
 * Yields null for a null hash, a missing country or locale, or a locale whose language is blank or
 * the undetermined tag "und".
 */
fun Hash?.localeOf(): Locale? =
    this
        ?.country
        ?.locale()
        ?.takeIf { it.language?.isNotBlank() == true && it.language != "und" }

/**
 * Returns a locale to append to supportedLocales, or null. A store locale whose language is
 * already supported is kept as it is; for example, de_AT is kept when de_DE is supported.
 * Otherwise Country.get supplies an English locale, falling back to Locale.ENGLISH. The final
 * takeIf returns null when the locale is already listed, so merge adds no duplicate.
 */
fun Hash?.localeFor(supportedLocales: Collection<Locale>): Locale? =
    localeOf()
        ?.let {
            when {
                supportedLocales.map(Locale::getLanguage).contains(it.language) -> it
                else -> Country.get(it)?.locale("en") ?: Locale.ENGLISH
            }
        }
        ?.takeIf { it !in supportedLocales }

fun merge(base: RenbezaCapabilities?, capabilities: RenbezaCapabilities?): RenbezaCapabilities? =
    when {
        base == null -> capabilities
        capabilities == null -> base
        else -> {
            // The shared mutable int lets each pick call clear bits in one value. Because it
            // starts from base's flags and bits are only cleared, a flag that base lacks stays
            // off.
            val flags = Ref.IntRef().apply { element = base.capabilityFlags }

            val acquirerPrivileges = capabilities.pick(base, flags, FLAG_PRIVILEGE) { it.privilege }
            val acquirerApplicationIds = capabilities.pick(base, flags, FLAG_APPLICATION_IDS) { it.applicationIds.values }
            val supportedSchemes = capabilities.pick(base, flags, FLAG_SCHEMES) { it.supportedSchemes }
            val supportedLocales = capabilities.pick(base, flags, FLAG_LOCALES) { it.supportedLocales }
            val supportedLocalisedTextIds = capabilities.pick(base, flags, FLAG_LOCALISED_TEXT_IDS) { it.supportedLocalisedTextIds }
            val supportedCurrencies = capabilities.pick(base, flags, FLAG_CURRENCIES) { it.supportedCurrencies }
            val supportedTippingVariants = capabilities.pick(base, flags, FLAG_TIPPING_VARIANTS) { it.supportedTippingVariants }
            val compatibilities = capabilities.pick(base, flags, FLAG_ACTIONS) { it.supportedActions }

            // The preferred default scheme (newer snapshot first) is kept only if it is in the
            // merged scheme list; otherwise defaultScheme is null.
            val defaultScheme = supportedSchemes.find { it == (capabilities.defaultScheme ?: base.defaultScheme) }
            val storeConfig = capabilities.storeConfig ?: base.storeConfig
            val defaultCurrency = storeConfig?.country?.currency()
            val defaultLocale = storeConfig.localeFor(supportedLocales)

            // id2, protocol, descriptorData and cancellationInterval always come from the newer
            // snapshot, even when null; the other nullable fields fall back to base. When the
            // result equals base, base itself is returned.
            RenbezaCapabilities(
                id2 = capabilities.id2,
                protocol = capabilities.protocol,
                descriptorData = capabilities.descriptorData,
                authenticated = capabilities.authenticated ?: base.authenticated,
                locked = capabilities.locked ?: base.locked,
                acquirerSettings = capabilities.acquirerSettings ?: base.acquirerSettings,
                paymentServiceProvider = capabilities.paymentServiceProvider ?: base.paymentServiceProvider,
                terminalId = capabilities.terminalId ?: base.terminalId,
                storeConfig = storeConfig,
                cancellationInterval = capabilities.cancellationInterval,
                capabilityFlags = flags.element,
                privilege = acquirerPrivileges,
                supportedApplicationIds = acquirerApplicationIds,
                defaultScheme = defaultScheme,
                supportedSchemes = supportedSchemes,
                supportedLocales = if (defaultLocale == null) supportedLocales else supportedLocales + defaultLocale,
                supportedCurrencies = if (defaultCurrency != null && defaultCurrency !in supportedCurrencies) supportedCurrencies + defaultCurrency else supportedCurrencies,
                supportedTippingVariants = supportedTippingVariants,
                supportedLocalisedTextIds = supportedLocalisedTextIds,
                supportedActions = compatibilities,
            ).takeIf { it != base } ?: base
        }
    }

/**
 * A null receiver counts as having every capability; a non-null receiver uses the member
 * hasCapability.
 */
fun RenbezaCapabilities?.hasCapability(flag: Int) =
    this?.hasCapability(flag) ?: true

fun RenbezaCapabilities?.lacksCapability(flag: Int) =
    !hasCapability(flag)
