/*
 * Holds the stored state of one puzzle tile as a plain data object: position and rotation numbers,
 * outer, inner and padding sizes, a found value, a version, a turnable flag and the tile's image
 * bytes. All fields are nullable and set only through the constructors or setters, which accept
 * any value without checks.
 */
package com.siemens.industry.comos.data;

/**
 * Puzzle Tile entity for storing puzzle tiles with ids for current place, target place and found state.
 */
public class PuzzleTile {

    /**
     * The class enforces no relation between these fields, such as inner size plus padding against
     * width and height; any such rule rests with the code that sets them.
     */
    private Long id;
    private Integer currentDirection;
    private Integer currentIndex;
    private Integer height;
    private Integer innerHeight;
    private Integer innerWidth;
    private Integer paddingBottom;
    private Integer paddingLeft;
    private Integer paddingRight;
    private Integer paddingTop;
    private Integer targetIndex;
    private Integer width;
    /**
     * An Integer, not a Boolean, so it holds any number or null rather than a two-state flag.
     */
    private Integer found;
    private Integer version;
    private Boolean turnable;
    /**
     * Raw image bytes kept in memory with the tile; the array is stored and returned by reference,
     * so edits to it after a set or get change this tile.
     */
    private byte[] tileImage;

    public PuzzleTile() {
    }

    public PuzzleTile(Long id) {
        this.id = id;
    }

    /**
     * Parameters follow field order, with thirteen Integer values in a row from currentDirection
     * to version, so a shifted argument compiles and lands in the wrong field without any error.
     */
    public PuzzleTile(Long id, Integer currentDirection, Integer currentIndex, Integer height, Integer innerHeight, Integer innerWidth, Integer paddingBottom, Integer paddingLeft, Integer paddingRight, Integer paddingTop, Integer targetIndex, Integer width, Integer found, Integer version, Boolean turnable, byte[] tileImage) {
        this.id = id;
        this.currentDirection = currentDirection;
        this.currentIndex = currentIndex;
        this.height = height;
        this.innerHeight = innerHeight;
        this.innerWidth = innerWidth;
        this.paddingBottom = paddingBottom;
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
        this.paddingTop = paddingTop;
        this.targetIndex = targetIndex;
        this.width = width;
        this.found = found;
        this.version = version;
        this.turnable = turnable;
        this.tileImage = tileImage;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Returns null until a value is set; unboxing it to int throws NullPointerException.
     */
    public Integer getCurrentDirection() {
        return currentDirection;
    }

    public void setCurrentDirection(Integer currentDirection) {
        this.currentDirection = currentDirection;
    }

    public Integer getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(Integer currentIndex) {
        this.currentIndex = currentIndex;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Integer getInnerHeight() {
        return innerHeight;
    }

    public void setInnerHeight(Integer innerHeight) {
        this.innerHeight = innerHeight;
    }

    public Integer getInnerWidth() {
        return innerWidth;
    }

    public void setInnerWidth(Integer innerWidth) {
        this.innerWidth = innerWidth;
    }

    public Integer getPaddingBottom() {
        return paddingBottom;
    }

    public void setPaddingBottom(Integer paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    public Integer getPaddingLeft() {
        return paddingLeft;
    }

    public void setPaddingLeft(Integer paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public Integer getPaddingRight() {
        return paddingRight;
    }

    public void setPaddingRight(Integer paddingRight) {
        this.paddingRight = paddingRight;
    }

    public Integer getPaddingTop() {
        return paddingTop;
    }

    public void setPaddingTop(Integer paddingTop) {
        this.paddingTop = paddingTop;
    }

    public Integer getTargetIndex() {
        return targetIndex;
    }

    /**
     * Only stores the value; any comparison with currentIndex is left to the caller.
     */
    public void setTargetIndex(Integer targetIndex) {
        this.targetIndex = targetIndex;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getFound() {
        return found;
    }

    public void setFound(Integer found) {
        this.found = found;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public Boolean getTurnable() {
        return turnable;
    }

    public void setTurnable(Boolean turnable) {
        this.turnable = turnable;
    }

    public byte[] getTileImage() {
        return tileImage;
    }

    public void setTileImage(byte[] tileImage) {
        this.tileImage = tileImage;
    }

}
