/*
 * Holds one price record tying a document and a product to a price and a date, using the shared
 * PriceHistory entity descriptor. The price and date setters report the change and then mark the
 * object modified. The full constructor writes the backing fields directly, so building a record
 * raises no change events.
 */
package pl.zallatia.android.wapromobile.entity.priceHistory

import ZallaTia.Common.Entity.Entity
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType
import java.math.BigDecimal
import java.util.Date

class PriceHistory : BasePersistanceEntityElement {

    private var _price: BigDecimal? = null
    private var _date: Date? = null

    var id: Int? = null
    /**
     * Settable only inside the class, and in this class only the full constructor assigns it.
     */
    var documentId: Int = 0
        private set
    var productId: Int = 0
        private set

    var price: BigDecimal?
        get() {
            return _price;
        }
        set(value) {
            _price = value
            onPropertyChange("Price", value);
            modified();
        }

    var date: Date?
        get() {
            return _date
        }
        set(value) {
            _date = value;
            onPropertyChange("Date", value);
            modified();
        }

    companion object {
        private val _entity = Entity(EntityType.PriceHistory.value);
    }

    constructor() : super(_entity) {}

    constructor(id: Int?, documentId: Int, productId: Int, price: BigDecimal?, date: Date?) : this() {
        this.id = id;
        this.documentId = documentId;
        this.productId = productId;
        _price = price;
        _date = date;
    }
}
