/*
 * Describes one settings record for remarks processing: its name, active and translation switches,
 * whether empty remarks are skipped, the document type it applies to and two extra fields. The
 * field-wise constructor hands the base class a shared companion Entity of the AIRemarksParam
 * type. apiKey is not a constructor argument, so it stays null until it is set.
 */
package pl.zallatia.android.wapromobile.entity.airemarks

import ZallaTia.Common.Entity.Entity

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType

class AIRemarksParam : BasePersistanceEntityElement {

    var aIRemarksParamId: Int? = null
    var name: String? = null
    /**
     * Only the setter is renamed for Java, and the getter keeps the default isTranslationActive.
     */
    @set:JvmName("setIsTranslationActive")
    var isTranslationActive: Boolean = false
    var isActive: Boolean = false
    /**
     * Java sees the getter as skipEmptyRemarks() instead of getSkipEmptyRemarks().
     */
    @get:JvmName("skipEmptyRemarks")
    var skipEmptyRemarks: Boolean = false
    var documentTypeId: Int? = null
    var addTask: String? = null
    var addField1: Int? = null

    var apiKey: String? = null


    constructor(entity: Entity?) : super(entity) {}

    constructor(
        aIRemarksParamId: Int?,
        name: String?,
        isActive: Boolean,
        skipEmptyRemarks: Boolean,
        isTranslationActive: Boolean,
        documentTypeId: Int?,
        addTask: String?,
        addField1: Int?
    ) : this(_entity) {
        this.aIRemarksParamId = aIRemarksParamId
        this.name = name
        this.isTranslationActive = isTranslationActive
        this.isActive = isActive
        this.skipEmptyRemarks = skipEmptyRemarks
        this.documentTypeId = documentTypeId
        this.addTask = addTask
        this.addField1 = addField1
    }

    companion object {
        private val _entity = Entity(EntityType.AIRemarksParam.value)
    }
}
