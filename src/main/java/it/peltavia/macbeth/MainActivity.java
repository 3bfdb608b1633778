/*
 * Hosts the main screen: a toolbar with a navigation drawer whose items swap fragments into
 * R.id.frame through startFragment, plus a basket action in the options menu. onCreate picks the
 * first fragment from the "startFragment" intent extra. It assigns the static toolbar before the
 * tutorial overlay and the drawer toggle use it, and tints the status bar as the drawer slides.
 * The static fields numberCarrello, item, toolbar and position expose views and state outside the
 * instance. Pressing back with an empty back stack asks before ending the process.
 */
package it.peltavia.macbeth;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import it.peltavia.macbeth.activity.BasketActivity;
import it.peltavia.macbeth.fragments.ContactsFragment;
import it.peltavia.macbeth.fragments.HomeFragment;
import it.peltavia.macbeth.fragments.InfoFragment;
import it.peltavia.macbeth.fragments.MapsFragment;
import it.peltavia.macbeth.fragments.PromoFragment;
import it.peltavia.macbeth.objects.DBBasket;
import it.peltavia.macbeth.utils.Utils;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ActionBarDrawerToggle toggle;

    /**
     * This is the badge text view inside the basket action view. It is assigned only in
     * onCreateOptionsMenu, so it is null until the menu is built.
     */
    public static TextView numberCarrello;

    public static Toolbar toolbar;

    /**
     * One instance is reused each time the menu item is chosen, while the other items create a new
     * fragment each time.
     */
    HomeFragment homeFragment = new HomeFragment();

    /**
     * Copied from HomeFragment.position at each drawer slide and used to pick the status bar
     * colour.
     */
    public static int position;

    Handler mhandler;

    /**
     * Returns the first ImageButton among the toolbar's direct children, or null if there is none.
     */
    private ImageButton getNavButtonView(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return (ImageButton) toolbar.getChildAt(i);
            }
        }
        return null;
    }

    public void showShocaseView() {


        /**
         * È un tutorial
         */

        ShowcaseView.Builder showCaseBuilder = new ShowcaseView.Builder(this);
        // Points at the toolbar child at index 1, so the toolbar must already be assigned in
        // onCreate before this runs.
        showCaseBuilder.setTarget(new ViewTarget(toolbar.getChildAt(1)));
        showCaseBuilder.setContentTitle("Macbeth Fast Food");
        showCaseBuilder.withNewStyleShowcase();
        // singleShot with id 1 lets the library record that the overlay was shown and skip it on
        // later launches.
        showCaseBuilder.singleShot(1L);
        showCaseBuilder.setStyle(R.style.CustomShowcaseTheme);
        showCaseBuilder.setContentText("Clicca sull'icona nell'angolo a sinistra oppure scorri con il dito dal bordo sinistro dello schermo verso destra per aprire il menu");
        showCaseBuilder.build();

    }

    public void setRedTheme() {

        setTheme(R.style.AppThemeRed);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // setStatusBarColor only takes effect when the window draws the system bar
            // backgrounds, so this flag is set first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.darkRed));
        }

        toolbar.setBackgroundColor(getResources().getColor(R.color.red));


    }

    public void startFragment(Fragment fragment) {

        FragmentManager fm = getSupportFragmentManager();
        // Pops once per entry counted before the loop, so the new fragment becomes the root. An
        // empty stack skips the loop.
        for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
            fm.popBackStack();
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        fragmentTransaction.replace(R.id.frame, fragment);
        fragmentTransaction.commit();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        Bundle extras = getIntent().getExtras();

        if (extras != null) {

            // With extras present, 0 opens the home fragment and 1 the promo fragment. A missing
            // key gives -1 and, like any other value, starts no fragment.
            int value = extras.getInt("startFragment", -1);

            switch (value) {
                case 0:
                    startFragment(new HomeFragment());
                    break;
                case 1:
                    startFragment(new PromoFragment());
                    break;
            }

        } else {
            // With no extras at all, the promo page is the default start.
            startFragment(new PromoFragment());
        }


        DBBasket.deleteAll(DBBasket.class);


        mhandler = new Handler(Looper.getMainLooper());

        //----------- Configuro la toolbar ---------//

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar is assigned before showShocaseView and the drawer toggle, both of which read
        // it.
        setSupportActionBar(toolbar);

        //------------------------------------------//

        showShocaseView();

        navigationView = (NavigationView) findViewById(R.id.navigation_view);


        //-----------------  Gestione eventi drawerlayout

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer);

        toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.openDrawer, R.string.closeDrawer) {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

                position = HomeFragment.position;


                Log.i("drawerslide", "" + slideOffset);

                Window window = getWindow();

                // Below 0.4 the drawer is mostly closed and the bar takes the colour for position
                // 0 to 3. Above 0.4 it turns dark red. An offset of exactly 0.4, or any other
                // position, leaves it unchanged. For example, offset 0.2 with position 1 gives
                // dark green.
                if (slideOffset < 0.4) {
                    /** cambia colore fuori menu **/
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Log.v("position", "" + position);
                        if (position == 0) {
                            window.setStatusBarColor(getResources().getColor(R.color.darkRed));

                        } else if (position == 1) {
                            window.setStatusBarColor(getResources().getColor(R.color.darkGreen));
                        } else if (position == 2) {
                            window.setStatusBarColor(getResources().getColor(R.color.darkBrown));
                        } else if (position == 3) {
                            window.setStatusBarColor(getResources().getColor(R.color.darkBlue));
                        }
                    }

                }
                if (slideOffset > 0.4) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        window.setStatusBarColor(getResources().getColor(R.color.darkRed));
                    }

                }
            }

        };

        toggle.syncState();

        drawer.setDrawerListener(toggle);

        //------------------------------------------------------------------------------------------

        navigationView.setNavigationItemSelectedListener(this);

        // Matches the page started above: the menu for startFragment 0, else the promo page.
        navigationView.setCheckedItem(extras != null && extras.getInt("startFragment", -1) == 0 ? R.id.menu : R.id.promo);


        toggle.onDrawerOpened(drawer);


    }

    public boolean onNavigationItemSelected(MenuItem item) {


        int id = item.getItemId();

        if (id == R.id.menu) {

            {

                // The home fragment is swapped in 250 ms later through a handler created on this
                // UI thread, while the drawer closes right away below.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        startFragment(homeFragment);
                    }
                },250);

            }

        } else if (id == R.id.promo) {


            // The promo, location and contacts pages set the red theme and toolbar colour first.
            // The menu and info pages keep whatever colour is current.
            setRedTheme();
            startFragment(new PromoFragment());

        } else if (id == R.id.dove_siamo) {

            setRedTheme();
            startFragment(new MapsFragment());

        } else if (id == R.id.contatti) {

            setRedTheme();
            startFragment(new ContactsFragment());

        } else if (id == R.id.tripadvisor) {

            // Opens the review page in whatever app handles ACTION_VIEW for a web URL, and the
            // drawer still closes below.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://www.tripadvisor.it/Restaurant_Review-g642179-d5850839-Reviews-Macbeth_Fast_Food-San_Giovanni_Rotondo_Province_of_Foggia_Puglia.html"));
            startActivity(browserIntent);

        } else if (id == R.id.info) {

            startFragment(new InfoFragment());

        }


        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);

        drawerLayout.closeDrawer(Gravity.START);

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Looks up the badge inside the custom action view of the basket item, so that item's
        // layout must define R.id.number_carrello.
        numberCarrello = (TextView) menu.findItem(R.id.menu_carrello).getActionView().findViewById(R.id.number_carrello);

        item = menu.findItem(R.id.menu_carrello);

        // The listener goes on the action view because a custom action view takes the clicks
        // itself instead of passing them to onOptionsItemSelected.
        item.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The basket opens only while Utils.isResturantOpen returns true; otherwise a
                // toast explains why.
                if (Utils.isResturantOpen()) {
                    Intent basketIntent = new Intent(MainActivity.this, BasketActivity.class);
                    startActivity(basketIntent);
                } else {
                    Toast.makeText(MainActivity.this, "Non è possibile accedere al carrello quando il macbeth è chiuso", Toast.LENGTH_SHORT).show();
                }

            }
        });


        return true;
    }


    protected void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);

        toggle.syncState();
    }

    public static MenuItem item;

    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean value = true;
        int backCount = getSupportFragmentManager().getBackStackEntryCount();
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only back key-down is handled here. A back key-up has no break in this case, so
                // it falls through to default and reaches super.
                if (action == KeyEvent.ACTION_DOWN) {

                    // With an empty fragment back stack, back shows an exit dialog instead of
                    // reaching super, and true reports the key as consumed. With entries, super
                    // handles it and pops the stack.
                    if (backCount == 0) {

                        new MaterialDialog.Builder(this)
                                .title("Macbeth")
                                .content("Uscire dall'applicazione?")
                                .positiveText("si")
                                .negativeText("no")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        // System.exit ends the whole process, not just this
                                        // activity.
                                        System.exit(0);
                                    }
                                })
                                .cancelable(true)
                                .positiveColorRes(R.color.red)
                                .negativeColorRes(R.color.grayText)
                                .show();


                    } else {
                        value = super.dispatchKeyEvent(event);
                    }
                    break;

                }


            default:
                value = super.dispatchKeyEvent(event);
                break;
        }

        return value;
    }


}
