package it.peltavia.macbeth;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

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

        ImageView photo = null;
        ProgressBar spinner = null;
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            photo = (ImageView) activity.findViewById(R.id.iv_promo);
            spinner = (ProgressBar) activity.findViewById(R.id.progressBar1);
            if (photo != null && photo.getDrawable() != null && spinner.getVisibility() != ProgressBar.VISIBLE) {
                break;
            }
        }

        System.out.println("== First screen ==");
        System.out.println("Toolbar title: " + activity.getSupportActionBar().getTitle());
        Menu drawer = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        StringBuilder entries = new StringBuilder();
        for (int i = 0; i < drawer.size(); i++) {
            entries.append(i == 0 ? "" : ", ").append(drawer.getItem(i).getTitle())
                    .append(drawer.getItem(i).isChecked() ? " (selected)" : "");
        }
        System.out.println("Drawer: " + entries);
        ViewPager promoPages = (ViewPager) activity.findViewById(R.id.viewpager_promo);
        System.out.println("Promo page: photo " + (promoPages.getCurrentItem() + 1) + " of "
                + promoPages.getAdapter().getCount());
        System.out.println("Promo photo loaded: " + (photo != null && photo.getDrawable() != null
                ? photo.getDrawable().getIntrinsicWidth() + "x" + photo.getDrawable().getIntrinsicHeight() : "no"));
        System.out.println("Basket badge: " + MainActivity.numberCarrello.getText());
    }
}
