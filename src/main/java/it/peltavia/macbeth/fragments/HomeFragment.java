/*
 * Shows four menu pages in a ViewPager tied to a TabLayout, and on each tab selection animates the
 * activity toolbar, the tab strip and, on API 21 and later, the status bar from the colour the
 * previous selection left to the new tab's colour. A TextView banner is shown or hidden from
 * Utils.isResturantOpen, re-checked on resume, on activity creation and on every tab selection.
 * Fields carry state between callbacks: lastColor and lastColorStatusbar hold where the next
 * animation starts, and the static position holds the selected tab, copied into savedPosition on
 * stop and restored on resume. The view lookups in onActivityCreated and managePopUp need the view
 * that onCreateView returned.
 */
package it.peltavia.macbeth.fragments;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.peltavia.macbeth.MainActivity;
import it.peltavia.macbeth.R;
import it.peltavia.macbeth.utils.Utils;

public class HomeFragment extends Fragment {

  /**
   * Replaced by new instances on every tab selection; only the most recent pair is held here.
   */
  ValueAnimator colorAnimation;
  ValueAnimator statusbarColorAnimation;

  Integer colorFrom;
  Integer colorTo;
  Integer statusbarColorFrom;
  Integer statusbarColorTo;

  /**
   * Each tab has a pair of colours: the lighter one for toolbar and tabs, the darker one for the
   * status bar. All are parsed with Color.parseColor when a tab is selected.
   */
  String darkRed = "#bf1b1b";
  String green = "#6eb725";
  String darkGreen = "#5a971d";
  String brown = "#795548";
  String darkBrown = "#5D4037";
  String blue = "#03A9F4";
  String darkBlue = "#0288D1";
  static String red = "#f20000";

  /**
   * Start colours for the next animation. Both begin at red, so if tab 1 is selected first, the
   * toolbar goes from #f20000 to #6eb725 and the status bar from #f20000 to #5a971d.
   */
  String lastColor = red;
  String lastColorStatusbar = red;

  /**
   * Static, so the listener reaches it through the class; each call to onActivityCreated
   * overwrites it.
   */
  public static TabLayout tabLayout;

  int savedPosition;
  /**
   * Static and shared by every instance; onDestroy sets it back to 0.
   */
  public static int position = 0;

  private ViewPager viewPager;

