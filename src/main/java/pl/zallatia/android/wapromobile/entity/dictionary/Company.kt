/*
 * Holds one company record as a persistable entity. It covers the registration and address fields,
 * the print header and footer and a default till id, plus personal contact fields and agreement
 * flags that are also copied to and from CompanyPref. The full constructor fills the record fields
 * and then loads the preference-backed fields. persist runs the base persist, then writes the
 * preferences, then persists the attached SelerDetails. Each setter except setCompanyId stores its
 * value, raises a property change under a name string and marks the entity modified; find and
 * findFirst load instances through CompanyRepository.
 */
package pl.zallatia.android.wapromobile.entity.dictionary

import ZallaTia.Common.Debug
import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityIdentity
import ZallaTia.Common.Validation.PropertyValidation
import pl.zallatia.android.wapromobile.Application
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.entity.EntityValidationHelper
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.CompanyRepository
import pl.zallatia.android.wapromobile.utils.preferences.CompanyPref

class Company : BasePersistanceEntityElement {

    /**
     * These shorter constructors skip loadDataFromPreferences, so the preference-backed fields
     * stay null until set, and a later persist writes those nulls into CompanyPref.
     */
    constructor() : super(_entity) {}
    constructor(entity: Entity) : super(entity) {}
    constructor(entity: Entity, identity: EntityIdentity) : super(entity) {
        setIdentity(identity)
    }

    /**
     * Created on first use by whichever of loadDataFromPreferences or saveDataToPreferences runs
     * first, then reused, so each Company builds at most one CompanyPref.
     */
    private var _companyPref: CompanyPref? = null

    /**
     * Built from the companion entity descriptor, not from any entity passed to a constructor, and
     * saved last in persist.
     */
    private val _selerDetails = SelerDetails(_entity)

    private var _companyId: Int? = null
    private var _companyName: String? = null
    private var _companyFullName: String? = null
    private var _nip: String? = null
    private var _regon: String? = null
    private var _postalCode: String? = null
    private var _city: String? = null
    private var _street: String? = null
    private var _locumNumber: String? = null
    private var _remarks: String? = null
    private var _bankName: String? = null
    private var _accountNumber: String? = null
    private var _defaultTillId: Int? = null

    private var _printHeader: String? = null
    private var _printFooter: String? = null

    /**
     * Fields from here to _emailForAgreement are the ones mirrored in CompanyPref.
     */
    private var _name: String? = null
    private var _surname: String? = null
    private var _phone: String? = null
    private var _mobilePhone: String? = null
    private var _fax: String? = null
    private var _email: String? = null
    private var _isAgreement: Boolean? = null
    private var _isAgreementEmail: Boolean? = null
    private var _emailForAgreement: String? = null

    /**
     * Not kept in CompanyPref; it is set only by the full constructor or setBdoNumber.
     */
    private var _bdoNumber: String? = null

    constructor(companyId: Int?, name: String?, fullName: String?, nip: String?, regon: String?,
                postalCode: String?, city: String?, street: String?, locumNumber: String?,
                remarks: String?, bankName: String?, accountNumber: String?, defaultTillId: Int?,
                printHeader: String?, printFooter: String?, bdoNumber: String?) : this(_entity, EntityIdentity("CompanyId", companyId)) {
        _companyId = companyId
        _companyName = name
        _companyFullName = fullName
        _nip = nip
        _regon = regon
        _postalCode = postalCode
        _city = city
        _street = street
        _locumNumber = locumNumber
        _remarks = remarks
        _bankName = bankName
        _accountNumber = accountNumber
        _defaultTillId = defaultTillId
        _printHeader = printHeader
        _printFooter = printFooter
        _bdoNumber = bdoNumber

        // Runs after the arguments are copied, so the contact fields hold whatever CompanyPref
        // currently stores, not values from the caller.
        loadDataFromPreferences()
    }

    private fun loadDataFromPreferences() {
        if (_companyPref == null) {
            _companyPref = CompanyPref(Application.getInstance().application.applicationContext)
        }

        _name = _companyPref!!.name
        _surname = _companyPref!!.surname
        _phone = _companyPref!!.phone
        _mobilePhone = _companyPref!!.mobilePhone
        _fax = _companyPref!!.fax
        _email = _companyPref!!.email
        _isAgreement = _companyPref!!.isAgreement
        _isAgreementEmail = _companyPref!!.isAgreementEmail
        _emailForAgreement = _companyPref!!.emailForAgreement
    }

    @Throws(Exception::class)
    override fun persist() {
        // The base persist runs first; if it throws, neither the preferences nor SelerDetails are
        // written.
        super.persist()
        saveDataToPreferences()

        _selerDetails.persist()
    }

