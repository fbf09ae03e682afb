/*
 * Holds one bank account of a customer as a persistable entity whose editable setters record a
 * named change event and mark the object modified. Setting the account number also recomputes the
 * bank number from it through getBehaviors("BankNumber") and publishes a ReadOnly behavior for
 * that field. getValidateInfo supplies text rules for the edited fields. Lookups go through a
 * CustomerBankAccountRepository created with a null argument for each call.
 */
package pl.zallatia.android.wapromobile.entity.customer

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityIdentity
import ZallaTia.Common.Validation.Behavior
import ZallaTia.Common.Validation.BehaviorType
import ZallaTia.Common.Validation.PropertyBehavior
import ZallaTia.Common.Validation.PropertyValidation

import pl.zallatia.android.wapromobile.Application
import pl.zallatia.android.wapromobile.R
import pl.zallatia.android.wapromobile.SysUtils
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.entity.EntityValidationHelper
import pl.zallatia.android.wapromobile.repository.customer.CustomerBankAccountRepository
import pl.zallatia.android.wapromobile.utils.Cloner

class CustomerBankAccount : BasePersistanceEntityElement
{
    companion object
    {
        // One Entity descriptor of type CustomerBankAccount is shared by every instance built
        // through the no-argument and field constructors.
        private val _entity: Entity = Entity(EntityType.CustomerBankAccount.value)

        // Looks up by an identity keyed "AccountId", so the argument is used as an account id
        // despite its name. A null result from the repository makes the non-null cast on the
        // return line throw.
        @JvmStatic
        fun find(contactId: Int): CustomerBankAccount
        {
            val customerBankAccountRepository = CustomerBankAccountRepository(null)

            val entityIdentity = EntityIdentity("AccountId", contactId)

            return customerBankAccountRepository.find(entityIdentity) as CustomerBankAccount
        }
    }

