/*
 * Starts the LocalHosts web server, builds MainActivity through its full Robolectric lifecycle,
 * then runs the main looper and draws the window through Screen.showUntil until the promo
 * ImageView holds a drawable with a positive width. It then prints the toolbar title, each drawer
 * entry with its checked state, the promo pager position, the photo size with the spinner's
 * visibility and the basket badge. Nothing is asserted.
 */
package it.peltavia.macbeth;

import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * The README's start command (not one of the tests): starts the app under Robolectric, its host
 * here, with the web server replacement running, and prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        LocalHosts.startWebServer();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The anonymous Callable reads the activity through this final local.
        final MainActivity shown = activity;
        Screen.showUntil(activity, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ImageView photo = (ImageView) shown.findViewById(R.id.iv_promo);
                // The null checks cover a page not yet inflated and a drawable not yet set; a
                // drawable without intrinsic size reports -1, so only a positive width counts as a
                // loaded image.
                return photo != null && photo.getDrawable() != null && photo.getDrawable().getIntrinsicWidth() > 0;
            }
        });
        ImageView photo = (ImageView) activity.findViewById(R.id.iv_promo);

        System.out.println("== First screen ==");
        System.out.println("Toolbar title: " + activity.getSupportActionBar().getTitle());
        Menu drawer = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        StringBuilder entries = new StringBuilder();
        for (int i = 0; i < drawer.size(); i++) {
            // The separator is skipped before the first entry, giving lines such as "A (selected),
            // B".
            entries.append(i == 0 ? "" : ", ").append(drawer.getItem(i).getTitle())
                    .append(drawer.getItem(i).isChecked() ? " (selected)" : "");
        }
        System.out.println("Drawer: " + entries);
        ViewPager promoPages = (ViewPager) activity.findViewById(R.id.viewpager_promo);
        // getCurrentItem is zero-based, hence the + 1: the first page prints as photo 1 of the
        // adapter's count.
        System.out.println("Promo page: photo " + (promoPages.getCurrentItem() + 1) + " of "
                + promoPages.getAdapter().getCount());
        System.out.println("Promo photo loaded: " + (photo.getDrawable().getIntrinsicWidth() > 0
                ? "yes, " + photo.getDrawable().getIntrinsicWidth() + "x" + photo.getDrawable().getIntrinsicHeight() : "no")
                + "; spinner " + (activity.findViewById(R.id.progressBar1).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        System.out.println("Basket badge: " + MainActivity.numberCarrello.getText());
    }
}
