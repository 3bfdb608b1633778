/*
 * Shows one product's detail screen and builds the basket entry the user confirms. setProduct (or
 * onCreate after a rebuild) fills the product fields, onCreateView inflates and animates the
 * layout, and onActivityCreated fills the views and wires the clicks. The menu star card opens an
 * appetizer pager dialog and then a drink pager dialog, the condiments card opens a notes dialog
 * with a gluten-free checkbox, and each choice feeds recalulateTotalPrice. The add button saves a
 * DBBasket row from the current fields, and its text always shows the last computed total.
 */
package it.peltavia.macbeth.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.koushikdutta.ion.Ion;
import com.sembozdemir.viewpagerarrowindicator.library.ViewPagerArrowIndicator;

import it.peltavia.macbeth.MainActivity;
import it.peltavia.macbeth.R;
import it.peltavia.macbeth.objects.DBBasket;
import it.peltavia.macbeth.utils.Utils;

import java.util.ArrayList;

/**
 * The fragment is built with the empty constructor, so its product data arrives through setProduct
 * and not through arguments.
 */
public class ProductDetailsFragment extends Fragment {

    private TextView tvTitle;
    private TextView tvCondiment;
    private TextView tvMenuStarText;
    private TextView tvMenuStarClick;
    private Button buttonAddToBasket;
    private ImageView itemIcon;
    private CardView cardInfo;
    private CardView menuStarCard;
    private CardView cardViewMain;
    private RelativeLayout editCondiments;
    /**
     * productName fills the title, is saved in the basket row and is normalised into the remote
     * image file name.
     */
    private String productName;
    private String condiment;
    private int theme;
    private RelativeLayout layoutCondiments;
    /**
     * Price strings of the chosen appetizer and drink, parsed with Double.parseDouble only when
     * the drink dialog is confirmed.
     */
    private String priceMenu1;
    private String priceMenu2;
    /**
     * Menu star price: appetizer plus drink minus 0.5, or 0 when no menu star is chosen.
     */
    private double priceMenuStar;
    /**
     * Surcharge applied while the gluten-free box is checked; priceNoGlutine is either this value
     * or 0.
     */
    private final double PRICE_NOGLUTINE = 0.8;
    private double priceNoGlutine = 0;
    /**
     * Drawable resource id, used as the local image, as the remote image's placeholder and error
     * fallback, and as the confirmation dialog icon.
     */
    int icon;

    /**
     * Free-text note saved with the basket row; when gluten-free is chosen it ends with the suffix
     * " Senza Glutine", which the notes dialog strips again before prefilling.
     */
    String note = "";
    boolean canEditMenu = true;
    boolean canEditCondiments = true;
    /**
     * price is the base price as passed to setProduct and may carry a euro sign; totalPrice starts
     * equal to it and is replaced by the plain number string from each recalculation.
     */
    private String price;
    private String menuStarAppetizer;
    private String menuStarDrink;
    private String totalPrice;
    /**
     * Set only by confirming the drink dialog and cleared by either cancel button; it is stored in
     * the basket row with the two chosen names.
     */
    boolean menuStar = false;
    boolean noGlutineState = false;

    // Dialog
    ArrayList<ViewPagerItem> itemsMenuStar1 = new ArrayList<>();
    /**
     * The two lists above are the appetizer and drink choices; CustomPagerAdapter.setDialog points
     * its items at one of them, so clearing or refilling them changes what an open pager shows.
     */
    ArrayList<ViewPagerItem> itemsMenuStar2 = new ArrayList<>();
    /**
     * Shared by both menu dialogs: each dialog replaces it with its own pager, and the confirm
     * handlers read the selected index from whichever pager was stored last.
     */
    private ViewPager mViewPager;
    private ViewPagerArrowIndicator viewPagerArrowIndicator;
    private CustomPagerAdapter mCustomPagerAdapter;

    public ProductDetailsFragment(){

    }

