/*
 * Describes a product type, keyed by an integer id and holding a name, as an EntityElement that
 * starts in the New state. Lookups go through ProductTypeRepository, and the id-and-name
 * constructor registers the id as the "ProductTypeId" identity before storing both fields.
 */
package pl.zallatia.android.wapromobile.entity.dictionary

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityElement
import ZallaTia.Common.Entity.EntityIdentity
import ZallaTia.Common.Entity.EntityState

import kotlin.jvm.JvmStatic

import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.ProductTypeRepository

class ProductType : EntityElement{
    constructor(entity: Entity?) : super(EntityState.New, entity) {}

    constructor(entity: Entity?, identity: EntityIdentity) : super(EntityState.New, entity) {
        setIdentity(identity)
    }

    /**
     * Identity and the stored id field both come from the same productTypeId, so a lookup by
     * identity and getProductTypeId agree.
     */
    constructor(productTypeId: Int?, name: String?) : this(_entity, EntityIdentity("ProductTypeId", productTypeId)) {
        setProductTypeId(productTypeId)
        setName(name)
    }

    companion object {
        private val _entity by lazy {
            Entity(EntityType.ProductType.value)
        }

        @JvmStatic
        fun find(productTypeId: Int): ProductType {
            // The cast throws if the repository returns null or an object of another type.
            return ProductTypeRepository(null).find(EntityIdentity("ProductTypeId", productTypeId)) as ProductType
        }
    }

    private var _productTypeId: Int? = null

    private var _name : String? = null
    fun getProductTypeId(): Int? {
        return _productTypeId
    }

    fun setProductTypeId(value: Int?) {
        _productTypeId = value
    }

    fun getName() : String?{
        return _name;
    }

    fun setName(value: String?) {
       _name = value
    }


    constructor() : this(_entity)
}
