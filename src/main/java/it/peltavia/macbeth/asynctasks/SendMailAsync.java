/*
 * Collects an order's customer details and basket, mails them as an HTML message on a background
 * thread, and reports the outcome on the UI thread. The constructor chosen fixes the flow: the
 * shorter one builds a pickup header, and the longer one adds the delivery address and notes and
 * sets domicilio. onPreExecute shows a blocking spinner. doInBackground builds the body from the
 * prebuilt header, sends it and records success in sent. onPostExecute dismisses the spinner and
 * shows either a failure toast or a confirmation dialog whose OK button reopens MainActivity.
 */
package it.peltavia.macbeth.asynctasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import it.peltavia.macbeth.MainActivity;
import it.peltavia.macbeth.R;
import it.peltavia.macbeth.utils.mailsender.GMailSender;

import java.util.Random;

/**
 * Sends an order as an HTML mail off the UI thread. A non-cancelable spinner shows while it runs,
 * and a confirmation dialog follows once the mail is sent, or a toast if it could not be. Which
 * constructor is used decides between the pickup and delivery flows.
 */
public class SendMailAsync extends AsyncTask<Void,Void,Void> {

    /**
     * Constructor arguments, kept so doInBackground and onPostExecute can read them later; mail is
     * filled only in doInBackground.
     */
    String listBasketHtml;
    String mail;
    String name;
    String surname;
    String address;
    Context context;
    String note;
    String phone;
    String hour;
    /**
     * True only when the delivery constructor was used; onPostExecute picks the dialog layout and
     * wording from it.
     */
    boolean domicilio;
    /**
     * HTML header with the customer data, built once in the constructor and placed at the start of
     * the mail body.
     */
    String anagraficalDataText;
    String totalPrice;

    private ProgressDialog spinner;
    /**
     * Stays false unless sendMail returns without throwing; written on the worker thread and read
     * in onPostExecute, which runs after doInBackground finishes.
     */
    private boolean sent;

    /**
     * Pickup flow: there is no address or note, so those fields stay null and domicilio is false.
     */
    public SendMailAsync(String name, String surname, String phone, String listBasketHtml, String totalPrice, String hour, Context context){
        this.name = name;
        this.surname = surname;
        this.phone = phone;
        this.listBasketHtml = listBasketHtml;
        this.totalPrice = totalPrice;
        this.hour = hour;
        this.context = context;

        // Each user value goes through htmlText so characters such as < or & cannot break the
        // markup; for example a surname "A&B" is written as "A&amp;B".
        anagraficalDataText = "<img src=\"http://i.imgur.com/A0Xuzun.png\" style=\"width: 308px; height: 121px;\" />" +
                "<br><br>" +
                "<b>NOME/COGNOME: </b>" +
                htmlText(name) + " " + htmlText(surname) +
                "<br>" +
                "<b>NUMERO DI TELEFONO: </b>" +
                htmlText(phone) + "<br><br>";

        domicilio = false;
    }