    private fun saveDataToPreferences() {
        if (_companyPref == null) {
            _companyPref = CompanyPref(Application.getInstance().application.applicationContext)
        }

        // All nine mirrored fields are assigned, nulls included, before the single Save call.
        _companyPref!!.name = _name
        _companyPref!!.surname = _surname
        _companyPref!!.phone = _phone
        _companyPref!!.mobilePhone = _mobilePhone
        _companyPref!!.fax = _fax
        _companyPref!!.email = _email
        _companyPref!!.isAgreement = _isAgreement
        _companyPref!!.isAgreementEmail = _isAgreementEmail
        _companyPref!!.emailForAgreement = _emailForAgreement

        _companyPref!!.Save()
    }

    fun getCompanyId(): Int? {
        return _companyId
    }

    /**
     * Unlike the other setters, this one neither raises a property change nor calls modified.
     */
    fun setCompanyId(companyId: Int?) {
        _companyId = companyId
    }

    fun getCompanyName(): String? {
        return _companyName
    }

    /**
     * The setters below all keep this order: store the field, call onPropertyChange with a
     * property name string, then call modified.
     */
    @Throws(Exception::class)
    fun setCompanyName(name: String?) {
        _companyName = name

        onPropertyChange("CompanyName", name)
        modified()
    }

    fun getCompanyFullName(): String? {
        return _companyFullName
    }

    @Throws(Exception::class)
    fun setCompanyFullName(fullName: String?) {
        _companyFullName = fullName

        onPropertyChange("CompanyFullName", fullName)
        modified()
    }

    fun getNip(): String? {
        return _nip
    }

    @Throws(Exception::class)
    fun setNip(nip: String?) {
        _nip = nip

        onPropertyChange("Nip", nip)
        modified()
    }

    fun getRegon(): String? {
        return _regon
    }

    @Throws(Exception::class)
    fun setRegon(regon: String?) {
        _regon = regon

        onPropertyChange("Regon", regon)
        modified()
    }

    fun getPostalCode(): String? {
        return _postalCode
    }

    @Throws(Exception::class)
    fun setPostalCode(postalCode: String?) {
        _postalCode = postalCode

        onPropertyChange("PostalCode", postalCode)
        modified()
    }

    fun getCity(): String? {
        return _city
    }

    @Throws(Exception::class)
    fun setCity(city: String?) {
        _city = city

        onPropertyChange("City", city)
        modified()
    }

    fun getStreet(): String? {
        return _street
    }

    @Throws(Exception::class)
    fun setStreet(street: String?) {
        _street = street

        onPropertyChange("Street", street)
        modified()
    }

    fun getLocumNumber(): String? {
        return _locumNumber
    }

    @Throws(Exception::class)
    fun setLocumNumber(locumNumber: String?) {
        _locumNumber = locumNumber

        onPropertyChange("LocumNumber", locumNumber)
        modified()
    }

    fun getRemarks(): String? {
        return _remarks
    }

    @Throws(Exception::class)
    fun setRemarks(remarks: String?) {
        _remarks = remarks

        onPropertyChange("Remarks", remarks)
        modified()
    }

    fun getBankName(): String? {
        return _bankName
    }

    @Throws(Exception::class)
    fun setBankName(bankName: String?) {
        _bankName = bankName

        onPropertyChange("BankName", bankName)
        modified()
    }

    fun getAccountNumber(): String? {
        return _accountNumber
    }

    @Throws(Exception::class)
    fun setAccountNumber(accountNumber: String?) {
        _accountNumber = accountNumber

        onPropertyChange("AccountNumber", accountNumber)
        modified()
    }

    fun getDefaultTillId(): Int? {
        return _defaultTillId
    }

    @Throws(Exception::class)
    fun setDefaultTillId(defaultTillId: Int?) {
        _defaultTillId = defaultTillId

        onPropertyChange("DefaultTillId", defaultTillId)
        modified()
    }

    fun getPrintHeader(): String? {
        return _printHeader
    }

    @Throws(Exception::class)
    fun setPrintHeader(printHeader: String?) {
        _printHeader = printHeader

        onPropertyChange("PrintHeader", printHeader)
        modified()
    }

    fun getPrintFooter(): String? {
        return _printFooter
    }

    @Throws(Exception::class)
    fun setPrintFooter(printFooter: String?) {
        _printFooter = printFooter

        onPropertyChange("PrintFooter", printFooter)
        modified()
    }


    /**
     * Checks only that the three values are non-null, so empty names still count as ready, and
     * fields such as Nip or City are not checked here.
     */
    fun isReady(): Boolean {
        return _companyName != null &&
                _companyFullName != null &&
                _defaultTillId != null
    }

