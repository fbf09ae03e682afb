/*
 * Holds one detail row of a report: the report id, the resource id, a name and two decimal values.
 * The properties are plain stored fields with no change reporting. Every constructor path ends in
 * the base constructor with an Entity, which defaults to the shared companion one.
 */
package pl.zallatia.android.wapromobile.entity.report

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityIdentity
import java.math.BigDecimal
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType

class ReportValues : BasePersistanceEntityElement {
    private var _reportId: Int? = null
    var reportId : Int?
        get(){
            return _reportId
        }
        set(value) {
            _reportId = value
        }

    private var _resourceId: Int? = null
    var resourceId : Int?
        get(){
            return _resourceId
        }
        set(value) {
            _resourceId = value
        }

    private var _name: String? = null
    var name : String?
        get(){
            return _name
        }
        set(value) {
            _name = value
        }

    private var _value1: BigDecimal? = null
    var value1 : BigDecimal?
        get(){
            return _value1
        }
        set(value) {
            _value1 = value
        }

    private var _value2: BigDecimal? = null
    var value2 : BigDecimal?
        get(){
            return _value2
        }
        set(value) {
            _value2 = value
        }

    constructor(entity: Entity?) : super(entity) {}

    constructor(entity: Entity?, identity: EntityIdentity) : super(entity) {
        setIdentity(identity)
    }

    constructor() : this(_entity) {}

    /**
     * Chains to the entity-only constructor, so unlike the identity constructor it sets no
     * identity before filling the fields.
     */
    constructor(entity: Entity?, reportId: Int?, resourceId: Int?, name: String?, value1: BigDecimal?, value2: BigDecimal?): this(entity)
    {
        _reportId = reportId
        _resourceId = resourceId
        _name = name
        _value1 = value1
        _value2 = value2
    }

    /**
     * Uses the shared companion Entity, as the no-arg constructor does.
     */
    constructor(reportId: Int?, resourceId: Int?, name: String?, value1: BigDecimal?, value2: BigDecimal?): this(_entity, reportId, resourceId, name, value1, value2)

    companion object{
        private val _entity = Entity(EntityType.ReportValues.value)
    }
}
