/*
 * Shows one menu product with a burger spinner and a drink spinner, an optional condiments dialog
 * with a gluten-free surcharge, and a confirm button that saves the choice as a DBBasket row.
 * setProduct, or onCreate from saved state, fills the product fields; then onCreateView builds the
 * views and spinner listeners, and onActivityCreated fills them and wires the confirm button. The
 * spinner listeners and the condiments dialog write shared fields (the two option flags, note,
 * totalPrice) that the confirm button later reads. The remote product image replaces the local
 * icon only when the download succeeds.
 */
package it.peltavia.macbeth.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.koushikdutta.ion.Ion;

import it.peltavia.macbeth.MainActivity;
import it.peltavia.macbeth.R;
import it.peltavia.macbeth.objects.DBBasket;
import it.peltavia.macbeth.utils.Utils;

import java.util.ArrayList;

public class ProductDetailsSpinnerFragment extends Fragment {

    private TextView tvTitle, tvCondiment;
    private RelativeLayout layoutCondiments;
    private Button buttonAddToBasket;
    private Spinner menuBurger, menuDrink;
    private String productName, condiment, price, totalPrice, menuStarAppetizer, menuStarDrink;
    private int theme;

    private ImageView itemIcon;
    int icon;

    private RelativeLayout editCondiments;
    /**
     * Gluten-free surcharge added to the base price when the checkbox is ticked, e.g. 5.5 becomes
     * about 6.3.
     */
    private final double PRICE_NOGLUTINE = 0.8;
    /**
     * Free-text condiment note; when gluten-free is chosen it also carries the " Senza Glutine"
     * suffix, which the dialog strips before showing the text again.
     */
    String note = "";
    boolean canEditMenu = true;
    boolean canEditCondiments = true;
    boolean menuStar = true;
    /**
     * True while the matching spinner shows a real item; the confirm button only saves when both
     * are true.
     */
    private boolean spinnerOption1 = true, spinnerOption2 = true;
    /**
     * Remembers the checkbox so reopening the dialog shows the last confirmed choice.
     */
    private boolean noGlutineState=false;
    private ArrayList<String> listBurger;
    private ArrayList<String> listDrinks;

    /**
     * Builds fresh lists on each call, replacing earlier ones; index 0 of each list is a
     * placeholder that the selection listeners treat as "nothing chosen".
     */
    public void setupSpinners() {

        listBurger = new ArrayList<String>();
        listDrinks = new ArrayList<String>();

        listBurger.add("Seleziona un panino");
        listBurger.add("Hamburger ketchup e maionese");
        listBurger.add("Wrustel ketchup e maionese");
        listBurger.add("Toast prosciutto e formaggio");
        listBurger.add("Nuggets di pollo");

        listDrinks.add("Seleziona una bibita");
        listDrinks.add("Coca-Cola");
        listDrinks.add("Coca-Cola Zero");
        listDrinks.add("Fanta");
        listDrinks.add("The Limone");
        listDrinks.add("The Pesca");
        listDrinks.add("Chinò");
        listDrinks.add("Sprite");
        listDrinks.add("Acqua Liscia");
        listDrinks.add("Acqua Frizzante");

    }

    public void showCaseViewBasket() {
        ShowcaseView.Builder showCaseBuilder = new ShowcaseView.Builder(getActivity());
        // Points at the basket action view held by MainActivity, so that menu item must already
        // exist when this runs.
        showCaseBuilder.setTarget(new ViewTarget(MainActivity.item.getActionView()));
        showCaseBuilder.setContentTitle("Carrello");
        showCaseBuilder.withMaterialShowcase();
        // With a shot id, ShowcaseView shows this tour once and skips it on later calls, so it
        // only appears after the first product is added.
        showCaseBuilder.singleShot(2);
        showCaseBuilder.setStyle(R.style.CustomShowcaseTheme);
        showCaseBuilder.setContentText("Complimenti, hai inserito il tuo primo prodotto nel carrello. Cliccando sull'icona in evidenza verranno mostrati tutti i prodotti che inserisci, dove potrai modificarli o confermare l'ordine quando sarai pronto.");
        showCaseBuilder.build();
    }