    /**
     * Highlights the basket icon in the action bar with an explanatory text, called after the user
     * acknowledges the first add-to-basket dialog.
     */
    public void showCaseViewBasket() {
        ShowcaseView.Builder showCaseBuilder= new ShowcaseView.Builder(getActivity());
        // Depends on MainActivity.item having an action view; the showcase is anchored to that
        // view.
        showCaseBuilder.setTarget(new ViewTarget(MainActivity.item.getActionView()));
        showCaseBuilder.setContentTitle("Carrello");
        showCaseBuilder.withMaterialShowcase();
        // With a single-shot id the library shows this showcase only once for that id, so later
        // additions do not show it again.
        showCaseBuilder.singleShot(2);
        showCaseBuilder.setStyle(R.style.CustomShowcaseTheme);
        showCaseBuilder.setContentText("Complimenti, hai inserito il tuo primo prodotto nel carrello. Cliccando sull'icona in evidenza verranno mostrati tutti i prodotti che inserisci, dove potrai modificarli o confermare l'ordine quando sarai pronto.");
        showCaseBuilder.build();
    }

    /**
     * Must be called before the fragment's views are filled, because onActivityCreated reads these
     * fields directly.
     */
    public void setProduct(String productName, int icon, String price, String condiment, int theme, boolean canEditMenu, boolean canEditCondiments){
        this.productName = productName;
        this.icon = icon;
        this.condiment = condiment;
        this.theme = theme;
        this.canEditMenu = canEditMenu;
        // Both prices start from the same string, so the button shows the raw price until a dialog
        // triggers a recalculation.
        this.totalPrice = price;
        this.price = this.totalPrice;
        this.canEditCondiments = canEditCondiments;
    }

