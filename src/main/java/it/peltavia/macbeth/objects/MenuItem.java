package it.peltavia.macbeth.objects;

/**
 * One entry of a menu list: the price is text as shown, with its "€" sign.
 */
public class MenuItem {

    String itemName;
    String itemCondiment;
    String itemPrice;
    int itemImage;

    public MenuItem(String itemName, String itemCondiment, String itemPrice, int itemImage) {
        this.itemName = itemName;
        this.itemCondiment = itemCondiment;
        this.itemPrice = itemPrice;
        this.itemImage = itemImage;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemCondiment() {
        return itemCondiment;
    }

    public String getItemPrice() {
        return itemPrice;
    }

    public int getItemImage() {
        return itemImage;
    }
}
