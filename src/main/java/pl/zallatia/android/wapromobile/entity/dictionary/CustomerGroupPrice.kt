/*
 * Holds a customer group's price setting for one category: the price id and discount that apply to
 * a group and category pair. Identity is composite, "GroupId" then "CategoryId". The value
 * constructor sets it, and find rebuilds it in the same order to query
 * CustomerGroupPriceRepository. priceId and discount are plain data and are not part of the key.
 */
package pl.zallatia.android.wapromobile.entity.dictionary

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityElement
import ZallaTia.Common.Entity.EntityIdentity
import ZallaTia.Common.Entity.EntityState
import java.math.BigDecimal
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.CustomerGroupPriceRepository

class CustomerGroupPrice : EntityElement {
    /**
     * These setters only store the value. Changing groupId or categoryId does not touch the
     * identity set in the constructor.
     */
    var groupId: Int? = null
        @Throws(Exception::class)
        set
    var categoryId: Int? = null
        @Throws(Exception::class)
        set
    var priceId: Int? = null
        @Throws(Exception::class)
        set
    var discount: BigDecimal? = null
        @Throws(Exception::class)
        set

    constructor() : this(_entity)

    constructor(entity: Entity?) : super(EntityState.New, entity)

    /**
     * Constructors given no entity all share the single companion Entity for the
     * CustomerGroupPrice type.
     */
    constructor(groupId: Int?, categoryId: Int?, priceId: Int?, discount: BigDecimal?) : this(_entity) {
        val identity = EntityIdentity()
        identity.addValue("GroupId", groupId)
        identity.addValue("CategoryId", categoryId)
        setIdentity(identity)
        this.groupId = groupId
        this.categoryId = categoryId
        this.priceId = priceId
        this.discount = discount
    }

    companion object {
        private val _entity = Entity(EntityType.CustomerGroupPrice.value)

        @JvmStatic
        @Throws(Exception::class)
        fun find(groupId: Int?, categoryId: Int?): CustomerGroupPrice? {
            val repository = CustomerGroupPriceRepository(null)
            val identity = EntityIdentity()
            identity.addValue("GroupId", groupId)
            identity.addValue("CategoryId", categoryId)
            return repository.find(identity) as CustomerGroupPrice?
        }
    }
}
