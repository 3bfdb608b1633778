/*
 * Shows a red-themed list of menu entries built from string and drawable resources, and opens a
 * detail screen when an entry is tapped. onCreateView inflates the layout through an inflater
 * bound to a themed context. onActivityCreated then finds the list view in that layout, fills a
 * list of MenuItem objects, binds it through AdapterListMenu and installs a click listener. The
 * listener creates ProductDetailsSpinnerFragment for the entry named exactly "Magic Menu" and
 * ProductDetailsFragment for every other entry, hands it the tapped entry's data, and swaps it
 * into the container with id frame, adding the change to the back stack. onActivityCreated
 * dereferences getView() directly, so it depends on onCreateView having returned a view.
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
import android.util.Log;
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

/**
 * Declares no fields: the list, adapter and listener exist only as locals of onActivityCreated, so
 * they are rebuilt each time that callback runs.
 */
public class HamburgherMenuFragment extends Fragment {

    /**
     * The framework recreates fragments through this public no-argument constructor, so it must
     * stay, and any setup data has to reach the fragment some other way.
     */
    public HamburgherMenuFragment() {
        // Required empty public constructor
    }


    // Inflate the layout for this fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Wraps the host activity's context in AppThemeRed, so views inflated here resolve theme
        // attributes from that style rather than from the activity's own theme.
        Context newContext = new ContextThemeWrapper(getActivity(), R.style.AppThemeRed);
        // cloneInContext gives an inflater bound to the themed context; inflating with the
        // inflater passed in would ignore AppThemeRed.
        LayoutInflater localInflater = inflater.cloneInContext(newContext);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. Passing the container still lets the layout root's layout parameters
        // be resolved against it.
        View view = localInflater.inflate(R.layout.menu_panini_fragment, container, false);
        return view;
    }

    /**
     * Runs after onCreateView, so getView() below returns the view inflated there.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i("Fragment MenuPanini", "OnActivityCreated");

        // The cast assumes menu_panini_fragment contains a ListView with id list_view_hamburgers.
        // If the id is missing, findViewById returns null and setAdapter below throws.
        final ListView listView = (ListView) getView().findViewById(R.id.list_view_hamburgers);

        //inserimento dati nella lista
        List<MenuItem> menuList = new LinkedList<MenuItem>();
        // Each entry takes four resources: a name, a condiment text, a price string with "€"
        // appended, and an image. A price string "X" is shown as "X€". The order of the add calls
        // is the display order, so this entry sits at position 0.
        menuList.add(new MenuItem(getResources().getString(R.string.magic_menu), getResources().getString(R.string.condimento_magic_menu), getResources().getString(R.string.prezzo_magic_menu) + "€", R.drawable.magic_menu));
        menuList.add(new MenuItem(getResources().getString(R.string.the_legend), getResources().getString(R.string.condimento_the_legend), getResources().getString(R.string.prezzo_the_legend) + "€", R.drawable.the_legend));
        menuList.add(new MenuItem(getResources().getString(R.string.magic_ring), getResources().getString(R.string.condimento_magic_ring), getResources().getString(R.string.prezzo_magic_ring) + "€", R.drawable.magic_ring));
        menuList.add(new MenuItem(getResources().getString(R.string.el_diablo), getResources().getString(R.string.condimento_el_diablo), getResources().getString(R.string.prezzo_el_diablo) + "€", R.drawable.el_diablo));
        menuList.add(new MenuItem(getResources().getString(R.string.cheddar_deluxe), getResources().getString(R.string.condimento_cheddar_deluxe), getResources().getString(R.string.prezzo_cheddar_deluxe) + "€", R.drawable.cheddar_deluxe));
        menuList.add(new MenuItem(getResources().getString(R.string.magic_fujon), getResources().getString(R.string.condimento_magic_fujon), getResources().getString(R.string.prezzo_magic_fujon) + "€", R.drawable.magic_fujon));
        menuList.add(new MenuItem(getResources().getString(R.string.magnifico), getResources().getString(R.string.condimento_magnifico), getResources().getString(R.string.prezzo_magnifico) + "€", R.drawable.magnifico));
        menuList.add(new MenuItem(getResources().getString(R.string.stpatrick), getResources().getString(R.string.condimento_stpatrick), getResources().getString(R.string.prezzo_stpatrick) + "€", R.drawable.stpatrick));
        menuList.add(new MenuItem(getResources().getString(R.string.magic_bacon), getResources().getString(R.string.condimento_magic_bacon), getResources().getString(R.string.prezzo_magic_bacon) + "€", R.drawable.magic_bacon));
        menuList.add(new MenuItem(getResources().getString(R.string.magic_double), getResources().getString(R.string.condimento_magic_double), getResources().getString(R.string.prezzo_magic_double) + "€", R.drawable.magic_double));
        menuList.add(new MenuItem(getResources().getString(R.string.magic_burger), getResources().getString(R.string.condimento_magic_burger), getResources().getString(R.string.prezzo_magic_burger) + "€", R.drawable.magic_burger));
        menuList.add(new MenuItem(getResources().getString(R.string.south_beach), getResources().getString(R.string.condimento_south_beach), getResources().getString(R.string.prezzo_south_beach) + "€", R.drawable.south_beach));
        menuList.add(new MenuItem(getResources().getString(R.string.magic_chicken), getResources().getString(R.string.condimento_magic_chicken), getResources().getString(R.string.prezzo_magic_chicken) + "€", R.drawable.magic_chicken));
        menuList.add(new MenuItem(getResources().getString(R.string.king_bacon), getResources().getString(R.string.condimento_king_bacon), getResources().getString(R.string.prezzo_king_bacon) + "€", R.drawable.king_bacon));
        menuList.add(new MenuItem(getResources().getString(R.string.vanitoso), getResources().getString(R.string.condimento_vanitoso), getResources().getString(R.string.prezzo_vanitoso) + "€", R.drawable.vanitoso));
        menuList.add(new MenuItem(getResources().getString(R.string.supremo), getResources().getString(R.string.condimento_supremo), getResources().getString(R.string.prezzo_supremo) + "€", R.drawable.supremo));
        menuList.add(new MenuItem(getResources().getString(R.string.cheeseburger), getResources().getString(R.string.condimento_cheeseburger), getResources().getString(R.string.prezzo_cheeseburger) + "€", R.drawable.cheeseburger));
        menuList.add(new MenuItem(getResources().getString(R.string.messicano), getResources().getString(R.string.condimento_messicano), getResources().getString(R.string.prezzo_messicano) + "€", R.drawable.messicano));
        menuList.add(new MenuItem(getResources().getString(R.string.golden_gate), getResources().getString(R.string.condimento_golden_gate), getResources().getString(R.string.prezzo_golden_gate) + "€", R.drawable.golden_gate));
        menuList.add(new MenuItem(getResources().getString(R.string.royale), getResources().getString(R.string.condimento_royale), getResources().getString(R.string.prezzo_royale) + "€", R.drawable.royale));
        menuList.add(new MenuItem(getResources().getString(R.string.colorado), getResources().getString(R.string.condimento_colorado), getResources().getString(R.string.prezzo_colorado) + "€", R.drawable.colorado));
        menuList.add(new MenuItem(getResources().getString(R.string.texas_style), getResources().getString(R.string.condimento_texas_style), getResources().getString(R.string.prezzo_texas_style) + "€", R.drawable.texas_style));
        menuList.add(new MenuItem(getResources().getString(R.string.key_west), getResources().getString(R.string.condimento_key_west), getResources().getString(R.string.prezzo_key_west) + "€", R.drawable.key_west));
        // The drawable name need not match the string key; here gran_gourmet strings pair with
        // grand_gourmet, and later entries pair with names ending in _doc or with grana_e_rucola.
        menuList.add(new MenuItem(getResources().getString(R.string.gran_gourmet), getResources().getString(R.string.condimento_gran_gourmet), getResources().getString(R.string.prezzo_gran_gourmet) + "€", R.drawable.grand_gourmet));
        menuList.add(new MenuItem(getResources().getString(R.string.magic_fish), getResources().getString(R.string.condimento_magic_fish), getResources().getString(R.string.prezzo_magic_fish) + "€", R.drawable.magic_fish));
        menuList.add(new MenuItem(getResources().getString(R.string.magic_dog), getResources().getString(R.string.condimento_magic_dog), getResources().getString(R.string.prezzo_magic_dog) + "€", R.drawable.magic_dog));
        menuList.add(new MenuItem(getResources().getString(R.string.magic_kebab), getResources().getString(R.string.condimento_magic_kebab), getResources().getString(R.string.prezzo_magic_kebab) + "€", R.drawable.magic_kebab));
        menuList.add(new MenuItem(getResources().getString(R.string.magic_wrap), getResources().getString(R.string.condimento_magic_wrap), getResources().getString(R.string.prezzo_magic_wrap) + "€", R.drawable.magic_wrap));
        menuList.add(new MenuItem(getResources().getString(R.string.burger_wrap), getResources().getString(R.string.condimento_burger_wrap), getResources().getString(R.string.prezzo_burger_wrap) + "€", R.drawable.burger_wrap));
        menuList.add(new MenuItem(getResources().getString(R.string.fantasya), getResources().getString(R.string.condimento_fantasya), getResources().getString(R.string.prezzo_fantasya) + "€", R.drawable.fantasya));
        menuList.add(new MenuItem(getResources().getString(R.string.trentino), getResources().getString(R.string.condimento_trentino), getResources().getString(R.string.prezzo_trentino) + "€", R.drawable.trentino_doc));
        menuList.add(new MenuItem(getResources().getString(R.string.like_italy), getResources().getString(R.string.condimento_like_italy), getResources().getString(R.string.prezzo_like_italy) + "€", R.drawable.like_italy));
        menuList.add(new MenuItem(getResources().getString(R.string.delizioso), getResources().getString(R.string.condimento_delizioso), getResources().getString(R.string.prezzo_delizioso) + "€", R.drawable.delizioso));
        menuList.add(new MenuItem(getResources().getString(R.string.calabrese), getResources().getString(R.string.condimento_calabrese), getResources().getString(R.string.prezzo_calabrese) + "€", R.drawable.calabrese_doc));
        menuList.add(new MenuItem(getResources().getString(R.string.valtellina), getResources().getString(R.string.condimento_valtellina), getResources().getString(R.string.prezzo_valtellina) + "€", R.drawable.valtellina_doc));
        menuList.add(new MenuItem(getResources().getString(R.string.affumicato), getResources().getString(R.string.condimento_affumicato), getResources().getString(R.string.prezzo_affumicato) + "€", R.drawable.affumicato));
        menuList.add(new MenuItem(getResources().getString(R.string.granarucola), getResources().getString(R.string.condimento_granarucola), getResources().getString(R.string.prezzo_granarucola) + "€", R.drawable.grana_e_rucola));
        menuList.add(new MenuItem(getResources().getString(R.string.magic_toast), getResources().getString(R.string.condimento_magic_toast), getResources().getString(R.string.prezzo_magic_toast) + "€", R.drawable.magic_toast));
        menuList.add(new MenuItem(getResources().getString(R.string.super_toast), getResources().getString(R.string.condimento_super_toast), getResources().getString(R.string.prezzo_super_toast) + "€", R.drawable.super_toast));
        menuList.add(new MenuItem(getResources().getString(R.string.green_toast), getResources().getString(R.string.condimento_green_toast), getResources().getString(R.string.prezzo_green_toast) + "€", R.drawable.green_toast));


        // Passes the row layout, the entry list and a drawable resource; how the rows and that
        // drawable are rendered is decided inside AdapterListMenu.
        final AdapterListMenu adapter = new AdapterListMenu(getActivity(), R.layout.listview_menu_item, menuList, R.drawable.circle_prices_red);
        listView.setAdapter(adapter);

        // Declared final above so the anonymous listener can read listView.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // TargetApi only quiets lint about the Lollipop-level calls inside; the SDK_INT checks
            // below are what keep those calls off older devices.
            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the item back through the list view at the tapped position; the cast holds
                // as long as the adapter returns MenuItem objects.
                MenuItem menuItem = (MenuItem) listView.getItemAtPosition(position);

                // Compares the resolved, displayed name with a fixed, case-sensitive literal. Only
                // the entry from R.string.magic_menu can match, and only while that string equals
                // "Magic Menu" exactly; a translated or edited resource sends the entry to the
                // plain detail branch instead.
                if (menuItem.getItemName().equals("Magic Menu")) {

                    // The spinner variant of the detail screen is used only for the entry matched
                    // above.
                    ProductDetailsSpinnerFragment productDetailsFragment = new ProductDetailsSpinnerFragment();
                    // Uses the host activity's support fragment manager, so the replace below acts
                    // on the activity's container rather than on a child of this fragment.
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

                    // On API 21 and up the new fragment gets a framework slide-in enter
                    // transition. Older versions fall back to view animations on the transaction,
                    // which must be set before replace to take effect.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        productDetailsFragment.setEnterTransition(TransitionInflater.from(getActivity()).inflateTransition(android.R.transition.slide_right));
                    } else {
                        // The four arguments are enter, exit, pop-enter and pop-exit, so the same
                        // slide pair also plays when Back pops the transaction.
                        ft.setCustomAnimations(
                                R.anim.slide_in, R.anim.slide_out, R.anim.slide_in, R.anim.slide_out
                        );
                    }

                    // Hands over the name, image, price (already ending in "€") and condiments of
                    // the tapped entry, together with the same red theme used here and two boolean
                    // flags whose meaning is set by the detail fragment.
                    productDetailsFragment.setProduct(menuItem.getItemName(), menuItem.getItemImage(), menuItem.getItemPrice(), menuItem.getItemCondiment(), R.style.AppThemeRed, true, true);

                    // Replaces whatever fragment is in the frame container and records the change
                    // under the name "menu", so Back pops the detail screen and restores the
                    // previous content. commit schedules the transaction rather than running it at
                    // once.
                    ft.replace(R.id.frame, productDetailsFragment)
                            .addToBackStack("menu")
                            .commit();

                } else {
                    // Every entry other than the one matched above gets the plain detail fragment;
                    // the setup that follows repeats the other branch step for step.
                    ProductDetailsFragment productDetailsFragment = new ProductDetailsFragment();

                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

                    // Same version split as the spinner branch: a framework enter transition on
                    // API 21 and up, transaction animations below it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        productDetailsFragment.setEnterTransition(TransitionInflater.from(getActivity()).inflateTransition(android.R.transition.slide_right));
                    } else {
                        ft.setCustomAnimations(
                                R.anim.slide_in, R.anim.slide_out, R.anim.slide_in, R.anim.slide_out
                        );
                    }
                    // Receives exactly the same arguments as in the spinner branch, so the
                    // fragment class is the only difference between the two paths.
                    productDetailsFragment.setProduct(menuItem.getItemName(), menuItem.getItemImage(), menuItem.getItemPrice(), menuItem.getItemCondiment(), R.style.AppThemeRed, true, true);

                    // Shares the container id and back stack name "menu" with the other branch, so
                    // Back behaves the same from either detail screen.
                    ft.replace(R.id.frame, productDetailsFragment)
                            .addToBackStack("menu")
                            .commit();
                }


            }
        });
    }
}
