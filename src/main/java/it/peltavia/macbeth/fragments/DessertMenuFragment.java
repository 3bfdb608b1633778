/*
 * Lists desserts, sundaes and milkshakes in a brown theme and hands a tapped entry to
 * ProductDetailsFragment. Inflation happens in onCreateView under AppThemeBrown. The entries are
 * built from resources in onActivityCreated, once the view exists, and given to AdapterListMenu
 * together with a brown price circle. A tap builds a detail fragment, picks its slide animation by
 * platform version and replaces the content of the frame container, keeping the list on the back
 * stack under "menu".
 */
package it.peltavia.macbeth.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.view.ContextThemeWrapper;
import android.transition.TransitionInflater;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import it.peltavia.macbeth.R;
import it.peltavia.macbeth.adapters.AdapterListMenu;
import it.peltavia.macbeth.objects.MenuItem;

import java.util.LinkedList;
import java.util.List;

public class DessertMenuFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The themed context only affects views inflated through themedInflater, so the brown
        // theme stays local to this screen.
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AppThemeBrown);
        LayoutInflater themedInflater = inflater.cloneInContext(contextThemeWrapper);
        return themedInflater.inflate(R.layout.menu_dessert_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so getView() returns the inflated menu_dessert_fragment, and
        // list_view_dessert must be inside it.
        final ListView listView = (ListView) getView().findViewById(R.id.list_view_dessert);

        // Entry order here is the on-screen order: four sundaes, five milkshakes, then three
        // desserts.
        List<MenuItem> products = new LinkedList<>();

        //PREZZO sundae
        products.add(new MenuItem(getResources().getString(R.string.sundae_cioccolato),
                getResources().getString(R.string.condimento_sundae_cioccolato),
                getResources().getString(R.string.prezzo_sundae) + "€",
                R.drawable.sundae_cioccolato));

        // Every sundae shares prezzo_sundae, so changing that one resource reprices all four.
        products.add(new MenuItem(getResources().getString(R.string.sundae_smarties),
                getResources().getString(R.string.condimento_sundae_smarties),
                getResources().getString(R.string.prezzo_sundae) + "€",
                R.drawable.sundae_smarties));

        products.add(new MenuItem(getResources().getString(R.string.sundae_caramello),
                getResources().getString(R.string.condimento_sundae_caramello),
                getResources().getString(R.string.prezzo_sundae) + "€",
                R.drawable.sundae_caramello));

        products.add(new MenuItem(getResources().getString(R.string.sundae_fruttidibosco),
                getResources().getString(R.string.condimento_sundae_fruttidibosco),
                getResources().getString(R.string.prezzo_sundae) + "€",
                R.drawable.sundae_frutti_di_bosco));

        //PREZZO milkshake
        products.add(new MenuItem(getResources().getString(R.string.milkshake_cioccolato),
                getResources().getString(R.string.condimento_milkshake_cioccolato),
                getResources().getString(R.string.prezzo_milk_shake) + "€",
                R.drawable.milkshake_cioccolato));

        // Milkshakes likewise share prezzo_milk_shake; a value of 3,50 appears as 3,50€ on all
        // five.
        products.add(new MenuItem(getResources().getString(R.string.milkshake_fior_di_latte),
                getResources().getString(R.string.condimento_milkshake_fior_di_latte),
                getResources().getString(R.string.prezzo_milk_shake) + "€",
                R.drawable.milkshake_fior_di_latte));

        products.add(new MenuItem(getResources().getString(R.string.milkshake_fragola),
                getResources().getString(R.string.condimento_milkshake_fragola),
                getResources().getString(R.string.prezzo_milk_shake) + "€",
                R.drawable.milkshake_fragola));

        products.add(new MenuItem(getResources().getString(R.string.milkshake_caramello),
                getResources().getString(R.string.condimento_milkshake_caramello),
                getResources().getString(R.string.prezzo_milk_shake) + "€",
                R.drawable.milkshake_caramello));

        products.add(new MenuItem(getResources().getString(R.string.milkshake_caffe),
                getResources().getString(R.string.condimento_milkshake_caffe),
                getResources().getString(R.string.prezzo_milk_shake) + "€",
                R.drawable.milkshake_frappuccino));

        //PREZZO dessert
        products.add(new MenuItem(getResources().getString(R.string.souffle_cioccolato),
                getResources().getString(R.string.condimento_souffle_cioccolato),
                getResources().getString(R.string.prezzo_dessert) + "€",
                R.drawable.souffle_cioccolato));

        // The three desserts share prezzo_dessert in the same way.
        products.add(new MenuItem(getResources().getString(R.string.souffle_bianco),
                getResources().getString(R.string.condimento_souffle_bianco),
                getResources().getString(R.string.prezzo_dessert) + "€",
                R.drawable.souffle_bianco));

        products.add(new MenuItem(getResources().getString(R.string.marengo),
                getResources().getString(R.string.condimento_marengo),
                getResources().getString(R.string.prezzo_dessert) + "€",
                R.drawable.marengo));

        // Passes the brown circle drawable so the price badges match the brown theme.
        AdapterListMenu adapter = new AdapterListMenu(getActivity(), R.layout.listview_menu_item,products,R.drawable.circle_prices_brown);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition asks the adapter for the entry at the tapped position; the
                // cast holds because only MenuItem objects were added.
                MenuItem menuItem = (MenuItem) listView.getItemAtPosition(position);

                ProductDetailsFragment productDetailsFragment = new ProductDetailsFragment();
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

                // The enter transition is set only from Lollipop on; below that the transaction's
                // custom animations handle enter, exit and their back-stack reversals.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Slide right animations
                    productDetailsFragment.setEnterTransition(TransitionInflater.from(getActivity()).inflateTransition(android.R.transition.slide_right));}
                else{
                    //Slide right custom animations
                    ft.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.slide_in, R.anim.slide_out);
                }

                // AppThemeBrown goes along with the item data so the detail screen uses the same
                // colours as this list.
                productDetailsFragment.setProduct(menuItem.getItemName(),menuItem.getItemImage(),menuItem.getItemPrice(),menuItem.getItemCondiment(), R.style.AppThemeBrown, false, false);
                // Replacing the frame's current fragment and recording it under "menu" lets back
                // navigation return here; commit schedules the change rather than running it at
                // once.
                ft.replace(R.id.frame, productDetailsFragment)
                        .addToBackStack("menu")
                        .commit();
            }
        });
    }
}
