/*
 * Robolectric tests that drive the main screen with Italian resources. Each test fixes the clock
 * with Screen.setClock, starts MainActivity, taps list rows, and works through the product page's
 * dialogs, spinners and add-to-basket button. It then checks texts, bar colours, toasts and the
 * DBBasket rows stored. The helpers idle the main looper so posted work runs before anything is
 * read, and every dialog lookup takes the newest dialog, so each step acts on whatever dialog the
 * previous step left showing. Some tests end by recreating the activity with no assertion after
 * it, so they pass only if rebuilding the page completes without an exception.
 */
package it.peltavia.macbeth.fragments;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sembozdemir.viewpagerarrowindicator.library.ViewPagerArrowIndicator;

import it.peltavia.macbeth.MainActivity;
import it.peltavia.macbeth.R;
import it.peltavia.macbeth.Screen;
import it.peltavia.macbeth.objects.DBBasket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The it-rIT qualifier selects the Italian resources, which is why every expected string below is
 * Italian.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "it-rIT")
public class MenuTest {

    /**
     * Screen.setClock is used in each test, so the default time zone is put back after every test
     * and a changed zone does not carry over into the next one.
     */
    @After
    public void restoreClock() {
        TimeZone.setDefault(Screen.REAL_ZONE);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Opens the product page for a row: it fixes the clock first because the activity reads the
     * open or closed state when it starts.
     */
    private static MainActivity openItem(int dayOfWeek, int hour, int list, int position) {
        Screen.setClock(dayOfWeek, hour, 0);
        MainActivity activity = Screen.startMain(0);
        ListView listView = (ListView) activity.findViewById(list);
        // The row's position is passed both as its position and as its id.
        listView.performItemClick(listView.getChildAt(position), position, position);
        // Lets work the click posted to the main thread, such as showing the new page, run before
        // the caller reads Screen.shownPage.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * ShadowDialog returns the most recently shown dialog, so after a dialog opens another, this
     * returns the newer one.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * A dialog button's own listener runs through the main looper.
     */
    private static void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Unlike press, this does not idle the looper after the click.
     */
    private static void setNote(String note, boolean glutenFree) {
        dialogEdit(note, glutenFree).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Fills the note and the gluten-free box of the newest dialog and hands that dialog back, so
     * the caller can press one of its buttons.
     */
    private static AlertDialog dialogEdit(String note, boolean glutenFree) {
        ((EditText) dialog().findViewById(R.id.et_edit_condiments)).setText(note);
        ((CheckBox) dialog().findViewById(R.id.cb_noglutine)).setChecked(glutenFree);
        return dialog();
    }

    /**
     * The spinner delivers its item-selected callback through the main looper, so the idle lets
     * the page see the choice before the next step.
     */
    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabsListTheProductsAndRecolourTheBars() {
        // Monday 13:00 lies inside the lunch hours checked in UtilsTest, so the closed popup must
        // be hidden.
        Screen.setClock(Calendar.MONDAY, 13, 0);
        MainActivity activity = Screen.startMain(0);
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Sfiziosità e Insalate", tabs.getTabAt(1).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.resturant_open_popup).getVisibility());

        // Row 1 of the burger list is The Legend; row 0 opens the Magic Menu page used in a later
        // test.
        View row = ((ListView) activity.findViewById(R.id.list_view_hamburgers)).getChildAt(1);
        assertEquals("The Legend", text(row, R.id.txt_prodotto));
        assertEquals("8.50€", text(row, R.id.txt_price));
        assertEquals(R.drawable.circle_prices_red, shadowOf(row.findViewById(R.id.txt_price).getBackground()).getCreatedFromResId());

        tabs.getTabAt(3).select();
        // 300 ms lets the bar colour change finish before the colours are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        row = ((ListView) activity.findViewById(R.id.list_view_drinks)).getChildAt(0);
        assertEquals("Coca-Cola", text(row, R.id.txt_prodotto));
        assertEquals("2.00€", text(row, R.id.txt_price));
        assertEquals(R.drawable.circle_prices_blue, shadowOf(row.findViewById(R.id.txt_price).getBackground()).getCreatedFromResId());
        assertEquals(Color.parseColor("#03A9F4"), ((ColorDrawable) MainActivity.toolbar.getBackground()).getColor());
        assertEquals(Color.parseColor("#03A9F4"), ((ColorDrawable) tabs.getBackground()).getColor());
        // The status bar takes a darker blue than the toolbar and tabs.
        assertEquals(Color.parseColor("#0288D1"), activity.getWindow().getStatusBarColor());

        // Turning the screen while the bars still change colour: the old page is gone by the next frame.
        tabs.getTabAt(0).select();
        // The activity is rebuilt straight after selecting tab 0, before any idling, so the colour
        // change is still running.
        activity.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // 'toolbar' is a static field of MainActivity; after the rebuild it must show the red of
        // tab 0.
        assertEquals(Color.parseColor("#f20000"), ((ColorDrawable) MainActivity.toolbar.getBackground()).getColor());
    }

    @Test
    public void closedPopupShowsWhileTheRestaurantIsClosed() {
        // 16:00 falls between the lunch close at 14:00 and the dinner opening at 18:45, so the
        // restaurant is closed.
        Screen.setClock(Calendar.MONDAY, 16, 0);
        MainActivity activity = Screen.startMain(0);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.resturant_open_popup).getVisibility());
    }

    @Test
    public void productDetailsAddAPaninoWithMenuStarAndGlutenFreeToTheBasket() {
        MainActivity activity = openItem(Calendar.MONDAY, 13, R.id.list_view_hamburgers, 1);
        assertTrue(Screen.shownPage(activity) instanceof ProductDetailsFragment);
        View page = Screen.shownPage(activity).getView();
        assertEquals("The Legend", text(page, R.id.tv_nomeProdotto));
        assertEquals(activity.getString(R.string.condimento_the_legend), text(page, R.id.tv_condiments));
        // Before any extras, the button shows the bare price of 8.50.
        assertEquals("Conferma - 8.50€", text(page, R.id.buttonAddToBasket));

        page.findViewById(R.id.edit_condiments).performClick();
        setNote("senza cipolla", true);
        // Ticking gluten-free adds 0.80: 8.50 + 0.80 = 9.30.
        assertTrue(text(page, R.id.buttonAddToBasket).contains("9,30"));

        page.findViewById(R.id.cardview_menustar).performClick();
        ViewPagerArrowIndicator arrows = (ViewPagerArrowIndicator) dialog().findViewById(R.id.viewPagerArrowIndicator);
        // The indicator adds its left arrow and then its right arrow after the pager, so its last
        // child is the right arrow; tapping it moves the pager one page forward.
        arrows.getChildAt(arrows.getChildCount() - 1).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // press looks up the newest dialog each time, so this second press acts on whichever
        // dialog is newest after the first one.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Nuggets di pollo + Coca-Cola", text(page, R.id.text_menustar));
        // 8.50 + (3.00 nuggets + 2.00 drink - 0.50) + 0.80 gluten-free
        assertTrue(text(page, R.id.buttonAddToBasket).contains("13,80"));

        page.findViewById(R.id.buttonAddToBasket).performClick();
        DBBasket added = DBBasket.listAll(DBBasket.class).get(0);
        assertEquals("The Legend", added.getName());
        assertEquals(13.8, Double.parseDouble(added.getPrice()), 1e-9);
        // The stored note is the typed text, a space, then "Senza Glutine".
        assertEquals("senza cipolla Senza Glutine", added.getNote());
        assertTrue(added.getMenuStar());
        assertEquals("Nuggets di pollo", added.getItemMenuStar1());
        assertEquals("Coca-Cola", added.getItemMenuStar2());
        // The basket badge is a static TextView on MainActivity and counts the one row just added.
        assertEquals("1", MainActivity.numberCarrello.getText().toString());
        assertEquals("The Legend aggiunto al carrello",
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());

        activity.recreate(); // turning the screen rebuilds the page without setProduct
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void menuStarCancelOnlyPaniniAndClosedRestaurantRules() {
        // 16:00 is closed time, which only matters later, when adding to the basket.
        MainActivity activity = openItem(Calendar.MONDAY, 16, R.id.list_view_hamburgers, 1);
        View page = Screen.shownPage(activity).getView();
        page.findViewById(R.id.cardview_menustar).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // Both presses confirm the default choices, so a Menu Star is set before it is cancelled.
        press(DialogInterface.BUTTON_POSITIVE);
        page.findViewById(R.id.cardview_menustar).performClick();
        // Cancelling clears the Menu Star: the card shows its prompt again and the price falls
        // back to the base 8.50.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Aggiungi una sfiziosità e una bibita", text(page, R.id.text_menustar));
        assertTrue(text(page, R.id.buttonAddToBasket).contains("8,50"));

        page.findViewById(R.id.buttonAddToBasket).performClick();
        assertEquals("Non è possibile modificare il carrello quando il ristorante è chiuso", ShadowToast.getTextOfLatestToast());
        // The refusal stores nothing, so the basket table has no rows.
        assertEquals(0, DBBasket.count(DBBasket.class, null, null));

        // A new activity at 13:00 opens row 0 of the appetizer list.
        activity = openItem(Calendar.MONDAY, 13, R.id.list_view_appetizers, 0);
        page = Screen.shownPage(activity).getView();
        // Non-panini products hide the condiments editor.
        assertEquals(View.GONE, page.findViewById(R.id.edit_condiments).getVisibility());
        page.findViewById(R.id.cardview_menustar).performClick();
        assertEquals("Il Menu Star può essere selezionato solo con i panini", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void magicMenuNeedsBothChoicesThenAddsToTheBasket() {
        // Row 0 of the burger list opens the spinner page instead of the plain details page.
        MainActivity activity = openItem(Calendar.MONDAY, 13, R.id.list_view_hamburgers, 0);
        assertTrue(Screen.shownPage(activity) instanceof ProductDetailsSpinnerFragment);
        View page = Screen.shownPage(activity).getView();
        Spinner burger = (Spinner) page.findViewById(R.id.menu_burger);
        Spinner drink = (Spinner) page.findViewById(R.id.menu_drink);
        String missing = "Selezionare le opzioni per il Magic Menu prima di aggiungere al carrello";

        // With neither spinner set, adding is refused.
        page.findViewById(R.id.buttonAddToBasket).performClick();
        assertEquals(missing, ShadowToast.getTextOfLatestToast());
        select(burger, 2);
        select(drink, 3);
        // Putting the burger spinner back on position 0 counts as no choice again, even though a
        // drink is still chosen.
        select(burger, 0);
        // Clearing the toasts means the next assertion can only pass on a toast shown by this
        // second click.
        ShadowToast.reset();
        page.findViewById(R.id.buttonAddToBasket).performClick();
        assertEquals(missing, ShadowToast.getTextOfLatestToast());
        assertEquals(0, DBBasket.count(DBBasket.class, null, null));

        select(burger, 2);
        page.findViewById(R.id.edit_condiments).performClick();
        setNote("", true);
        // With the 0.80 gluten-free surcharge seen on The Legend, 7,30 corresponds to 6,50 before
        // it.
        assertTrue(text(page, R.id.buttonAddToBasket).contains("7,30"));
        page.findViewById(R.id.buttonAddToBasket).performClick();

        DBBasket added = DBBasket.listAll(DBBasket.class).get(0);
        assertEquals("Magic Menu", added.getName());
        // The price is stored as text without a trailing zero, "7.3", while the button shows 7,30.
        assertEquals("7.3", added.getPrice());
        // An empty note still leaves the space before "Senza Glutine".
        assertEquals(" Senza Glutine", added.getNote());
        // Burger position 2 and drink position 3 are stored in the two menu item fields.
        assertEquals("Wrustel ketchup e maionese", added.getItemMenuStar1());
        assertEquals("Fanta", added.getItemMenuStar2());
        assertEquals("1", MainActivity.numberCarrello.getText().toString());

        // Turning the screen rebuilds the page without setProduct; the menu's start page follows.
        activity.recreate();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