    @Throws(Exception::class)
    override fun getValidateInfo(propertyName: String): PropertyValidation? {
        if (isConnectionAvailable(propertyName)) {
            // Each branch passes one field's name, label and current value to
            // EntityValidationHelper; Name, Surname, Phone, Email and BdoNumber use an overload
            // without the numeric argument.
            when (propertyName) {
                "CompanyId" -> {
                }
                "CompanyName" -> return EntityValidationHelper.validateText(propertyName, FieldCompanyNameLabel, _companyName, 50, true)
                "CompanyFullName" -> return EntityValidationHelper.validateText(propertyName, FieldCompanyFullNameLabel, _companyFullName, 200, true)
                "Nip" -> {
                    // When Debug.isDebug() is true a wrong check digit is ignored and only
                    // validateCode runs; a null or empty NIP passes isNipValid and is left to
                    // validateCode.
                    if (!isNipValid() && !Debug.isDebug()) {
                        return EntityValidationHelper.getErrorValidation(propertyName, WrongNipLabel)
                    } else {
                        return EntityValidationHelper.validateCode(propertyName, FieldNipLabel, _nip, 20, true)
                    }
                }
                "Regon" -> return EntityValidationHelper.validateText(propertyName, FieldRegonLabel, _regon, 30, false)
                "PostalCode" -> return EntityValidationHelper.validateCode(propertyName, FieldPostalCodeLabel, _postalCode, 10, true)
                "City" -> return EntityValidationHelper.validateText(propertyName, FieldCityLabel, _city, 50, true)
                "Street" -> return EntityValidationHelper.validateText(propertyName, FieldStreetLabel, _street, 50, true)
                "LocumNumber" -> return EntityValidationHelper.validateText(propertyName, FieldLocumNumberLabel, _locumNumber, 50, true)
                "Remarks" -> {
                }
                "BankName" -> return EntityValidationHelper.validateText(propertyName, FieldBankNameLabel, _bankName, 200, false)
                "AccountNumber" -> return EntityValidationHelper.validateText(propertyName, FieldAccountNumberLabel, _accountNumber, 200, false)
                "DefaultTillId" -> return EntityValidationHelper.validateId(propertyName, FieldDefaultTillIdLabel, _defaultTillId, true)
                "PrintHeader" -> return EntityValidationHelper.validateText(propertyName, FieldPrintHeaderLabel, _printHeader, 500, false)
                "PrintFooter" -> return EntityValidationHelper.validateText(propertyName, FieldPrintFooterLabel, _printFooter, 500, false)
                "Name" -> return EntityValidationHelper.validateText(propertyName, FieldNameLabel, _name, true)
                "Surname" -> return EntityValidationHelper.validateText(propertyName, FieldSurnameLabel, _surname, true)
                "Phone" -> return EntityValidationHelper.validateText(propertyName, FieldPhoneLabel, _phone, true)
                "Email" -> return EntityValidationHelper.validateText(propertyName, FieldEmailLabel, _email, true)
                "BdoNumber" -> return EntityValidationHelper.validateText(propertyName, FieldBdoNumberLabel, _bdoNumber, true)
            }
        }

        // Reached when the connection check is false, for the empty CompanyId and Remarks
        // branches, and for names with no branch, such as MobilePhone, Fax or the agreement
        // fields.
        return null
    }

    // Checks the NIP check digit (weighted sum mod 11); an empty NIP counts as valid.
    private fun isNipValid(): Boolean {
        if (_nip != null && _nip!!.isNotEmpty()) {
            // Dashes and spaces are removed first, so "123-456-32-18" becomes the ten characters
            // 1234563218.
            val nipText: String = _nip!!.replace("-", "").replace(" ", "")

            val nipWeights = intArrayOf(6, 5, 7, 2, 3, 4, 5, 6, 7)
            val digitCount = 10

            if (nipText.length == digitCount) {
                var controlNumber = 0

                // Only the first nine digits are weighted; for 1234563218 the sum is
                // 6+10+21+8+15+24+15+12+7 = 118.
                for (i in 0..digitCount - 2) {
                    controlNumber += (nipText[i] - '0') * nipWeights[i]
                }

                // Here 118 % 11 = 8 matches the last digit 8, so that number passes; a remainder
                // of 10 can never equal a single digit, so such numbers always fail.
                if (controlNumber % 11 == nipText[digitCount - 1] - '0') {
                    return true
                }
            }

            // Reached for any length other than ten after stripping, or when the check digit does
            // not match.
            return false
        } else {
            // A null NIP is treated the same as an empty one.
            return true
        }
    }

    val selerDetails: SelerDetails
        get() {
            // Returns the same instance that persist saves, so edits made through it are stored
            // along with the company.
            return _selerDetails
        }

    fun getSurname(): String? {
        return _surname
    }

