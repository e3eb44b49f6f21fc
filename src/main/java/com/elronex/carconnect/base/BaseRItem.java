package com.elronex.carconnect.base;

/**
 * Plain holder for a list row: an int type, a long id and an arbitrary tag. No value is checked.
 */
public class BaseRItem {

    private int itemType;
    private long itemId;

    private Object itemTag;

    public BaseRItem() {

    }

    /**
     *
     * @param itemType
     *            item type
     * @param itemId
     *            item id
     * @param itemTag
     *            item tag
     *
     *
     */
    public BaseRItem(int itemType, long itemId, Object itemTag) {

        this.itemType = itemType;
        this.itemId = itemId;
        this.itemTag = itemTag;

    }

    /**
     * get itemType
     *
     * @return itemType
     */
    public int getItemType() {
        return itemType;
    }

    /**
     * set itemType
     *
     * @param itemType itemType
     */
    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    /**
     * get itemId
     *
     * @return itemId
     */
    public long getItemId() {
        return itemId;
    }

    /**
     * set itemId
     *
     * @param itemId itemId
     */
    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    /**
     * get itemTag
     *
     * @return itemTag
     */
    public Object getItemTag() {
        return itemTag;
    }

    /**
     * set itemTag
     *
     * @param itemTag itemTag
     */
    public void setItemTag(Object itemTag) {
        this.itemTag = itemTag;
    }

    @Override
    public String toString() {
        // The tag is printed through its own toString(), or as "null" when unset.
        return "BaseRItem{" + "itemType=" + itemType + ", itemId=" + itemId + ", itemTag=" + itemTag + '}';
    }

}
