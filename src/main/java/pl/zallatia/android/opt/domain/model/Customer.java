/*
 * Customer record for the domain layer, filled once through the static Build factory because the
 * constructor is protected, then read through getters. Build sets the identity, name, address, tax
 * numbers, VIES and GUS check values, the warning, and contact details; every other field keeps
 * its Java default unless a setter assigns it. The selection flag and display color are mutable UI
 * state kept beside the data. The String constants are field names for use by callers.
 */
package pl.zallatia.android.opt.domain.model;

import android.graphics.Color;

public class Customer {

    protected Customer() {
    }

    public static final String CustomerSystemId = "SystemId";
    public static final String CustomerName = "Name";
    public static final String CustomerContactPerson = "ContactPerson";
    public static final String CustomerContactPhone = "ContactPhone";
    public static final String CustomerContactEmail = "ContactEmail";
    public static final String CustomerNIP = "NIP";
    public static final String CustomerClassificationId = "ClassificationId";
    public static final String CustomerPESEL = "PESEL";
    public static final String CustomerGroupId = "GroupId";
    public static final String CustomerAddress = "Address";
    public static final String CustomerCustomerTypeId = "CustomerTypeId";
    public static final String CustomerDistinguishFeature = "DistinguishFeature";
    public static final String CustomerCity = "City";

    private boolean selected;
    /**
     * The display color is black until setColor changes it; Build does not touch it.
     */
    private int color = Color.BLACK;

    {
        selected = false;
    }

    /**
     * Any field from here to routeKindId that Build does not set stays 0, null or false unless one
     * of the setters below assigns it.
     */
    private int customerId;
    private int userId;
    private String name;
    private int groupId;
    private int delProposal;
    private int classificationId;
    private int status;
    private int defPaymentFormId;
    private String nipl;
    private String postalCode;
    private String locumNumber;
    private String regon;
    private int payerId;
    private int termLiabilities;
    private int termReceivables;
    private boolean warehouseLock;
    private int regionId;
    private boolean supplier;
    private boolean recipient;
    private int taxPayer;
    private String remarks;
    private String city;
    private int daysDelay;
    private double defDiscount;
    private String fullName;
    private String street;
    private String nip;
    private int saleLock;
    private double tradeCredit;
    private String pesel;
    private String distinguishFeat;
    private boolean persDataAgreement;
    private int routeKindId;

    private String systemId;
    private String countryCode;
    private String viesCheckDate;
    private int viesStatus;
    private int gusStatus;
    private String gusAction;
    private String gusCheckDate;
    private String gusDateBegin;
    private String gusDateEnd;
    /**
     * Stored as an int; showWarning() treats only the value 1 as true, so 0, 2 or -1 all mean no
     * warning.
     */
    private int showWarning;
    private String warning;
    /**
     * Not set by Build; it starts false and changes only through setIsViesCheckedWhileEdit.
     */
    private boolean isViesCheckedWhileEdit;

    private String email;
    private String phoneNumber;

    public String getCountryCode() {
        return countryCode;
    }

    public String getViesCheckDate() {
        return viesCheckDate;
    }

    public int getViesStatus() {
        return viesStatus;
    }

    public int getGusStatus() {
        return gusStatus;
    }

    public String getGusCheckDate() {
        return gusCheckDate;
    }

    public String getGusAction() {
        return gusAction;
    }

    public String getGusDateBegin() {
        return gusDateBegin;
    }

    public String getGusDateEnd() {
        return gusDateEnd;
    }

    public String getWarning() {
        return warning;
    }

    public boolean showWarning() {
        return showWarning == 1;
    }

    public int getColor()
    {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getSystemId() {
        // A null systemId is replaced by "0" and stored, so this getter changes the object and
        // later calls return that same "0".
        if (systemId == null)
            systemId = "0";
        return systemId;
    }

    public String getSystemIdleadingZeros() {
        // Replaces null with "0" just as getSystemId does, then left-pads with zeros to eight
        // characters: "123" gives "%05d%s" and so "00000123", and a null id gives "00000000".
        // Because %s inserts the text as it is, a non-numeric id is padded the same way.
        if (systemId == null)
            systemId = "0";
        if (systemId.length() >= 8)
            return systemId;
        else
            return String.format("%0" + (8 - systemId.length()) + "d%s", 0, systemId);
    }

    public int getCustomerId() {
        return customerId;
    }

    public String getName() {
        return name;
    }

    public String getFullName() {
        return fullName;
    }

    public String getCity() {
        return city;
    }

    public String getStreet() {
        return street;
    }

    /**
     * The parameter order differs from the field order: warning and showWarning come third and
     * fourth, and sysId feeds systemId. Swapping two adjacent String arguments still compiles, so
     * callers must match positions with care.
     */
    public static Customer Build(int customerId, String name, String warning, int showWarning, String fullName, String nip, String pesel, String distinguishFeat, int routeKindId,
                                 String city, String street, String sysId, String countryCode, String viesCheckDate, int viesStatus, int gusStatus, String gusAction, String gusCheckDate,
                                 String gusDateBegin, String gusDateEnd, String phoneNumber, String email)
    {
        Customer field = new Customer();
        field.customerId = customerId;
        field.name = name;
        field.fullName = fullName;
        field.nip = nip;
        field.pesel = pesel;
        field.distinguishFeat = distinguishFeat;
        field.routeKindId = routeKindId;
        field.city = city;
        field.street = street;
        field.systemId = sysId;
        field.showWarning = showWarning;
        field.warning = warning;
        field.countryCode = countryCode;
        field.viesCheckDate = viesCheckDate;
        field.viesStatus = viesStatus;
        field.gusStatus = gusStatus;
        field.gusAction = gusAction;
        field.gusCheckDate = gusCheckDate;
        field.gusDateBegin = gusDateBegin;
        field.gusDateEnd = gusDateEnd;
        field.phoneNumber = phoneNumber;
        field.email = email;
        return field;
    }

    public String getNip() {
        return nip;
    }

    public String getPesel() {
        return pesel;
    }

    public String getDistinguishFeat() {
        return distinguishFeat;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getRouteKindId() {
        return routeKindId;
    }

    public boolean isRecipient() {
        return recipient;
    }

    /**
     * The recipient, supplier, group, classification and delete-proposal values have setters but
     * are not part of Build, so they must be set after building if they are needed.
     */
    public void setRecipient(boolean recipient) {
        this.recipient = recipient;
    }

    public boolean isSupplier() {
        return supplier;
    }

    public void setSupplier(boolean supplier) {
        this.supplier = supplier;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getClassificationId() {
        return classificationId;
    }

    public void setClassificationId(int classificationId) {
        this.classificationId = classificationId;
    }

    public int getDelProposal() {
        return delProposal;
    }

    public void setDelProposal(int delProposal) {
        this.delProposal = delProposal;
    }

    public boolean isViesCheckedWhileEdit() {
        return isViesCheckedWhileEdit;
    }

    public void setIsViesCheckedWhileEdit(boolean viesCheckedWhileEdit) {
        isViesCheckedWhileEdit = viesCheckedWhileEdit;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