    @Throws(Exception::class)
    fun setSurname(surname: String?) {
        _surname = surname

        onPropertyChange("Surname", surname)
        modified()
    }

    fun getName(): String? {
        return _name
    }

    @Throws(Exception::class)
    fun setName(name: String?) {
        _name = name

        onPropertyChange("Name", name)
        modified()
    }

    fun getPhone(): String? {
        return _phone
    }

    @Throws(Exception::class)
    fun setPhone(phone: String?) {
        _phone = phone

        onPropertyChange("Phone", phone)
        modified()
    }

    fun getMobilePhone(): String? {
        return _mobilePhone
    }

    @Throws(Exception::class)
    fun setMobilePhone(mobilePhone: String?) {
        _mobilePhone = mobilePhone

        onPropertyChange("MobilePhone", mobilePhone)
        modified()
    }

    fun getFax(): String? {
        return _fax
    }

    @Throws(Exception::class)
    fun setFax(fax: String?) {
        _fax = fax

        onPropertyChange("Fax", fax)
        modified()
    }

    fun getEmail(): String? {
        return _email
    }

    @Throws(Exception::class)
    fun setEmail(email: String?) {
        _email = email

        onPropertyChange("Email", email)
        modified()
    }

    fun isAgreement(): Boolean? {
        return _isAgreement
    }

    /**
     * Raises the change under "Agreement", while the email flag uses "IsAgreementEmail";
     * getValidateInfo has a branch for neither name.
     */
    @Throws(Exception::class)
    fun setisAgreement(isAgreement: Boolean?) {
        _isAgreement = isAgreement

        onPropertyChange("Agreement", isAgreement)
        modified()
    }

    fun isAgreementEmail(): Boolean? {
        return _isAgreementEmail
    }

    @Throws(Exception::class)
    fun setisAgreementEmail(isAgreementEmail: Boolean?) {
        _isAgreementEmail = isAgreementEmail

        onPropertyChange("IsAgreementEmail", isAgreementEmail)
        modified()
    }

    fun getEmailForAgreement(): String? {
        return _emailForAgreement
    }

    @Throws(Exception::class)
    fun setEmailForAgreement(emailForAgreement: String?) {
        _emailForAgreement = emailForAgreement

        onPropertyChange("EmailForAgreement", emailForAgreement)
        modified()
    }

    fun getBdoNumber(): String? {
        return _bdoNumber
    }

    @Throws(Exception::class)
    fun setBdoNumber(bdoNumber: String?) {
        _bdoNumber = bdoNumber

        onPropertyChange("BdoNumber", bdoNumber)
        modified()
    }

    companion object {

        /**
         * Shared entity descriptor used by the no-argument and full constructors and by each
         * instance's SelerDetails.
         */
        private val _entity = Entity(EntityType.Company.value)

        /**
         * Labels passed to EntityValidationHelper together with each property's value in
         * getValidateInfo.
         */
        private const val FieldCompanyNameLabel = "Nazwa"
        private const val FieldCompanyFullNameLabel = "Pełna nazwa"
        private const val FieldNipLabel = "Nip"
        private const val FieldRegonLabel = "Regon"
        private const val FieldPostalCodeLabel = "Kod pocztowy"
        private const val FieldCityLabel = "Miasto"
        private const val FieldStreetLabel = "Ulica"
        private const val FieldLocumNumberLabel = "Numer lokalu"
        private const val FieldBankNameLabel = "Nazwa banku"
        private const val FieldAccountNumberLabel = "Numer rachunku"
        private const val FieldDefaultTillIdLabel = "Kasa"
        private const val FieldPrintHeaderLabel = "Nagłowek na wydruku"
        private const val FieldPrintFooterLabel = "Stopka na wydruku"
        private const val FieldNameLabel = "Imie"
        private const val FieldSurnameLabel = "Nazwisko"
        private const val FieldPhoneLabel = "Numer telefonu"
        private const val FieldEmailLabel = "E-mail"

        /**
         * Used only when the NIP check digit fails, through getErrorValidation instead of the text
         * or code validators.
         */
        private const val WrongNipLabel = "Podany numer Nip jest niepoprawny"

        private const val FieldBdoNumberLabel = "Numer BDO"

        @JvmStatic
        @Throws(Exception::class)
        fun find(companyId: Int): Company {
            // The cast throws if the repository returns null or another type, so the caller gets
            // either a Company or an exception.
            return CompanyRepository(null).find(EntityIdentity("CompanyId", companyId)) as Company
        }

        @JvmStatic
        @Throws(Exception::class)
        fun findFirst(): Company? {
            // getFirstId may return null, and the !! then throws a NullPointerException, so
            // despite the nullable return type this method never returns null itself.
            val companyId = CompanyRepository(null).getFirstId()

            return find(companyId!!)
        }
    }
}
