/*
 * Represents a route kind with an id, an itr text field and two display names, stored as a
 * persistable entity element. Its setters only write the field, with no change events and no
 * modified call, unlike the notifying setters in ResourceAssignment. Static helpers fetch the
 * whole list, or one kind by id, through RouteKindRepository, and each creates a new repository
 * per call.
 */
package pl.zallatia.android.wapromobile.entity.dictionary

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityIdentity
import ZallaTia.Common.Entity.IEntityElement

import kotlin.jvm.JvmStatic

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.RouteKindRepository

class RouteKind : BasePersistanceEntityElement {

    private var _routeKindId: Int? = null
    private var _routeKindItr: String? = null
    private var _routeName: String? = null
    private var _routeNameButton: String? = null


    /**
     * Because these setters skip onPropertyChange, a change made through these properties is not
     * reported to listeners.
     */
    var routeKindId: Int?
        get() = _routeKindId
        set(value) {
            _routeKindId = value
        }

    var routeKindItr: String?
        get() = _routeKindItr
        set(value) {
            _routeKindItr = value
        }

    var routeName: String?
        get() = _routeName
        set(value) {
            _routeName = value
        }

    var routeNameButton: String?
        get() = _routeNameButton
        set(value) {
            _routeNameButton = value
        }



    constructor() : this(_entity)

    constructor(entity: Entity?) : super(entity) {}

    constructor(entity: Entity?, identity: EntityIdentity) : super(entity) {
        setIdentity(identity)
    }

    /**
     * The id goes both into the identity under "RouteKindId" and into the field, so a lookup by
     * identity and the routeKindId property match.
     */
    constructor(routeKindId: Int?, routeKindItr: String?, routeName: String?, routeNameButton: String?) : this(_entity, EntityIdentity("RouteKindId", routeKindId)){
        this._routeKindId = routeKindId
        this._routeKindItr = routeKindItr
        this._routeName = routeName
        this._routeNameButton = routeNameButton
    }

    companion object {
        private val _entity by lazy { Entity(EntityType.RouteKind.value) }

        @JvmStatic
        fun getRouteKindList(): List<IEntityElement> {
            val repository =
                RouteKindRepository(null)
            // The list is typed as IEntityElement, so callers cast each item to RouteKind
            // themselves.
            return repository.getEntityList()
        }

        @JvmStatic
        fun find(routeKindId: Int): RouteKind{
            val repository = RouteKindRepository(null)
            // Throws if the repository result is null or not a RouteKind.
            return repository.find(EntityIdentity("RouteKindId", routeKindId)) as RouteKind
        }
    }
}
