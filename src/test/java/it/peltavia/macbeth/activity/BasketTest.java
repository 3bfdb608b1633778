/*
 * Under the Italian locale, with Screen.setClock choosing day and time, checks that the toolbar
 * basket icon opens BasketActivity only at an hour it accepts. It also checks that deleting rows
 * updates list, database, badge and total until the empty layout offers the way back to the menu.
 * setClock changes the JVM-wide default time zone, so the @After method restores the real one
 * after each test.
 */
package it.peltavia.macbeth.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import it.peltavia.macbeth.MainActivity;
import it.peltavia.macbeth.R;
import it.peltavia.macbeth.Screen;
import it.peltavia.macbeth.fragments.HomeFragment;
import it.peltavia.macbeth.objects.DBBasket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The it-rIT qualifier sets the Italian locale, matching the totals with a decimal comma, such as
 * "20,30", checked below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "it-rIT")
public class BasketTest {

    @After
    public void restoreClock() {
        TimeZone.setDefault(Screen.REAL_ZONE);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void basketIconOpensTheBasketOnlyWhileOpen() {
        // On a Wednesday, from the promo page, before the menu has ever been shown
        HomeFragment.resturantOpenPopup = null;
        Screen.setClock(Calendar.WEDNESDAY, 13, 0);
        MainActivity activity = Screen.startMain(null);
        MainActivity.item.getActionView().performClick();
        assertEquals("Non è possibile accedere al carrello quando il macbeth è chiuso", ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity returns null when no activity was started, so the icon did not
        // open the basket.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Monday 16:00 is refused too, this time from the menu page (startFragment 0);
        // ShadowToast.reset makes sure the toast checked next comes from this click.
        Screen.setClock(Calendar.MONDAY, 16, 0);
        activity = Screen.startMain(0);
        ShadowToast.reset();
        MainActivity.item.getActionView().performClick();
        assertEquals("Non è possibile accedere al carrello quando il macbeth è chiuso", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The clock moves without a restart, so the same activity checks the hour at the click
        // itself; at Monday 19:00 it starts BasketActivity.
        Screen.setClock(Calendar.MONDAY, 19, 0);
        MainActivity.item.getActionView().performClick();
        assertEquals(BasketActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void basketRowsDeleteUntilEmptyThenBackToTheMenu() {
        // MainActivity is started first because its start empties the basket and creates the badge
        // that deletions update; the two rows are saved afterwards.
        Screen.startMain(0);
        new DBBasket("The Legend", "13.8", "", R.drawable.the_legend, true, "Nuggets di pollo", "Coca-Cola").save();
        new DBBasket("Magic Menu", "6.5", "", R.drawable.magic_menu, true, "Nuggets di pollo", "Fanta").save();
        BasketActivity basket = Robolectric.buildActivity(BasketActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ListView rows = (ListView) basket.findViewById(R.id.lvBasket);
        assertEquals(2, rows.getChildCount());
        assertEquals("The Legend", text(rows.getChildAt(0), R.id.txt_prodotto));
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.img_menuStar_basket).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.img_menuStar_basket).getVisibility());
        // 13.8 + 6.5 = 20.3, shown with the Italian decimal comma as 20,30.
        assertTrue(text(basket.getWindow().getDecorView(), R.id.buttonAddToBasket).contains("20,30"));

        // Deleting the first row leaves only Magic Menu: one row in the database, badge 1, total
        // 6,50 and a removal message naming the product.
        rows.getChildAt(0).findViewById(R.id.img_trash).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, DBBasket.count(DBBasket.class, null, null));
        assertEquals("Magic Menu", DBBasket.listAll(DBBasket.class).get(0).getName());
        assertEquals("1", MainActivity.numberCarrello.getText().toString());
        assertTrue(text(basket.getWindow().getDecorView(), R.id.buttonAddToBasket).contains("6,50"));
        assertEquals("The Legend rimosso", text(basket.getWindow().getDecorView(), R.id.text));
        assertEquals(View.VISIBLE, basket.findViewById(R.id.basketLayout).getVisibility());

        // The remaining row now sits at index 0; removing it empties the basket, hiding the list
        // layout and showing the empty one.
        rows.getChildAt(0).findViewById(R.id.img_trash).performClick();
        assertEquals(0, DBBasket.count(DBBasket.class, null, null));
        assertEquals(View.VISIBLE, basket.findViewById(R.id.emptyBasketLayout).getVisibility());
        assertEquals(View.GONE, basket.findViewById(R.id.basketLayout).getVisibility());

        basket.findViewById(R.id.buttonIniziaGustare).performClick();
        Intent menu = shadowOf(basket).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), menu.getComponent().getClassName());
        // The button sends startFragment 0, the menu page, and finishes the basket.
        assertEquals(0, menu.getIntExtra("startFragment", -1));
        assertTrue(basket.isFinishing());
    }
}
