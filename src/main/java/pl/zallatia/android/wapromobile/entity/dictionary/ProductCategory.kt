/*
 * Models a product category with an observable id and name, plus plain warehouse, default-flag and
 * mask fields. The categoryId and name setters notify listeners and mark the element modified,
 * while the value constructor fills the backing fields without doing either. Validation covers
 * only "Name", and find loads a category keyed by "CategoryId" through ProductCategoryRepository.
 */
package pl.zallatia.android.wapromobile.entity.dictionary

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityIdentity
import ZallaTia.Common.Validation.PropertyValidation
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.entity.EntityValidationHelper
import pl.zallatia.android.wapromobile.repository.product.ProductCategoryRepository

class ProductCategory : BasePersistanceEntityElement {

    var warehouseId: Int? = null
    /**
     * Java callers see getDefault() instead of the isDefault() name Kotlin would generate for a
     * property whose name starts with "is".
     */
    @get:JvmName("getDefault")
    var isDefault: Boolean? = null
    private var _categoryId: Int? = null
    var categoryId: Int?
        get() {
            return this._categoryId
        }
        set(value) {
            this._categoryId = value
            this.onPropertyChange("CategoryId", value)
            this.modified()
        }
    private var _name: String? = null
    var name: String?
        get() {
            return this._name
        }
        set(value) {
            this._name = value
            this.onPropertyChange("Name", value)
            this.modified()
        }

    var catalogMask: String? = null
    var tradeMask: String? = null

    constructor(entity: Entity?) : super(entity) {}


    constructor(entity: Entity?, identity: EntityIdentity) : super(entity) {
        this.setIdentity(identity)
    }

    /**
     * Shares the companion Entity and builds the "CategoryId" identity first. The backing fields
     * are set afterwards, so no change events fire during construction.
     */
    constructor(categoryId: Int?, name: String?, warehouseId:Int?, isDefault:Boolean?, catalogMask:String?, tradeMask:String?) : this(_entity, EntityIdentity("CategoryId", categoryId)) {
        this._categoryId = categoryId
        this._name = name
        this.warehouseId = warehouseId
        this.isDefault = isDefault
        this.catalogMask = catalogMask
        this.tradeMask = tradeMask
    }

    constructor() : this(_entity) {
    }

    override fun getValidateInfo(propertyName: String): PropertyValidation? {
        var pv: PropertyValidation? = null
        // Returns null for every property except "Name", and for "Name" too when
        // isConnectionAvailable reports false.
        if (this.isConnectionAvailable(propertyName)) {
            when (propertyName) {
                "Name" -> pv = EntityValidationHelper.validateText(propertyName, FieldNameLabel, this._name, 50, true)
            }
        }

        return pv
    }

    companion object {
        private const val FieldNameLabel = "Nazwa"
        private val _entity = Entity(EntityType.ProductCategory.value)

        @JvmStatic
        @Throws(Exception::class)
        fun find(categoryId: Int): ProductCategory? {
            return ProductCategoryRepository(null).find(EntityIdentity("CategoryId", categoryId)) as ProductCategory?
        }
    }
}
