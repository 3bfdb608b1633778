/*
 * Shows the appetizer menu (salads, snacks and side dishes) as a green-themed list and opens a
 * product detail screen when an entry is tapped. onCreateView inflates the layout through a green
 * theme. onActivityCreated then builds the MenuItem list from string and drawable resources, binds
 * it with AdapterListMenu and installs the click handler. The handler copies the tapped item into
 * a new ProductDetailsFragment and swaps it into the activity's frame container, keeping the list
 * on the back stack.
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

public class AppetizersMenuFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Wrapping the activity in AppThemeGreen and cloning the inflater applies that theme only
        // to this fragment's views, leaving the activity theme unchanged.
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AppThemeGreen);
        LayoutInflater themedInflater = inflater.cloneInContext(contextThemeWrapper);
        return themedInflater.inflate(R.layout.menu_sfiziosita_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is the view returned by onCreateView, so it is set by the time
        // onActivityCreated runs; list_view_appetizers must be inside menu_sfiziosita_fragment for
        // the lookup to find it.
        final ListView listView = (ListView) getView().findViewById(R.id.list_view_appetizers);

        // Items are added in display order, and each takes a name, a description, a price string
        // and an image resource.
        List<MenuItem> products = new LinkedList<>();

        //PREZZO insalate
        products.add(new MenuItem(
                getResources().getString(R.string.texas_salad),
                getResources().getString(R.string.condimento_texas_salad),
                getResources().getString(R.string.prezzo_salads) + "€",
                R.drawable.salad_texas));

        // All four salads read the same prezzo_salads resource, so one change reprices them
        // together; the euro sign is appended here, so a value of 7 shows as 7€.
        products.add(new MenuItem(getResources().getString(R.string.burger_salad),
                getResources().getString(R.string.condimento_burger_salad),
                getResources().getString(R.string.prezzo_salads) + "€",
                R.drawable.salad_burger));

        products.add(new MenuItem(
                getResources().getString(R.string.salad_pink),
                getResources().getString(R.string.condimento_salad_pink),
                getResources().getString(R.string.prezzo_salads) + "€",
                R.drawable.salad_pink));

        products.add(new MenuItem(getResources().getString(R.string.salad_yellow),
                getResources().getString(R.string.condimento_salad_yellow),
                getResources().getString(R.string.prezzo_salads) + "€",
                R.drawable.salad_yellow));

        //PREZZO sfiziosita
        products.add(new MenuItem(getResources().getString(R.string.chicken_wings),
                getResources().getString(R.string.condimento_chicken_wings),
                getResources().getString(R.string.prezzo_chicken_wings) + "€",
                R.drawable.chicken_wings));

        // From the snacks onward each item has its own price resource, unlike the shared salad
        // price.
        products.add(new MenuItem(getResources().getString(R.string.nuggets),
                getResources().getString(R.string.condimento_nuggets),
                getResources().getString(R.string.prezzo_nuggets) + "€",
                R.drawable.nuggets_di_pollo));

        products.add(new MenuItem(getResources().getString(R.string.onion_ring),
                getResources().getString(R.string.condimento_onion_ring),
                getResources().getString(R.string.prezzo_onion_ring) + "€",
                R.drawable.onion_rings));

        products.add(new MenuItem(getResources().getString(R.string.baccala),
                getResources().getString(R.string.condimento_baccala),
                getResources().getString(R.string.prezzo_baccala) + "€",
                R.drawable.cuori_di_baccala));

        products.add(new MenuItem(getResources().getString(R.string.fagottini),
                getResources().getString(R.string.condimento_fagottini),
                getResources().getString(R.string.prezzo_fagottini) + "€",
                R.drawable.fagottini));

        //PREZZO contorni
        products.add(new MenuItem(getResources().getString(R.string.patatine_medie),
                getResources().getString(R.string.condimento_patatine_medie),
                getResources().getString(R.string.prezzo_patatine_medie) + "€",
                R.drawable.patatine));
        products.add(new MenuItem(getResources().getString(R.string.speckpatate),
                getResources().getString(R.string.condimento_speckpatate),
                getResources().getString(R.string.prezzo_speckpatate) + "€",
                R.drawable.speck_e_patate));
        products.add(new MenuItem(getResources().getString(R.string.patate_smile),
                getResources().getString(R.string.condimento_patate_smile),
                getResources().getString(R.string.prezzo_patate_smile) + "€",
                R.drawable.patate_smile));


        // The last argument is the green circle drawable for the price badges, matching the green
        // theme above.
        AdapterListMenu adapter = new AdapterListMenu(getActivity(), R.layout.listview_menu_item,products,R.drawable.circle_prices_green);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read back from the ListView's adapter and cast to MenuItem, the only
                // type added to the list.
                MenuItem menuItem = (MenuItem) listView.getItemAtPosition(position);

                // A new detail fragment is made on each tap; nothing from earlier taps is reused.
                ProductDetailsFragment productDetailsFragment = new ProductDetailsFragment();
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

                // Lollipop and later get the framework slide_right enter transition; earlier
                // versions get the slide_in/slide_out transaction animations instead, both on
                // entering and on popping.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Slide right animations
                    productDetailsFragment.setEnterTransition(TransitionInflater.from(getActivity()).inflateTransition(android.R.transition.slide_right));}
                else{
                    //Slide right custom animations
                    ft.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.slide_in, R.anim.slide_out);
                }

                // Passes the tapped item's fields plus AppThemeGreen so the detail screen keeps
                // this menu's colour; the two trailing flags are false here.
                productDetailsFragment.setProduct(menuItem.getItemName(),menuItem.getItemImage(),menuItem.getItemPrice(),menuItem.getItemCondiment(), R.style.AppThemeGreen, false, false);
                // replace swaps out whatever is in R.id.frame, and addToBackStack("menu") lets the
                // back key pop the detail and restore this list.
                ft.replace(R.id.frame, productDetailsFragment)
                        .addToBackStack("menu")
                        .commit();
            }
        });
    }
}
