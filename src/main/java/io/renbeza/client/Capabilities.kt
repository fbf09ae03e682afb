package io.renbeza.client

import io.renbeza.client.domain.Acquirer
import io.renbeza.client.domain.Aid
import io.renbeza.client.domain.PaymentServiceProvider
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Store
import io.renbeza.client.domain.TippingVariant
import io.renbeza.client.meta.Compatibility
import io.renbeza.client.meta.Outcome
import io.renbeza.client.meta.RenbezaSdk
import java.util.Currency
import java.util.Locale

/**
 * Both contains overloads and the get overloads are operators, so callers can write action in
 * capabilities or capabilities[aid]. The two-argument get returns its default only when the lookup
 * gives null, and the default may itself be null.
 */
interface Capabilities : Output {

    /**
     * The target, as given by [targetApp].
     */
    val target: RenbezaTarget
        get() = targetApp.target

    /**
     * The target app configuration of this result.
     */
    val targetApp: RenbezaTargetApp

    /**
     * The client interface compatibility level.
     */
    val compatibility: ClientCompatibility?

    /**
     * The supported actions and their compatibility levels.
     */
    val supportedActions: Map<Class<out Action<*>>, ClientCompatibility>?

    /**
     * Whether the given [action] is supported.
     *
     * @param action the action
     * @return true when supported
     */
    operator fun contains(action: Class<out Action<*>>): Boolean

    /**
     * Whether the given [privilege] is present.
     *
     * @param privilege the privilege
     * @return true when present
     */
    operator fun contains(privilege: Privilege): Boolean

    /**
     * The descriptor.
     */
    val descriptor: Descriptor?

    /**
     * The current terminal's PSP setup.
     */
    val paymentServiceProvider: PaymentServiceProvider?

    /**
     * The current terminal's acquirer setup.
     */
    val acquirer: Acquirer?

    /**
     * The current store
     */
    val store: Store?

    /**
     * The current terminal id
     */
    val terminalId: String?

    /**
     * The set of privileges.
     */
    val privileges: Set<Privilege>?

    /**
     * The registered AIDs
     */
    val supportedApplicationIds: Map<String, Aid>?

    /**
     * The supported currencies
     */
    val supportedCurrencies: Set<Currency>?

    /**
     * The registered [Scheme]s
     */
    val supportedSchemes: Set<Scheme>?

    /**
     * The registered [TippingVariant]s.
     */
    @Compatibility(
        operator = RenbezaSdk.LessThan,
        version = "1.9.14",
        outcome = Outcome.DEFAULT,
        note = "empty (not supported)"
    )
    /**
     * Per the Compatibility annotation, targets below the stated SDK version yield an empty set,
     * and callers should not read that as having no tipping variants configured.
     */
    val supportedTippingVariants: Set<TippingVariant>?

    /**
     * The default [Scheme].
     */
    val defaultScheme: Scheme?

    /**
     * The [Aid] for the application id [aid], or null.
     *
     * @param aid the application id
     * @return the [Aid] or null
     */
    operator fun get(aid: String): Aid?

    /**
     * The [Aid] for the application id [aid], or when null [default].
     *
     * @param aid the application id
     * @param default the default value
     * @return the [Aid] or [default], which also may be null
     */
    operator fun get(aid: String, default: Aid?) = get(aid) ?: default

    /**
     * The [Scheme] for [schemeId], or null.
     *
     * @param schemeId the scheme id
     * @return the [Scheme] or null
     */
    operator fun get(schemeId: Int?): Scheme?

    /**
     * The [Scheme] for [schemeId], or when null [default].
     *
     * @param schemeId the scheme id
     * @param default the default value
     * @return the [Scheme] or [default], which also may be null
     */
    operator fun get(schemeId: Int?, default: Scheme?) = get(schemeId) ?: default

    /**
     * Whether the current client is authenticated or not.
     */
    @Deprecated("As of 1.5.4, use Readiness.authenticated", ReplaceWith("readiness.authenticated"))
    val authenticated: Boolean?

    /**
     * Whether the current client is locked or not.
     */
    @Deprecated("As of 1.5.4, use Readiness.locked", ReplaceWith("readiness.locked"))
    val locked: Boolean?

    val readiness: Readiness?

    /**
     * The interval at which an action that is being aborted should be retried.
     */
    val cancellationInterval: Long

    /**
     * The client supported locales
     */
    @Compatibility(
        operator = RenbezaSdk.LessThan,
        version = "1.9.12",
        outcome = Outcome.SUPPORTED,
        note = "limited"
    )
    /**
     * Per the Compatibility annotation, targets below the stated SDK version support this only in
     * a limited form, so the set may be incomplete.
     */
    val supportedLocales: Set<Locale>?

    /**
     * The client supported localised text constants
     */
    val supportedLocalisedTextIds: Set<Int>?

    override fun immutable(): Boolean

    /**
     * Returns the form selected by type; index, logLevel and tag may all be null.
     */
    override fun <T> toOutput(
        type: OutputType<T>,
        index: Int?,
        logLevel: Int?,
        tag: String?,
    ): T

}
