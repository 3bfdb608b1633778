/*
 * Fills menu rows with the name, price label and image of each MenuItem, painting every price
 * label's background with the resource id given to the constructor. Each call also stores that
 * row's price and image views in static fields, so they refer to whichever row was built last.
 */
package it.peltavia.macbeth.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.peltavia.macbeth.R;
import it.peltavia.macbeth.objects.MenuItem;

import java.util.List;

public class AdapterListMenu extends ArrayAdapter<MenuItem> {

    /**
     * Background resource id applied to the price label of every row.
     */
    int color;
    public static TextView price;
    public static ImageView image;

    public AdapterListMenu(Context context, int textViewResourceId, List objects, int color) {
        super(context, textViewResourceId, objects);
        this.color = color;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on each call; convertView is not reused.
        View view = inflater.inflate(R.layout.listview_menu_item, null);

        final TextView itemName = (TextView) view.findViewById(R.id.txt_prodotto);
        price = (TextView) view.findViewById(R.id.txt_price);
        image = (ImageView) view.findViewById(R.id.img_prodotto);

        final MenuItem itemMenu = getItem(position);

        // Setup the item of the menu
        itemName.setText(itemMenu.getItemName());
        price.setText(itemMenu.getItemPrice());
        price.setBackgroundResource(color);

        image.setImageResource(itemMenu.getItemImage());

        return view;
    }
}
