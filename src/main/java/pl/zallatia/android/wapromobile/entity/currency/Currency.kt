/*
 * Read-only currency record of id, symbol and exchange rate, set by the three-argument
 * constructor; the no-argument constructor leaves all three null.
 */
package pl.zallatia.android.wapromobile.entity.currency

import ZallaTia.Common.Entity.Entity
import java.math.BigDecimal
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType

class Currency() : BasePersistanceEntityElement(_entity) {

    companion object {
        /**
         * Shared by every instance, since both constructors reach the base class with it.
         */
        private val _entity = Entity(EntityType.Currency.value)
    }

    var currencyId: Int? = null
        private set
    var symbol: String? = null
        private set
    var rate: BigDecimal? = null
        private set

    constructor(id: Int?, symbol: String?, rate: BigDecimal?) : this() {
        this.currencyId = id
        this.symbol = symbol
        this.rate = rate
    }

}
