/*
 * Static helpers for the ordering app: reading the published version over HTTP, judging from the
 * device clock whether lunch or dinner service is running, building the list of pickup times, and
 * keeping customer details in SharedPreferences. Others recolour the bars, format prices, name a
 * drawable density folder and save basket rows. isResturantOpen combines checkPranzo and
 * checkCena, and setupSpinner uses the same two checks to choose which service's slots to list.
 * The colour helpers and the Wednesday branch read static views and fields of MainActivity and
 * HomeFragment, so those must already be set wherever no null check guards them.
 */
package it.peltavia.macbeth.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import it.peltavia.macbeth.MainActivity;
import it.peltavia.macbeth.R;
import it.peltavia.macbeth.fragments.HomeFragment;
import it.peltavia.macbeth.objects.DBBasket;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class Utils {

    public static final String PREFS_NAME = "MyPrefsFile";
    public static final String PREFS_NAME_DELIVERY = "MyPrefsFile2";
    /**
     * Loop counter shared by both setupSpinner loops; it is static, so after a lunch or dinner
     * listing it is left at 14 or 23.
     */
    private static int hour;
    public static final String URL_IMG_MENU = "http://menu-host.example/app/imgs/menu/";

    /**
     * Recupera dal web la versione dell'app
     */
    public static String getVersionFromWeb() {
        String version;

        // Lifts StrictMode for the calling thread. The read below blocks, so callers run this off
        // the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Only the first line of the file is read; an empty file makes readLine return null rather
        // than the fallback.
        try {
            URL macbethVersion = new URL("http://menu-host.example/app/version.txt");
            // try-with-resources closes the stream even when readLine throws, and that IOException
            // then lands in the catch below.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    macbethVersion.openStream()))) {
                version = in.readLine();
            }
        } catch (MalformedURLException e) {
            System.out.println("Malformed URL: " + e.getMessage());
            // Both failure paths return the fallback 2.0 instead of throwing.
            version = "2.0";
        } catch (IOException e) {
            version = "2.0";
        }
        return version;
    }

    /**
     * Lunch runs 12:45 to 13:59, Monday to Saturday, by the device clock in its default time zone.
     */
    public static boolean checkPranzo() {
        boolean isOpen = true;
        int currentHour;
        int currentMinute;
        int currentDay;

        Calendar c = Calendar.getInstance();
        currentHour = c.get(Calendar.HOUR_OF_DAY);
        currentMinute = c.get(Calendar.MINUTE);
        currentDay = c.get(Calendar.DAY_OF_WEEK);
        Log.i("week", currentDay + "");

        // Lunch is closed all Sunday.
        if (currentDay == Calendar.SUNDAY) {
            isOpen = false;
        } else {
            // Closed before 12:00, from 14:00, and during 12:00–12:44. Trace: 12:30 gives 12<=12
            // and 30<45, so closed; 12:50 fails all tests, so open; 13:10 is also open, because
            // the minute test applies only up to hour 12.
            if ((currentHour <= 12 && currentMinute < 45) || (currentHour >= 14  || currentHour < 12)) {
                isOpen = false;
            }
        }

        return isOpen;
    }

    /**
     * Dinner runs 18:45 to 22:45 inclusive on every day, with no weekday test.
     */
    public static boolean checkCena() {
        boolean isOpen = true;
        int currentHour;
        int currentMinute;

        Calendar c = Calendar.getInstance();
        currentHour = c.get(Calendar.HOUR_OF_DAY);
        currentMinute = c.get(Calendar.MINUTE);

        // Trace: 18:40 is closed by the first test, 19:00 passes all four, 22:45 stays open
        // because the minute must exceed 45, and 22:46 or 23:00 is closed.
        if ((currentHour <= 18 && currentMinute < 45) || (currentHour >= 22 && currentMinute > 45) || currentHour > 22  || currentHour < 18) {
            isOpen = false;
        }

        return isOpen;
    }

    public static boolean isResturantOpen() {
        boolean isOpen = false;
        Log.i("MAC - CENA", "" + checkCena());
        Log.i("MAC-  PRANZO", "" + checkPranzo());

        Calendar c = Calendar.getInstance();
        int currentDay = c.get(Calendar.DAY_OF_WEEK);

        // Wednesday returns false, and the menu's closed popup says so once the menu has been shown.
        if (currentDay == Calendar.WEDNESDAY) {
            if (HomeFragment.resturantOpenPopup != null) {
                HomeFragment.resturantOpenPopup.setText("Il Ristoro Aurora oggi è chiuso");
            }
        } else {
            // Because dinner has no weekday test, a Sunday evening inside 18:45–22:45 still counts
            // as open even though lunch is off.
            if (checkCena() || checkPranzo()) {
                isOpen = true;
            }
        }

        return isOpen;
    }

    public static boolean isOnline(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null result means there is no active network, which counts as offline; a network that
        // is still connecting counts as online.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Genera la lista di servizio in base all'orario
     */
    public static ArrayList<String> setupSpinner() {
        ArrayList<String> hourList;
        hourList = new ArrayList<String>();
        int currentMinute;
        int currentHour;
        int minuteCounter;
        Calendar c = Calendar.getInstance();
        currentHour = c.get(Calendar.HOUR_OF_DAY);
        currentMinute = c.get(Calendar.MINUTE);
        // Slots start at least 20 minutes ahead. The sum can reach 79, in which case the current
        // hour yields no slot and listing starts at minute 0 of the next hour.
        currentMinute += 20;
        minuteCounter = currentMinute;

        // Placeholder prompt at index 0; the size-1 checks below count on it to detect that no
        // slot was added.
        hourList.add("Selezionare un orario");

        DecimalFormat formatter = new DecimalFormat("00");

        if (checkPranzo()) {
            // Each hour after the first starts at minute 0 because the outer step resets
            // minuteCounter.
            for (hour = currentHour; hour < 14; hour++, minuteCounter = 0) {
                for (int i = minuteCounter; i < 60; i++) {
                    // In the starting hour the loop steps one minute at a time to the next
                    // multiple of 5, so 13:12 plus 20 gives a first slot of 13:35.
                    if (hour == currentHour && (i % 5) != 0)
                        continue;
                    else if (hour == 12 && i == 0) {
                        // An hour 12 that starts at minute 0 jumps to 12:45, the first lunch slot.
                        i = 45;
                    } else if (hour == 14) {
                        break;
                    }

                    String minute = formatter.format(i);
                    String completeHour = hour + ":" + minute;
                    // Trace at 13:10: the counter is 30, giving 13:30, 13:35 up to 13:55, and then
                    // the outer loop stops at 14.
                    hourList.add(completeHour);
                    i = i + 4; // the loop step adds the fifth minute
                }
            }
            if (hourList.size() == 1) { // no other items added?
                // From 13:40 on, 40+20 reaches 60, the minute loop never runs, and 14:00 becomes
                // the only slot.
                hourList.add("14:00");
            }
        } else if (checkCena()) {

            // Trace at 21:50: the counter is 70, so hour 21 adds nothing and hour 22 lists 22:00
            // to 22:45.
            for (hour = currentHour; hour < 23; hour++, minuteCounter = 0) {
                for (int i = minuteCounter; i < 60; i++) {
                    if (hour == currentHour && (i % 5) != 0)
                        continue;
                    else if (hour == 18 && i == 0) {
                        // An hour 18 that starts at minute 0 jumps to 18:45, the first dinner
                        // slot.
                        i = 45;
                    } else if (hour == 22 && i >= 50) {
                        // 22:45 is the last slot; from 22:31 the first one counted is past it.
                        break;
                    }

                    String minute = formatter.format(i);
                    String completeHour = hour + ":" + minute;
                    hourList.add(completeHour);
                    i = i + 4; // the loop step adds the fifth minute
                }
            }
            // After 22:25 no dinner slot fits, so 22:45 is the single choice.
            if (hourList.size() == 1) { // no other items added?
                hourList.add("22:45");
            }
        }
        // With neither service open, the list holds only the placeholder.
        return hourList;
    }

    // save the customer data
    public static void saveData(Context context, String name, String surname, String phone) {
        // Takeaway details go to PREFS_NAME; the delivery overload below uses PREFS_NAME_DELIVERY,
        // so the two sets never overwrite each other.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // All three keys go into one editor, so the commit below stores them together.
        editor.putString("name", name);
        editor.putString("surname", surname);
        editor.putString("phone", phone);

        // Commit the edits!
        editor.commit();
    }

    public static ArrayList<String> retriveData(Context context) {
        ArrayList<String> data = new ArrayList<String>();

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Order is name, surname, phone; a missing key gives an empty string, so the list always
        // has three entries.
        data.add(settings.getString("name", ""));
        data.add(settings.getString("surname", ""));
        data.add(settings.getString("phone", ""));

        return data;
    }

    /**
     * Same keys as the takeaway version plus address, but written to the delivery file; the extra
     * argument selects this overload.
     */
    public static void saveData(Context context, String name, String surname, String phone, String address) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME_DELIVERY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("name", name);
        editor.putString("surname", surname);
        editor.putString("phone", phone);
        editor.putString("address", address);

        // Commit the edits!
        editor.commit();
    }

    public static ArrayList<String> retriveDataDelivery(Context context) {
        ArrayList<String> data = new ArrayList<String>();

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME_DELIVERY, Context.MODE_PRIVATE);
        // Four entries in the order name, surname, phone, address, each empty when never saved.
        data.add(settings.getString("name", ""));
        data.add(settings.getString("surname", ""));
        data.add(settings.getString("phone", ""));
        data.add(settings.getString("address", ""));

        return data;
    }

    // change status bar color and toolbar color
    public static void changeColor(Activity activity) {
        // setTheme affects only views inflated after the call, so the toolbar and tabs already
        // showing are recoloured directly. MainActivity.toolbar has no null check and must exist.
        activity.setTheme(R.style.AppThemeRed);
        MainActivity.toolbar.setBackgroundColor(activity.getResources().getColor(R.color.red));
        if (HomeFragment.tabLayout != null) {
            HomeFragment.tabLayout.setBackgroundColor(activity.getResources().getColor(R.color.red));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The window must draw the system bar backgrounds for setStatusBarColor to take
            // effect; both calls need Lollipop or later.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.darkRed));
        }
    }

    public static void changeStatusbarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // color is a colour resource id that is resolved here, not a packed colour value.
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(color));
        }
    }

    public static void changeStatusbarColorWithPosition(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Tabs 0 to 3 map to dark red, green, brown and blue; any other position leaves the
            // status bar as it is.
            if (HomeFragment.position == 0) {
                activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.darkRed));
            } else if (HomeFragment.position == 1) {
                activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.darkGreen));
            } else if (HomeFragment.position == 2) {
                activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.darkBrown));
            } else if (HomeFragment.position == 3) {
                activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.darkBlue));
            }

        }
    }

    public static String formatPrice(double price) {
        // Uses the currency of the default locale, so the symbol and separators depend on the
        // device settings.
        NumberFormat formatter = NumberFormat.getCurrencyInstance();
        return formatter.format(price);
    }

    // return the density directory to retrive correct image size
    public static String getDeviceDrawableDensity(Context context) {
        String densistyDrawable;
        int density = context.getResources().getDisplayMetrics().densityDpi;
        Log.i("Density: ", "" + density);
        // Only exact matches pick a folder. 560 dpi shares xxxhdpi with 640, and any other value,
        // such as 420 or a low 120, falls back to xxhdpi.
        switch (density) {
            case DisplayMetrics.DENSITY_MEDIUM:
                densistyDrawable = "drawable-mdpi";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                densistyDrawable = "drawable-hdpi";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                densistyDrawable = "drawable-xhdpi";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                densistyDrawable = "drawable-xxhdpi";
                break;
            case DisplayMetrics.DENSITY_560:
                densistyDrawable = "drawable-xxxhdpi";
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                densistyDrawable = "drawable-xxxhdpi";
                break;
            default:
                densistyDrawable = "drawable-xxhdpi";
                break;
        }

        return densistyDrawable;
    }

    // save an item into the local database
    public static void addToBasket(DBBasket itemBasket) {
        // Writes the row through Sugar ORM on the calling thread; the id that save returns is
        // dropped.
        itemBasket.save();
    }
}
