/*
 * Keeps the selerName, nip, address, contact and name fields, plus a Boolean flag, in app
 * preferences through SelerPref rather than in an entity table. Loading happens once in the
 * constructor, and persist writes every field back and then calls Save. The object is therefore a
 * snapshot: preference changes made after construction are not seen until a new instance is made.
 * Setters raise property-change events and mark the element modified, and getValidateInfo checks
 * selerName and nip only while the flag is false.
 */
package pl.zallatia.android.wapromobile.entity.dictionary

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Validation.PropertyValidation

import pl.zallatia.android.wapromobile.Application
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityValidationHelper
import pl.zallatia.android.wapromobile.utils.preferences.SelerPref

class SelerDetails :
    BasePersistanceEntityElement {
    private var _city: String? = null
    private var _email: String? = null
    private var _fax: String? = null
    private var _isSaleInAsseco: Boolean? = null
    private var _locumNumber: String? = null
    private var _name: String? = null
    private var _nip: String? = null
    private var _phone: String? = null
    private var _postalCode: String? = null
    private var _selerName: String? = null
    private var _street: String? = null
    private var _surname: String? = null
    /**
     * Created lazily by whichever of load or save runs first, using the application context; the
     * !! throws if Application has no application set.
     */
    private var _selerPref: SelerPref? = null

    /**
     * Fields are filled from preferences here, so a freshly built instance already holds the last
     * saved values.
     */
    constructor(entity: Entity?) : super(entity) {
        loadDataFromPreferences()
    }

    /**
     * Replaces the base persistence with a write to preferences; nothing else is saved.
     */
    override fun persist() {
        saveDataToPreferences()
    }

    private fun saveDataToPreferences() {
        if (_selerPref == null)
            _selerPref =
                SelerPref(Application.getInstance().application!!.applicationContext)

        // All twelve fields are written, nulls included, before the single Save call at the end.
        _selerPref!!.setSelerName(_selerName)
        _selerPref!!.setNip(_nip)
        _selerPref!!.setPostalCode(_postalCode)
        _selerPref!!.setCity(_city)
        _selerPref!!.setStrret(_street)
        _selerPref!!.setLocumNuber(_locumNumber)
        _selerPref!!.setName(_name)
        _selerPref!!.setSurname(_surname)
        _selerPref!!.setPhone(_phone)
        _selerPref!!.setFax(_fax)
        _selerPref!!.setEmail(_email)
        _selerPref!!.setIsSaleInAsseco(_isSaleInAsseco)
        _selerPref!!.Save()
    }

    /**
     * Mirrors saveDataToPreferences field for field, so a value written there is read back into
     * the same field.
     */
    private fun loadDataFromPreferences() {
        if (_selerPref == null)
            _selerPref =
                SelerPref(Application.getInstance().application!!.applicationContext)

        _selerName = _selerPref!!.getSelerName()
        _nip = _selerPref!!.getNip()
        _postalCode = _selerPref!!.getPostalCode()
        _city = _selerPref!!.getCity()
        _street = _selerPref!!.getStreet()
        _locumNumber = _selerPref!!.getLocumNumber()
        _name = _selerPref!!.getName()
        _surname = _selerPref!!.getSurname()
        _phone = _selerPref!!.getPhone()
        _fax = _selerPref!!.getFax()
        _email = _selerPref!!.getEmail()
        _isSaleInAsseco = _selerPref!!.isSaleInAsseco()
    }

    /**
     * Each setter writes the field first, then raises an event keyed by the property name and
     * calls modified, so listeners read the new value.
     */
    var selerName: String?
        get() = _selerName
        set(value) {
            _selerName = value
            onPropertyChange("SelerName", selerName)
            modified()
        }
    var nip: String?
        get() = _nip
        set(value) {
            _nip = value
            onPropertyChange("Nip", nip)
            modified()
        }
    var postalCode: String?
        get() = _postalCode
        set(value) {
            _postalCode = value
            onPropertyChange("PostalCode", postalCode)
            modified()
        }
    var city: String?
        get() = _city
        set(value) {
            _city = value
            onPropertyChange("City", city)
            modified()
        }
    var street: String?
        get() = _street
        set(value) {
            _street = value
            onPropertyChange("Street", street)
            modified()
        }
    var locumNumber: String?
        get() = _locumNumber
        set(value) {
            _locumNumber = value
            onPropertyChange("LocumNumber", locumNumber)
            modified()
        }
    var name: String?
        get() = _name
        set(value) {
            _name = value
            onPropertyChange("Name", name)
            modified()
        }
    var surname: String?
        get() = _surname
        set(value) {
            _surname = value
            onPropertyChange("SurName", _surname)
            modified()
        }
    var phone: String?
        get() = _phone
        set(value) {
            _phone = value
            onPropertyChange("Phone", phone)
            modified()
        }
    var fax: String?
        get() = _fax
        set(value) {
            _fax = value
            onPropertyChange("Fax", fax)
            modified()
        }
    var email: String?
        get() = _email
        set(value) {
            _email = value
            onPropertyChange("Email", email)
            modified()
        }
    /**
     * JvmName fixes the setter's JVM name for Java callers; the event carries the new value.
     */
    var isSaleInAsseco: Boolean?
        get() = _isSaleInAsseco
        @JvmName("setisSaleInAsseco")
        set(value) {
            _isSaleInAsseco = value
            onPropertyChange("IsSaleInAsseco", value)
            modified()
        }

    /**
     * Returns null for every property except SelerName and Nip. It also returns null for those two
     * when isConnectionAvailable is false or the flag is true or null.
     */
    override fun getValidateInfo(propertyName: String): PropertyValidation? {
        if (isConnectionAvailable(propertyName)) {
            // Only an explicit false enables the check; for SelerName the text is checked under
            // the label "Nazwa", with 50 and true as the remaining arguments.
            if (propertyName == "SelerName" && _isSaleInAsseco == false) {
                return EntityValidationHelper.validateText(
                    propertyName,
                    FieldSelerNameLabel,
                    _selerName,
                    50,
                    true
                )
            } else {
                // Same check for Nip, under the label "Nip" and with 30 in place of 50.
                if (propertyName == "Nip" && _isSaleInAsseco == false) {
                    return EntityValidationHelper.validateText(
                        propertyName,
                        FieldNipLabel,
                        _nip,
                        30,
                        true
                    )
                }
            }
        }
        return null
    }

    companion object {
        private const val FieldNipLabel = "Nip"
        private const val FieldSelerNameLabel = "Nazwa"
    }
}
