/*
 * Models a route: a user's planned visits for a date, held as a list of RouteDetail entries. The
 * static finders build an EntityIdentity keyed on RouteId or RouteDate and pass it with a
 * RouteContext to RouteRepository. The instance methods answer questions over the visit list:
 * whether a customer is on it, and how many visits have a given status. They also finish every
 * visit in a given status and test whether a proposed time overlaps another visit. Visits enter
 * only through addAllRouteDetails and are exposed as a plain List.
 */
package pl.zallatia.android.wapromobile.entity.route

import ZallaTia.Common.ApplicationContext
import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityIdentity
import ZallaTia.Common.Exception.LibraryException
import java.util.Calendar
import java.util.Date
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType
import pl.zallatia.android.wapromobile.repository.route.RouteRepository

class Route : BasePersistanceEntityElement {
    var routeId: Int? = null
    var userId: Int? = null
    var routeDate: Date? = null
    /**
     * The setter is given the JVM name setisApproved for Java callers.
     */
    @set:JvmName("setisApproved")
    var isApproved: Boolean? = null

    private val _routeDetails = mutableListOf<RouteDetail>()

    val routeDetails: List<RouteDetail>
        get() = _routeDetails


    /**
     * Uses the shared companion Entity descriptor.
     */
    constructor() : super(_entity) {
    }

    constructor(entity: Entity?) : super(entity) {
    }

    constructor(entity: Entity?, identity: EntityIdentity) : this(entity) {
        this.identity = identity
    }

    /**
     * The identity is keyed on RouteId with the given value, even when that value is null.
     */
    constructor(routeId: Int?, userId: Int?, routeDate: Date?, approved: Boolean?) : this(_entity, EntityIdentity("RouteId", routeId)) {
        this.routeId = routeId
        this.userId = userId
        this.routeDate = routeDate
        this.isApproved = approved
    }

    companion object {
        /**
         * One descriptor object is shared by every Route built through the no-argument or key
         * constructors.
         */
        private val _entity = Entity(EntityType.Route.value)

        @JvmStatic
        @JvmOverloads
        @Throws(LibraryException::class, Exception::class)
        fun find(routeId: Int?, routeContext: RouteContext = RouteContext.NoContext): Route? {
            val entityIdentity = EntityIdentity().apply {
                addValue("RouteId", routeId)
            }
            // A result that is not a Route makes the cast throw ClassCastException; null passes
            // through.
            return RouteRepository(null).find(entityIdentity, routeContext) as Route?
        }

        @JvmStatic
        @JvmOverloads
        @Throws(LibraryException::class, Exception::class)
        fun find(roueDate: Date?, routeContext: RouteContext = RouteContext.NoContext): Route? {
            // The lookup key is the route date alone, not the user.
            val entityIdentity = EntityIdentity().apply {
                addValue("RouteDate", roueDate)
            }
            return RouteRepository(null).find(entityIdentity, routeContext) as Route?
        }

        @JvmStatic
        @Throws(Exception::class)
        fun getPlannedVisitInDate(date: Date?): Int = RouteRepository(null).getPlannedVisitOnDate(date)
    }

    fun addAllRouteDetails(routeDetails: List<RouteDetail>) {
        routeDetails.forEach { routeDetail ->
            _routeDetails.add(routeDetail)
        }
    }

    /**
     * A null id returns false without scanning the visits.
     */
    fun hasCustomerInside(customerId: Int?) = customerId != null && _routeDetails.any { customerId == it.customerId }

    @Throws(Exception::class)
    fun setDefaults() {
        routeId = null
        userId = ApplicationContext.getInstance().applicationInfo.getUserId()
        isApproved = false
        // The date is derived by RouteDetail.GenRouteDate from the current moment.
        routeDate = RouteDetail.GenRouteDate(Date())
    }

    /**
     * A null status counts as 0, which is NotCommenced. A code with no enum entry maps to null and
     * never matches.
     */
    fun isExistsVisitsWithStatus(status: RouteDetailStatus) = _routeDetails.any { RouteDetailStatus.getStatus(it.status ?: 0) == status }

    fun countVisit(status: RouteDetailStatus) = _routeDetails.count { RouteDetailStatus.getStatus(it.status ?: 0) == status }

    @Throws(Exception::class)
    fun finishAllVisits(sourceStatus: RouteDetailStatus) {
        // Visits in other statuses are left untouched.
        _routeDetails.forEach { routeDetail ->
            if (RouteDetailStatus.getStatus(routeDetail.status ?: 0) == sourceStatus) {
                routeDetail.finish()
            }
        }
    }

    @Throws(Exception::class)
    fun finishAllVisitsLockNoVisit(sourceStatus: RouteDetailStatus) {
        _routeDetails.forEach { routeDetail ->
            if (RouteDetailStatus.getStatus(routeDetail.status ?: 0) == sourceStatus) {
                routeDetail.finishLockNoVisit()
            }
        }
    }

    /**
     * Treats each visit as lasting the route plan increment minus one minute, and compares only
     * the time of day. The entry with the same routeId and customerId is skipped, so rescheduling
     * a visit does not conflict with its old slot.
     */
    @Throws(Exception::class)
    fun isHourBusy(hour: Int, minute: Int, routeId: Int?, customerId: Int?): Boolean {
        _routeDetails.forEach { routeDetail ->
            // the visit being checked does not collide with itself
            if (routeId == routeDetail.routeId && customerId == routeDetail.customerId) {
                return@forEach
            }

            // With the default of 15, visitLength is 14, so a visit at 10:00 spans 10:00–10:14,
            // and 10:15 is free for the next one.
            val visitLength = ParameterManager.getInteger(ParameterType.RoutePlanHourIncrement, 15).toInt() - 1

            // Year, month and day are set to zero on all four calendars, so only hour and minute
            // differ between them.
            val fromVisitCalendar = Calendar.getInstance().apply {
                set(0, 0, 0, hour, minute)
            }
            val toVisitCalendar = Calendar.getInstance().apply {
                set(0, 0, 0, hour, minute)
                add(Calendar.MINUTE, visitLength)
            }
            val fromRouteVisitCalendar = Calendar.getInstance().apply {
                set(0, 0, 0, routeDetail.hourPlan.hours, routeDetail.hourPlan.minutes)
            }
            val toRouteVisitCalendar = Calendar.getInstance().apply {
                set(0, 0, 0, routeDetail.hourPlan.hours, routeDetail.hourPlan.minutes)
                add(Calendar.MINUTE, visitLength)
            }

            // busy when the start or the end of the new visit falls within an existing visit
            if ((fromVisitCalendar.after(fromRouteVisitCalendar) && fromVisitCalendar.before(toRouteVisitCalendar)) || fromVisitCalendar.compareTo(fromRouteVisitCalendar) == 0 || fromVisitCalendar.compareTo(toRouteVisitCalendar) == 0 ||
                    (toVisitCalendar.after(fromRouteVisitCalendar) && toVisitCalendar.before(toRouteVisitCalendar)) || toVisitCalendar.compareTo(fromRouteVisitCalendar) == 0 || toVisitCalendar.compareTo(toRouteVisitCalendar) == 0)
                // Example with an increment of 15: an existing visit spans 10:00–10:14. A new
                // visit at 10:10 starts inside it and is busy. A new visit at 10:15 starts after
                // 10:14, so it does not collide.
                return true
        }
        // Reached when no other visit overlaps, including when the list is empty.
        return false
    }
}
