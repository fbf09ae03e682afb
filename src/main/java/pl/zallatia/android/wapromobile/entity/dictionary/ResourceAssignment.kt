/*
 * Links an app card id to a source id with a read-only marker, as a persistable entity element.
 * Each property setter stores the value, raises a property-change event and marks the element
 * modified. The three-argument constructor instead fills the fields directly, without events.
 * IsReadOnly answers the check through a repository instead of a loaded instance.
 */
package pl.zallatia.android.wapromobile.entity.dictionary

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityIdentity

import kotlin.jvm.JvmStatic

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.ResourceAssignmentRepository

class ResourceAssignment : BasePersistanceEntityElement {

    private var _AppCardId : Int? = null
    private var _SourceId : Int? = null
    private var _ReadOnly : Int? = null
    /**
     * The event is raised after the field is written, so the value it carries, read back through
     * the getter, is the new one.
     */
    var appCardId : Int?
        get() = _AppCardId
        set(value) {
            _AppCardId = value
            onPropertyChange("AppCardId", appCardId)
            modified()
        }

    var sourceId: Int?
        get() = _SourceId
        set(value) {
            _SourceId = value
            onPropertyChange("SourceId", sourceId)
            modified()
        }

    var readOnly: Int?
        get() = _ReadOnly
        set(value) {
            _ReadOnly = value
            onPropertyChange("ReadOnly", readOnly)
            modified()
        }

    constructor()  : this(_entity)

    constructor(entity: Entity?) : super(entity) {}

    constructor(entity: Entity?, identity: EntityIdentity) : super(entity) {
        setIdentity(identity)
    }

    /**
     * Writes the backing fields directly, so no change events fire and modified() is not called;
     * no identity is set either.
     */
    constructor(appCardId: Int?, sourceId: Int?, readOnly: Int?) : super(_entity)
    {
        this._AppCardId = appCardId
        this._SourceId = sourceId
        this._ReadOnly = readOnly
    }

    companion object {
        private val _entity by lazy { Entity(EntityType.ResourceAssignment.value) }
        @JvmStatic
        fun IsReadOnly(appCardId : AppCardIdentifier, sourceId : Int) : Boolean
        {
            // A new repository with a null argument is created on each call.
            val repository : ResourceAssignmentRepository = ResourceAssignmentRepository(null)
            return repository.IsReadOnly(appCardId, sourceId)
        }
    }
}
