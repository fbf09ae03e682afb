/*
 * Represents one parameter as an id and a string value, identified under the key ParameterId. The
 * data constructor first runs the entity constructor with the companion Entity for
 * EntityType.Parameter, then sets an identity under that key. find builds the same key and asks a
 * ParameterRepository created with null to look it up.
 */
package pl.zallatia.android.wapromobile.entity.parameter

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityIdentity
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.ParameterRepository

class Parameter : BasePersistanceEntityElement {

    var parameterId: Int? = null
    var parameterValue: String? = null

    /**
     * Konstruktor używany przy operacjach na instancji przedmiotu klasy encji
     */
    constructor(entity: Entity?) : super(entity) {}

    constructor(entity: Entity?, identity: EntityIdentity) : super(entity) {
        setIdentity(identity)
    }

    constructor(parameterId: Int?, parameterValue: String?) : this(_entity) {
        setIdentity(EntityIdentity("ParameterId", parameterId))
        this.parameterId = parameterId
        this.parameterValue = parameterValue
    }

    companion object {

        /**
         * Komplementarna definicja encji
         */
        private val _entity = Entity(EntityType.Parameter.value)

        @JvmStatic
        @Throws(Exception::class)
        fun find(parameterId: Int): Parameter? {
            // Because of the as Parameter? cast, a null result stays null, while a non-null object
            // of another type throws ClassCastException; repository exceptions reach the caller,
            // as @Throws declares.
            return ParameterRepository(null).find(EntityIdentity("ParameterId", parameterId)) as Parameter?
        }
    }

}
