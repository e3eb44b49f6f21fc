/*
 * Holds one page entry: a string id, a display name, an image given both as a local resource id
 * and as a URL, and an itemGoUrl string. It is a plain mutable bean: the constructor sets every
 * field, any field can be replaced through its setter, and nothing checks for null or empty
 * values.
 */
package com.elronex.carconnect.biz.home.item;

public class ItemPage {

    private String itemId;
    private String itemName;
    private int itemImageResId;
    private String itemImageUrl;
    private String itemGoUrl;

    public ItemPage(String itemId, String itemName, int itemImageResId, String itemImageUrl, String itemGoUrl) {
        this.itemId = itemId;
        this.itemName = itemName;
        this.itemImageResId = itemImageResId;
        this.itemImageUrl = itemImageUrl;
        this.itemGoUrl = itemGoUrl;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public int getItemImageResId() {
        return itemImageResId;
    }

    public void setItemImageResId(int itemImageResId) {
        this.itemImageResId = itemImageResId;
    }

    public String getItemImageUrl() {
        return itemImageUrl;
    }

    public void setItemImageUrl(String itemImageUrl) {
        this.itemImageUrl = itemImageUrl;
    }

    public String getItemGoUrl() {
        return itemGoUrl;
    }

    public void setItemGoUrl(String itemGoUrl) {
        this.itemGoUrl = itemGoUrl;
    }

    /**
     * String fields are printed inside single quotes and the int resource id without them, so a
     * null string field prints as 'null'.
     */
    @Override public String toString() {
        return "ItemPage{" +
                "itemId='" + itemId + '\'' +
                ", itemName='" + itemName + '\'' +
                ", itemImageResId=" + itemImageResId +
                ", itemImageUrl='" + itemImageUrl + '\'' +
                ", itemGoUrl='" + itemGoUrl + '\'' +
                '}';
    }
}
