// Stand-in for the Amazon Appstore in-app purchasing SDK's catalogue item (not the real SDK).
package com.amazon.inapp.purchasing;

public class Item {
    public enum ItemType { CONSUMABLE, ENTITLED, SUBSCRIPTION }

    private final String sku;
    private final ItemType itemType;
    private final String title;
    private final String price;
    private final String description;

    Item(String sku, ItemType itemType, String title, String price, String description) {
        this.sku = sku;
        this.itemType = itemType;
        this.title = title;
        this.price = price;
        this.description = description;
    }

    public String getSku() {
        return sku;
    }

    public ItemType getItemType() {
        return itemType;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }
}