    /**
     * Escapes a value for HTML and passes null through; string concatenation then writes a null as
     * the text "null".
     */
    private static String htmlText(String value) {
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    /**
     * Delivery flow: same as the pickup constructor plus address and note, which are added to the
     * header.
     */
    public SendMailAsync(String name, String surname, String phone, String listBasketHtml, String totalPrice, String hour, Context context,String address, String note){
        this.name = name;
        this.surname = surname;
        this.phone = phone;
        this.listBasketHtml = listBasketHtml;
        this.totalPrice = totalPrice;
        this.hour = hour;
        this.context = context;
        this.address = address;
        this.note = note;

        anagraficalDataText = "<img src=\"http://i.imgur.com/A0Xuzun.png\" style=\"width: 308px; height: 121px;\" />" +
                "<br><br>" +
                "<b>NOME/COGNOME: </b>" +
                htmlText(name) + " " + htmlText(surname) +
                "<br>" +
                "<b>NUMERO DI TELEFONO: </b>" +
                htmlText(phone) +
                "<br>" +
                "<b>INDIRIZZO CONSEGNA: </b>" +
                htmlText(address) +
                "<br>" +
                "<b>NOTE: </b>" +
                htmlText(note) +
                "<br><br>";

        domicilio = true;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The last argument makes the progress indeterminate; setCancelable(false) keeps the back
        // key from hiding it while the mail is still being sent.
        spinner = ProgressDialog.show(context,null, "Invio ordine in corso...",true);
        spinner.setCancelable(false);
        spinner.show();

    }

    @Override
    protected Void doInBackground(Void... params) {

        // Read from the string resource on each run and passed as the last argument of sendMail.
        mail = context.getResources().getString(R.string.mail);

        // Creare oggetto di dati casuali
        int maxRandomNumber = 100000 ;
        Random random = new Random () ;
        // Order number for the subject, from 0 to 99999 inclusive, giving a subject such as
        // "Macbeth: Prenotazione n.4821".
        int randomNumber = random.nextInt( maxRandomNumber ) ;


        // The account's password is a setting (system property mail.smtp.password), not part of the app.
        GMailSender sender = new GMailSender("orders@mail.example", System.getProperty("mail.smtp.password"));
        try {
            // Body order is header, the basket inside a ul element, total price, then time.
            // listBasketHtml and totalPrice are inserted as given, without escaping, so they must
            // already be valid markup; only hour is escaped here.
            sender.sendMail( "Macbeth: Prenotazione n." + randomNumber,
                    anagraficalDataText
                            + "<b> ORDINE: </B>"
                            +"<ul>"
                            + listBasketHtml
                            + "</ul>"
                            +"<br>" +
                            "<b>PREZZO TOTALE: </b>"
                            + totalPrice +
                            "<br>" +
                            "<b>ORARIO: </b>"
                            + htmlText(hour),
                    "orders@mail.example",
                    mail);
            // Reached only when sendMail returns normally; any exception skips this line and
            // leaves sent false, which onPostExecute turns into the retry toast.
            sent = true;
        }
        catch (Exception e){

        }

        // onPostExecute confirms the order only when sendMail did not throw.
        return null;
    }

    @Override
    protected void onPostExecute(Void result){
        // Dismissed first so the spinner never stays over the toast or the dialog.
        spinner.dismiss();

        // Failure takes precedence over the flow and shows a toast with no dialog; otherwise
        // domicilio picks the delivery or the pickup confirmation.
        if (!sent) {
            Toast.makeText(context, "Non è stato possibile inviare l'ordine, riprovare", Toast.LENGTH_LONG).show();
        } else if(domicilio){

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_confirm_delivery, null));
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()  {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Reopens MainActivity with startFragment 0; which screen that selects is up
                    // to MainActivity.
                    Intent intent = new Intent(context,MainActivity.class);
                    intent.putExtra("startFragment", 0);
                    context.startActivity(intent);
                }
            });
            AlertDialog alert = builder.create();
            // show() must come before getButton and findViewById, because an AlertDialog's buttons
            // and content views exist only once it is shown, and getButton returns null before
            // that.
            alert.show();
            alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.red));
            // With cancel turned off, back and outside taps do nothing, so OK is the only way to
            // leave the dialog.
            alert.setCancelable(false);
            TextView t= (TextView) alert.findViewById(R.id.textView);
            // hour is shown as given here, without the HTML escaping used in the mail.
            t.setText("Sar\u00e0 consegnato alle: " + hour + "\n");

        }
        else{
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_confirm_order, null));
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()  {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(context,MainActivity.class);
                    intent.putExtra("startFragment", 0);
                    context.startActivity(intent);
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
            alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.red));
            alert.setCancelable(false);
            TextView t= (TextView) alert.findViewById(R.id.textView);
            // Same steps as the delivery branch, with the pickup layout and wording.
            t.setText("Vienilo a ritirare alle: " + hour + "\n");
        }
    }
}
