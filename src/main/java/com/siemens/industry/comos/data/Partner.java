/*
 * Holds one row of the PARTNER table as a Serializable object, with a getter and setter for each
 * field. PartnerDao reads these fields when it binds statements and sets them from cursor rows. A
 * null field stands for a NULL column.
 */
package com.siemens.industry.comos.data;

/**
 * Entity mapped to table PARTNER.
 */
public class Partner implements java.io.Serializable {

    private Long id;
    private String name;
    private String country;
    private String link;
    private String language;
    private String category;

    public Partner() {
    }

    /**
     * Arguments follow the PARTNER column order, with id first and category last, matching the
     * order in which PartnerDao.readEntity supplies cursor values.
     */
    public Partner(Long id, String name, String country, String link, String language, String category) {
        this.id = id;
        this.name = name;
        this.country = country;
        this.link = link;
        this.language = language;
        this.category = category;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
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

}
