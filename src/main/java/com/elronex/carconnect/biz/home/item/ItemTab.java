/*
 * A tab entry that adds an icon resource id and a display name to BaseRItem, which receives the
 * tag and numeric id; HomeTabAdapter reads the name and icon to fill each row.
 */
package com.elronex.carconnect.biz.home.item;

import com.elronex.carconnect.base.BaseRItem;

public class ItemTab extends BaseRItem {

    private int itemIconResID;
    private String itemName;

    public ItemTab(Object itemTag, long itemId, int itemIconResID, String itemName) {
        // The fixed value -1 is passed as the first base argument for every tab; the id and tag
        // pass through unchanged.
        super(-1, itemId, itemTag);
        this.itemIconResID = itemIconResID;
        this.itemName = itemName;
    }

    public int getItemIconResID() {
        return itemIconResID;
    }

    public void setItemIconResID(int itemIconResID) {
        this.itemIconResID = itemIconResID;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    @Override public String toString() {
        return "ItemTab{" +
                "itemIconResID=" + itemIconResID +
                ", itemName='" + itemName + '\'' +
                '}';
    }
}
