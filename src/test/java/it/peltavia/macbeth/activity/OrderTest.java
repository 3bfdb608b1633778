/*
 * Each test runs at a clock of Monday 13:00 with a GreenMail SMTP server from LocalHosts and a
 * login account set on it, both undone after the test. Tests save DBBasket rows, start
 * BasketActivity or an order form with a totalPrice extra, pick an hour through the form's spinner
 * dialog, type fields and press send. A sent order is read back from GreenMail and its HTML body
 * checked piece by piece, and the confirmation dialog has to lead to MainActivity's menu page.
 * Invalid input is checked through the first field error after a send.
 */
package it.peltavia.macbeth.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;

import it.peltavia.macbeth.LocalHosts;
import it.peltavia.macbeth.MainActivity;
import it.peltavia.macbeth.R;
import it.peltavia.macbeth.Screen;
import it.peltavia.macbeth.objects.DBBasket;
import it.peltavia.macbeth.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import jakarta.mail.internet.MimeMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Choosing delivery or pickup, the pickup and delivery orders, and the form rules they rest on.
 * Monday 13:00 is lunch time, so the hour list has slots from 13:20.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    /**
     * Every field either form may have, in the order errorAfterSend scans them; a field absent
     * from a form gives null and is skipped.
     */
    private static final int[] FIELDS = {R.id.tv_name, R.id.tv_surname, R.id.tv_number, R.id.tv_hour,
            R.id.tv_address, R.id.tv_cap, R.id.tv_note};

    private GreenMail mailServer;

    @Before
    public void setUp() {
        // setClock changes the JVM default time zone, so tearDown restores REAL_ZONE; otherwise
        // later tests would see the shifted clock.
        Screen.setClock(Calendar.MONDAY, 13, 0);
        // The SMTP port comes from the mail.smtp.port system property, which has to be set before
        // the tests run; Integer.parseInt fails otherwise.
        mailServer = LocalHosts.startMailServer();
        // The account SendMailAsync logs in with.
        mailServer.setUser("orders@mail.example", "orders@mail.example", "YOUR_PASSWORD");
    }

    @After
    public void tearDown() {
        // Stopping the server frees its port for the next test's server.
        mailServer.stop();
        TimeZone.setDefault(Screen.REAL_ZONE);
    }

    @Test
    public void choosingDeliveryOrPickupStartsTheOrderFormWithTheTotal() {
        // Two rows of 6.0 give 12.0, exactly the delivery minimum, so both choices are offered.
        addRow("Panino", "6.0", "", false, null, null);
        addRow("Piadina", "6.0", "", false, null, null);
        BasketActivity basket = Robolectric.buildActivity(BasketActivity.class).setup().get();

        Dialog choice = openDeliveryChoice(basket);
        assertEquals("Ricevi l'ordine a casa tua", text(choice, R.id.tv_consegna_domicilio_des));
        choice.findViewById(R.id.cardview_consegna_domicilio).performClick();
        Intent started = shadowOf(basket).getNextStartedActivity();
        assertEquals(SendOrderDomicilioActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Utils.formatPrice(12.0), started.getStringExtra("totalPrice"));
        // Choosing closes the dialog, so it is opened again for the pickup choice.
        assertFalse(choice.isShowing());

        choice = openDeliveryChoice(basket);
        choice.findViewById(R.id.cardview_ritiro_macbeth).performClick();
        started = shadowOf(basket).getNextStartedActivity();
        assertEquals(SendOrderActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Utils.formatPrice(12.0), started.getStringExtra("totalPrice"));
    }

    @Test
    public void homeDeliveryIsRefusedOnceTheTotalDropsBelowTwelveEuro() {
        // MainActivity empties the basket and creates the badge that the delete button updates.
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        addRow("Panino", "6.0", "", false, null, null);
        addRow("Piadina", "6.5", "", false, null, null);
        BasketActivity basket = Robolectric.buildActivity(BasketActivity.class).setup().get();
        openDeliveryChoice(basket).dismiss(); // delivery allowed at 12.50: the rule is re-read at each opening

        ListView rows = (ListView) basket.findViewById(R.id.lvBasket);
        // Removing the 6.5 row leaves 6.0, under 12, so the reopened dialog shows the minimum note
        // and the delivery card only toasts.
        rows.getChildAt(1).findViewById(R.id.img_trash).performClick();
        idle();

        Dialog choice = openDeliveryChoice(basket);
        assertEquals("L'ordine minimo per la consegna a domicilio è 12€", text(choice, R.id.tv_consegna_domicilio_des));
        choice.findViewById(R.id.cardview_consegna_domicilio).performClick();
        assertEquals("La consegna a domicilio è disponibile per ordini di almeno 12€", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(basket).getNextStartedActivity());
    }

    @Test
    public void pickupOrderIsMailedToTheRestaurantAndConfirmed() throws Exception {
        addRow("Panino", "6.0", "", false, null, null);
        addRow("Hamburger", "7.5", "Senza cipolla & <sale>", true, "Patatine", "Cola");
        // Saved customer data pre-fills the pickup form; this call passes no address.
        Utils.saveData(context(), "Anna", "D'Angelo", "3331234567");
        SendOrderActivity form = startForm(SendOrderActivity.class, Utils.formatPrice(13.5));
        assertEquals("Anna", text(form, R.id.tv_name));
        assertEquals("D'Angelo", text(form, R.id.tv_surname));
        assertEquals("3331234567", text(form, R.id.tv_number));

        // pickHour returns the listed slots, which have to equal Utils.setupSpinner at this clock;
        // after the placeholder at 0 the slots step by 5 minutes from 13:20, so position 3 is
        // 13:30.
        assertEquals(Utils.setupSpinner(), pickHour(form, 3));
        assertEquals("13:30", text(form, R.id.tv_hour));
        // 71013 is a CAP both forms accept; 71014 and 71100 are refused in the validation tests.
        type(form, R.id.tv_cap, "71013");
        form.findViewById(R.id.button_send_order).performClick();

        String body = receivedOrder(form);
        // Typed and stored text is HTML-escaped in the body: the apostrophe becomes &#39;, and the
        // Hamburger note's &, < and > become &amp;, &lt; and &gt;.
        assertTrue(body, body.contains("<b>NOME/COGNOME: </b>Anna D&#39;Angelo<br><b>NUMERO DI TELEFONO: </b>3331234567<br><br>"));
        // A row without menu items shows "  - " between two empty names; a Menu Star row adds
        // (Menu Star) to its name and lists its two items.
        assertTrue(body, body.contains("<ul><li><b>Panino</b>:  - </li>"
                + "<li><b>Hamburger (Menu Star)</b>: Patatine - Cola<b> !NOTA: </b>Senza cipolla &amp; &lt;sale&gt;</li></ul>"));
        assertTrue(body, body.contains("<b>PREZZO TOTALE: </b>" + Utils.formatPrice(13.5) + "<br><b>ORARIO: </b>13:30"));

        // The confirmation names the pickup hour and ends with a newline.
        assertEquals("Vienilo a ritirare alle: 13:30\n", confirmOk(form));
    }

    @Test
    public void deliveryOrderIsMailedWithAddressAndNoteAndClosesTheBasket() throws Exception {
        addRow("Pizza", "12.0", "", false, null, null);
        // This saveData call also stores an address, which fills tv_address on the delivery form.
        Utils.saveData(context(), "Anna", "Rossi", "3331234567", "Via Roma 1");
        BasketActivity basket = Robolectric.buildActivity(BasketActivity.class).setup().get();
        openDeliveryChoice(basket).findViewById(R.id.cardview_consegna_domicilio).performClick();
        // The form is built from the very intent the basket started, so its totalPrice extra is
        // the basket's own.
        SendOrderDomicilioActivity form = Robolectric.buildActivity(SendOrderDomicilioActivity.class,
                shadowOf(basket).getNextStartedActivity()).setup().get();
        assertEquals("Via Roma 1", text(form, R.id.tv_address));

        pickHour(form, 2);
        type(form, R.id.tv_cap, "71013");
        type(form, R.id.tv_note, "Citofono Rossi");
        form.findViewById(R.id.button_send_order).performClick();

        String body = receivedOrder(form);
        assertTrue(body, body.contains("<b>NOME/COGNOME: </b>Anna Rossi<br><b>NUMERO DI TELEFONO: </b>3331234567<br>"
                + "<b>INDIRIZZO CONSEGNA: </b>Via Roma 1<br><b>NOTE: </b>Citofono Rossi<br><br>"));
        assertTrue(body, body.contains("<ul><li><b>Pizza</b>:  - </li></ul>"));
        // Position 2 is 13:25, one slot after the first.
        assertTrue(body, body.contains("<b>PREZZO TOTALE: </b>" + Utils.formatPrice(12.0) + "<br><b>ORARIO: </b>13:25"));
        // Sending from the delivery form finishes the basket that started it.
        assertTrue(basket.isFinishing());

        assertEquals("Sarà consegnato alle: 13:25\n", confirmOk(form));
    }

    @Test
    public void deliveryMailEscapesTypedTextAndGetsADashForAnEmptyNote() throws Exception {
        // Item note, name and address are given markup so the body has to show them escaped; the
        // note field is left empty.
        addRow("Panino", "12.0", "<i>doppio</i>", false, null, null);
        SendOrderDomicilioActivity form = startForm(SendOrderDomicilioActivity.class, Utils.formatPrice(12.0));
        type(form, R.id.tv_name, "<b>Ann&");
        type(form, R.id.tv_surname, "Rossi");
        type(form, R.id.tv_number, "3331234567");
        type(form, R.id.tv_address, "Via \"Mare\" <2>");
        type(form, R.id.tv_cap, "71013");
        pickHour(form, 1);
        form.findViewById(R.id.button_send_order).performClick();

        // An empty note is replaced by "-" in the field itself when sending.
        assertEquals("-", text(form, R.id.tv_note));
        String body = receivedOrder(form);
        assertTrue(body, body.contains("<b>NOME/COGNOME: </b>&lt;b&gt;Ann&amp; Rossi<br>"));
        assertTrue(body, body.contains("<b>INDIRIZZO CONSEGNA: </b>Via &quot;Mare&quot; &lt;2&gt;<br><b>NOTE: </b>-<br>"));
        assertTrue(body, body.contains("<li><b>Panino</b>:  - <b> !NOTA: </b>&lt;i&gt;doppio&lt;/i&gt;</li>"));
    }

    @Test
    public void aFailedSendSaysSoInsteadOfConfirming() throws Exception {
        // With the server stopped before sending, the form has to show the error toast and the
        // latest dialog must no longer be showing, instead of a confirmation.
        mailServer.stop();
        addRow("Panino", "6.0", "", false, null, null);
        Utils.saveData(context(), "Anna", "Rossi", "3331234567");
        SendOrderActivity form = startForm(SendOrderActivity.class, Utils.formatPrice(6.0));
        pickHour(form, 1);
        type(form, R.id.tv_cap, "71013");
        form.findViewById(R.id.button_send_order).performClick();

        // The toast is waited for with showUntil, since the send outcome arrives after the click
        // rather than during it.
        assertTrue(Screen.showUntil(form, () -> "Non è stato possibile inviare l'ordine, riprovare".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pickupFormStopsAtTheFirstInvalidFieldOrWhenOffline() {
        // No customer data was saved in this test, so all fields start empty; each step fills one
        // field and expects the next field's error.
        SendOrderActivity form = startForm(SendOrderActivity.class, Utils.formatPrice(6.0));
        assertNameSurnameAndPhoneRules(form, "Orario di ritiro: Seleziona un orario di ritiro");
        pickHour(form, 1);
        assertEquals("CAP: Il campo CAP non può essere vuoto", errorAfterSend(form));
        type(form, R.id.tv_cap, "71014");
        // A CAP that is filled but not accepted gets its own message.
        assertEquals("CAP: Il CAP inserito non è valido o non è disponibile nel tuo paese", errorAfterSend(form));

        assertValidFormIsNotSentOffline(form);
    }

    @Test
    public void deliveryFormNeedsAddressAndCapAndIsNotSentOffline() {
        SendOrderDomicilioActivity form = startForm(SendOrderDomicilioActivity.class, Utils.formatPrice(12.0));
        // The delivery form checks name, surname, phone, hour, address, then CAP; its hour error
        // reuses the pickup wording.
        assertNameSurnameAndPhoneRules(form, "Orario di consegna: Seleziona un orario di ritiro");
        pickHour(form, 1);
        assertEquals("Indirizzo: L'indirizzo di consenga non può essere vuoto", errorAfterSend(form));
        type(form, R.id.tv_address, "Via Roma 1");
        assertEquals("CAP: Il campo CAP non può essere vuoto", errorAfterSend(form));
        type(form, R.id.tv_cap, "71100");
        assertEquals("CAP: Il CAP inserito non è valido o non è disponibile nel tuo paese", errorAfterSend(form));
        // The note may stay empty without an error; a refused send leaves it blank rather than
        // writing "-".
        assertEquals("", text(form, R.id.tv_note));

        assertValidFormIsNotSentOffline(form);
    }

    @Test
    public void hourDialogStaysOpenOnThePlaceholder() {
        // Both forms share the hour dialog behaviour, so the same steps run for each.
        for (Class<? extends Activity> formClass : Arrays.asList(SendOrderActivity.class, SendOrderDomicilioActivity.class)) {
            Activity form = startForm(formClass, Utils.formatPrice(12.0));
            form.findViewById(R.id.tv_hour).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((Spinner) dialog.findViewById(R.id.spinner)).setSelection(0);
            // Idling delivers the selection to the spinner before Ok is pressed.
            idle();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals("Selezionare un orario valido", ShadowToast.getTextOfLatestToast());
            // Position 0 is the placeholder: Ok shows a toast and keeps the dialog open with no
            // hour set, and Cancel closes it leaving the field empty.
            assertTrue(dialog.isShowing());
            assertEquals("", text(form, R.id.tv_hour));
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            assertFalse(dialog.isShowing());
            assertEquals("", text(form, R.id.tv_hour));
        }
    }

    // --- helpers ---

    private static Context context() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every row uses the same image; price is a decimal string, and item1 and item2 are the two
     * menu choices or null.
     */
    private static void addRow(String name, String price, String note, boolean menuStar, String item1, String item2) {
        new DBBasket(name, price, note, R.drawable.magic_menu, menuStar, item1, item2).save();
    }

    private static <T extends Activity> T startForm(Class<T> formClass, String totalPrice) {
        Intent intent = new Intent(context(), formClass).putExtra("totalPrice", totalPrice);
        return Robolectric.buildActivity(formClass, intent).setup().get();
    }

    /**
     * The basket's send button opens the delivery-or-pickup dialog, taken here as the latest
     * dialog.
     */
    private static Dialog openDeliveryChoice(BasketActivity basket) {
        basket.findViewById(R.id.buttonAddToBasket).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /** Opens the hour dialog, selects the slot at that position, presses Ok and returns the slots listed. */
    private static List<String> pickHour(Activity form, int position) {
        form.findViewById(R.id.tv_hour).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner spinner = (Spinner) dialog.findViewById(R.id.spinner);
        List<String> slots = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            slots.add((String) spinner.getItemAtPosition(i));
        }
        spinner.setSelection(position);
        idle();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Ok on a real slot closes the dialog; a dialog still open fails here.
        assertFalse(dialog.isShowing());
        return slots;
    }

    /**
     * Both forms check name, surname, then the phone: 9 or 10 characters pass on to the next check;
     * empty, 8 and 11 characters do not.
     */
    private static void assertNameSurnameAndPhoneRules(Activity form, String nextError) {
        assertEquals("Nome: Il campo nome non può essere vuoto", errorAfterSend(form));
        type(form, R.id.tv_name, "Anna");
        assertEquals("Cognome: Il campo cognome non può essere vuoto", errorAfterSend(form));
        type(form, R.id.tv_surname, "Rossi");
        for (String phone : Arrays.asList("", "33312345", "33312345678", "333123456", "3331234567")) {
            type(form, R.id.tv_number, phone);
            // The phone string is the assert message, so a failure names the number tried.
            assertEquals(phone, phone.length() == 9 || phone.length() == 10
                    ? nextError : "Telefono: Inserire un numero di telefono valido", errorAfterSend(form));
        }
    }

    /** Clears the field errors, presses send and returns "hint: error" of the field flagged, if any. */
    private static String errorAfterSend(Activity form) {
        // Errors are cleared first because a field keeps its error from the previous press;
        // without this the scan could report a stale field.
        for (int id : FIELDS) {
            EditText field = (EditText) form.findViewById(id);
            if (field != null) {
                field.setError(null);
            }
        }
        form.findViewById(R.id.button_send_order).performClick();
        // Idling lets anything the click posted run before the errors are read.
        idle();
        // Only the first flagged field in FIELDS order is returned; null means none was flagged.
        for (int id : FIELDS) {
            EditText field = (EditText) form.findViewById(id);
            if (field != null && field.getError() != null) {
                return field.getHint() + ": " + field.getError();
            }
        }
        return null;
    }

    /** With every field valid but no network, only the toast shows and no mail goes out. */
    private void assertValidFormIsNotSentOffline(Activity form) {
        type(form, R.id.tv_cap, "71013");
        ConnectivityManager connectivity = (ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how Robolectric reports no connection; the form has to toast
        // and send nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertNull(errorAfterSend(form));
        assertEquals("Per poter inviare l'ordine è necessaria una connessione ad Internet", ShadowToast.getTextOfLatestToast());
        assertNoMail();
    }

    private String receivedOrder(Activity form) throws Exception {
        // The mail arrives after the click, so showUntil keeps the looper running until GreenMail
        // holds at least one message.
        assertTrue(Screen.showUntil(form, () -> mailServer.getReceivedMessages().length > 0));
        MimeMessage mail = mailServer.getReceivedMessages()[0];
        // The order goes to the address in R.string.mail, the same one the contacts page shows.
        assertEquals(form.getString(R.string.mail), mail.getAllRecipients()[0].toString());
        assertTrue(mail.getContentType(), mail.getContentType().startsWith("text/html"));
        // getContent returns the body as a String for a text/html part.
        return (String) mail.getContent();
    }

    /** Waits for the sent-order dialog, presses its Ok and checks MainActivity's home is started. */
    private static String confirmOk(Activity form) throws Exception {
        assertTrue(Screen.showUntil(form, () -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            // The R.id.textView check tells the confirmation apart from any other dialog showing
            // at the time.
            return latest != null && latest.isShowing() && latest.findViewById(R.id.textView) != null;
        }));
        AlertDialog confirmation = (AlertDialog) ShadowDialog.getLatestDialog();
        String shown = text(confirmation, R.id.textView);
        confirmation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent home = shadowOf(form).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // startFragment 0 brings back the menu page.
        assertEquals(0, home.getIntExtra("startFragment", -1));
        return shown;
    }

    private void assertNoMail() {
        // waitForIncomingEmail returns false when no mail arrives within 1.5 s, which is what the
        // offline check needs.
        assertFalse(mailServer.waitForIncomingEmail(1500, 1));
    }
}
