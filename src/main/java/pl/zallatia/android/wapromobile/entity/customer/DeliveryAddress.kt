/*
 * Models a customer's delivery address as a persistable entity. The full constructors fill the
 * fields and set a DeliveryAddressId identity, and most setters notify through onPropertyChange
 * and mark the element modified. getValidateInfo checks one property by name against the current
 * field values. Companion functions and existDefaultDeliveryAddress each open a new
 * DeliveryAddressRepository per call to load one address, a customer's list or its default. The
 * country code steers validation, since the postal code gets the dedicated check only when the
 * code is "PL".
 */
package pl.zallatia.android.wapromobile.entity.customer

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityIdentity
import ZallaTia.Common.Validation.PropertyValidation
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.entity.EntityValidationHelper
import pl.zallatia.android.wapromobile.repository.customer.DeliveryAddressRepository

class DeliveryAddress : BasePersistanceEntityElement {

    /**
     * Every field starts as null, and the full constructors assign these fields directly, so
     * building an instance that way makes no onPropertyChange or modified call.
     */
    private var _deliveryAddressId: Int? = null
    private var _customerId: Int? = null
    private var _isDefault: Int? = null
    private var _firstName: String? = null
    private var _lastName: String? = null
    private var _firmName: String? = null
    private var _phoneNo: String? = null
    private var _street: String? = null
    private var _locumNumber: String? = null
    private var _postalCode: String? = null
    private var _city: String? = null
    private var _countryCode: String? = null
    private var _email: String? = null
    private var _remarks: String? = null
    private var _RODOanonimized: Int? = null

    constructor(entity: Entity) : super(entity) {}
    constructor(entity: Entity, identity: EntityIdentity) : super(entity) {
        setIdentity(identity)
    }

    /**
     * This constructor and the field-list constructor without an Entity both use the one companion
     * Entity, so every such instance points at the same Entity object.
     */
    constructor() : this(_entity)

    constructor(deliveryAddressId: Int?, customerId: Int?, isDefault: Int?, firstName: String?,
                lastName: String?, firmName: String?, phoneNo: String?, street: String?,
                locumNumber: String?, postalCode: String?, city: String?, countryCode: String?, email: String?, remarks: String?, rodoAnonimized: Int?) :
            this(_entity, deliveryAddressId, customerId, isDefault, firstName, lastName, firmName, phoneNo, street, locumNumber, postalCode, city, countryCode, email, remarks, rodoAnonimized)


    /**
     * Delegating to the identity constructor first means setIdentity runs with a DeliveryAddressId
     * identity, whose value may be null, before any field is copied in.
     */
    constructor(entity: Entity, deliveryAddressId: Int?, customerId: Int?, isDefault: Int?, firstName: String?,
                lastName: String?, firmName: String?, phoneNo: String?, street: String?,
                locumNumber: String?, postalCode: String?, city: String?, countryCode: String?, email: String?, remarks: String?, rodoAnonimized: Int?) : this(entity, EntityIdentity("DeliveryAddressId", deliveryAddressId)) {
        _deliveryAddressId = deliveryAddressId
        _customerId = customerId
        _isDefault = isDefault
        _firstName = firstName
        _lastName = lastName
        _firmName = firmName
        _phoneNo = phoneNo
        _street = street
        _locumNumber = locumNumber
        _postalCode = postalCode
        _city = city
        _countryCode = countryCode
        _email = email
        _remarks = remarks
        _RODOanonimized = rodoAnonimized
    }


    fun getDeliveryAddressId(): Int? {
        return _deliveryAddressId
    }

    /**
     * Unlike the other setters, this one and setCustomerId assign the field without calling
     * onPropertyChange or modified.
     */
    fun setDeliveryAddressId(value: Int?) {
        _deliveryAddressId = value
    }

    fun getCustomerId(): Int? {
        return _customerId
    }

    fun setCustomerId(value: Int?) {
        _customerId = value
    }

