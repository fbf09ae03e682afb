/*
 * Provides shared equality, app labelling and multi-format rendering for the sealed
 * RenbezaDescriptor subtypes. The parsed version, debug description and JSON label are each
 * computed lazily and then kept. fillFields writes one common field set into JSON, bundle or CSV
 * outputs and adds API fields for ApiDescriptor or targetApp for RemoteClientInfo. toOutput
 * chooses among these by the delegated output type, and any other type renders itself.
 */
package app.bundle

import android.os.PersistableBundle
import app.lifecycle.Version
import app.lifecycle.toDebugString
import app.lifecycle.versionOf
import io.renbeza.client.Descriptor
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.OutputUtil
import io.renbeza.client.Tier
import java.util.Objects

internal sealed class BaseDescriptor(final override val origin: Tier, final override val merchant: String) : RenbezaDescriptor {

    /**
     * PUBLICATION mode lets racing threads each run the initializer, but only the first stored
     * result is ever returned.
     */
    private val versionLazy = lazy(LazyThreadSafetyMode.PUBLICATION) { versionOf(appVersion) }

    private val descriptionLazy = lazy(LazyThreadSafetyMode.PUBLICATION) {
        describe(this)
    }

    private val labelLazy = lazy(LazyThreadSafetyMode.PUBLICATION) {
        toShortString(this)
    }

    val label: String
        get() = labelLazy.value

    val description: String
        get() = descriptionLazy.value

    /**
     * Nullable because versionOf(appVersion) may give null, in which case appVersionAtLeast
     * answers null instead of false.
     */
    val version: Version?
        get() = versionLazy.value

    override fun appVersionAtLeast(major: Int, minor: Int, patch: Int): Boolean? {
        // True when the stored version orders at or after major.minor.patch by Version's
        // compareTo.
        return version?.let { it.compareTo(versionOf(major, minor, patch)) >= 0 }
    }

    final override fun immutable(): Boolean {
        return true
    }

    @Suppress("UNCHECKED_CAST")
    final override fun <T> toOutput(type: OutputType<T>, index: Int?, logLevel: Int?, tag: String?): T {
        // STRING and JSON return cached values, while SHORT_STRING, CSV and BUNDLE are rebuilt on
        // every call.
        return when (OutputUtil.delegate(type)) {
            OutputTypes.STRING -> description as T
            OutputTypes.SHORT_STRING -> toAppSdkLabel(this) as T
            OutputTypes.JSON -> label as T
            OutputTypes.CSV -> toCsv(this, index) as T
            OutputTypes.BUNDLE -> toBundle(this) as T
            else -> type.render(this, index, logLevel, tag)
        }
    }

    final override fun toString(): String {
        return description
    }

    override fun equals(other: Any?): Boolean {
        // Requires the exact same runtime class, so instances of different subclasses with equal
        // fields are never equal.
        if (other?.javaClass != javaClass) {
            return false
        } else if (this === other) {
            return true
        }

        other as RenbezaDescriptor

        // Origin is compared here but left out of hashCode, which stays consistent because equal
        // objects still share sdk and app.
        return (sdk == other.sdk
                && app == other.app
                && origin == other.origin)
    }

    override val app: String
        get() {
            val appId = appId
            // For example, appName "Demo", appVersion "2.0" and appId "42" give "Demo: 2.0 (42)",
            // and a null or blank appId gives "Demo: 2.0".
            return if (!appId.isNullOrBlank()) {
                "$appName: $appVersion ($appId)"
            } else {
                "$appName: $appVersion"
            }
        }

    override fun hashCode(): Int {
        return Objects.hash(sdk, app)
    }

    private companion object {

        private fun describe(descriptor: Descriptor): String {
            // API descriptors list API levels and pass usingApiLabel, and other descriptors lead
            // with merchant instead.
            return if (descriptor is ApiDescriptor) {
                descriptor.toDebugString("Descriptor", arrayOf<Any?>(
                        descriptor.sdk,
                        descriptor.app,
                        descriptor.origin,
                        descriptor.api,
                        descriptor.apiMinimum,
                        descriptor.apiTarget
                ), descriptor.usingApiLabel)
            } else {
                descriptor.toDebugString("Descriptor", arrayOf<Any?>(
                        descriptor.merchant,
                        descriptor.sdk,
                        descriptor.app,
                        descriptor.origin
                ))
            }
        }

        /**
         * Fields are written in a fixed order, and merchant is the only one passed with an
         * explicit false flag to put.
         */
        fun <T> fillFields(format: Output<T>, descriptor: Descriptor, level: Int? = null): Output<T> {

            format.put("sdkVersion", descriptor.sdkVersion)
            format.put("sdkName", descriptor.sdkName)
            format.put("sdk", descriptor.sdk)

            format.put("appPackage", descriptor.appPackage)
            format.put("appId", descriptor.appId)
            format.put("appVersion", descriptor.appVersion)
            format.put("appName", descriptor.appName)
            format.put("app", descriptor.app)
            format.put("origin", descriptor.origin)

            format.put("merchant", descriptor.merchant, false)

            // The ApiDescriptor check runs first, so a descriptor that is also RemoteClientInfo
            // gets API fields and no targetApp.
            if (descriptor is ApiDescriptor) {
                format.put("api", descriptor.api)
                format.put("apiMinimum", descriptor.apiMinimum)
                format.put("apiTarget", descriptor.apiTarget)
                format.put("apiRelease", descriptor.apiRelease)
            } else if (descriptor is RemoteClientInfo) {
                format.put("targetApp", descriptor.targetApp)
            }
            return format
        }

        private fun toAppSdkLabel(descriptor: Descriptor): String {
            return descriptor.app + " / " + descriptor.sdk
        }

        private fun toShortString(descriptor: Descriptor): String {
            return fillFields(JsonOutput(), descriptor).value
        }

        private fun toBundle(descriptor: Descriptor): PersistableBundle {
            return fillFields(BundleOutput(), descriptor).value
        }

        /**
         * CSV is the only format that takes the index, which goes both to the output's constructor
         * and to fillFields.
         */
        private fun toCsv(descriptor: Descriptor, level: Int?): String {
            return fillFields(CsvOutput(index = level), descriptor, level).value
        }
    }

}
