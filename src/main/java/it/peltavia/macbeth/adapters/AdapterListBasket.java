/*
 * Shows each stored basket item with its icon, its name, an optional Menu Star badge and a trash
 * icon. Tapping the trash icon deletes the item from the database and from the adapter, shows a
 * snackbar with the item's icon and name, and then updates state held in static members of
 * BasketActivity and MainActivity: the empty-basket check, the item counter and the price button.
 */
package it.peltavia.macbeth.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.peltavia.macbeth.MainActivity;
import it.peltavia.macbeth.R;
import it.peltavia.macbeth.activity.BasketActivity;
import it.peltavia.macbeth.objects.DBBasket;

import java.util.List;

public class AdapterListBasket extends ArrayAdapter<DBBasket> {

    public AdapterListBasket(Context context, int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call; convertView is not reused.
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.listview_basket_item, null);

        ImageView imgProduct = (ImageView) view.findViewById(R.id.img_prodotto);
        final TextView itemName = (TextView) view.findViewById(R.id.txt_prodotto);
        ImageView menuStar = (ImageView) view.findViewById(R.id.img_menuStar_basket);
        ImageView trash = (ImageView) view.findViewById(R.id.img_trash);

        final DBBasket itemBasket = getItem(position);

        // Setup the item of the basket
        imgProduct.setImageResource(itemBasket.getIcon());
        itemName.setText(itemBasket.getName());

        // Show the menuStar if the item have it and if dont
        // is a magic menu
        if (itemBasket.getMenuStar() && !itemBasket.getName().equals("Magic Menu")) {
            menuStar.setVisibility(View.VISIBLE);
        }

        trash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record is looked up again by the item's id and deleted from the database.
                DBBasket itemBasketDelete =  DBBasket.findById(DBBasket.class, itemBasket.getId());
                itemBasketDelete.delete();

                // The snackbar is created with empty text whose view is hidden, and a custom view
                // with the item icon and "<name> rimosso" is inserted at index 0 in its place.
                Snackbar snackbar = Snackbar.make(v, "", Snackbar.LENGTH_SHORT);
                Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
                TextView textView = (TextView) layout.findViewById(R.id.snackbar_text);
                textView.setVisibility(View.INVISIBLE);

                View snackView = inflater.inflate(R.layout.snackbar, null);
                ImageView imageView = (ImageView) snackView.findViewById(R.id.image);
                imageView.setImageResource(itemBasket.getIcon());
                TextView textViewTop = (TextView) snackView.findViewById(R.id.text);
                textViewTop.setText(itemName.getText() + " rimosso");
                textViewTop.setTextColor(Color.WHITE);
                layout.addView(snackView, 0);
                snackbar.show();

                AdapterListBasket.this.remove(itemBasket);
                BasketActivity.checkBasketEmpty();

                // The counter is read from the database after the delete, so it already excludes
                // the removed item.
                long numberOfBasketItems = DBBasket.count(DBBasket.class, null, null);
                MainActivity.numberCarrello.setText("" + numberOfBasketItems);

                //Change the text of the button (price)
                BasketActivity.setButtonFinalPrice();

            }
        });

        return view;
    }
}
