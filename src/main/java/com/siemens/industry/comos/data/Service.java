/*
 * Holds one row of the SERVICE table as a plain bean whose fields are the columns, each with a
 * getter and setter that store or return the value unchanged. ServiceDao creates instances through
 * the all-fields constructor and reads or refills them through the accessors. All fields other
 * than id are Strings, and null in any field stands for an SQL NULL column.
 */
package com.siemens.industry.comos.data;

/**
 * Entity mapped to table SERVICE.
 */
public class Service implements java.io.Serializable {

    /**
     * A null id lets SQLite choose the row id on insert, and ServiceDao then sets it here.
     */
    private Long id;
    private String language;
    private String category;
    private String country;
    private String address;
    private String phone;
    private String fax;
    private String contact;
    private String email;

    public Service() {
    }

    /**
     * The argument order matches the column order that ServiceDao reads, from id through email.
     * Since eight of the nine arguments are Strings, a swap compiles fine but silently stores
     * values in the wrong fields.
     */
    public Service(Long id, String language, String category, String country, String address, String phone, String fax, String contact, String email) {
        this.id = id;
        this.language = language;
        this.category = category;
        this.country = country;
        this.address = address;
        this.phone = phone;
        this.fax = fax;
        this.contact = contact;
        this.email = email;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

}
