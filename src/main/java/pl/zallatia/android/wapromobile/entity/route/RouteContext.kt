/*
 * Integer-coded contexts for route lookups; getRouteContext falls back to NoContext for unknown
 * codes.
 */
package pl.zallatia.android.wapromobile.entity.route

enum class RouteContext(val value: Int) {
    NoContext(0),
    Route(1),
    RouteDetail(2);

    companion object {
        @JvmStatic
        fun getRouteContext(value: Int): RouteContext = RouteContext.entries.firstOrNull { it.value == value } ?: NoContext
    }
}
