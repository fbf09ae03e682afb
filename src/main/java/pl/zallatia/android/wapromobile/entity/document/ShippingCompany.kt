/*
 * Holds one shipping company's id, name and tracking URL as a persistable entity element. An
 * instance is built either around a given Entity or from the three values; in the second case
 * every such instance shares one Entity created in the companion from EntityType.ShippingCompany.
 */
package pl.zallatia.android.wapromobile.entity.document

import ZallaTia.Common.Entity.Entity
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType

class ShippingCompany : BasePersistanceEntityElement {
    private var _shippingCompanyId: Int? = null
    private var _name: String? = null
    private var _urlTracking: String? = null

    constructor(entity: Entity) : super(entity) {}
    constructor(shippingCompanyId: Int?, name: String?, urlTracking: String?) : super(_entity) {
        _shippingCompanyId = shippingCompanyId
        _name = name
        _urlTracking = urlTracking
    }

    fun getShippingCompanyId(): Int? {
        return _shippingCompanyId
    }

    /**
     * Setters here only assign the field; unlike GeolocationLog, they report no property change to
     * the base element.
     */
    fun setShippingCompanyId(shippingCompanyId: Int?) {
        _shippingCompanyId = shippingCompanyId
    }

    fun getName(): String? {
        return _name
    }

    fun setName(name: String?) {
        _name = name
    }

    fun getUrlTracking(): String? {
        return _urlTracking
    }

    fun setUrlTracking(urlTracking: String?) {
        _urlTracking = urlTracking
    }

    companion object {
        private val _entity: Entity = Entity(EntityType.ShippingCompany.value)
    }
}