    /**
     * Must be called before the view is created, because onActivityCreated reads productName and
     * totalPrice; onCreate calls it again with the saved values when the system rebuilds the
     * fragment. Both prices start equal.
     */
    public void setProduct(String productName, int icon, String price, String condiment, int theme, boolean canEditMenu, boolean canEditCondiments) {
        this.productName = productName;
        this.icon = icon;
        this.condiment = condiment;
        this.theme = theme;
        this.canEditMenu = canEditMenu;
        totalPrice = price;
        this.price = totalPrice;
        this.canEditCondiments = canEditCondiments;
    }

    /**
     * The Ok handler derives the new total from the base price, not from the current total, so
     * toggling gluten-free on and off never stacks the surcharge.
     */
    public void showDialogEditCondiments() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        builder.setView(getActivity().getLayoutInflater().inflate(R.layout.dialog_edit_condiments, null));
        // Empty listeners only make the two buttons exist; their real click handlers are set after
        // show().
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Create the AlertDialog object
        final AlertDialog alert = builder.create();
        // The dialog's content and buttons exist only after show(), so the lookups and listeners
        // below must follow it.
        alert.show();
        final EditText editTextNote = (EditText) alert.findViewById(R.id.et_edit_condiments);
        final CheckBox noGlutine = (CheckBox) alert.findViewById(R.id.cb_noglutine);
        editTextNote.setText(note.replace(" Senza Glutine", ""));
        noGlutine.setChecked(noGlutineState);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getActivity().getResources().getColor(R.color.red));
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getActivity().getResources().getColor(R.color.grayText));

        // Replacing the button's listener keeps the dialog from closing by default; it closes
        // through dismiss() only.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noGlutine.isChecked()) {
                    note = editTextNote.getText().toString();
                    note = note + " Senza Glutine";
                    noGlutineState=true;
                    // The "€" sign is stripped before parsing, e.g. "5.50€" gives 5.5 + 0.8 =
                    // about 6.3, stored as a plain number string in totalPrice.
                    double total = Double.parseDouble(price.replace("€", "")) + PRICE_NOGLUTINE;
                    totalPrice = "" + total;
                    buttonAddToBasket.setText("Conferma - " + Utils.formatPrice(total));

                } else {
                    double total = Double.parseDouble(price.replace("€", ""));
                    totalPrice = "" + total;
                    buttonAddToBasket.setText("Conferma - " + Utils.formatPrice(total));
                    noGlutineState=false;
                    note = editTextNote.getText().toString();
                }
                alert.dismiss();
            }
        });
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lists are built here and again in onCreateView.
        setupSpinners();
        // The system rebuilds this fragment without setProduct, e.g. after a rotation: the product
        // comes back from the state that onSaveInstanceState kept.
        if (savedInstanceState != null) {
            setProduct(savedInstanceState.getString("productName"), savedInstanceState.getInt("icon"),
                    savedInstanceState.getString("price"), savedInstanceState.getString("condiment"),
                    savedInstanceState.getInt("theme"), savedInstanceState.getBoolean("canEditMenu"),
                    savedInstanceState.getBoolean("canEditCondiments"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("productName", productName);
        outState.putInt("icon", icon);
        outState.putString("price", price);
        outState.putString("condiment", condiment);
        outState.putInt("theme", theme);
        outState.putBoolean("canEditMenu", canEditMenu);
        outState.putBoolean("canEditCondiments", canEditCondiments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The fragment manager is used only to log the back stack depth.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        Log.i("ProductDetail number", fm.getBackStackEntryCount() + "");
        // The theme is applied before inflation so the inflated views resolve their styles from
        // it.
        getActivity().setTheme(theme);

        View v = inflater.inflate(R.layout.product_details_spinner_fragment, container, false);
        tvTitle = (TextView) v.findViewById(R.id.tv_nomeProdotto);
        tvCondiment = (TextView) v.findViewById(R.id.tv_condiments);

        layoutCondiments = (RelativeLayout) v.findViewById(R.id.edit_condiments);

        menuBurger = (Spinner) v.findViewById(R.id.menu_burger);
        menuDrink = (Spinner) v.findViewById(R.id.menu_drink);
        setupSpinners();
        ArrayAdapter<String> burgerAdapter = new ArrayAdapter<String>(
                getActivity(), R.layout.spinner_item, listBurger);
        burgerAdapter.setDropDownViewResource(R.layout.spinner_item_popup);
        menuBurger.setAdapter(burgerAdapter);
        ArrayAdapter<String> drinkAdapter = new ArrayAdapter<String>(
                getActivity(), R.layout.spinner_item, listDrinks);
        drinkAdapter.setDropDownViewResource(R.layout.spinner_item_popup);
        menuDrink.setAdapter(drinkAdapter);

        // A Spinner also reports its initial selection, so the placeholder at position 0 turns the
        // flag off until the user picks a real item.
        menuBurger.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                menuStarAppetizer = menuBurger.getSelectedItem().toString();
                if (menuStarAppetizer.equals("Seleziona un panino")) {
                    spinnerOption1 = false;
                } else
                    spinnerOption1 = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
        menuDrink.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                menuStarDrink = menuDrink.getSelectedItem().toString();
                if (menuStarDrink.equals("Seleziona una bibita")) {
                    spinnerOption2 = false;
                } else
                    spinnerOption2 = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });


        // When condiments cannot be edited the row is hidden, so the dialog cannot be opened and
        // note stays empty.
        if (canEditCondiments) {
            layoutCondiments.setVisibility(View.VISIBLE);
        } else
            layoutCondiments.setVisibility(View.GONE);
        itemIcon = (ImageView) v.findViewById(R.id.item_icon);

        buttonAddToBasket = (Button) v.findViewById(R.id.buttonAddToBasket);
        // Same id as layoutCondiments, so both fields point to one view: the row that opens the
        // dialog.
        editCondiments = (RelativeLayout) v.findViewById(R.id.edit_condiments);

        editCondiments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogEditCondiments();
            }
        });
        Animation iconAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.popin);
        iconAnimation.setStartOffset(50);
        itemIcon.startAnimation(iconAnimation);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These fields come from setProduct; productName must not be null or the path building
        // below throws.
        tvTitle.setText(productName);
        tvCondiment.setText(condiment);
        itemIcon.setImageResource(icon);

        // The file name is derived from the product name: lower case, spaces to underscores, dots
        // dropped, accented vowels flattened, e.g. "Caffè Latte." becomes "caffe_latte.png" under
        // a density folder.
        String imagePath = "http://menu-images.example/app/imgs/menu/" + Utils.getDeviceDrawableDensity(getActivity()) +
                "/" + productName.toLowerCase().replace(" ", "_").replace("à", "a").replace(".", "").replace("è", "e").
                replace("é", "e").replace("ò", "o") + ".png";
        Log.i("Image Path", imagePath);

        // The local icon serves as both placeholder and error image, so a failed download leaves
        // it visible; noCache fetches the image again each time.
        Ion.with(getActivity())
                .load(imagePath).noCache()
                .withBitmap()
                .placeholder(icon)
                .error(icon)
                .intoImageView(itemIcon);
        // Initially shows the raw price string from setProduct; only the condiments dialog
        // rewrites it with Utils.formatPrice.
        buttonAddToBasket.setText("Conferma - " + totalPrice);

        buttonAddToBasket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The closed-restaurant check comes first, so nothing is saved while closed,
                // whatever the spinners show.
                if (Utils.isResturantOpen()) {
                    if (spinnerOption1 && spinnerOption2) {
                        new MaterialDialog.Builder(getActivity())
                                .title(tvTitle.getText())
                                .content(tvTitle.getText() + " aggiunto al carrello")
                                .positiveText("OK")
                                .cancelable(false)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        showCaseViewBasket();
                                    }
                                })
                                .positiveColorRes(R.color.red)
                                .iconRes(icon)
                                .show();
                        // Saves the current totalPrice and note, so condiment changes made after
                        // this click only affect later additions.
                        DBBasket dbBasket = new DBBasket(productName, totalPrice, note, icon, menuStar, menuStarAppetizer, menuStarDrink);
                        dbBasket.save();
                        // The badge shows the number of rows in the basket table, counted again
                        // after each save.
                        long numberOfBasketItems = DBBasket.count(DBBasket.class, null, null);
                        MainActivity.numberCarrello.setText("" + numberOfBasketItems);
                    } else
                        Toast.makeText(getActivity(), "Selezionare le opzioni per il Magic Menu prima di aggiungere al carrello",
                                Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(getActivity(), "Non è possibile modificare il carrello quando il ristorante è chiuso",
                            Toast.LENGTH_SHORT).show();
            }
        });

    }


}
