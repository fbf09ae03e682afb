/*
 * Describes a till with an id, a name and a symbol as a persistable entity element whose setters
 * write fields without change events. The three-argument constructor records the id as the
 * "TillId" identity, and find loads one till through a fresh TillRepository.
 */
package pl.zallatia.android.wapromobile.entity.dictionary

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityIdentity

import kotlin.jvm.JvmStatic

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.TillRepository

class Till : BasePersistanceEntityElement {

    private var _tillId: Int? = null
    private var _name: String? = null
    private var _symbol: String? = null



    var tillId: Int?
        get() = _tillId
        set(value) {
            _tillId = value
        }

    var name: String?
        get() = _name
        set(value) {
            _name = value
        }

    var symbol: String?
        get() = _symbol
        set(value) {
            _symbol = value
        }


    constructor() : this(_entity)

    constructor(entity: Entity?) : super(entity) {}

    constructor(entity: Entity?, identity: EntityIdentity) : super(entity) {
        setIdentity(identity)
    }

    /**
     * Identity and field take the same tillId, so a till built here uses the same identity key
     * that find queries by.
     */
    constructor(tillId: Int?, name: String?, symbol: String?) : this(_entity, EntityIdentity("TillId", tillId)){
        this._tillId = tillId
        this._name = name
        this._symbol = symbol
    }

    companion object {
        private val _entity by lazy { Entity(EntityType.Till.value) }
        @JvmStatic
        fun find(tillId: Int): Till {
            // Throws if the repository result is null or not a Till.
            return TillRepository(null).find(
                EntityIdentity(
                    "TillId",
                    tillId
                )
            ) as Till
        }
    }
}
