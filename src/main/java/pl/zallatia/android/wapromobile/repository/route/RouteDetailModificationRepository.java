/*
 * Copies or moves one day's planned visits to another day. It reads the source route, makes sure
 * the target route is stored, and saves a new visit for each matching one through
 * RouteDetailRepository. A move also deletes each original visit after its copy is saved. modify
 * marks the request Unchanged whether or not a source route was found.
 */
package pl.zallatia.android.wapromobile.repository.route;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Repository.RepositoryIdentity;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import pl.zallatia.android.wapromobile.entity.route.Route;
import pl.zallatia.android.wapromobile.entity.route.RouteContext;
import pl.zallatia.android.wapromobile.entity.route.RouteDetail;
import pl.zallatia.android.wapromobile.entity.route.RouteDetailModification;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * Kopiowanie (OperationId 1) albo przenoszenie (2) wizyt z dnia źródłowego na dzień docelowy:
 * wszystkich (RouteKindId -1) albo jednego rodzaju kontaktu. Godziny wizyt zostają, zmienia się dzień.
 */
public class RouteDetailModificationRepository extends BaseDbEntityRepository<EntityElement> {

    public RouteDetailModificationRepository(RepositoryIdentity repositoryIdentity) {
        super(repositoryIdentity);
    }

    @Override
    public EntityElement find(EntityIdentity identity) {
        return null;
    }

    @Override
    public EntityElement modify(EntityElement entity) throws Exception {
        RouteDetailModification modification = (RouteDetailModification) entity;
        // With no route on the source day nothing is copied, and the request is still marked
        // Unchanged below.
        Route source = Route.find(RouteDetail.GenRouteDate(modification.getSourceDateFrom()), RouteContext.Route);
        if (source != null) {
            Route target = RouteDetail.findRoute(modification.getTargetDate(), true);
            // A target route without an id is saved first, so the copied visits refer to a stored
            // route.
            if (target.getRouteId() == null)
                new RouteRepository(null).modify(target);
            RouteDetailRepository details = new RouteDetailRepository(null);
            Integer routeKindId = modification.getRouteKindId();
            for (RouteDetail visit : source.getRouteDetails()) {
                // A null or -1 kind takes every visit; any other value keeps only visits of
                // exactly that kind.
                if (routeKindId != null && routeKindId != -1 && !routeKindId.equals(visit.getRouteKindId()))
                    continue;
                // The copy gets the target route and the visit's planned hour moved onto the
                // target day. It also takes over the visit's customer, kind, contact and remarks.
                RouteDetail copy = new RouteDetail();
                copy.setRoute(target);
                copy.setCustomerId(visit.getCustomerId());
                copy.setHourPlan(onDay(modification.getTargetDate(), visit.getHourPlan()));
                copy.setRouteKindId(visit.getRouteKindId());
                copy.setContactId(visit.getContactId());
                copy.setRemarks(visit.getRemarks());
                details.modify(copy);
                // For a move, the original visit is deleted only after its copy has been saved.
                if (modification.getOperationId() != null && modification.getOperationId() == RouteDetailModification.OperationMoveId) {
                    visit.setState(EntityState.Deleted);
                    details.modify(visit);
                }
            }
        }
        entity.setState(EntityState.Unchanged);
        return entity;
    }

    /**
     * Example: a visit planned at 14:30 on the source day, moved to a given target day, becomes
     * 14:30 on that day. Only the hour and minute are copied; seconds and milliseconds come from
     * GenRouteDate's result, in the default time zone.
     */
    private static Date onDay(Date day, Date time) {
        Calendar result = GregorianCalendar.getInstance();
        result.setTime(RouteDetail.GenRouteDate(day));
        Calendar hour = GregorianCalendar.getInstance();
        hour.setTime(time);
        result.set(Calendar.HOUR_OF_DAY, hour.get(Calendar.HOUR_OF_DAY));
        result.set(Calendar.MINUTE, hour.get(Calendar.MINUTE));
        return result.getTime();
    }
}
