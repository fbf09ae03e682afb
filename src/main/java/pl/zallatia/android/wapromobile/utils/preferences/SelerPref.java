/*
 * Reads and writes the seller's company name, identifiers, address and contact person in their own
 * preferences file, each value under its own Const key. Text getters pass an empty string as the
 * fallback, and the flag getter passes false.
 */
package pl.zallatia.android.wapromobile.utils.preferences;

import android.content.Context;

import pl.zallatia.android.wapromobile.Const;

/**
 * Dane sprzedawcy (SelerDetails), we własnym pliku preferencji.
 */
public class SelerPref extends BasePreferences {

    public SelerPref(Context context) {
        super(context, Const.SHPREF_SELER_CONFIG);
    }

    /**
     * The company name is stored under a separate key from the contact person's name and surname
     * below.
     */
    public String getSelerName() { return getValue(Const.SHPref_SELER_SelerName, ""); }
    public void setSelerName(String selerName) { setValue(Const.SHPref_SELER_SelerName, selerName); }

    public String getNip() { return getValue(Const.SHPref_SELER_Nip, ""); }
    public void setNip(String nip) { setValue(Const.SHPref_SELER_Nip, nip); }

    public String getPostalCode() { return getValue(Const.SHPref_SELER_PostalCode, ""); }
    public void setPostalCode(String postalCode) { setValue(Const.SHPref_SELER_PostalCode, postalCode); }

    public String getCity() { return getValue(Const.SHPref_SELER_City, ""); }
    public void setCity(String city) { setValue(Const.SHPref_SELER_City, city); }

    public String getStreet() { return getValue(Const.SHPref_SELER_Street, ""); }
    /**
     * setStrret stores the value that getStreet reads back.
     */
    public void setStrret(String street) { setValue(Const.SHPref_SELER_Street, street); }

    public String getLocumNumber() { return getValue(Const.SHPref_SELER_LocumNumber, ""); }
    /**
     * setLocumNuber stores the value that getLocumNumber reads back.
     */
    public void setLocumNuber(String locumNumber) { setValue(Const.SHPref_SELER_LocumNumber, locumNumber); }

    public String getName() { return getValue(Const.SHPref_SELER_Name, ""); }
    public void setName(String name) { setValue(Const.SHPref_SELER_Name, name); }

    public String getSurname() { return getValue(Const.SHPref_SELER_Surname, ""); }
    public void setSurname(String surname) { setValue(Const.SHPref_SELER_Surname, surname); }

    public String getPhone() { return getValue(Const.SHPref_SELER_Phone, ""); }
    public void setPhone(String phone) { setValue(Const.SHPref_SELER_Phone, phone); }

    public String getFax() { return getValue(Const.SHPref_SELER_Fax, ""); }
    public void setFax(String fax) { setValue(Const.SHPref_SELER_Fax, fax); }

    public String getEmail() { return getValue(Const.SHPref_SELER_Email, ""); }
    public void setEmail(String email) { setValue(Const.SHPref_SELER_Email, email); }

    public Boolean isSaleInAsseco() { return getValue(Const.SHPref_SELER_IsSaleInAsseco, false); }
    /**
     * A null argument is stored as false: the null check short-circuits before unboxing, which
     * would otherwise throw NullPointerException.
     */
    public void setIsSaleInAsseco(Boolean saleInAsseco) { setValue(Const.SHPref_SELER_IsSaleInAsseco, saleInAsseco != null && saleInAsseco); }
}
