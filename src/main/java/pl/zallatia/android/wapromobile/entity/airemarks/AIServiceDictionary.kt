/*
 * A persisted entry that pairs a dictionary id and a name with an apiKey. The three-argument
 * constructor passes a shared AIServiceDictionary-type Entity from the companion object to the
 * base class, then copies the values.
 */
package pl.zallatia.android.wapromobile.entity.airemarks

import ZallaTia.Common.Entity.Entity

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType

class AIServiceDictionary : BasePersistanceEntityElement {

    var aIServiceDictionaryId: Int? = null
    var name: String? = null
    var apiKey: String? = null


    constructor(entity: Entity?) : super(entity) {}

    constructor(
        aIServiceDictionaryId: Int?,
        name: String?,
        apiKey: String?
    ) : this(_entity) {
        this.aIServiceDictionaryId = aIServiceDictionaryId
        this.name = name
        this.apiKey = apiKey
    }

    companion object {
        private val _entity = Entity(EntityType.AIServiceDictionary.value)
    }
}
