/*
 * Wraps one measure-unit record as an entity element that starts in the New state and is keyed by
 * a "UnitId" identity. The value constructor fills the fields and builds that key, and the
 * companion's find asks MeasureUnitRepository for a stored record under the same key.
 */
package pl.zallatia.android.wapromobile.entity.dictionary

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityElement
import ZallaTia.Common.Entity.EntityIdentity
import ZallaTia.Common.Entity.EntityState
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.MeasureUnitRepository

class MeasureUnit : EntityElement {
    var unitId: Int? = null

    var name: String? = null
    var divisible: Boolean? = null

    constructor(entity: Entity?) : super(EntityState.New, entity) {}

    constructor(entity: Entity?, identity: EntityIdentity) : super(EntityState.New, entity) {
        setIdentity(identity)
    }

    /**
     * Binds the shared companion Entity, so every unit built here refers to the same Entity
     * object.
     */
    constructor(unitId: Int?, name: String?, divisible: Boolean?) : this(_entity, EntityIdentity("UnitId", unitId)) {
        this.unitId = unitId
        this.name = name
        this.divisible = divisible
    }

    companion object {
        private val _entity = Entity(EntityType.MeasureUnit.value)

        @JvmStatic
        @Throws(Exception::class)
        fun find(unitId: Int?): MeasureUnit? {
            return MeasureUnitRepository(null).find(EntityIdentity("UnitId", unitId)) as MeasureUnit?
        }
    }

}
