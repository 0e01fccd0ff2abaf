/*
 * Holds one row of the REFERENCE table as a plain bean: each private field is one column, read and
 * written through a matching getter and setter with no checks or conversion. ReferenceDao builds
 * instances through the all-fields constructor and fills or reads existing ones through the
 * setters and getters. Every field is a boxed or reference type, so null stands for an SQL NULL
 * column.
 */
package com.siemens.industry.comos.data;

/**
 * Entity mapped to table REFERENCE.
 */
public class Reference implements java.io.Serializable {

    /**
     * A null id lets SQLite assign a row id on insert, and ReferenceDao then writes that id back
     * here.
     */
    private Long id;
    private String itemid;
    private String title;
    private String subtitle;
    private String abstractText;
    private String introduction;
    /**
     * Persisted as milliseconds since the epoch in an INTEGER column and rebuilt as a new Date
     * when loaded.
     */
    private java.util.Date onlineDate;
    private String thumbnail;
    private String linkFilename;
    private String language;
    /**
     * Stored as 1 or 0; null is kept as SQL NULL and stays distinct from false.
     */
    private Boolean read;
    private String cache;

    public Reference() {
    }

    /**
     * The parameter order follows the column order that ReferenceDao reads, from id through cache.
     * Most parameters are Strings, so swapping two of them compiles fine but puts the values in
     * the wrong fields.
     */
    public Reference(Long id, String itemid, String title, String subtitle, String abstractText, String introduction, java.util.Date onlineDate, String thumbnail, String linkFilename, String language, Boolean read, String cache) {
        this.id = id;
        this.itemid = itemid;
        this.title = title;
        this.subtitle = subtitle;
        this.abstractText = abstractText;
        this.introduction = introduction;
        this.onlineDate = onlineDate;
        this.thumbnail = thumbnail;
        this.linkFilename = linkFilename;
        this.language = language;
        this.read = read;
        this.cache = cache;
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

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getAbstractText() {
        return abstractText;
    }

    public void setAbstractText(String abstractText) {
        this.abstractText = abstractText;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    /**
     * Returns the stored Date object itself, so changing that object changes this entity's value
     * as well.
     */
    public java.util.Date getOnlineDate() {
        return onlineDate;
    }

    public void setOnlineDate(java.util.Date onlineDate) {
        this.onlineDate = onlineDate;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getLinkFilename() {
        return linkFilename;
    }

    public void setLinkFilename(String linkFilename) {
        this.linkFilename = linkFilename;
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

    public void setRead(Boolean read) {
        this.read = read;
    }

    public String getCache() {
        return cache;
    }

    public void setCache(String cache) {
        this.cache = cache;
    }

}
