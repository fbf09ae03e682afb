/*
 * Represents a customer group with its price id, discount and name, as a New-state entity element
 * whose identity is keyed by "GroupId". Constructors given no entity share one companion Entity
 * for the CustomerGroup type. find rebuilds the same key to load a group through
 * CustomerGroupRepository and casts the result.
 */
package pl.zallatia.android.wapromobile.entity.dictionary

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityElement
import ZallaTia.Common.Entity.EntityIdentity
import ZallaTia.Common.Entity.EntityState
import java.math.BigDecimal
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.CustomerGroupRepository

class CustomerGroup : EntityElement {
    var groupId: Int? = null
    var priceId: Int? = null
    var discount: BigDecimal? = null
    var name: String? = null

    constructor(entity: Entity?) : super(EntityState.New, entity)

    constructor() : this(_entity)

    constructor(entity: Entity?, identity: EntityIdentity) : super(EntityState.New, entity) {
        setIdentity(identity)
    }

    constructor(groupId: Int?, priceId: Int?, discount: BigDecimal?, name: String?) : this(_entity, groupId, priceId, discount, name)

    constructor(entity: Entity?, groupId: Int?, priceId: Int?, discount: BigDecimal?, name: String?) : this(entity, EntityIdentity("GroupId", groupId)) {
        this.groupId = groupId
        this.priceId = priceId
        this.discount = discount
        this.name = name
    }

    companion object {
        private val _entity = Entity(EntityType.CustomerGroup.value)

        @JvmStatic
        @Throws(Exception::class)
        fun find(groupId: Int?): CustomerGroup? {
            // groupId may be null; the key is still built with that null value and handed to the
            // repository.
            return CustomerGroupRepository(null).find(EntityIdentity("GroupId", groupId)) as CustomerGroup?
        }
    }
}
