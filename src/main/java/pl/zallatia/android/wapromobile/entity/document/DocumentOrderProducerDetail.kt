/*
 * Holds one line of a producer order, made up of a detail id, a product id, a quantity and a unit
 * id. Unlike the header, these are plain properties, so changing them raises no change
 * notification, and the field constructor passes a null Entity to the base.
 */
package pl.zallatia.android.wapromobile.entity.document

import ZallaTia.Common.Entity.Entity
import java.math.BigDecimal
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement

class DocumentOrderProducerDetail : BasePersistanceEntityElement {
    constructor(entity: Entity?) : super(entity)
    constructor(documentDetailId: Int?,
                productUniqueId: Int?,
                quantity: BigDecimal?,
                unitId: Int?) : super(null) {
        this.documentDetailId = documentDetailId
        this.productUniqueId = productUniqueId
        this.quantity = quantity
        this.unitId = unitId
    }

    var documentDetailId: Int? = null
    var productUniqueId: Int? = null
    /**
     * BigDecimal keeps fractional quantities exact; null means no quantity is set.
     */
    var quantity: BigDecimal? = null
    var unitId: Int? = null
}
