/*
 * Links a signature to an entity element of a given entity type for a document type, with a
 * visibility value, as a persistence entity element. The field-based constructor passes one shared
 * SignatureAssignment entity descriptor to the base constructor and then copies its arguments.
 */
package pl.zallatia.android.wapromobile.entity.signature

import ZallaTia.Common.Entity.Entity
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType

class SignatureAssignment : BasePersistanceEntityElement {
    var signatureAssignmentId: Int? = null
    var signatureId: Int? = null
    var signatureEntityTypeId: Int? = null
    var signatureEntityElementId: Int? = null
    var documentTypeId: Int? = null
    /**
     * isVisible holds an Int rather than a Boolean; the JvmName annotations make the Java
     * accessors getIsVisible and setIsVisible instead of the default isVisible and setVisible.
     */
    @get:JvmName("getIsVisible")
    @set:JvmName("setIsVisible")
    var isVisible: Int? = null

    constructor(entity: Entity?) : super(entity)
    constructor(
        signatureAssignmentId: Int?, signatureId: Int?, signatureEntityTypeId: Int?,
        signatureEntityElementId: Int?, documentTypeId: Int?, isVisible: Int?
    ) : this(_entity) {

        this.signatureAssignmentId = signatureAssignmentId
        this.signatureId = signatureId
        this.signatureEntityTypeId = signatureEntityTypeId
        this.signatureEntityElementId = signatureEntityElementId
        this.documentTypeId = documentTypeId
        this.isVisible = isVisible
    }

    companion object {
        private val _entity: Entity = Entity(EntityType.SignatureAssignment.value)
    }
}
