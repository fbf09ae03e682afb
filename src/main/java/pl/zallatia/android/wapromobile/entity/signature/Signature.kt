/*
 * Holds a signature definition as a persistence entity element: required and active flags plus
 * optional document type, entity type and party role ids. The field-based constructor passes the
 * shared descriptor to the base constructor before copying every argument.
 */
package pl.zallatia.android.wapromobile.entity.signature

import ZallaTia.Common.Entity.Entity
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType

class Signature : BasePersistanceEntityElement {
    var signatureId: Int? = null
    var name: String? = null
    var isRequired: Boolean = false
    var isActive: Boolean = false
    var documentTypeId: Int? = null
    var entityTypeId: Int? = null
    var partyRoleId: Int? = null

    constructor(entity: Entity?) : super(entity)
    /**
     * Delegates to the entity constructor with the companion's single descriptor, so every
     * instance built this way receives the same Entity object.
     */
    constructor(
        signatureId: Int?, name: String?, isRequired: Boolean, isActive: Boolean,
        documentTypeId: Int?, entityTypeId: Int?, partyRoleId: Int?
    ) : this(_entity) {

        this.signatureId = signatureId
        this.name = name
        this.isRequired = isRequired
        this.isActive = isActive
        this.documentTypeId = documentTypeId
        this.entityTypeId = entityTypeId
        this.partyRoleId = partyRoleId
    }

    companion object {
        private val _entity: Entity = Entity(EntityType.Signature.value)
    }
}