    /**
     * Rebuilds both choice lists from string and drawable resources, so it needs an attached
     * activity because getStr goes through getActivity().
     */
    public void setupMenuDialog(){

        // Clearing first keeps repeated taps on the menu star card from appending the same items
        // again.
        itemsMenuStar1.clear();
        itemsMenuStar2.clear();

        ViewPagerItem itemNuggets= new ViewPagerItem(getStr(R.string.nuggets), R.drawable.nuggets_di_pollo, getStr(R.string.condimento_nuggets), getStr(R.string.prezzo_nuggets));
        ViewPagerItem itemPatatine = new ViewPagerItem(getStr(R.string.patatine_medie), R.drawable.patatine, getStr(R.string.condimento_patatine_medie), getStr(R.string.prezzo_patatine_medie));
        ViewPagerItem itemOnionRing = new ViewPagerItem(getStr(R.string.onion_ring), R.drawable.onion_rings, getStr(R.string.condimento_onion_ring), getStr(R.string.prezzo_onion_ring));
        ViewPagerItem itemFagottini = new ViewPagerItem(getStr(R.string.fagottini), R.drawable.fagottini, getStr(R.string.condimento_fagottini), getStr(R.string.prezzo_fagottini));
        ViewPagerItem itemSpeckPatate = new ViewPagerItem(getStr(R.string.speckpatate), R.drawable.speck_e_patate, getStr(R.string.condimento_speckpatate), getStr(R.string.prezzo_speckpatate));
        ViewPagerItem itemCola = new ViewPagerItem(getStr(R.string.cocacola), R.drawable.cocacola, getStr(R.string.condimento_coca_cola), getStr(R.string.prezzo_lattine));
        ViewPagerItem itemColaZero = new ViewPagerItem(getStr(R.string.cocacolazero), R.drawable.cocacola_zero, getStr(R.string.condimento_coca_cola_zero), getStr(R.string.prezzo_lattine));
        ViewPagerItem itemSprite = new ViewPagerItem(getStr(R.string.sprite), R.drawable.sprite, getStr(R.string.condimento_sprite), getStr(R.string.prezzo_lattine));
        ViewPagerItem itemFanta = new ViewPagerItem(getStr(R.string.fanta), R.drawable.fanta, getStr(R.string.condimento_fanta), getStr(R.string.prezzo_lattine));
        ViewPagerItem itemTheLimone = new ViewPagerItem(getStr(R.string.estathe_limone), R.drawable.estathe_limone, getStr(R.string.condimento_estathe_limone), getStr(R.string.prezzo_lattine));
        ViewPagerItem itemThePesca = new ViewPagerItem(getStr(R.string.estathe_pesca), R.drawable.estathe_pesca, getStr(R.string.condimento_estathe_pesca), getStr(R.string.prezzo_lattine));
        ViewPagerItem itemChinotto = new ViewPagerItem(getStr(R.string.chinotto), R.drawable.chino, getStr(R.string.condimento_chinò), getStr(R.string.prezzo_lattine));
        ViewPagerItem itemHeineken = new ViewPagerItem(getStr(R.string.heineken), R.drawable.heineken, getStr(R.string.condimento_heineken), getStr(R.string.prezzo_heineken));
        ViewPagerItem itemPeroni = new ViewPagerItem(getStr(R.string.peroni), R.drawable.peroni_senza_glutine, getStr(R.string.condimento_peroni), getStr(R.string.prezzo_peroni));
        ViewPagerItem itemCorona = new ViewPagerItem(getStr(R.string.corona), R.drawable.corona, getStr(R.string.condimento_corona_extra), getStr(R.string.prezzo_corona));
        ViewPagerItem itemBud = new ViewPagerItem(getStr(R.string.bud), R.drawable.budweiser, getStr(R.string.condimento_budweiser), getStr(R.string.prezzo_budwaiser));
        ViewPagerItem itemCeres = new ViewPagerItem(getStr(R.string.ceres), R.drawable.ceres, getStr(R.string.condimento_ceres), getStr(R.string.prezzo_ceres));
        ViewPagerItem itemErdin = new ViewPagerItem(getStr(R.string.erdin), R.drawable.erdinger, getStr(R.string.condimento_erdin), getStr(R.string.prezzo_erdin));
        ViewPagerItem itemAcquaFrizzante = new ViewPagerItem(getStr(R.string.acqua_frizzante), R.drawable.acqua_frizzante, getStr(R.string.condimento_acqua_frizzante), getStr(R.string.prezzo_acqua));
        ViewPagerItem itemAcquaNaturale= new ViewPagerItem(getStr(R.string.acqua_naturale), R.drawable.acqua_naturale, getStr(R.string.condimento_acqua_naturale), getStr(R.string.prezzo_acqua));

        // Add appetizers
        itemsMenuStar1.add(itemPatatine);
        itemsMenuStar1.add(itemNuggets);
        itemsMenuStar1.add(itemOnionRing);
        itemsMenuStar1.add(itemFagottini);
        itemsMenuStar1.add(itemSpeckPatate);

        // Add drinks
        itemsMenuStar2.add(itemCola);
        itemsMenuStar2.add(itemColaZero);
        itemsMenuStar2.add(itemSprite);
        itemsMenuStar2.add(itemFanta);
        itemsMenuStar2.add(itemTheLimone);
        itemsMenuStar2.add(itemThePesca);
        itemsMenuStar2.add(itemChinotto);
        itemsMenuStar2.add(itemHeineken);
        itemsMenuStar2.add(itemPeroni);
        itemsMenuStar2.add(itemCorona);
        itemsMenuStar2.add(itemBud);
        itemsMenuStar2.add(itemCeres);
        itemsMenuStar2.add(itemErdin);
        itemsMenuStar2.add(itemAcquaFrizzante);
        itemsMenuStar2.add(itemAcquaNaturale);
    }

