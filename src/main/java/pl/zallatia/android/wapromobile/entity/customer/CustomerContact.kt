/*
 * Holds one contact person of a customer as a persistable entity whose editable setters record a
 * named change event and mark the object modified. Static helpers find a contact by id, find the
 * customer's default contact, or list a customer's contacts, each through a new
 * CustomerContactRepository created with a null argument. existDefaultContact checks for an
 * existing default contact. getValidateInfo applies text rules labelled with fixed strings.
 */
package pl.zallatia.android.wapromobile.entity.customer

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityIdentity
import ZallaTia.Common.Validation.PropertyValidation

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.entity.EntityValidationHelper
import pl.zallatia.android.wapromobile.repository.customer.CustomerContactRepository

class CustomerContact : BasePersistanceEntityElement
{
    companion object
    {
        // Labels for validation messages are fixed strings here and are not read from string
        // resources.
        private const val FieldPhoneNoLabel = "Telefon"
        private const val FieldCellPhoneLabel = "Tel. komórkowy"
        private const val FieldFirstNameLabel = "Imię"
        private const val FieldLastNameLabel = "Nazwisko"
        private const val FieldRemarksLabel = "Uwagi"
        private const val FieldEmailLabel = "Email"
        private const val FieldFaxLabel = "Fax"

        // Shared Entity descriptor used by the no-argument constructor and the field constructors.
        private val _entity: Entity = Entity(EntityType.CustomerContact.value)

        @JvmStatic
        fun find(contactId: Int): CustomerContact?
        {
            val customerContactRepository = CustomerContactRepository(null)

            val entityIdentity = EntityIdentity("ContactId", contactId);

            // Null if no contact exists for the id.
            return customerContactRepository.find(entityIdentity) as CustomerContact?
        }

        @JvmStatic
        fun GetFirstDefaultContact(customerId: Int): CustomerContact?
        {
            val customerContactRepository = CustomerContactRepository(null)
            return customerContactRepository.findDefault(customerId);
        }

        @JvmStatic
        fun getCustomerContactList(customerId: Int?): List<CustomerContact>
        {
            // customerId may be null and is passed into the identity unchanged. The repository
            // result is cast unchecked to a contact list, so element types are not verified here.
            val entityIdentity = EntityIdentity("CustomerId", customerId);
            val customerContactRepository = CustomerContactRepository(null)
            return customerContactRepository.getCustomerContactList(entityIdentity) as List<CustomerContact>;
        }
    }

