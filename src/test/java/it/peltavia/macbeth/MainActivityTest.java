/*
 * Drives MainActivity under Robolectric through Screen.startMain and checks the start state, the
 * startFragment extra, drawer navigation and its external link, promo photo loading, the Info
 * page's background version fetch and the back-key exit dialog. The page shown is the fragment in
 * R.id.frame. Several checks read MainActivity's static toolbar, item and numberCarrello fields
 * rather than the activity instance.
 */
package it.peltavia.macbeth;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.amlcurran.showcaseview.ShowcaseView;

import it.peltavia.macbeth.fragments.ContactsFragment;
import it.peltavia.macbeth.fragments.HomeFragment;
import it.peltavia.macbeth.fragments.InfoFragment;
import it.peltavia.macbeth.fragments.MapsFragment;
import it.peltavia.macbeth.fragments.PromoFragment;
import it.peltavia.macbeth.objects.DBBasket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static void tapDrawer(MainActivity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
        // performIdentifierAction runs the navigation listener; idling the main looper over 300 ms
        // of fake time lets any posted work, including messages scheduled up to that far ahead,
        // finish before the caller checks the page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void startEmptiesTheBasketAndShowsThePromoPageWithTutorial() {
        // A row saved before start has to be gone afterwards, which is how the test sees that
        // start empties the basket.
        new DBBasket("Cheeseburger", "4.0", "", R.drawable.cheeseburger, false, null, null).save();

        MainActivity activity = Screen.startMain(null);

        assertEquals(0, DBBasket.count(DBBasket.class, null, null));
        assertTrue(Screen.shownPage(activity) instanceof PromoFragment);
        assertEquals("Promo", activity.getSupportActionBar().getTitle());
        Menu drawer = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        assertEquals(6, drawer.size());
        assertTrue(drawer.findItem(R.id.promo).isChecked());
        // item and numberCarrello are static fields of MainActivity; the badge reads 0 because the
        // basket was emptied at start.
        assertEquals(View.VISIBLE, MainActivity.item.getActionView().getVisibility());
        assertEquals("0", MainActivity.numberCarrello.getText().toString());
        boolean tutorialShown = false;
        ViewGroup window = (ViewGroup) activity.findViewById(android.R.id.content);
        // The tutorial is looked for among the direct children of the content view; any one shown
        // ShowcaseView is enough.
        for (int i = 0; i < window.getChildCount(); i++) {
            tutorialShown |= window.getChildAt(i) instanceof ShowcaseView && window.getChildAt(i).isShown();
        }
        assertTrue(tutorialShown);
    }

    @Test
    public void startFragmentExtraChoosesTheFirstPage() {
        // Extra 0 opens HomeFragment, titled Menu, and 1 opens PromoFragment; with no extra the
        // first test expects the promo page.
        assertTrue(Screen.shownPage(Screen.startMain(0)) instanceof HomeFragment);
        assertEquals("Menu", MainActivity.toolbar.getTitle());
        assertTrue(Screen.shownPage(Screen.startMain(1)) instanceof PromoFragment);
    }

    @Test
    public void promoPagesLoadTheirPhotosFromTheWebServer() throws Exception {
        LocalHosts.startWebServer();
        MainActivity activity = Screen.startMain(null);
        final ViewPager pages = (ViewPager) activity.findViewById(R.id.viewpager_promo);
        assertEquals(3, pages.getAdapter().getCount());
        pages.setCurrentItem(2);

        // The condition reads the pager's last child view, taken as the page for position 2; it
        // passes once that photo decoded 320 pixels wide and the page's spinner is INVISIBLE.
        assertTrue(Screen.showUntil(activity, () -> {
            ImageView photo = (ImageView) pages.getChildAt(pages.getChildCount() - 1).findViewById(R.id.iv_promo);
            return photo.getDrawable().getIntrinsicWidth() == 320
                    && pages.getChildAt(pages.getChildCount() - 1).findViewById(R.id.progressBar1).getVisibility() == View.INVISIBLE;
        }));
    }

    @Test
    public void drawerItemsOpenTheirPages() {
        MainActivity activity = Screen.startMain(null);

        tapDrawer(activity, R.id.dove_siamo);
        assertTrue(Screen.shownPage(activity) instanceof MapsFragment);
        tapDrawer(activity, R.id.contatti);
        assertTrue(Screen.shownPage(activity) instanceof ContactsFragment);
        tapDrawer(activity, R.id.info);
        assertTrue(Screen.shownPage(activity) instanceof InfoFragment);
        tapDrawer(activity, R.id.menu);
        assertTrue(Screen.shownPage(activity) instanceof HomeFragment);
        tapDrawer(activity, R.id.promo);
        assertTrue(Screen.shownPage(activity) instanceof PromoFragment);

        // The TripAdvisor entry starts a browser intent instead of swapping the fragment, so the
        // promo page stays shown.
        tapDrawer(activity, R.id.tripadvisor);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith("http://www.tripadvisor.it/"));
        assertTrue(Screen.shownPage(activity) instanceof PromoFragment);
    }

    @Test
    public void whereWeAreOpensThePlaceInTheMapsApp() {
        MainActivity activity = Screen.startMain(null);
        tapDrawer(activity, R.id.dove_siamo);

        TextView place = (TextView) activity.findViewById(R.id.tv_place);
        assertEquals(activity.getString(R.string.place), place.getText().toString());
        place.performClick();
        Intent maps = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // The data string is decoded before comparing, since MapsFragment encodes the place text
        // in the URI.
        assertEquals("geo:0,0?q=" + activity.getString(R.string.place), Uri.decode(maps.getDataString()));
    }

    @Test
    public void contactsShowPhoneAndMail() {
        MainActivity activity = Screen.startMain(null);
        tapDrawer(activity, R.id.contatti);

        assertEquals("Contatti", MainActivity.toolbar.getTitle());
        assertEquals(activity.getString(R.string.phone), ((TextView) activity.findViewById(R.id.tv_phone)).getText().toString());
        assertEquals(activity.getString(R.string.mail), ((TextView) activity.findViewById(R.id.tv_mail)).getText().toString());
    }

    @Test
    public void infoShowsTheAppVersionAndTheWebServersVersion() throws Exception {
        LocalHosts.startWebServer();
        MainActivity activity = Screen.startMain(null);
        // The 3 s delay is set after start, so only the Info page's fetch is slowed; the
        // elapsed-time check shows the page did not wait for it on the main thread. delayMillis is
        // static, so the finally resets it for later tests in the same JVM.
        LocalHosts.delayMillis = 3000;
        try {
            long start = System.currentTimeMillis();
            tapDrawer(activity, R.id.info);
            assertTrue("the page waited for the slow web server", System.currentTimeMillis() - start < 3000);
        } finally {
            LocalHosts.delayMillis = 0;
        }

        // The expected versions are 2.0 installed and 2.1 from the files LocalHosts serves; the
        // web one is polled since it arrives after the background fetch.
        assertTrue(((TextView) activity.findViewById(R.id.tv_app_version)).getText().toString().endsWith(" 2.0"));
        final TextView webVersion = (TextView) activity.findViewById(R.id.tv_web_version);
        assertTrue(Screen.showUntil(activity, () -> webVersion.getText().toString().endsWith(" 2.1")));
    }

    @Test
    public void backAsksToLeaveAndSiEndsTheApp() {
        MainActivity activity = Screen.startMain(null);
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Uscire dall'applicazione?", dialog.getContentView().getText().toString());
        // The SecurityManager lets every permission through but turns System.exit into an
        // exception, so the JVM running the tests does not end; the message carries the exit
        // status, expected to be 0.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
            fail("the app did not end");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Removing the manager in finally keeps later tests free of the exit check.
            System.setSecurityManager(null);
        }
    }
}
