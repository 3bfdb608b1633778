/*
 * Robolectric tests for Utils' opening-hours check and its pickup-time list; each case fixes the
 * clock with Screen.setClock just before calling Utils, and the default time zone is put back
 * after every test.
 */
package it.peltavia.macbeth.utils;

import android.widget.TextView;

import it.peltavia.macbeth.Screen;
import it.peltavia.macbeth.fragments.HomeFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @After
    public void restoreClock() {
        TimeZone.setDefault(Screen.REAL_ZONE);
    }

    /**
     * Fixes the clock to the given weekday and time, then asks Utils whether the restaurant is
     * open.
     */
    private static boolean openAt(int dayOfWeek, int hour, int minute) {
        Screen.setClock(dayOfWeek, hour, minute);
        return Utils.isResturantOpen();
    }

    /**
     * Always uses a Monday, so only the time of day decides which slots are listed.
     */
    private static List<String> slotsAt(int hour, int minute) {
        Screen.setClock(Calendar.MONDAY, hour, minute);
        return Utils.setupSpinner();
    }

    @Test
    public void openingHoursAtTheirEdges() {
        // Lunch runs from 12:45 to 13:59 and dinner from 18:45 to 22:45, with both ends included.
        assertEquals(false, openAt(Calendar.MONDAY, 12, 44));
        assertEquals(true, openAt(Calendar.MONDAY, 12, 45));
        assertEquals(true, openAt(Calendar.MONDAY, 13, 59));
        assertEquals(false, openAt(Calendar.MONDAY, 14, 0));
        assertEquals(false, openAt(Calendar.MONDAY, 18, 44));
        assertEquals(true, openAt(Calendar.MONDAY, 18, 45));
        assertEquals(true, openAt(Calendar.MONDAY, 22, 45));
        assertEquals(false, openAt(Calendar.MONDAY, 22, 46));
        // On Sunday, lunch is closed but dinner is open.
        assertEquals(false, openAt(Calendar.SUNDAY, 13, 0));
        assertEquals(true, openAt(Calendar.SUNDAY, 20, 0));
    }

    @Test
    public void wednesdayIsClosedAllDayAndSaysSo() {
        // isResturantOpen writes its message into this static TextView, so a bare one is supplied
        // here in place of a running HomeFragment.
        HomeFragment.resturantOpenPopup = new TextView(RuntimeEnvironment.getApplication());

        assertEquals(false, openAt(Calendar.WEDNESDAY, 13, 0));
        assertEquals(false, openAt(Calendar.WEDNESDAY, 20, 0));
        assertEquals("Il Ristoro Aurora oggi è chiuso", HomeFragment.resturantOpenPopup.getText().toString());
    }

    @Test
    public void hourSlotsStartTwentyMinutesAheadInStepsOfFive() {
        // At 12:45 the list starts with a prompt, then runs from 13:00 in five-minute steps to
        // 13:55.
        List<String> lunch = slotsAt(12, 45);
        assertEquals("Selezionare un orario", lunch.get(0));
        assertEquals(Arrays.asList("13:00", "13:05"), lunch.subList(1, 3));
        assertEquals("13:55", lunch.get(lunch.size() - 1));
        // Near the end of a service only one slot is left: 13:55 at 13:32, and 14:00 at 13:40.
        assertEquals(Arrays.asList("Selezionare un orario", "13:55"), slotsAt(13, 32));
        assertEquals(Arrays.asList("Selezionare un orario", "14:00"), slotsAt(13, 40));

        List<String> dinner = slotsAt(21, 0);
        assertEquals(Arrays.asList("21:20", "21:25"), dinner.subList(1, 3));
        assertEquals("22:45", dinner.get(dinner.size() - 1));
        assertEquals(Arrays.asList("Selezionare un orario", "22:45"), slotsAt(22, 30));
        assertEquals(Arrays.asList("Selezionare un orario", "22:45"), slotsAt(22, 32));
        // In closed hours the list holds only the prompt.
        assertEquals(Arrays.asList("Selezionare un orario"), slotsAt(16, 0));
    }
}
