/*
 * Immutable email recipient entry with an address, display name, optional id, a checked flag and a
 * section code that says whether it came from a customer or a contact. Values are fixed in a
 * constructor and only read afterwards, and isValidMail returns whatever EntityValidationHelper
 * reports for the address.
 */
package pl.zallatia.android.wapromobile.entity.email

import pl.zallatia.android.wapromobile.entity.EntityValidationHelper

class EmailContact {
    private val mail: String?
    private val contactName: String?
    private val firstName: String?
    private val lastName: String?
    private val id: Int?
    private val checked: Boolean
    private val section: Int

    constructor(mail: String?, section: Int, contactName: String?, id: Int?, checked: Boolean) {
        this.mail = mail
        this.section = section
        this.contactName = contactName
        this.id = id
        this.checked = checked
        // The display name is kept as given, so first and last name are set to empty strings
        // rather than split out of it.
        firstName = ""
        lastName = ""
    }

    /**
     * The contact name is built from the first and last name.
     */
    constructor(mail: String?, section: Int, firstName: String?, lastName: String?, id: Int?, checked: Boolean) {
        this.mail = mail
        this.section = section
        // Built with a string template, so a null part prints as the text null; first name A and
        // last name B give A B.
        contactName = "$firstName $lastName"
        this.id = id
        this.checked = checked
        this.firstName = firstName
        this.lastName = lastName
    }

    fun getMail(): String? {
        return mail
    }

    fun getSection(): Int {
        return section
    }

    fun getContactName(): String? {
        return contactName
    }

    fun getFirstName(): String? {
        return firstName
    }

    fun getLastName(): String? {
        return lastName
    }

    fun getId(): Int? {
        return id
    }

    fun isChecked(): Boolean {
        return checked
    }

    fun isValidMail(): Boolean {
        return EntityValidationHelper.validateEmailAddress(mail)
    }

    companion object {
        const val Section_Customer: Int = 1
        const val Section_Contact: Int = 2
    }
}
