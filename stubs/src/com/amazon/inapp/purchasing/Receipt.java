// Stand-in for the Amazon Appstore in-app purchasing SDK's receipt (not the real SDK).
package com.amazon.inapp.purchasing;

public class Receipt {
    private final String sku;
    private final Item.ItemType itemType;

    Receipt(String sku, Item.ItemType itemType) {
        this.sku = sku;
        this.itemType = itemType;
    }

    public String getSku() {
        return sku;
    }

    public Item.ItemType getItemType() {
        return itemType;
    }

    public String getSubscriptionPeriod() {
        return "";
    }
}