    /**
     * Second step of the menu star flow, opened from the appetizer dialog's confirm button after
     * priceMenu1 and menuStarAppetizer are set.
     */
    public void showDialogDrinks(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(inflater.inflate(R.layout.dialog_menu_star, null))
                // Add action buttons
                .setPositiveButton("Conferma Menu Star", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // Get item
                        ViewPagerItem item = itemsMenuStar2.get(mViewPager.getCurrentItem());
                        // The selected drink is the one at the pager's current page, which matches
                        // the itemsMenuStar2 index because the adapter reads the same list.
                        menuStarDrink = item.getName();
                        priceMenu2 = item.getPrice();

                        menuStar = true;
                        // Example: appetizer price "2.5" and drink "1.5" give 2.5 + 1.5 - 0.5 =
                        // 3.5 as priceMenuStar.
                        double priceMenu1Double = Double.parseDouble(priceMenu1);
                        double priceMenu2Double = Double.parseDouble(priceMenu2);
                        priceMenuStar = priceMenu1Double + priceMenu2Double - 0.5;

                        // Re-calculate price
                        recalulateTotalPrice();

                        // The card text and colour switch to the confirmed state; the cancel
                        // branch below restores the default text and green colour.
                        tvMenuStarText.setText(menuStarAppetizer + " + " + menuStarDrink);
                        tvMenuStarClick.setText("HAI AGGIUNTO IL MENU STAR");
                        menuStarCard.setCardBackgroundColor(getResources().getColor(R.color.red));

                    }
                })
                .setNegativeButton("Annulla Menu Star", new DialogInterface.OnClickListener() {
                    // Cancelling clears both chosen names and the menu star price, so a previously
                    // confirmed menu star is dropped as well.
                    public void onClick(DialogInterface dialog, int id) {
                        menuStarAppetizer = "";
                        menuStarDrink = "";
                        menuStar = false;
                        priceMenuStar = 0;
                        recalulateTotalPrice();

                        tvMenuStarText.setText("Aggiungi una sfiziosità e una bibita");
                        tvMenuStarClick.setText("CLICCA QUI E RISPARMIA");
                        menuStarCard.setCardBackgroundColor(getResources().getColor(R.color.greenCard));
                    }
                });
        // The dialog must be shown before getButton and findViewById are used, because its buttons
        // and inflated content exist only after show().
        AlertDialog alert = builder.create();
        alert.show();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getActivity().getResources().getColor(R.color.red));
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getActivity().getResources().getColor(R.color.grayText));

        // A new adapter bound to the drink list replaces the shared pager field, so the confirm
        // handler reads this dialog's page.
        mCustomPagerAdapter = new CustomPagerAdapter(getActivity());
        mCustomPagerAdapter.setDialog(2);
        mViewPager = (ViewPager) alert.findViewById(R.id.viewPagerMenuStar);
        viewPagerArrowIndicator = (ViewPagerArrowIndicator) alert.findViewById(R.id.viewPagerArrowIndicator);
        mViewPager.setAdapter(mCustomPagerAdapter);
        viewPagerArrowIndicator.setArrowIndicatorRes(R.drawable.arrow_indicator_left, R.drawable.arrow_indicator_right);
        viewPagerArrowIndicator.bind(mViewPager);
    }

    /**
     * First step of the menu star flow, started from the menu star card only when canEditMenu is
     * true.
     */
    public void showDialogAppetizers(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(inflater.inflate(R.layout.dialog_menu_star, null))
                // Add action buttons
                .setPositiveButton("Conferma e scegli bibita", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // Get item
                        ViewPagerItem item = itemsMenuStar1.get(mViewPager.getCurrentItem());
                        // The appetizer choice is stored before the drink dialog opens, because
                        // the drink dialog's confirm needs priceMenu1 to compute the combined
                        // price.
                        menuStarAppetizer = item.getName();
                        priceMenu1 = item.getPrice();

                        // The drink dialog is opened here, so mViewPager must be read above before
                        // showDialogDrinks replaces it.
                        showDialogDrinks();
                    }
                })
                .setNegativeButton("Annulla Menu Star", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        menuStarAppetizer = "";
                        menuStarDrink = "";
                        menuStar = false;
                        priceMenuStar = 0;
                        recalulateTotalPrice();

                        tvMenuStarText.setText("Aggiungi una sfiziosità e una bibita");
                        tvMenuStarClick.setText("CLICCA QUI E RISPARMIA");
                        menuStarCard.setCardBackgroundColor(getResources().getColor(R.color.greenCard));
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getActivity().getResources().getColor(R.color.red));
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getActivity().getResources().getColor(R.color.grayText));

        // Mode 1 binds the adapter to the appetizer list; the pager and arrow indicator are looked
        // up in the shown dialog's own layout.
        mCustomPagerAdapter = new CustomPagerAdapter(getActivity());
        mCustomPagerAdapter.setDialog(1);
        mViewPager = (ViewPager) alert.findViewById(R.id.viewPagerMenuStar);
        viewPagerArrowIndicator = (ViewPagerArrowIndicator) alert.findViewById(R.id.viewPagerArrowIndicator);
        mViewPager.setAdapter(mCustomPagerAdapter);
        viewPagerArrowIndicator.setArrowIndicatorRes(R.drawable.arrow_indicator_left, R.drawable.arrow_indicator_right);
        viewPagerArrowIndicator.bind(mViewPager);
    }

    /**
     * Sums base price, menu star price and gluten-free surcharge, stores the result in totalPrice
     * and updates the add button text.
     */
    public void recalulateTotalPrice(){
        // The euro sign is removed before parsing; example: "6.00€" gives 6.0, and with a 3.5 menu
        // star and the 0.8 surcharge the total is 10.3.
        double priceHamburger = Double.parseDouble(price.replace("€",""));
        double total = priceMenuStar + priceHamburger + priceNoGlutine;
        // totalPrice becomes the plain double string, so "10.3" rather than a formatted price is
        // what the basket row receives.
        totalPrice = "" + total;
        buttonAddToBasket.setText("Conferma - " + Utils.formatPrice(total));
    }

    /**
     * Lets the user type a note and toggle the gluten-free surcharge; changes are applied only by
     * the positive button.
     */
    public void showDialogEditCondiments(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(getActivity().getLayoutInflater().inflate(R.layout.dialog_edit_condiments, null));
        // These listeners are placeholders; the real handlers are attached to the buttons after
        // show() below.
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });

        AlertDialog alert = builder.create();
        // Shown before the lookups below, because the dialog's views and buttons are only
        // available once it is displayed.
        alert.show();

        final EditText editTextNote = (EditText) alert.findViewById(R.id.et_edit_condiments);
        final CheckBox noGlutine = (CheckBox) alert.findViewById(R.id.cb_noglutine);
        // The stored note carries the gluten-free suffix, so it is stripped here to let the
        // checkbox alone represent that choice.
        editTextNote.setText(note.replace(" Senza Glutine",""));
        noGlutine.setChecked(noGlutineState);

        // Replacing the button listeners after show() makes the dialog run this code and close
        // only through the explicit dismiss calls.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getActivity().getResources().getColor(R.color.red));
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getActivity().getResources().getColor(R.color.grayText));

        // Override Positive button to check if NoGlutine element is selected
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches overwrite the note with the edit text, then apply or remove the
                // surcharge and recalculate, so repeated confirms never stack the suffix or the
                // surcharge.
                if(noGlutine.isChecked()){
                    priceNoGlutine = PRICE_NOGLUTINE;
                    note = editTextNote.getText().toString();
                    note += " Senza Glutine";
                    recalulateTotalPrice();
                    noGlutineState = true;
                }else{
                    priceNoGlutine = 0;
                    noGlutineState = false;
                    note = editTextNote.getText().toString();
                    recalulateTotalPrice();
                }

                // Closes the dialog after the state and the button text are updated.
                alert.dismiss();
            }
        });

        // Cancel only closes the dialog, leaving note, surcharge and checkbox state as they were.
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The system rebuilds this fragment without setProduct, e.g. after a rotation: the product
        // comes back from the state that onSaveInstanceState kept.
        if (savedInstanceState != null) {
            setProduct(savedInstanceState.getString("productName"), savedInstanceState.getInt("icon"),
                    savedInstanceState.getString("price"), savedInstanceState.getString("condiment"),
                    savedInstanceState.getInt("theme"), savedInstanceState.getBoolean("canEditMenu"),
                    savedInstanceState.getBoolean("canEditCondiments"));
        }
    }

    /**
     * Saves exactly the values setProduct takes, so onCreate can restore the product after the
     * fragment is rebuilt.
     */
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Logs the back stack size, which is only diagnostic output.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        Log.i("ProductDetail number", "" + fm.getBackStackEntryCount());
        // The product theme is applied to the activity before inflation so the inflated layout
        // picks up its attributes.
        getActivity().setTheme(theme);
        View v = inflater.inflate(R.layout.product_details_fragment, container, false);

        tvTitle = (TextView) v.findViewById(R.id.tv_nomeProdotto);
        tvCondiment = (TextView) v.findViewById(R.id.tv_condiments);
        tvMenuStarText = (TextView) v.findViewById(R.id.text_menustar);
        tvMenuStarClick = (TextView) v.findViewById(R.id.text_menustar_click);
        layoutCondiments = (RelativeLayout) v.findViewById(R.id.edit_condiments);

        // Products that cannot take condiments hide the condiment editor entirely.
        if(canEditCondiments)
            layoutCondiments.setVisibility(View.VISIBLE);
        else
            layoutCondiments.setVisibility(View.GONE);

        itemIcon = (ImageView) v.findViewById(R.id.item_icon);
        buttonAddToBasket = (Button) v.findViewById(R.id.buttonAddToBasket);
        menuStarCard = (CardView) v.findViewById(R.id.cardview_menustar);
        cardInfo = (CardView) v.findViewById(R.id.cardview_ingredienti);
        cardViewMain = (CardView) v.findViewById(R.id.cardview_main);
        editCondiments = (RelativeLayout) v.findViewById(R.id.edit_condiments);
        // editCondiments is the same view as layoutCondiments, so a hidden editor also cannot be
        // tapped.
        editCondiments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogEditCondiments();
            }
        });

        // The icon pops in after a 50 ms offset while the cards slide down, the main card with a
        // faster animation than the other two.
        Animation iconAnimation =  AnimationUtils.loadAnimation(getActivity(), R.anim.popin);
        iconAnimation.setStartOffset(50);
        itemIcon.startAnimation(iconAnimation);

        Animation mainCardAnimation =  AnimationUtils.loadAnimation(getActivity(), R.anim.down);
        cardViewMain.startAnimation(mainCardAnimation);

        Animation infoCardAnimation =  AnimationUtils.loadAnimation(getActivity(), R.anim.downslow);
        cardInfo.startAnimation(infoCardAnimation);

        Animation menuStarCardAnimation =  AnimationUtils.loadAnimation(getActivity(), R.anim.downslow);
        menuStarCard.startAnimation(menuStarCardAnimation);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setProduct must have been called before this point, by the caller or by onCreate with the
        // saved values. productName is dereferenced below, and a null value throws.
        tvTitle.setText(productName);
        tvCondiment.setText(condiment);
        itemIcon.setImageResource(icon);

        // The remote file name is the product name lower-cased with spaces turned into
        // underscores, dots removed and accented vowels replaced; example: "Caffè Latte" becomes
        // "caffe_latte", under a density folder chosen for the device.
        String imagePath = "http://menu-images.example/app/imgs/menu/" + Utils.getDeviceDrawableDensity(getActivity()) + "/" + productName.toLowerCase().replace(" ", "_").replace("à", "a").replace(".","").replace("è","e").replace("é","e").replace("ò","o") + ".png";
        Log.i("Image Path", imagePath);

        // The local icon shows while loading and stays if the download fails; noCache asks Ion to
        // load the image again instead of reusing a cached copy.
        Ion.with(getActivity())
                .load(imagePath)
                .noCache()
                .withBitmap()
                .placeholder(icon)
                .error(icon)
                .intoImageView(itemIcon);

        // At this point totalPrice still equals the price from setProduct, so the button shows
        // that string unchanged.
        buttonAddToBasket.setText("Conferma - " + totalPrice);
        buttonAddToBasket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding is allowed only while Utils.isResturantOpen() returns true; otherwise the
                // basket is left unchanged and a toast explains why.
                if(Utils.isResturantOpen()){
                    // The confirmation dialog cannot be cancelled, so the only way out is OK,
                    // which triggers the basket showcase.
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
                    // The row is saved right away with the current total, note and menu star
                    // fields, independently of the user pressing OK.
                    DBBasket dbBasket = new DBBasket(productName, totalPrice, note, icon, menuStar, menuStarAppetizer, menuStarDrink);
                    dbBasket.save();
                    // The basket size is counted after the save so the badge in MainActivity
                    // includes the item just added.
                    long numberOfBasketItems = DBBasket.count(DBBasket.class, null, null);
                    MainActivity.numberCarrello.setText("" +numberOfBasketItems);
                } else {
                    Toast.makeText(getActivity(), "Non è possibile modificare il carrello quando il ristorante è chiuso", Toast.LENGTH_SHORT).show();
                }
            }
        });

        menuStarCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Lists are rebuilt before the permission check, so they are fresh whenever a
                // dialog opens.
                setupMenuDialog();

                // canEditMenu decides whether the menu star flow is offered at all for this
                // product.
                if (canEditMenu) {
                    showDialogAppetizers();
                } else {
                    Toast.makeText(getActivity(), "Il Menu Star può essere selezionato solo con i panini", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Resolves a string resource through the host activity, so it fails if the fragment is not
     * attached.
     */
    public String getStr(int stringRes) { return getActivity().getResources().getString(stringRes); }

    /**
     * One selectable menu star entry: the name and price are stored when chosen, while the pager
     * page shows only the icon and description.
     */
    class ViewPagerItem {
        String name, description;
        String price;
        int icon;

        public ViewPagerItem(String name, int icon, String description, String price){
            this.name = name;
            this.icon = icon;
            this.description = description;
            this.price = price;
        }

        public String getName() { return name; }

        public int getIcon() { return icon; }

        public String getDescription() { return description; }

        public String getPrice() { return price; }
    }

    /**
     * Pages the items of one menu star list inside a dialog, inflating one view per visible
     * position.
     */
    class CustomPagerAdapter extends PagerAdapter {

        Context mContext;
        LayoutInflater mLayoutInflater;
        ArrayList<ViewPagerItem> items = new ArrayList<>();


        public CustomPagerAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * 1 selects the appetizer list and 2 the drink list; any other value keeps the empty list,
         * so the pager shows no pages.
         */
        public void setDialog(int dialog) {
            if (dialog == 1)
                items = itemsMenuStar1;
            else if (dialog == 2)
                items = itemsMenuStar2;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The cast requires the root of the pager item layout to be a LinearLayout, matching
            // the view returned by instantiateItem.
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching, then added explicitly below, since a PagerAdapter must
            // add its own page views to the container.
            View itemView = mLayoutInflater.inflate(R.layout.pager_item_menustar, container, false);

            ViewPagerItem selectedItem = items.get(position);

            ImageView imageView = (ImageView) itemView.findViewById(R.id.iv_icon);
            TextView tvDescription = (TextView) itemView.findViewById(R.id.tv_description);

            imageView.setImageResource(selectedItem.getIcon());
            tvDescription.setText(selectedItem.getDescription());

            // The returned view is the key ViewPager later passes to isViewFromObject and
            // destroyItem.
            container.addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view added in instantiateItem once the pager no longer keeps that
            // position.
            container.removeView((LinearLayout) object);
        }
    }
}