    fun isDefault(): Int? {
        return _isDefault
    }

    /**
     * The change is reported under the name "Default", which getValidateInfo has no branch for, so
     * validating that name returns null.
     */
    fun setisDefault(value: Int?) {
        _isDefault = value
        onPropertyChange("Default", value)
        modified()
    }


    fun getFirstName(): String? {
        return _firstName
    }

    fun setFirstName(value: String?) {
        _firstName = value
        onPropertyChange("FirstName", value)
        modified()
    }


    fun getLastName(): String? {
        return _lastName
    }

    fun setLastName(value: String?) {
        _lastName = value
        onPropertyChange("LastName", value)
        modified()
    }


    fun getFirmName(): String? {
        return _firmName
    }

    fun setFirmName(value: String?) {
        _firmName = value
        onPropertyChange("FirmName", value)
        modified()
    }


    fun getPhoneNo(): String? {
        return _phoneNo
    }

    fun setPhoneNo(value: String?) {
        _phoneNo = value
        onPropertyChange("PhoneNo", value)
        modified()
    }


    fun getStreet(): String? {
        return _street
    }

    fun setStreet(value: String?) {
        _street = value
        onPropertyChange("Street", value)
        modified()
    }


    fun getLocumNumber(): String? {
        return _locumNumber
    }

    fun setLocumNumber(value: String?) {
        _locumNumber = value
        onPropertyChange("LocumNumber", value)
        modified()
    }


    fun getPostalCode(): String? {
        return _postalCode
    }

    fun setPostalCode(value: String?) {
        _postalCode = value
        onPropertyChange("PostalCode", value)
        modified()
    }


    fun getCity(): String? {
        return _city
    }

    fun setCity(value: String?) {
        _city = value
        onPropertyChange("City", value)
        modified()
    }


    fun getCountryCode(): String? {
        return _countryCode
    }

    // Keeps only the code part of "CODE - Name" values; empty input falls back to "PL"
    fun setCountryCode(code: String?) {
        // Null counts as empty here, and a value with several separators keeps only the first
        // part, so "DE - Germany" becomes "DE".
        if (code != "" && code != null) {
            if (code.contains(" - "))
                _countryCode = code.split(" - ")[0]
            else
                _countryCode = code
        } else
            _countryCode = "PL"
        // Listeners get the normalized code rather than the raw argument, for example "PL" when
        // the input was null.
        onPropertyChange("CountryCode", _countryCode)
        modified()
    }

    fun getEmail(): String? {
        return _email
    }

    fun setEmail(email: String?) {
        _email = email
        onPropertyChange("Email", email)
        modified()
    }

    fun getRemarks(): String? {
        return _remarks
    }

    fun setRemarks(remarks: String?) {
        _remarks = remarks
        onPropertyChange("Remarks", remarks)
        modified()
    }

    fun getRODOanonimized(): Int? {
        return _RODOanonimized
    }

    fun setRODOanonimized(value: Int?) {
        _RODOanonimized = value
        onPropertyChange("RODOanonimized", value)
        modified()
    }

    /**
     * Delegates to the repository's existsDefaultDeliveryAddress with the customer id and this
     * address's own id. A null customer id is sent as 0, and the address id is null if it was
     * never set.
     */
    fun existDefaultDeliveryAddress(): Boolean {
        val repository = DeliveryAddressRepository(null)
        return repository.existsDefaultDeliveryAddress(_customerId ?: 0, _deliveryAddressId)
    }