    // The accountId and customerId setters, unlike the other setters, fire no change event and do
    // not call modified().
    private var _accountId: Int? = null
    var accountId: Int?
        get()
        {
            return _accountId
        }
        set(value)
        {
            _accountId = value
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

    private var _bankName: String? = null
    var bankName: String?
        get()
        {
            return _bankName
        }
        set(value)
        {
            _bankName = value
            onPropertyChange("BankName", value)
            modified()
        }

    private var _bankNumber: String? = null
    var bankNumber: String?
        get()
        {
            return _bankNumber
        }
        set(value)
        {
            _bankNumber = value
            onPropertyChange("BankNumber", value)
            modified()
        }

    private var _accountNumber: String? = null
    var accountNumber: String?
        get()
        {
            return _accountNumber
        }
        set(value)
        {
            _accountNumber = value
            onPropertyChange("AccountNumber", value)
            // Changing the account number also recomputes the bank number:
            // getBehaviors("BankNumber") rewrites bankNumber through its setter, and the ReadOnly
            // behavior it returns is then published, so the bank number field follows each account
            // number edit.
            onPropertyBehaviorChange(getBehaviors("BankNumber"));
            modified()
        }
    private var _isDefault: Boolean? = null
    // Java callers see this setter as setisDefault instead of Kotlin's default setDefault.
    @set:JvmName("setisDefault")
    var isDefault: Boolean?
        get()
        {
            return _isDefault
        }
        set(value)
        {
            _isDefault = value
            onPropertyChange("IsDefault", value)
            modified()
        }

    private var _description: String? = null
    var description: String?
        get()
        {
            return _description
        }
        set(value)
        {
            _description = value
            onPropertyChange("Description", value)
            modified()
        }

    constructor(entity: Entity?) : super(entity)

    constructor(entity: Entity?, identity: EntityIdentity) : super(entity)
    {
        setIdentity(identity)
    }

    constructor() : this(_entity)

    // Fills the backing fields directly, so building an object from stored values raises no change
    // events and does not call modified(). The identity is keyed "AccountId" on accountId.
    constructor(accountId: Int?,
                customerId: Int?,
                bankName: String?,
                bankNumber: String?,
                accountNumber: String?,
                isDefault: Boolean?,
                description: String?) : this(_entity, EntityIdentity("AccountId", accountId))
    {
        this._accountId = accountId
        this._customerId = customerId
        this._bankName = bankName
        this._bankNumber = bankNumber
        this._accountNumber = accountNumber
        this._isDefault = isDefault
        this._description = description
    }

    // Returns a rule only for BankName, AccountNumber, Description and BankNumber. Each rule comes
    // from validateText with the field's label from string resources, its current value, and that
    // field's own number and flag. Any other name, or a property for which isConnectionAvailable
    // is false, gets null.
    override fun getValidateInfo(propertyName: String): PropertyValidation?
    {
        val res = Application.getInstance().application.resources

        if (isConnectionAvailable(propertyName))
        {
            when (propertyName)
            {
                "BankName" ->
                    return EntityValidationHelper.validateText(propertyName, res.getString(R.string.FieldBankNameLabel), _bankName, 100, true)

                "AccountNumber" ->
                    return EntityValidationHelper.validateText(propertyName, res.getString(R.string.FieldAccountNumberLabel), _accountNumber, 100, true)

                "Description" ->
                    return EntityValidationHelper.validateText(propertyName, res.getString(R.string.FieldDescriptionLabel), _description, 50, false)

                "BankNumber" ->
                    return EntityValidationHelper.validateText(propertyName, res.getString(R.string.FieldBankNumberLabel), _bankNumber, 10, false)

            }
        }
        return null

    }

   // For BankNumber it both derives the bank number and returns a behavior; other names go to the
   // base class. The BankNumber call is not a pure query, because it assigns bankNumber through
   // the setter, which fires a change event and calls modified().
   override fun getBehaviors(propertyName:String): PropertyBehavior?
    {
        var behaviorList : MutableList<Behavior>? = null
        var clonedObject: String?;
        when (propertyName)
        {
            "BankNumber" ->
            {
                // The bank number is cut out of the account number; it is read-only only for result 1 of the NRB check
                var startIndex = 0;
                var bankId = 8;
                var countryCodeStandard = true;


                clonedObject = Cloner.clone(this.accountNumber);

                if (clonedObject != null)
                {
                    // Hyphens and spaces are dropped so the substring indexes count only the
                    // remaining characters; for example "12-34 56" becomes "123456".
                    clonedObject = clonedObject.replace("-", "").replace(" ", "");

                    val accountNumberLength = clonedObject.length;
                    val validateResult = this.validateAccountNumber();

                    // Results 1 and 2 both take substring(2, 10), the eight characters after the
                    // first two, and only result 1 keeps ReadOnly true. Any other result,
                    // including 0 for an empty number, takes substring(0, 8).
                    when (validateResult)
                    {
                        1 ->
                        {
                            bankId = 10;
                            startIndex = 2;
                        }
                        2 ->
                        {
                            bankId = 10;
                            startIndex = 2;
                            countryCodeStandard = false;
                        }
                        else ->
                        {
                            countryCodeStandard = false;
                        }
                    }
                    // Both ends are capped at the cleaned length, and start never exceeds end, so
                    // substring stays in range. A 5-character number with result 0 yields
                    // substring(0, 5), the whole string, and a number no longer than the start
                    // index yields an empty string.
                    if (startIndex > accountNumberLength)
                    {
                        startIndex = accountNumberLength;
                    }

                    if (bankId > accountNumberLength)
                    {
                        bankId = accountNumberLength;
                    }

                    this.bankNumber = clonedObject.substring(startIndex, bankId);
                }
                else
                {
                    // With no account number, the bank number is set to null and the field is not
                    // read-only.
                    this.bankNumber = clonedObject;
                    countryCodeStandard = false;
                }

                behaviorList = mutableListOf()
                behaviorList.add(Behavior().apply {
                                     behaviorType = BehaviorType.ReadOnly
                                     value = countryCodeStandard
                                 })
            }

        }

        // A null list means the name was not BankNumber, so the base class decides.
        val behavior: PropertyBehavior? =
            if(behaviorList == null)
                super.getBehaviors(propertyName)
            else
                PropertyBehavior(propertyName, behaviorList)

        return behavior;
    }

    // Returns 0 when the account number is null or becomes empty after removing hyphens and
    // spaces. Otherwise it returns whatever code SysUtils.validateBankAccountNRB gives for the
    // cleaned string, and getBehaviors acts only on codes 1 and 2.
    private fun validateAccountNumber(): Int
    {
        var accountValidateId: Int = 0;
        val clonedObject: String? = Cloner.clone(this.accountNumber);

        if (clonedObject != null)
        {
            val account: String = clonedObject.replace("-", "").replace(" ", "");

            if (account.isNotEmpty())
            {
                accountValidateId = SysUtils.validateBankAccountNRB(account);
            }
        }

        return accountValidateId
    }

    // Delegates to the repository with this account's customerId and accountId, either of which
    // may be null.
    fun getDefaultBank(): CustomerBankAccount?
    {
        return CustomerBankAccountRepository(null).getDefaultBank(customerId, accountId);
    }
}
