/*
 * Stores a country region's id and name as a new entity. The two-value constructor also sets an
 * identity keyed by RegionId, and find loads a region through CountryRegionRepository.
 */
package pl.zallatia.android.wapromobile.entity.dictionary

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityElement
import ZallaTia.Common.Entity.EntityIdentity
import ZallaTia.Common.Entity.EntityState
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.CountryRegionRepository

class CountryRegion : EntityElement {

    constructor(regionId: Int?, name: String?) : this(_entity, EntityIdentity("RegionId", regionId)) {
        this._regionId = regionId
        this._name = name
    }

    constructor() : this(_entity) {}
    constructor(entity: Entity) : super(EntityState.New, entity) {}
    constructor(entity: Entity, identity: EntityIdentity) : super(EntityState.New, entity) {
        setIdentity(identity)
    }

    private var _regionId: Int? = null
    private var _name: String? = null

    fun getRegionId(): Int? {
        return _regionId
    }

    /**
     * These setters raise no property change and do not mark the entity modified, and setRegionId
     * leaves the identity set in the constructor unchanged.
     */
    fun setRegionId(regionId: Int?) {
        this._regionId = regionId
    }

    fun getName(): String? {
        return _name
    }

    fun setName(name: String?) {
        this._name = name
    }

    companion object {
        private val _entity = Entity(EntityType.CountryRegion.value)

        @JvmStatic
        @Throws(Exception::class)
        fun find(regionId: Int): CountryRegion {
            // The cast throws when the repository returns null or another type, so a missing
            // region surfaces as an exception rather than null.
            return CountryRegionRepository(null).find(EntityIdentity("RegionId", regionId)) as CountryRegion
        }
    }
}
