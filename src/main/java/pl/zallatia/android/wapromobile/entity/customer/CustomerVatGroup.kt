/*
 * Holds one assignment of a customer to a group as a persistable entity, with an optional date
 * range and a role. The type, date and role setters record a named change event and call
 * modified(), while the id setters only store the value. The field constructor fills everything
 * without events and keys the identity on the assignment id. getValidateInfo defines no rules.
 */
package pl.zallatia.android.wapromobile.entity.customer

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityIdentity
import ZallaTia.Common.Validation.PropertyValidation

import java.util.Date

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType

class CustomerVatGroup : BasePersistanceEntityElement
{
    companion object
    {
        // Shared Entity descriptor of type CustomerVatGroup, used by the no-argument and field
        // constructors.
        private val _entity: Entity = Entity(EntityType.CustomerVatGroup.value)
    }

    // The assignment, customer and group id setters fire no change event and do not call
    // modified(); only type, dateFrom, dateTo and role are tracked.
    private var _customerGroupAssignmentId: Int? = null
    var customerGroupAssignmentId: Int?
        get()
        {
            return _customerGroupAssignmentId
        }
        set(value)
        {
            _customerGroupAssignmentId = value
        }

    private var _customerId: Int? = null
    var customerId: Int?
        get()
        {
            return _customerId
        }
        set(value)
        {
            _customerId = value
        }

    private var _type: String? = null
    var type: String?
        get()
        {
            return _type
        }
        set(value)
        {
            _type = value
            onPropertyChange("Type", value)
            modified()
        }

    private var _customerGroupId: Int? = null
    var customerGroupId: Int?
        get()
        {
            return _customerGroupId
        }
        set(value)
        {
            _customerGroupId = value
        }

    private var _dateFrom: Date? = null
    var dateFrom: Date?
        get()
        {
            return _dateFrom
        }
        set(value)
        {
            _dateFrom = value
            onPropertyChange("DateFrom", value)
            modified()
        }

    private var _dateTo: Date? = null
    var dateTo: Date?
        get()
        {
            return _dateTo
        }
        set(value)
        {
            _dateTo = value
            onPropertyChange("DateTo", value)
            modified()
        }

    private var _role: Int? = null
    var role: Int?
        get()
        {
            return _role
        }
        set(value)
        {
            _role = value
            onPropertyChange("Role", value)
            modified()
        }

    constructor(entity: Entity?) : super(entity)

    constructor(entity: Entity?, identity: EntityIdentity) : super(entity)
    {
        setIdentity(identity)
    }

    constructor() : this(Companion._entity)

    // Stores the values directly without notifications. The identity is keyed
    // "CustomerGroupAssignmentId" on the assignment id, which may be null.
    constructor(customerGroupAssignmentId: Int?,
                customerId: Int?,
                type: String?,
                customerGroupId: Int?,
                dateFrom: Date?,
                dateTo: Date?,
                role: Int?) : this(_entity, EntityIdentity("CustomerGroupAssignmentId", customerGroupAssignmentId))
    {
        this._customerGroupAssignmentId = customerGroupAssignmentId
        this._customerId = customerId
        this._type = type
        this._customerGroupId = customerGroupId
        this._dateFrom = dateFrom
        this._dateTo = dateTo
        this._role = role
    }

    // No property has a rule, so every name returns null.
    override fun getValidateInfo(propertyName: String): PropertyValidation?
    {
        return null
    }
}
