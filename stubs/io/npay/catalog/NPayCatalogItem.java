/* Stand-in for the NPay billing SDK's NPayCatalogItem: one catalog product as the catalog listener reads it. */
package io.npay.catalog;

/**
 * The nine values given to the constructor are held unchanged, each returned by its getter, and
 * toString shows only the sku, name and local price.
 */
public class NPayCatalogItem {
    private final String id_item, sku, name, description, formattedBasePrice, formattedLocalPrice;
    private final int i_type;
    private final boolean purchased, consumable;

    public NPayCatalogItem(String id_item, String sku, int i_type, String name, String description,
            String formattedBasePrice, String formattedLocalPrice, boolean purchased, boolean consumable) {
        this.id_item = id_item;
        this.sku = sku;
        this.i_type = i_type;
        this.name = name;
        this.description = description;
        this.formattedBasePrice = formattedBasePrice;
        this.formattedLocalPrice = formattedLocalPrice;
        this.purchased = purchased;
        this.consumable = consumable;
    }

    public String getId_item() {
        return id_item;
    }

    public String getSku() {
        return sku;
    }

    public int getI_type() {
        return i_type;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getformattedBasePrice() {
        return formattedBasePrice;
    }

    public String getformattedLocalPrice() {
        return formattedLocalPrice;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public boolean isConsumable() {
        return consumable;
    }

    @Override
    public String toString() {
        return "NPayCatalogItem{" + sku + ", " + name + ", " + formattedLocalPrice + "}";
    }
}
