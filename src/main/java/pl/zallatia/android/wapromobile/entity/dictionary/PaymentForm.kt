/*
 * Represents a payment form as an entity element created in the New state and keyed by
 * "PaymentFormId". The no-argument and value constructors both bind the shared companion Entity,
 * and find looks a record up through PaymentFormRepository with the same key name.
 */
package pl.zallatia.android.wapromobile.entity.dictionary

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityElement
import ZallaTia.Common.Entity.EntityIdentity
import ZallaTia.Common.Entity.EntityState
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.PaymentFormRepository

class PaymentForm: EntityElement {

    var paymentFormId : Int? = null
    var name:String? = null
    var termReceivables: Int? = null
    var termLiabilities : Int? = null
    var active : Int? = null

    constructor(entity: Entity?) : super(EntityState.New,entity) {}

    constructor(entity: Entity?, identity: EntityIdentity) : super(EntityState.New,entity) {
        setIdentity(identity)
    }

    constructor() : this(_entity) {

    }

    /**
     * The identity is set before the fields, so it keeps the paymentFormId passed here even if the
     * field is changed later.
     */
    constructor(paymentFormId:Int?, name: String?, termReceivables: Int?, termLiabilities: Int?, active:Int?) : this(_entity, EntityIdentity("PaymentFormId", paymentFormId)){
        this.paymentFormId = paymentFormId
        this.name = name
        this.termReceivables = termReceivables
        this.termLiabilities = termLiabilities
        this.active = active
    }

    companion object {
        private val _entity = Entity(EntityType.PaymentForm.value)

        @JvmStatic
        @Throws(Exception::class)
        fun find(paymentFormId: Int): PaymentForm? {
            // A null repository result gives null, and a result of another type fails the cast
            // with ClassCastException.
            return PaymentFormRepository(null).find(EntityIdentity("PaymentFormId", paymentFormId)) as PaymentForm?
        }
    }
}
