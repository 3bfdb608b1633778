/*
 * One basket entry stored by Sugar ORM as a table row: name, price and note as text, an icon
 * value, a menu flag and two extra item strings. Values go in only through the seven-argument
 * constructor. The empty constructor leaves every field at its default, and the getters read the
 * fields back.
 */
package it.peltavia.macbeth.objects;

import com.orm.SugarRecord;
import com.orm.dsl.Table;

@Table
public class DBBasket extends SugarRecord {

    private Long id;
    String name;
    /**
     * Kept as text, so it has to be parsed before it can go through Utils.formatPrice, which takes
     * a double.
     */
    String price;
    String note;
    int icon;
    Boolean menuStar;
    String itemMenuStar1;
    String itemMenuStar2;

    public DBBasket() {

    }

    public DBBasket(String name, String price, String note, int icon, Boolean menuStar, String itemMenuStar1, String itemMenuStar2) {
        this.name = name;
        this.price = price;
        this.note = note;
        this.icon = icon;
        this.menuStar = menuStar;
        this.itemMenuStar1 = itemMenuStar1;
        this.itemMenuStar2 = itemMenuStar2;
    }

    public String getName() {
        return this.name;
    }

    public String getPrice() {
        return this.price;
    }

    public String getNote() {
        return this.note;
    }

    public int getIcon() {
        return this.icon;
    }

    public Boolean getMenuStar() {
        return this.menuStar;
    }

    public String getItemMenuStar1() {
        return itemMenuStar1;
    }

    public String getItemMenuStar2() {
        return itemMenuStar2;
    }

    @Override
    public Long getId() {
        return id;
    }
}
