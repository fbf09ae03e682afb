/*
 * Holds a document remark (level, source, document type, text and a default flag) as a persistable
 * entity element. Every setter is private, so the values can come only from the six-argument
 * constructor. That constructor chains through the no-argument constructor to the shared companion
 * Entity. No constructor here sets an identity.
 */
package pl.zallatia.android.wapromobile.entity.docRemarks

import ZallaTia.Common.Entity.Entity
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType

class DocRemarks: BasePersistanceEntityElement
{
    var docRemarksId: Int? = null
        private set
    var levelId: Int? = null
        private set
    var sourceId: Int? = null
        private set
    var docTypeId: Int? = null
        private set
    var remarks: String? = null
        private set
    // Renames the JVM getter to getIsDefault, so Java callers use that name.
    @get:JvmName("getIsDefault")
    var isDefault: Boolean? = null
        private set


    public constructor(entity: Entity?): super(entity)
    {
    }

    // Supplies the one companion Entity, so every DocRemarks built from values shares it.
    public constructor(): this(_entity)
    {
    }

    public constructor(docRemarksId: Int?,
                       levelId: Int?,
                       sourceId: Int?,
                       docTypeId: Int?,
                       remarks: String?,
                       isDefault: Boolean?): this()
    {
        this.docRemarksId = docRemarksId
        this.levelId = levelId
        this.sourceId = sourceId
        this.docTypeId = docTypeId
        this.remarks = remarks
        this.isDefault = isDefault
    }

    companion object
    {
        /**
         * @see EntityType
         */
        @JvmStatic
        private val _entity = Entity(EntityType.DocRemarks.value)
    }
}
