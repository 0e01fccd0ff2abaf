/*
 * Holds one row of the NEWS table as a plain Serializable object, with a getter and setter for
 * each field. NewsDao reads these fields when it binds statements and fills them from cursor rows.
 * Every field is a boxed type, so null stands for a NULL column rather than for zero or false.
 */
package com.siemens.industry.comos.data;

/**
 * Entity mapped to table NEWS.
 */
public class News implements java.io.Serializable {

    private Long id;
    private String title;
    private String description;
    private String linkUrl;
    private String imageUrl;
    private java.util.Date pubDate;
    private Integer ttl;
    private String language;
    private Boolean read;

    /**
     * Leaves every field null, so NewsDao's in-place readEntity can then set each field from a
     * row.
     */
    public News() {
    }

    /**
     * Parameters follow the NEWS column order, with id first and read last, which is the order in
     * which NewsDao.readEntity passes cursor values; reordering them would break that call.
     */
    public News(Long id, String title, String description, String linkUrl, String imageUrl, java.util.Date pubDate, Integer ttl, String language, Boolean read) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.linkUrl = linkUrl;
        this.imageUrl = imageUrl;
        this.pubDate = pubDate;
        this.ttl = ttl;
        this.language = language;
        this.read = read;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public Integer getTtl() {
        return ttl;
    }

    public void setTtl(Integer ttl) {
        this.ttl = ttl;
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

}
