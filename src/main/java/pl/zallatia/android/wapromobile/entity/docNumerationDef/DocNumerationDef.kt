/*
 * Holds a numbering definition per document category, type and resource, as a persistable entity
 * element. It adds periodicity, resource dependency, numeration mode and a number template. The
 * seven-value constructor passes the shared companion Entity to the one-argument constructor and
 * copies each value as given. Only the two-argument constructor sets an EntityIdentity, and it
 * does so after base construction.
 */
package pl.zallatia.android.wapromobile.entity.docNumerationDef

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityIdentity
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType

class DocNumerationDef: BasePersistanceEntityElement
{
    var documentCategory: Int? = null
    var documentType: Int? = null
    var resourceId: Int? = null
    var periodicity: Int? = null
    var resourceDependency: Int? = null
    var numerationMode: Int? = null
    var numberTemplate: String? = null


    public constructor(entity: Entity?): super(entity)
    {
    }

    public constructor(entity: Entity?, identity: EntityIdentity): super(entity)
    {
        this.setIdentity(identity)
    }

    // The arguments are copied in the same order as the fields, with no defaults. The result has
    // no identity until one is assigned.
    public constructor(documentCategory: Int?,
                       documentType: Int?,
                       resourceId: Int?,
                       periodicity: Int?,
                       resourceDependency: Int?,
                       numerationMode: Int?,
                       numberTemplate: String?): this(_entity)
    {
        this.documentCategory = documentCategory
        this.documentType = documentType
        this.resourceId = resourceId
        this.periodicity = periodicity
        this.resourceDependency = resourceDependency
        this.numerationMode = numerationMode
        this.numberTemplate = numberTemplate
    }

    companion object
    {
        /**
         * @see EntityType
         */
        @JvmStatic
        private val _entity = Entity(EntityType.DocNumerationDef.value)
    }
}
