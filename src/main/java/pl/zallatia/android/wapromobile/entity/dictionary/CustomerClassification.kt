/*
 * Holds one customer classification record (id, name and description) as an entity element that
 * starts in the New state. Constructors either take an explicit Entity or fall back to one
 * companion Entity built from EntityType.CustomerClassification. The value constructors also set
 * an identity keyed "ClassificationId" before copying the fields. The static find builds the same
 * key and asks a new CustomerClassificationRepository for the matching element.
 */
package pl.zallatia.android.wapromobile.entity.dictionary

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityElement
import ZallaTia.Common.Entity.EntityIdentity
import ZallaTia.Common.Entity.EntityState
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.CustomerClassificationRepository

class CustomerClassification : EntityElement {
    var classificationId: Int? = null
    var name: String? = null
    var description: String? = null

    constructor(entity: Entity?) : super(EntityState.New, entity)

    constructor(entity: Entity?, identity: EntityIdentity) : super(EntityState.New, entity) {
        setIdentity(identity)
    }

    constructor() : this(_entity)

    constructor(classificationId: Int?, name: String?, description: String?) : this(_entity, classificationId, name, description)

    /**
     * The identity is set once here, through the delegated constructor. Changing classificationId
     * afterwards does not update it.
     */
    constructor(entity: Entity?, classificationId: Int?, name: String?, description: String?) : this(entity, EntityIdentity("ClassificationId", classificationId)) {
        this.classificationId = classificationId
        this.name = name
        this.description = description
    }

    companion object {
        private val _entity = Entity(EntityType.CustomerClassification.value)

        @JvmStatic
        @Throws(Exception::class)
        fun find(customerClassificationId: Int): CustomerClassification? {
            // Looks up by the key name "ClassificationId". A null repository result casts
            // to null, and any other element type throws ClassCastException.
            return CustomerClassificationRepository(null).find(EntityIdentity("ClassificationId", customerClassificationId)) as CustomerClassification?
        }
    }
}
