/*
 * Holds one numbering record (user, document category and type, resource, period and the next
 * number to issue) as a persistable entity element. Each field is a plain nullable property with
 * no checks. The six-value constructor delegates to the one-argument constructor with the single
 * companion Entity, so every instance built from values shares that Entity and gets no identity.
 * Only the two-argument constructor attaches an EntityIdentity.
 */
package pl.zallatia.android.wapromobile.entity.docNumeration

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityIdentity
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType

class DocNumeration: BasePersistanceEntityElement
{
    var userId: Int? = null
    var documentCategory: Int? = null
    var documentType: Int? = null
    var resourceId: Int? = null
    var period: String? = null
    var nextValue: Int? = null

    public constructor(entity: Entity?): super(entity)
    {
    }

    // Sets the identity only after the base constructor has run, so the element is keyed from the
    // moment it exists.
    public constructor(entity: Entity?, identity: EntityIdentity): super(entity)
    {
        this.setIdentity(identity)
    }

    // Gives the values no defaults and runs no checks, so a null passed here stays null, and the
    // object carries no identity until one is set.
    public constructor(userId: Int?,
                       documentCategory: Int?,
                       documentType: Int?,
                       resourceId: Int?,
                       period: String?,
                       nextValue: Int?): this(_entity)
    {
        this.userId = userId
        this.documentCategory = documentCategory
        this.documentType = documentType
        this.resourceId = resourceId
        this.period = period
        this.nextValue = nextValue
    }

    companion object
    {
        /**
         * @see EntityType
         */
        @JvmStatic
        private val _entity = Entity(EntityType.DocNumeration.value)
    }
}
