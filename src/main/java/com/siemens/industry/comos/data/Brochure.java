/*
 * Holds one row of the BROCHURE table as a plain Serializable object with a no-argument
 * constructor, a full constructor and a getter and setter per column. BrochureDao builds instances
 * through the full constructor when reading rows. It fills existing ones through the setters when
 * refreshing, and reads the getters when binding an insert or update. Every field is a boxed or
 * reference type, so any of them can be null, which the DAO stores as SQL NULL.
 */
package com.siemens.industry.comos.data;

/**
 * Entity mapped to table BROCHURE.
 */
public class Brochure implements java.io.Serializable {

    /**
     * Row key, null until an insert, after which BrochureDao.updateKeyAfterInsert writes the new
     * row id here.
     */
    private Long id;
    private String guid;
    private String title;
    private String description;
    private String linkUrl;
    private String imageUrl;
    private String language;
    private Integer position;
    /**
     * Dates are kept as given; BrochureDao persists them as milliseconds since the epoch via
     * getTime().
     */
    private java.util.Date pubDate;
    private java.util.Date downloadDate;
    private String path;

    public Brochure() {
    }

    /**
     * Argument order follows column ordinals 0 to 10, which BrochureDao.readEntity relies on when
     * it passes cursor values positionally.
     */
    public Brochure(Long id, String guid, String title, String description, String linkUrl, String imageUrl, String language, Integer position, java.util.Date pubDate, java.util.Date downloadDate, String path) {
        this.id = id;
        this.guid = guid;
        this.title = title;
        this.description = description;
        this.linkUrl = linkUrl;
        this.imageUrl = imageUrl;
        this.language = language;
        this.position = position;
        this.pubDate = pubDate;
        this.downloadDate = downloadDate;
        this.path = path;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public java.util.Date getPubDate() {
        return pubDate;
    }

    /**
     * Stores the Date reference itself, so changing that Date object afterwards also changes this
     * brochure.
     */
    public void setPubDate(java.util.Date pubDate) {
        this.pubDate = pubDate;
    }

    public java.util.Date getDownloadDate() {
        return downloadDate;
    }

    public void setDownloadDate(java.util.Date downloadDate) {
        this.downloadDate = downloadDate;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

}
