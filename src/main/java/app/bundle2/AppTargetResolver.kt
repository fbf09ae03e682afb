/*
 * Builds a map from package name to the integrator's configured target apps, then uses it to
 * answer lookups by package or component and to seed a remote search for Service components. The
 * map is computed once, on first use, from the explicit targetApps list, or from
 * label.targetAppsFor() when that list is null. remoteNames filters the apps by target and
 * converts each one to a descriptor. It is read only when the lazy search is first built.
 * findInstalledApps runs that search, passes each result's package through ClientUtil.ifAvailable,
 * and maps non-null results back through findApp.
 */
package app.bundle2

import android.app.Service
import android.content.ComponentName
import android.content.Intent
import app.bundle.Client2
import app.bundle.ClientSession
import app.lifecycle.lifecycleString
import app.remote.RemoteName
import app.remote.RemoteResolver
import app.remote.RemoteSearch
import app.remote.SearchOptions
import io.renbeza.client.ClientUtil
import io.renbeza.client.RenbezaTarget
import io.renbeza.client.RenbezaTargetApp

/**
 * Resolves which installed apps can serve as Renbeza targets; the target filter defaults to the
 * integrator's configured target.
 */
class AppTargetResolver(
    val client: Client2,
    val target: RenbezaTarget = client.clientOptions.integrator.target
) : RemoteResolver {

    override fun toIntent(
        options: SearchOptions,
        name: RemoteName?,
        element: Any
    ): Intent {
        // The Intent carries only the component of the given name; when name is null the component
        // stays null.
        return Intent().apply {
            component = name?.serverComponent
        }
    }

    private val appsByPackage: Map<String, RenbezaTargetApp> by lazy {
        with(client.clientOptions.integrator) {
            (targetApps ?: label.targetAppsFor()).associateBy { it.packageName }
        }
    }

    // Recomputed on every access from the current target filter.
    private val remoteNames: Array<RemoteName>
        get() = (when (target) {
            // ANY keeps every configured app, and any other target keeps only apps with that exact
            // target.
            RenbezaTarget.ANY -> appsByPackage.values
            else -> appsByPackage.values.filter { it.target == target }
        }).map { it.toDescriptor() }.toTypedArray()

    /**
     * The search is built once, on first access, so the remote names are evaluated a single time
     * here.
     */
    private val service: RemoteSearch<Service> by lazy {
        RemoteSearch(
            SearchOptions(ClientSession.Default(client), invalidate = true, debug = isDebug, *remoteNames),
            Service::class.java,
            this
        )
    }

    fun findAppByComponent(componentName: ComponentName): RenbezaTargetApp {
        return findApp(componentName.packageName)
    }

    fun findApp(packageName: String): RenbezaTargetApp {
        // A package that is not configured gets a fresh RenbezaTargetApp with target ANY, and this
        // app is not stored in the map.
        return appsByPackage.get(packageName) ?: RenbezaTargetApp(packageName, RenbezaTarget.ANY)
    }

    fun findInstalledApps(): Set<RenbezaTargetApp> {
        return service.findAll().mapNotNull { ClientUtil.ifAvailable(it.`package`) { pkg -> findApp(pkg) } }.toSet()
    }

    override fun toString(): String {
        // The string reports how many apps are configured and which distinct targets they use.
        return lifecycleString(appsByPackage.size, appsByPackage.values.groupBy { it.target }.keys)
    }
}