    companion object {
        /**
         * Shared by every instance made through the constructors that take no Entity.
         */
        private val _entity = Entity(EntityType.DeliveryAddress.value)

        /**
         * These labels are passed to EntityValidationHelper for the matching properties, while
         * City, CountryCode, LocumNumber, PostalCode and Street pass inline literals instead.
         */
        private val FieldFirstNameLabel = "Imię"
        private val FieldLastNameLabel = "Nazwisko"
        private val FieldFirmNameLabel = "Nazwa firmy"
        private val FieldEmailLabel = "Email"
        private val FieldPhoneNoLabel = "Telefon"
        private val FieldRemarksLabel = "Uwagi"

        /**
         * The result is cast to a non-null DeliveryAddress, so if the repository returns null or
         * another type the call throws instead of returning null.
         */
        @JvmStatic
        fun find(deliveryAddressId: Int): DeliveryAddress {
            val repository = DeliveryAddressRepository(null)
            val identity = EntityIdentity("DeliveryAddressId", deliveryAddressId)
            return repository.find(identity) as DeliveryAddress
        }

        /**
         * Looks addresses up by a CustomerId identity, which may carry null. The list cast is
         * unchecked, so element types are not verified here.
         */
        @JvmStatic
        fun getDeliveryAddressList(customerId: Int?): List<DeliveryAddress> {
            val deliveryAddressRepository = DeliveryAddressRepository(null)
            val identity = EntityIdentity("CustomerId", customerId)
            return deliveryAddressRepository.getDeliveryAddressList(identity) as List<DeliveryAddress>
        }

        /**
         * This uses the same non-null cast as find, so the call throws if findDefault returns
         * null.
         */
        @JvmStatic
        fun GetFirstDefaultDeliveryAddress(customerId: Int): DeliveryAddress {
            val repository = DeliveryAddressRepository(null)
            return repository.findDefault(customerId) as DeliveryAddress
        }
    }

    /**
     * Returns null when isConnectionAvailable is false for the property or when the name has no
     * branch, as for Default and RODOanonimized. The numeric argument is 50 for every field except
     * Remarks at 200, and the final flag is true only for City, PostalCode and Street.
     */
    override fun getValidateInfo(propertyName: String): PropertyValidation? {
        var fieldValidation: PropertyValidation? = null
        if (isConnectionAvailable(propertyName)) {
            when (propertyName) {
                "Email" -> fieldValidation = EntityValidationHelper.validateText(propertyName, FieldEmailLabel, _email, 50, false)
                "City" -> fieldValidation = EntityValidationHelper.validateText(propertyName, "Miasto", _city, 50, true)
                "CountryCode" -> fieldValidation = EntityValidationHelper.validateText(propertyName, "Kod kraju", _countryCode, 50, false)
                "FirmName" -> fieldValidation = EntityValidationHelper.validateText(propertyName, FieldFirmNameLabel, _firmName, 50, false)
                "FirstName" -> fieldValidation = EntityValidationHelper.validateText(propertyName, FieldFirstNameLabel, _firstName, 50, false)
                "LastName" -> fieldValidation = EntityValidationHelper.validateText(propertyName, FieldLastNameLabel, _lastName, 50, false)
                "LocumNumber" -> fieldValidation = EntityValidationHelper.validateText(propertyName, "Numer lokalu", _locumNumber, 50, false)
                "PhoneNo" -> fieldValidation = EntityValidationHelper.validateText(propertyName, FieldPhoneNoLabel, _phoneNo, 50, false)
                "PostalCode" -> if ("PL" == _countryCode)
                    // This check runs only when the code is exactly "PL". Because setCountryCode
                    // turns empty input into "PL", it applies after the code is cleared, but a
                    // code that was never set stays null and falls to the text check.
                    fieldValidation = EntityValidationHelper.validatePostalCode(propertyName, "Kod pocztowy", _postalCode, 50, true)
                else
                    fieldValidation = EntityValidationHelper.validateText(propertyName, "Kod pocztowy", _postalCode, 50, true)
                "Remarks" -> fieldValidation = EntityValidationHelper.validateText(propertyName, FieldRemarksLabel, _remarks, 200, false)
                "Street" -> fieldValidation = EntityValidationHelper.validateText(propertyName, "Ulica", _street, 50, true)
            }
        }
        return fieldValidation
    }
}