  /**
   * Static; managePopUp looks it up again from the current view on each call.
   */
  public static TextView resturantOpenPopup;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.i("Fragment HomeFragment", "OnCreate");
  }

  @Override
  public void onPause() {
    super.onPause();
    Log.i("Fragment HomeFragment", "OnPause");
  }

  @Override
  public void onResume() {
    super.onResume();
    // The opening state may have changed while paused. Only the position field is restored below;
    // the pager and tabs are not moved here.
    managePopUp();
    position = savedPosition;
  }

  @Override
  public void onStop() {
    super.onStop();
    Log.i("Fragment HomeFragment", "OnStop");
    // Kept so onResume can put the static position back.
    savedPosition = position;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Log.i("Fragment HomeFragment", "OnDestroy");
    // Utils.changeColor gets the activity before the position is reset to the first tab.
    Utils.changeColor(getActivity());
    savedPosition = position;
    position = 0;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager adds the returned view to the container.
    View v = inflater.inflate(R.layout.home_fragment, container, false);
    Log.i("Fragment HomeFragment", "OnCreateView");

    // The back stack count is only logged.
    FragmentManager fm = getActivity().getSupportFragmentManager();
    Log.i("HomeFragment number", fm.getBackStackEntryCount() + "");

    return v;
  }

  /**
   * Both helpers use resturantOpenPopup as managePopUp last assigned it.
   */
  public void hidePopupResturantOpen() {
    resturantOpenPopup.setVisibility(View.GONE);
  }

  public void showPopupResturantOpen() {
    resturantOpenPopup.setVisibility(View.VISIBLE);
  }

  /**
   * Calls getView(), so it can only run while the fragment's view exists. Open hides the banner;
   * closed shows it.
   */
  public void managePopUp() {
    resturantOpenPopup =
        (TextView) getView().findViewById(R.id.resturant_open_popup);
    if (Utils.isResturantOpen()) {
      hidePopupResturantOpen();
    } else {
      showPopupResturantOpen();
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    Log.i("Fragment HomeFragment", "OnActivityCreated");

    // onActivityCreated runs after onCreateView, so getView() already returns the inflated layout.
    managePopUp();

    ((MainActivity) getActivity()).getSupportActionBar().setTitle("Menu");

    viewPager = (ViewPager) getView().findViewById(R.id.viewpager);

    // init the adapter in fragment showing tabs
    ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
    viewPager.setAdapter(adapter);

    tabLayout = (TabLayout) getView().findViewById(R.id.tabs);
    // Creates one tab per adapter page, titled by getPageTitle.
    tabLayout.setupWithViewPager(viewPager);

    tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {

        // The banner is refreshed on every tab change, not only on lifecycle events.
        managePopUp();

        position = tab.getPosition();

        // Moving the pager here lets a tap on the tab strip change the page.
        viewPager.setCurrentItem(position);

        // animate toolbar, tabs and status bar towards the colour of the selected tab
        if (position == 0) {
          // The animation starts from lastColor, not from the toolbar's current colour. From tab 1
          // to tab 0, the toolbar goes #6eb725 to #f20000 and the status bar goes #5a971d to
          // #bf1b1b.
          colorFrom = Color.parseColor(lastColor);
          colorTo = Color.parseColor(red);
          // ArgbEvaluator blends the alpha, red, green and blue channels separately and yields
          // Integer values, so the listeners cast getAnimatedValue().
          colorAnimation =
              ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);

          statusbarColorFrom = Color.parseColor(lastColorStatusbar);
          statusbarColorTo = Color.parseColor(darkRed);
          statusbarColorAnimation =
              ValueAnimator.ofObject(new ArgbEvaluator(), statusbarColorFrom,
                  statusbarColorTo);

          colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
              // The same blended value goes to the activity's static toolbar and to the tabs, so
              // both show one colour.
              MainActivity.toolbar.setBackgroundColor((Integer) animator.getAnimatedValue());
              tabLayout.setBackgroundColor((Integer) animator.getAnimatedValue());
            }
          });

          statusbarColorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
              // Window.setStatusBarColor exists only from API 21. On older devices only the
              // toolbar and tabs change colour, and so they do once the fragment has left its
              // activity while the animation still runs.
              if (getActivity() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getActivity().getWindow().setStatusBarColor(
                    (Integer) animator.getAnimatedValue());
              }
            }
          });

          // Both animations run 250 ms with no delay and start together, so toolbar and status bar
          // move in step.
          colorAnimation.setDuration(250);
          colorAnimation.setStartDelay(0);
          colorAnimation.start();

          statusbarColorAnimation.setDuration(250);
          statusbarColorAnimation.setStartDelay(0);
          statusbarColorAnimation.start();

          // Set as soon as the animations start, not when they finish, so a quick next selection
          // starts from this target colour.
          lastColor = red;
          lastColorStatusbar = darkRed;
        }

        // Same steps as tab 0, toward green with darkGreen for the status bar.
        if (position == 1) {
          colorFrom = Color.parseColor(lastColor);
          colorTo = Color.parseColor(green);
          colorAnimation =
              ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);

          statusbarColorFrom = Color.parseColor(lastColorStatusbar);
          statusbarColorTo = Color.parseColor(darkGreen);
          statusbarColorAnimation =
              ValueAnimator.ofObject(new ArgbEvaluator(), statusbarColorFrom,
                  statusbarColorTo);

          colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
              MainActivity.toolbar.setBackgroundColor((Integer) animator.getAnimatedValue());
              tabLayout.setBackgroundColor((Integer) animator.getAnimatedValue());
            }
          });

          statusbarColorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
              // Same guard as in the tab 0 branch.
              if (getActivity() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getActivity().getWindow().setStatusBarColor(
                    (Integer) animator.getAnimatedValue());
              }
            }
          });

          colorAnimation.setDuration(250);
          colorAnimation.setStartDelay(0);
          colorAnimation.start();

          statusbarColorAnimation.setDuration(250);
          statusbarColorAnimation.setStartDelay(0);
          statusbarColorAnimation.start();

          lastColor = green;
          lastColorStatusbar = darkGreen;
        }

        // Same steps, toward brown with darkBrown for the status bar.
        if (position == 2) {
          colorFrom = Color.parseColor(lastColor);
          colorTo = Color.parseColor(brown);
          colorAnimation =
              ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);

          statusbarColorFrom = Color.parseColor(lastColorStatusbar);
          statusbarColorTo = Color.parseColor(darkBrown);
          statusbarColorAnimation =
              ValueAnimator.ofObject(new ArgbEvaluator(), statusbarColorFrom,
                  statusbarColorTo);

          colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
              MainActivity.toolbar.setBackgroundColor((Integer) animator.getAnimatedValue());
              tabLayout.setBackgroundColor((Integer) animator.getAnimatedValue());
            }
          });

          statusbarColorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
              // Same guard as in the tab 0 branch.
              if (getActivity() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getActivity().getWindow().setStatusBarColor(
                    (Integer) animator.getAnimatedValue());
              }
            }
          });

          colorAnimation.setDuration(250);
          colorAnimation.setStartDelay(0);
          colorAnimation.start();

          statusbarColorAnimation.setDuration(250);
          statusbarColorAnimation.setStartDelay(0);
          statusbarColorAnimation.start();

          lastColor = brown;
          lastColorStatusbar = darkBrown;
        }

        // Same steps, toward blue with darkBlue for the status bar; the pager has four pages, so
        // positions run 0 to 3.
        if (position == 3) {
          colorFrom = Color.parseColor(lastColor);
          colorTo = Color.parseColor(blue);
          colorAnimation =
              ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);

          statusbarColorFrom = Color.parseColor(lastColorStatusbar);
          statusbarColorTo = Color.parseColor(darkBlue);
          statusbarColorAnimation =
              ValueAnimator.ofObject(new ArgbEvaluator(), statusbarColorFrom,
                  statusbarColorTo);

          colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
              MainActivity.toolbar.setBackgroundColor((Integer) animator.getAnimatedValue());
              tabLayout.setBackgroundColor((Integer) animator.getAnimatedValue());
            }
          });

          statusbarColorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
              // Same guard as in the tab 0 branch.
              if (getActivity() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getActivity().getWindow().setStatusBarColor(
                    (Integer) animator.getAnimatedValue());
              }
            }
          });

          colorAnimation.setDuration(250);
          colorAnimation.setStartDelay(0);
          colorAnimation.start();

          statusbarColorAnimation.setDuration(250);
          statusbarColorAnimation.setStartDelay(0);
          statusbarColorAnimation.start();

          lastColor = blue;
          lastColorStatusbar = darkBlue;
        }

      }

      // Leaving a tab does nothing; the incoming tab's selection does all the work.
      @Override
      public void onTabUnselected(TabLayout.Tab tab) {

      }

      // Tapping the current tab again starts no animation and does not refresh the banner.
      @Override
      public void onTabReselected(TabLayout.Tab tab) {
      }
    });
  }

  /**
   * Page i uses fragments[i] and TITLES[i], and tab i uses colour branch i, so all three must keep
   * the same order.
   */
  public class ViewPagerAdapter extends FragmentPagerAdapter {
    /**
     * Created once per adapter, and getItem hands back these same instances.
     */
    Fragment[] fragments =
        new Fragment[] { new HamburgherMenuFragment(),
            new AppetizersMenuFragment(), new DessertMenuFragment(),
            new DrinksMenuFragment() };

    private final String[] TITLES = {"Panini", "Sfiziosità e Insalate", "Dessert",
        "Bibite"};

    public ViewPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public CharSequence getPageTitle(int position) {
      // A position outside 0 to 3 throws ArrayIndexOutOfBoundsException.
      return TITLES[position];
    }

    @Override
    public int getCount() {
      // The page count comes from TITLES, so fragments must have at least as many entries.
      return TITLES.length;
    }

    @Override
    public Fragment getItem(int position) {
      // FragmentPagerAdapter calls getItem only when the manager does not already hold a fragment
      // for that position.
      return fragments[position];
    }
  }

}
