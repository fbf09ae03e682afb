/*
 * Holds one node of the category tree: its id, name and parent id, kept as plain fields with no
 * change tracking. The companion offers lookup by category id, or by parent id when the flag is
 * set, and both go through ProductCategoryTreeRepository.
 */
package pl.zallatia.android.wapromobile.entity.dictionary

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityElement
import ZallaTia.Common.Entity.EntityIdentity
import ZallaTia.Common.Entity.EntityState
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.ProductCategoryTreeRepository

class ProductCategoryTree : EntityElement {
    var categoryId: Int? = null
    /**
     * Java sees this setter as setparentCategoryId instead of the generated setParentCategoryId.
     */
    @set:JvmName("setparentCategoryId")
    var parentCategoryId: Int? = null
    var name: String? = null

    constructor(entity: Entity?) : super(EntityState.New, entity) {}

    constructor(entity: Entity?, identity: EntityIdentity) : super(EntityState.New, entity) {
        this.setIdentity(identity)
    }

    constructor() : this(_entity) {
    }

    constructor(categoryId: Int?, name: String?, parentCategoryId: Int?) : this(_entity, EntityIdentity("CategoryId", categoryId)) {
        this.categoryId = categoryId
        this.parentCategoryId = parentCategoryId
        this.name = name
    }

    companion object {
        private val _entity = Entity(EntityType.ProductCategoryTree.value)

        @JvmStatic
        @Throws(Exception::class)
        fun find(categoryId: Int): ProductCategoryTree? {
            return find(categoryId, false)
        }

        @JvmStatic
        @Throws(Exception::class)
        fun find(parentCategoryId: Int, isParentId: Boolean): ProductCategoryTree? {
            // The flag only chooses the identity key name and the number is passed unchanged, so
            // find(5) behaves exactly like find(5, false).
            return ProductCategoryTreeRepository(null).find(EntityIdentity(if (isParentId) "ParentCategotyId" else "CategoryId", parentCategoryId)) as ProductCategoryTree?
        }
    }
}
