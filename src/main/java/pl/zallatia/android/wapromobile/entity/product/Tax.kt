/*
 * Holds one read-only tax record, identified by its tax id, with a VAT code, name, rate, active
 * and sort values that only the full constructor sets. The companion finds a tax in one of two
 * ways: by id through the repository, or by scanning every stored tax for a matching VAT code and
 * rate.
 */
package pl.zallatia.android.wapromobile.entity.product

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityIdentity
import java.math.BigDecimal
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.repository.product.TaxRepository

class Tax : BasePersistanceEntityElement {
    private var _taxId: Int? = null
    private var _vatCodeId: String? = null
    private var _name: String? = null
    private var _rate: BigDecimal? = null
    private var _active: Int? = null
    private var _sort: Int? = null

    constructor(entity: Entity?) : super(entity) {}

    constructor(entity: Entity?, identity: EntityIdentity) : super(entity) {
        setIdentity(identity)
    }

    constructor() : this(_entity) {
    }

    /**
     * The identity uses the single key TaxId, which is the same key find(taxId) builds.
     */
    constructor(taxId: Int?, vatCodeId: String?, name: String?, rate: BigDecimal?, active: Int?, sort: Int?) : this(_entity, EntityIdentity("TaxId", taxId)) {
        _taxId = taxId
        _vatCodeId = vatCodeId
        _name = name
        _rate = rate
        _active = active
        _sort = sort
    }

    val taxId: Int?
        get() {
            return _taxId
        }

    val vatCodeId: String?
        get() {
            return _vatCodeId
        }

    val name: String?
        get() {
            return _name
        }

    val rate: BigDecimal?
        get() {
            return _rate
        }

    val active: Int?
        get() {
            return _active
        }

    val sort: Int?
        get() {
            return _sort
        }


    companion object {
        private val _entity = Entity(EntityType.Tax.value)

        @JvmStatic
        fun find(taxId: Int?): Tax? {
            var repos = TaxRepository(null)
            return repos.find(EntityIdentity("TaxId", taxId)) as Tax?
        }

        @JvmStatic
        fun find(taxSale: String?, taxSaleValue: BigDecimal?): Int? {
            var taxId: Int? = null
            var repos = TaxRepository(null)
            // Scans the list in order. The first match wins, and null is returned when nothing
            // matches.
            for (entity in repos.getEntityList()) {
                val tax = entity as Tax
                // Rates match by equals or by compareTo, so 23.00 and 23 match even though their
                // scales differ. A null taxSaleValue matches only a null rate, and a null taxSale
                // matches only a null VAT code.
                if ((tax.vatCodeId == taxSale) && (tax.rate == taxSaleValue || (taxSaleValue != null && tax.rate?.compareTo(taxSaleValue) == 0))) {
                    taxId = tax.taxId
                    break
                }
            }
            return taxId
        }
    }
}
