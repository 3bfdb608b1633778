package it.peltavia.macbeth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the host does for runs and tests: a display that draws the window (Ion starts a load into
 * an ImageView only once it is drawn), and the clock, chosen through the default time zone.
 */
public class Screen {

    public static final TimeZone REAL_ZONE = TimeZone.getDefault();

    /**
     * Starts MainActivity as the launcher does, or with the extra startFragment when it is given.
     */
    public static MainActivity startMain(Integer startFragment) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (startFragment != null) {
            intent.putExtra("startFragment", startFragment);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static Fragment shownPage(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /**
     * Runs the main looper and draws the window until the condition holds, for at most 20 s.
     */
    public static boolean showUntil(Activity activity, Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            View window = activity.getWindow().getDecorView();
            if (window.getWidth() > 0 && window.getHeight() > 0) {
                window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
            }
            if (condition.call()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the default time zone so that the local time now is that day of this week at
     * hour:minute:00.
     */
    public static void setClock(int dayOfWeek, int hour, int minute) {
        long now = System.currentTimeMillis();
        Calendar wanted = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        wanted.setTimeInMillis(now);
        wanted.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        wanted.set(Calendar.HOUR_OF_DAY, hour);
        wanted.set(Calendar.MINUTE, minute);
        wanted.set(Calendar.SECOND, 0);
        wanted.set(Calendar.MILLISECOND, 0);
        TimeZone.setDefault(new SimpleTimeZone((int) (wanted.getTimeInMillis() - now), "clock"));
    }
}
