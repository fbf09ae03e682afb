package app.bundle2

import android.content.ComponentName
import app.target.Descriptor
import io.renbeza.client.RenbezaTarget
import io.renbeza.client.RenbezaTargetApp
import io.renbeza.client.domain.Integrator

object RenbezaPackages {

    const val PACKAGE_PREFIX = "io.renbeza"

    val IS_DEBUG = false

    fun serverComponent(descriptor: Descriptor): ComponentName {
        return ComponentName(descriptor.packageName, "io.renbeza.ServerService")
    }

    fun serverComponentFor(app: RenbezaTargetApp): ComponentName {
        return serverComponent(app.toDescriptor())
    }

    fun Integrator.packageSuffix(): String {
        return resolveLabel(this.targetApps, this.label)
    }

    fun RenbezaTargetApp.toDescriptor(): Descriptor {
        return Descriptor(name, variant)
    }

    fun targetAppsFor(label: String? = null): List<RenbezaTargetApp> {
        return targetApps(label)
    }

    /**
     * Example: label "demo" gives packages under "io.renbeza.demo", while null gives "io.renbeza".
     * The list order runs from development to production.
     */
    fun targetApps(label: String?): List<RenbezaTargetApp> {
        // Prefix is "io.renbeza" for the default label, otherwise "io.renbeza.{label}".
        val prefix = label?.let { "$PACKAGE_PREFIX.$label" } ?: PACKAGE_PREFIX

        return listOfNotNull(
            // Debug SDK
            when (IS_DEBUG && label == null) {
                true -> RenbezaTargetApp(PACKAGE_PREFIX, RenbezaTarget.ANY, "softpaysdk")
                else -> null
            },
            // Development
            RenbezaTargetApp(prefix, RenbezaTarget.ANY, "dev"),
            // Internal testing
            RenbezaTargetApp(prefix, RenbezaTarget.ANY, "test"),
            // Quality assurance
            RenbezaTargetApp(prefix, RenbezaTarget.ANY, "qa"),
            // Staging
            RenbezaTargetApp(prefix, RenbezaTarget.ANY, "staging"),
            // Integration testing
            RenbezaTargetApp(prefix, RenbezaTarget.SANDBOX, "sandbox"),
            // Production
            RenbezaTargetApp(prefix, RenbezaTarget.PRODUCTION)
        )
    }

    /**
     * The prefix is character-wise, so it can end mid-segment. For example, "io.renbeza.a1" and
     * "io.renbeza.a2" give "a". A blank common prefix yields null.
     */
    fun List<String>?.lastCommonSegment(): String? {
        if (this.isNullOrEmpty()) {
            return null
        }

        var prefix: String? = null
        for (name in this) {
            prefix = prefix?.commonPrefixWith(name) ?: name
            if (prefix.isBlank()) {
                return null
            }
        }

        // Drop trailing periods.
        return prefix?.dropLastWhile { it == '.' }?.substringAfterLast('.')
    }

    /**
     * An explicit label wins. Otherwise the common segment of production packages is used, then
     * that of all packages. The segment "renbeza" means no suffix.
     */
    fun resolveLabel(apps: List<RenbezaTargetApp>?, label: String? = null): String {
        val suffix = (label
            ?: apps?.filter { it.target == RenbezaTarget.PRODUCTION }?.map { it.packageName }.lastCommonSegment()
            ?: apps?.map { it.packageName }.lastCommonSegment())
            ?.let {
                // Default => no suffix.
                if (it == "renbeza") {
                    null
                } else {
                    when (it.endsWith("client")) {
                        // Drops "client" (6 characters), then any trailing dashes. For example,
                        // "demo-client" becomes "demo", giving "renbeza@demo-client".
                        true -> it.dropLast(6)
                        else -> it
                    }.dropLastWhile { c ->
                        c == '-'
                    }
                }
            }

        return when {
            suffix == null || suffix.isBlank() -> "renbeza@client"
            else -> "renbeza@$suffix-client"
        }
    }
}
