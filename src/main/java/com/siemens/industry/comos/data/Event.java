/*
 * Holds one row of the EVENT table as a Serializable object with a no-argument constructor, a
 * constructor taking all fourteen values in field order, and a getter and setter per field. No
 * method checks or converts anything, so any field may be null. Values such as the dates or flags
 * are kept exactly as passed.
 */
package com.siemens.industry.comos.data;

/**
 * Entity mapped to table EVENT.
 */
public class Event implements java.io.Serializable {

    /**
     * Long key kept apart from the String itemid; null after the no-argument constructor.
     */
    private Long id;
    private String itemid;
    private String title;
    private String description;
    private String linkUrl;
    private String imageUrl;
    /**
     * The three Date fields hold the passed references rather than copies, so changing a Date
     * after setting it also changes this event.
     */
    private java.util.Date pubDate;
    private java.util.Date startDate;
    private java.util.Date endDate;
    private String location;
    private String language;
    /**
     * read and registered are Boolean objects with three states, so null stays distinct from
     * false.
     */
    private Boolean read;
    private Boolean registered;
    private String email;

    public Event() {
    }

    /**
     * Arguments are stored in declaration order, with startDate before endDate; nothing checks
     * that the start precedes the end.
     */
    public Event(Long id, String itemid, String title, String description, String linkUrl, String imageUrl, java.util.Date pubDate, java.util.Date startDate, java.util.Date endDate, String location, String language, Boolean read, Boolean registered, String email) {
        this.id = id;
        this.itemid = itemid;
        this.title = title;
        this.description = description;
        this.linkUrl = linkUrl;
        this.imageUrl = imageUrl;
        this.pubDate = pubDate;
        this.startDate = startDate;
        this.endDate = endDate;
        this.location = location;
        this.language = language;
        this.read = read;
        this.registered = registered;
        this.email = email;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getItemid() {
        return itemid;
    }

    public void setItemid(String itemid) {
        this.itemid = itemid;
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

    public java.util.Date getPubDate() {
        return pubDate;
    }

    public void setPubDate(java.util.Date pubDate) {
        this.pubDate = pubDate;
    }

    public java.util.Date getStartDate() {
        return startDate;
    }

    public void setStartDate(java.util.Date startDate) {
        this.startDate = startDate;
    }

    public java.util.Date getEndDate() {
        return endDate;
    }

    public void setEndDate(java.util.Date endDate) {
        this.endDate = endDate;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public Boolean getRead() {
        return read;
    }

    /**
     * Accepts null as well as true and false.
     */
    public void setRead(Boolean read) {
        this.read = read;
    }

    public Boolean getRegistered() {
        return registered;
    }

    public void setRegistered(Boolean registered) {
        this.registered = registered;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

}
