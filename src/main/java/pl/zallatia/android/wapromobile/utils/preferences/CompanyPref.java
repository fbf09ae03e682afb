/*
 * Reads and writes the company contact details and the two consent flags in their own preferences
 * file, with one Const key per value. Text getters pass an empty string as the fallback and the
 * flag getters pass false. Each setter writes a single key, so fields can be updated one at a
 * time.
 */
package pl.zallatia.android.wapromobile.utils.preferences;

import android.content.Context;

import pl.zallatia.android.wapromobile.Const;

/**
 * Osoba kontaktowa firmy i zgoda na telemetrię (Company), we własnym pliku preferencji.
 */
public class CompanyPref extends BasePreferences {

    public CompanyPref(Context context) {
        super(context, Const.SHPREF_COMPANY_CONFIG);
    }

    public String getName() { return getValue(Const.SHPref_Company_Name, ""); }
    public void setName(String name) { setValue(Const.SHPref_Company_Name, name); }

    public String getSurname() { return getValue(Const.SHPref_Company_Surname, ""); }
    public void setSurname(String surname) { setValue(Const.SHPref_Company_Surname, surname); }

    public String getPhone() { return getValue(Const.SHPref_Company_Phone, ""); }
    public void setPhone(String phone) { setValue(Const.SHPref_Company_Phone, phone); }

    public String getMobilePhone() { return getValue(Const.SHPref_Company_MobilePhone, ""); }
    public void setMobilePhone(String mobilePhone) { setValue(Const.SHPref_Company_MobilePhone, mobilePhone); }

    public String getFax() { return getValue(Const.SHPref_Company_Fax, ""); }
    public void setFax(String fax) { setValue(Const.SHPref_Company_Fax, fax); }

    public String getEmail() { return getValue(Const.SHPref_Company_Email, ""); }
    public void setEmail(String email) { setValue(Const.SHPref_Company_Email, email); }

    public Boolean isAgreement() { return getValue(Const.SHPref_Company_IsAgreement, false); }
    /**
     * A null Boolean is stored as false: the null check short-circuits before unboxing, which
     * would otherwise throw NullPointerException.
     */
    public void setAgreement(Boolean agreement) { setValue(Const.SHPref_Company_IsAgreement, agreement != null && agreement); }

    public Boolean isAgreementEmail() { return getValue(Const.SHPref_Company_IsAgreementEmail, false); }
    /**
     * Follows the same null-to-false rule as setAgreement.
     */
    public void setAgreementEmail(Boolean agreementEmail) { setValue(Const.SHPref_Company_IsAgreementEmail, agreementEmail != null && agreementEmail); }

    /**
     * The consent e-mail is stored under its own key, separate from the contact address kept by
     * setEmail, so the two can differ.
     */
    public String getEmailForAgreement() { return getValue(Const.SHPref_Company_EmailForAgreement, ""); }
    public void setEmailForAgreement(String email) { setValue(Const.SHPref_Company_EmailForAgreement, email); }
}
