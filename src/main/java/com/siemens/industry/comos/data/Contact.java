/*
 * Holds one row of the CONTACT table as a Serializable object with a no-argument constructor, a
 * full constructor and one getter and setter per column. ContactDao builds instances positionally
 * through the full constructor, refreshes existing ones through the setters, and reads the getters
 * to bind inserts and updates. All fields are reference types, so each may be null and is then
 * stored as SQL NULL. The class itself checks nothing and keeps whatever it is given.
 */
package com.siemens.industry.comos.data;

/**
 * Entity mapped to table CONTACT.
 */
public class Contact implements java.io.Serializable {

    /**
     * Row key, separate from contactid, and null until ContactDao.updateKeyAfterInsert stores the
     * row id assigned on insert.
     */
    private Long id;
    /**
     * String identifier in its own TEXT column; unlike id, the DAO never sets it and only copies
     * it to and from CONTACTID.
     */
    private String contactid;
    private String firstname;
    private String lastname;
    private String email;
    private String title;
    private String position;
    private String department;
    private String company;
    private String mobilephone;
    private String phone;
    private String street;
    private String city;
    private String zip;
    private String country;
    private String countrycode;
    /**
     * The Date reference itself is stored, so changing the passed Date later changes this contact
     * too; ContactDao saves it as epoch milliseconds.
     */
    private java.util.Date date;
    /**
     * Has three states: null is written as NULL, true as 1 and false as 0 in the MYCONTACT column.
     */
    private Boolean mycontact;
    private String text;
    private String website;
    /**
     * vcardText and vcardImage are plain strings to this class and to ContactDao, which stores
     * each in its own TEXT column.
     */
    private String vcardText;
    private String vcardImage;

    public Contact() {
    }

    /**
     * Parameter order matches column ordinals 0 to 21, and ContactDao.readEntity passes cursor
     * values in exactly this order. Reordering these mostly String parameters without changing it
     * would still compile but put values into the wrong fields.
     */
    public Contact(Long id, String contactid, String firstname, String lastname, String email, String title, String position, String department, String company, String mobilephone, String phone, String street, String city, String zip, String country, String countrycode, java.util.Date date, Boolean mycontact, String text, String website, String vcardText, String vcardImage) {
        this.id = id;
        this.contactid = contactid;
        this.firstname = firstname;
        this.lastname = lastname;
        this.email = email;
        this.title = title;
        this.position = position;
        this.department = department;
        this.company = company;
        this.mobilephone = mobilephone;
        this.phone = phone;
        this.street = street;
        this.city = city;
        this.zip = zip;
        this.country = country;
        this.countrycode = countrycode;
        this.date = date;
        this.mycontact = mycontact;
        this.text = text;
        this.website = website;
        this.vcardText = vcardText;
        this.vcardImage = vcardImage;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getContactid() {
        return contactid;
    }

    public void setContactid(String contactid) {
        this.contactid = contactid;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getMobilephone() {
        return mobilephone;
    }

    public void setMobilephone(String mobilephone) {
        this.mobilephone = mobilephone;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountrycode() {
        return countrycode;
    }

    public void setCountrycode(String countrycode) {
        this.countrycode = countrycode;
    }

    public java.util.Date getDate() {
        return date;
    }

    public void setDate(java.util.Date date) {
        this.date = date;
    }

    public Boolean getMycontact() {
        return mycontact;
    }

    /**
     * Accepts null, which ContactDao keeps distinct from false.
     */
    public void setMycontact(Boolean mycontact) {
        this.mycontact = mycontact;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getVcardText() {
        return vcardText;
    }

    public void setVcardText(String vcardText) {
        this.vcardText = vcardText;
    }

    public String getVcardImage() {
        return vcardImage;
    }

    public void setVcardImage(String vcardImage) {
        this.vcardImage = vcardImage;
    }

}
