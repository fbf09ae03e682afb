/*
 * Holds one persisted remarks record: the text before and after processing, its source id,
 * language code, entity type id and count of tokens used. The field-wise constructor passes a
 * single shared Entity of the AIRemarks type from the companion object to the base class. It then
 * copies each argument into its property.
 */
package pl.zallatia.android.wapromobile.entity.airemarks

import ZallaTia.Common.Entity.Entity

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType

class AIRemarks : BasePersistanceEntityElement {
    var aIRemarksId: Int? = null
    /**
     * JvmName gives Java callers getIsTranslated and setIsTranslated instead of the accessor names
     * Kotlin derives from an is-prefixed property.
     */
    @get:JvmName("getIsTranslated")
    @set:JvmName("setIsTranslated")
    var isTranslated: Int? = null
    var remarksOriginal: String? = null
    var remarksChanged: String? = null
    var sourceId: Int? = null
    var langCode: String? = null
    var aIEntityTypeId: Int? = null
    var tokenUsed: Int? = null

    constructor(entity: Entity?) : super(entity) {}

    constructor(
        aIRemarksId: Int?,
        remarksOriginal: String?,
        remarksChanged: String?,
        sourceId: Int?,
        langCode: String?,
        isTranslated: Int?,
        aIEntityTypeId: Int?,
        tokenUsed: Int?
    ) : this(_entity) {
        this.aIRemarksId = aIRemarksId
        this.isTranslated = isTranslated
        this.remarksOriginal = remarksOriginal
        this.remarksChanged = remarksChanged
        this.sourceId = sourceId
        this.langCode = langCode
        this.aIEntityTypeId = aIEntityTypeId
        this.tokenUsed = tokenUsed
    }

    companion object {
        private val _entity = Entity(EntityType.AIRemarks.value)
    }
}