    private var _contactId: Int? = null
    // The contactId and customerId setters fire no change event and do not call modified().
    var contactId: Int?
        get()
        {
            return _contactId
        }
        set(value)
        {
            _contactId = value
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

    private var _isDefault: Boolean? = null
    // Java callers use setisDefault. The change event names the property "Default", not
    // "IsDefault", so listeners must match that name.
    @set:JvmName("setisDefault")
    var isDefault: Boolean?
        get()
        {
            return _isDefault
        }
        set(value)
        {
            _isDefault = value
            onPropertyChange("Default", value)
            modified()
        }

    private var _position: String? = null
    var position: String?
        get()
        {
            return _position
        }
        set(value)
        {
            _position = value
            onPropertyChange("Position", value)
            modified()
        }

    private var _firstName: String? = null
    var firstName: String?
        get()
        {
            return _firstName
        }
        set(value)
        {
            _firstName = value
            onPropertyChange("FirstName", value)
            modified()
        }

    private var _lastName: String? = null
    var lastName: String?
        get()
        {
            return _lastName
        }
        set(value)
        {
            _lastName = value
            onPropertyChange("LastName", value)
            modified()
        }

    private var _phoneNo: String? = null
    var phoneNo: String?
        get()
        {
            return _phoneNo
        }
        set(value)
        {
            _phoneNo = value
            onPropertyChange("PhoneNo", value)
            modified()
        }

    private var _cellPhoneNo: String? = null
    var cellPhoneNo: String?
        get()
        {
            return _cellPhoneNo
        }
        set(value)
        {
            _cellPhoneNo = value
            onPropertyChange("CellPhoneNo", value)
            modified()
        }

    private var _fax: String? = null
    var fax: String?
        get()
        {
            return _fax
        }
        set(value)
        {
            _fax = value
            onPropertyChange("Fax", value)
            modified()
        }

    private var _email: String? = null
    var email: String?
        get()
        {
            return _email
        }
        set(value)
        {
            _email = value
            onPropertyChange("Email", value)
            modified()
        }

    private var _remarks: String? = null
    var remarks: String?
        get()
        {
            return _remarks
        }
        set(value)
        {
            _remarks = value
            onPropertyChange("Remarks", value)
            modified()
        }

    constructor(entity: Entity?) : super(entity)

    constructor(entity: Entity?, identity: EntityIdentity) : super(entity)
    {
        setIdentity(identity)
    }

    constructor() : this(_entity)

    // Uses the shared entity descriptor and forwards every value to the constructor below, so its
    // own body is empty.
    constructor(contactId: Int?,
                customerId: Int?,
                isDefault: Boolean?,
                position: String?,
                firstName: String?,
                lastName: String?,
                phoneNo: String?,
                cellPhoneNo: String?,
                fax: String?,
                email: String?,
                remarks: String?)
        :this(_entity, contactId, customerId, isDefault, position, firstName, lastName, phoneNo, cellPhoneNo, fax, email, remarks)
    {
    }

    // Sets the backing fields directly, so construction fires no change events and does not call
    // modified(). The identity is keyed "ContactId" on contactId.
    constructor(entity: Entity?, contactId: Int?,
                customerId: Int?,
                isDefault: Boolean?,
                position: String?,
                firstName: String?,
                lastName: String?,
                phoneNo: String?,
                cellPhoneNo: String?,
                fax: String?,
                email: String?,
                remarks: String?) : this(entity, EntityIdentity("ContactId", contactId))
    {
        this._contactId = contactId
        this._customerId = customerId
        this._isDefault = isDefault
        this._position = position
        this._firstName = firstName
        this._lastName = lastName
        this._phoneNo = phoneNo
        this._cellPhoneNo = cellPhoneNo
        this._fax = fax
        this._email = email
        this._remarks = remarks
    }

    // Asks the repository whether the customer already has a default contact. It passes 0 in place
    // of a null customerId, together with this contact's own id.
    fun existDefaultContact(): Boolean
    {
        return CustomerContactRepository(null).existsDefaultContact(_customerId ?: 0, this._contactId);
    }

    // FirstName and LastName pass true as the last argument and the other fields pass false.
    // Remarks is given 200 and the other text fields 50. Position and Default have no case and
    // return null, as does any property for which isConnectionAvailable is false.
    override fun getValidateInfo(propertyName: String): PropertyValidation?
    {
        if (isConnectionAvailable(propertyName))
        {
            when (propertyName)
            {
                "Remarks" -> return EntityValidationHelper.validateText(propertyName, FieldRemarksLabel, _remarks, 200, false)
                "LastName" -> return EntityValidationHelper.validateText(propertyName, FieldLastNameLabel, _lastName, 50, true)
                "CellPhoneNo" -> return EntityValidationHelper.validateText(propertyName, FieldCellPhoneLabel, _cellPhoneNo, 50, false)
                "Fax" -> return EntityValidationHelper.validateText(propertyName, FieldFaxLabel, _fax, 50, false)
                "Email" -> return EntityValidationHelper.validateText(propertyName, FieldEmailLabel, _email, 50, false)
                "PhoneNo" -> return EntityValidationHelper.validateText(propertyName, FieldPhoneNoLabel, _phoneNo, 50, false)
                "FirstName" -> return EntityValidationHelper.validateText(propertyName, FieldFirstNameLabel, _firstName, 50, true)
            }
        }
        return null
    }
}
