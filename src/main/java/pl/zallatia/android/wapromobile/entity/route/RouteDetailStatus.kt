/*
 * Maps the integer visit status codes to enum entries. Each entry carries a description read from
 * the application's string resources when the enum class is first initialised.
 * Application.getInstance() must therefore be usable before any status is touched.
 */
package pl.zallatia.android.wapromobile.entity.route

import pl.zallatia.android.wapromobile.Application
import pl.zallatia.android.wapromobile.R

enum class RouteDetailStatus(val value: Int, val description: String) {
    NotCommenced(0, Application.getInstance().application.resources.getString(R.string.RouteDetailStatusNotCommenced)),
    Commenced(1, Application.getInstance().application.resources.getString(R.string.RouteDetailStatusCommenced)),
    Finished(2, Application.getInstance().application.resources.getString(R.string.RouteDetailStatusFinished)),
    LockNoVisit(3, Application.getInstance().application.resources.getString(R.string.RouteDetailStatusLockNoVisit)),
    ClosedOffPlan(4, Application.getInstance().application.resources.getString(R.string.RouteDetailStatusOffPlan)),
    New(99, Application.getInstance().application.resources.getString(R.string.RouteDetailStatusNew));

    companion object {
        @JvmStatic
        fun getStatus(value: Int) = RouteDetailStatus.entries.firstOrNull { it.value == value }
    }
}
