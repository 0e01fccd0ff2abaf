/*
 * Holds one puzzle's stored settings and progress as a plain data object: grid and size numbers,
 * title, solve and send dates, and two flags. Every field is a nullable wrapper or reference with
 * a getter and setter and no checks, so any value, including null, is accepted.
 */
package com.siemens.industry.comos.data;

/**
 * Puzzle entity for storing puzzle data.
 */
public class Puzzle {

    /**
     * Wrapper types let null mean unset; unboxing a null getter result into int or boolean throws
     * NullPointerException.
     */
    private Long id;
    private Integer columns;
    private Integer rows;
    private Integer version;
    private Integer width;
    private Integer height;

    /** Tile size */
    private Integer tilesize;

    /** Title of the puzzle */
    private String title;

    /** When solved this date is set. */
    private java.util.Date solveddate;

    /** When the puzzle has been sent this date is set. */
    private java.util.Date sentdate;

    /** Is this puzzle part of a competition? */
    private Boolean competition;

    /** Can these tiles be turned? */
    private Boolean turnable;

    /**
     * Leaves every field null until setters or the full constructor fill it.
     */
    public Puzzle() {
    }

    public Puzzle(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow field order, and several neighbouring Integer parameters share one type, so
     * swapping, say, columns and rows compiles and stores the wrong values silently.
     */
    public Puzzle(Long id, Integer columns, Integer rows, Integer version, Integer width, Integer height, Integer tilesize, String title, java.util.Date solveddate, java.util.Date sentdate, Boolean competition, Boolean turnable) {
        this.id = id;
        this.columns = columns;
        this.rows = rows;
        this.version = version;
        this.width = width;
        this.height = height;
        this.tilesize = tilesize;
        this.title = title;
        this.solveddate = solveddate;
        this.sentdate = sentdate;
        this.competition = competition;
        this.turnable = turnable;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getColumns() {
        return columns;
    }

    public void setColumns(Integer columns) {
        this.columns = columns;
    }

    public Integer getRows() {
        return rows;
    }

    public void setRows(Integer rows) {
        this.rows = rows;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Integer getTilesize() {
        return tilesize;
    }

    public void setTilesize(Integer tilesize) {
        this.tilesize = tilesize;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the stored Date itself, so changing it through the returned reference changes this
     * puzzle's value too; setSolveddate likewise keeps the caller's object.
     */
    public java.util.Date getSolveddate() {
        return solveddate;
    }

    public void setSolveddate(java.util.Date solveddate) {
        this.solveddate = solveddate;
    }

    public java.util.Date getSentdate() {
        return sentdate;
    }

    public void setSentdate(java.util.Date sentdate) {
        this.sentdate = sentdate;
    }

    /**
     * Boolean rather than boolean, so null stays distinct from false when the flag was never set.
     */
    public Boolean getCompetition() {
        return competition;
    }

    public void setCompetition(Boolean competition) {
        this.competition = competition;
    }

    public Boolean getTurnable() {
        return turnable;
    }

    public void setTurnable(Boolean turnable) {
        this.turnable = turnable;
    }

}
