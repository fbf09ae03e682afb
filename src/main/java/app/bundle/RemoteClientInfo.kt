/*
 * Describes a remote client app and its SDK at the REMOTE tier, and checks at construction that
 * the app package matches the target app.
 */
package app.bundle

import app.lifecycle.SdkVersion
import app.lifecycle.versionOf
import io.renbeza.client.RenbezaTargetApp
import io.renbeza.client.Tier

class RemoteClientInfo(
    val version: SdkVersion,
    merchant: String,
    sdkName: String,
    sdkVersion: String,
    private val sdkBuild: Int,
    appPackage: String,
    appId: String,
    appName: String,
    appVersion: String,
    val targetApp: RenbezaTargetApp
) : BaseDescriptor(Tier.REMOTE, merchant) {

    init {
        // A mismatch throws IllegalArgumentException before the overridden properties below are
        // set.
        if (appPackage != targetApp.packageName)
            throw IllegalArgumentException("!$appPackage != $targetApp")
    }

    override val sdkName = sdkName
    override val sdkVersion = sdkVersion
    override val appPackage = appPackage
    override val appId = appId
    override val appName = appName
    override val appVersion = appVersion
    /**
     * A zero build is left out, giving for example "kit: 2.1.0" rather than "kit: 2.1.0 (45)".
     */
    override val sdk = if (sdkBuild == 0) "$sdkName: $sdkVersion" else "$sdkName: $sdkVersion ($sdkBuild)"

    override fun sdkVersionAtLeast(major: Int, minor: Int, patch: Int): Boolean = version >= versionOf(major, minor, patch)
}
