/*
 * Builds the drinks menu (cans, draught beer, bottles and water) as a blue-themed list whose
 * entries open a detail screen. onCreateView inflates menu_drink_fragment through AppThemeBlue.
 * onActivityCreated fills a MenuItem list from resources, binds it with AdapterListMenu and a blue
 * price circle, then attaches the click listener. Each tap creates a ProductDetailsFragment
 * carrying the item's name, image, price, description and the blue theme, and commits a replace of
 * the frame container that the back key can undo.
 */
package it.peltavia.macbeth.fragments;

import android.annotation.TargetApi;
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

public class DrinksMenuFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Cloning the inflater with a blue-themed wrapper colours only the views this fragment
        // inflates.
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AppThemeBlue);
        LayoutInflater themedInflater = inflater.cloneInContext(contextThemeWrapper);
        return themedInflater.inflate(R.layout.menu_drink_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated follows onCreateView, so getView() already holds the inflated layout
        // that contains list_view_drinks.
        final ListView listView = (ListView) getView().findViewById(R.id.list_view_drinks);

        // Fifteen entries in display order: seven cans, two draught beers, four bottles and two
        // waters.
        List<MenuItem> products = new LinkedList<>();

        //PREZZO lattine
        products.add(new MenuItem(getResources().getString(R.string.cocacola),
                getResources().getString(R.string.condimento_coca_cola),
                getResources().getString(R.string.prezzo_lattine) + "€",
                R.drawable.cocacola));
        // All seven cans read prezzo_lattine, so they always show the same price.
        products.add(new MenuItem(getResources().getString(R.string.cocacolazero),
                getResources().getString(R.string.condimento_coca_cola_zero),
                getResources().getString(R.string.prezzo_lattine)+ "€",
                R.drawable.cocacola_zero));
        products.add(new MenuItem(getResources().getString(R.string.sprite),
                getResources().getString(R.string.condimento_sprite),
                getResources().getString(R.string.prezzo_lattine) + "€",
                R.drawable.sprite));

        products.add(new MenuItem(getResources().getString(R.string.fanta),
                getResources().getString(R.string.condimento_fanta),
                getResources().getString(R.string.prezzo_lattine) + "€",
                R.drawable.fanta));
        products.add(new MenuItem(getResources().getString(R.string.estathe_limone),
                getResources().getString(R.string.condimento_estathe_limone),
                getResources().getString(R.string.prezzo_lattine) + "€",
                R.drawable.estathe_limone));
        products.add(new MenuItem(getResources().getString(R.string.estathe_pesca),
                getResources().getString(R.string.condimento_estathe_pesca),
                getResources().getString(R.string.prezzo_lattine) + "€",
                R.drawable.estathe_pesca));
        products.add(new MenuItem(getResources().getString(R.string.chinotto),
                getResources().getString(R.string.condimento_chinò),
                getResources().getString(R.string.prezzo_lattine) + "€",
                R.drawable.chino));


        //PREZZO alla spina
        products.add(new MenuItem(getResources().getString(R.string.heineken),
                getResources().getString(R.string.condimento_heineken),
                getResources().getString(R.string.prezzo_heineken) + "€",
                R.drawable.heineken));

        // Each draught and bottled beer has its own price resource, so each can be priced
        // separately.
        products.add(new MenuItem(getResources().getString(R.string.peroni),
                getResources().getString(R.string.condimento_peroni),
                getResources().getString(R.string.prezzo_peroni) + "€",
                R.drawable.peroni_senza_glutine));

        //PREZZI bottiglie
        products.add(new MenuItem(getResources().getString(R.string.corona),
                getResources().getString(R.string.condimento_corona_extra),
                getResources().getString(R.string.prezzo_corona) + "€",
                R.drawable.corona));
        products.add(new MenuItem(getResources().getString(R.string.bud),
                getResources().getString(R.string.condimento_budweiser),
                getResources().getString(R.string.prezzo_budwaiser) + "€",
                R.drawable.budweiser));
        products.add(new MenuItem(getResources().getString(R.string.ceres),
                getResources().getString(R.string.condimento_ceres),
                getResources().getString(R.string.prezzo_ceres) + "€",
                R.drawable.ceres));
        products.add(new MenuItem(getResources().getString(R.string.erdin),
                getResources().getString(R.string.condimento_erdin),
                getResources().getString(R.string.prezzo_erdin) + "€",
                R.drawable.erdinger));

        // Both waters share prezzo_acqua; as everywhere in this list the euro sign is appended, so
        // a value of 1 shows as 1€.
        products.add(new MenuItem(getResources().getString(R.string.acqua_frizzante),
                getResources().getString(R.string.condimento_acqua_frizzante),
                getResources().getString(R.string.prezzo_acqua) + "€",
                R.drawable.acqua_frizzante));
        products.add(new MenuItem(getResources().getString(R.string.acqua_naturale),
                getResources().getString(R.string.condimento_acqua_naturale),
                getResources().getString(R.string.prezzo_acqua) + "€",
                R.drawable.acqua_naturale));


        // The blue circle drawable ties the price badges to the blue theme.
        AdapterListMenu adapter = new AdapterListMenu(getActivity(), R.layout.listview_menu_item,products,R.drawable.circle_prices_blue);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the tapped entry back through the adapter; every element is a MenuItem, so
                // the cast holds.
                MenuItem menuItem = (MenuItem) listView.getItemAtPosition(position);
                ProductDetailsFragment productDetailsFragment = new ProductDetailsFragment();
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

                // Below Lollipop no enter transition is set, and the transaction falls back to the
                // slide_in/slide_out animations, which also run when the back stack is popped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Slide right animations
                    productDetailsFragment.setEnterTransition(TransitionInflater.from(getActivity()).inflateTransition(android.R.transition.slide_right));}
                else{
                    //Slide right custom animations
                    ft.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.slide_in, R.anim.slide_out);
                }

                // The blue theme id goes along with the item data so the detail screen matches
                // this list; both trailing flags are false for drinks.
                productDetailsFragment.setProduct(menuItem.getItemName(),menuItem.getItemImage(),menuItem.getItemPrice(),menuItem.getItemCondiment(), R.style.AppThemeBlue, false, false);
                // Recording the replace under "menu" makes the back key restore this list; without
                // it the replaced list fragment would not come back on back.
                ft.replace(R.id.frame, productDetailsFragment)
                        .addToBackStack("menu")
                        .commit();
            }
        });
    }
}
