/*
 * Plain data holder for one SECURITY_KEY_INFO row, with a getter and setter per column.
 */
package com.caldevio.kada.db.security.entities;

/**
 * Entity mapped to table "SECURITY_KEY_INFO". The content key of one item (type 1 book, 2 story) in one version.
 */
public class SecurityKeyInfo {

    /**
     * Only id is boxed and can be null. itemId, type and version are primitives that read 0 until
     * set.
     */
    private Long id;
    private long itemId;
    private int type;
    private int version;
    /**
     * Kept exactly as the String given; this class applies no transformation. Its accessors keep
     * the field's all-caps spelling, getAESST and setAESST.
     */
    private String AESST;

    public SecurityKeyInfo() {
    }

    public SecurityKeyInfo(Long id, long itemId, int type, int version, String AESST) {
        this.id = id;
        this.itemId = itemId;
        this.type = type;
        this.version = version;
        this.AESST = AESST;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getAESST() {
        return AESST;
    }

    public void setAESST(String AESST) {
        this.AESST = AESST;
    }

}
