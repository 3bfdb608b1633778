/*
 * Lets the user fill in a home-delivery order and send it by mail. On creation it binds the form
 * fields, prefills them from saved delivery data, reads the total price from the intent and turns
 * every stored basket row into an HTML list kept in listBasketHtml. The send button checks
 * connectivity and the fields, saves the contact values, starts SendMailAsync with the form
 * values, the list and the price, and broadcasts the "kill.Basket" action. Tapping the hour field
 * opens a dialog whose spinner supplies the delivery time, copied back into that field only when a
 * real time is chosen.
 */
package it.peltavia.macbeth.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import it.peltavia.macbeth.R;
import it.peltavia.macbeth.asynctasks.SendMailAsync;
import it.peltavia.macbeth.objects.DBBasket;
import it.peltavia.macbeth.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SendOrderDomicilioActivity extends AppCompatActivity {

    /**
     * Set from the clock each time the hour dialog opens, with minute being the current minute
     * plus one, so at 18:05 hour is 18 and minute is 6.
     */
    int hour;
    int minute;
    /**
     * Total price text taken from the "totalPrice" extra; it is appended to the send button label
     * and passed to the mail task.
     */
    String finalPrice;
    private TimePicker pn;

    // Toolbar
    private Toolbar toolbar;

    private Button buttonSendOrder;
    /**
     * Written by the spinner listener and read by the dialog's OK handler to decide whether the
     * dialog is dismissed.
     */
    private boolean wantToCloseDialog;
    private Spinner spinner;

    // Layout element
    EditText editTextName, editTextSurname, editTextNumber, editTextHour, editTextAddress, editTextNote, editTextCap;
    /**
     * Text of the entry currently selected in the hour dialog's spinner; it is copied into
     * editTextHour when OK is accepted.
     */
    private String hourSpinner;

    // String where store the orders
    String listBasketHtml = "";

    /**
     * Replaced with the list from Utils.setupSpinner() every time the hour dialog opens.
     */
    List<String> hourList = new ArrayList<>();

    /**
     * Binds the views and then prefills them; retriveData writes into the EditText fields, so it
     * has to run after they are assigned. The toolbar's back icon routes to onBackPressed.
     */
    public void getUIElements() {
        buttonSendOrder = (Button) findViewById(R.id.button_send_order);
        editTextName = (EditText) findViewById(R.id.tv_name);
        editTextSurname = (EditText) findViewById(R.id.tv_surname);
        editTextNumber = (EditText) findViewById(R.id.tv_number);
        editTextHour = (EditText) findViewById(R.id.tv_hour);
        editTextCap = (EditText) findViewById(R.id.tv_cap);
        editTextAddress = (EditText) findViewById(R.id.tv_address);
        editTextNote = (EditText) findViewById(R.id.tv_note);
        retriveData();

        // -- ToolBar -- //
        toolbar = (Toolbar) findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Fill the fields with the saved delivery data
     */
    public void retriveData() {
        // The list is read by position, 0 name, 1 surname, 2 phone and 3 address, so it must hold
        // at least four entries; CAP, hour and note are never prefilled.
        ArrayList<String> data = Utils.retriveDataDelivery(this);
        editTextName.setText(data.get(0));
        editTextSurname.setText(data.get(1));
        editTextNumber.setText(data.get(2));
        editTextAddress.setText(data.get(3));
    }

    /**
     * Check if the fields are filled
     *
     * @return true if all the fields are valid
     */
    public boolean checkFields() {
        // The checks form one else-if chain, so they stop at the first failing field and only that
        // field gets an error per call. A phone of 8 characters fails, while 9 or 10 pass; the CAP
        // passes only when it is exactly "71013". An empty note never fails the check; it is
        // replaced with "-" only when every earlier check passed.
        boolean check = true;
        if (editTextName.getText().toString().isEmpty()) {
            editTextName.setError("Il campo nome non può essere vuoto");
            check = false;
        } else if (editTextSurname.getText().toString().isEmpty()) {
            editTextSurname.setError("Il campo cognome non può essere vuoto");
            check = false;
        } else if (editTextNumber.getText().toString().isEmpty() || editTextNumber.getText().length() > 10 || editTextNumber.getText().length() < 9) {
            editTextNumber.setError("Inserire un numero di telefono valido");
            check = false;
            editTextNumber.requestFocus();
        } else if (editTextHour.getText().toString().isEmpty()) {
            editTextHour.setError("Seleziona un orario di ritiro");
            check = false;
            editTextHour.requestFocus();
        } else if (editTextAddress.getText().toString().isEmpty()) {
            editTextAddress.setError("L'indirizzo di consenga non può essere vuoto");
            check = false;
            editTextAddress.requestFocus();
        } else if (editTextCap.getText().toString().isEmpty()) {
            editTextCap.setError("Il campo CAP non può essere vuoto");
            check = false;
            editTextCap.requestFocus();
        } else if (!editTextCap.getText().toString().equals("71013")) {
            editTextCap.setError("Il CAP inserito non è valido o non è disponibile nel tuo paese");
            check = false;
            editTextCap.requestFocus();
        } else if (editTextNote.getText().toString().isEmpty()) {
            editTextNote.setText("-");
        }

        return check;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing here closes the form whenever the activity leaves the foreground, so the user
        // must reopen it from the screen that started it.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.send_order_domicilio);
        getUIElements();

        // getString with a default gives "" when the key is absent; when the intent carries no
        // extras at all, finalPrice stays null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            finalPrice = extras.getString("totalPrice", "");
        }

        // Every basket row in the database is read once at creation, so the HTML list reflects the
        // basket as it was when the screen opened.
        List<DBBasket> basketList = DBBasket.listAll(DBBasket.class);
        for (int i = 0; i < basketList.size(); i++) {
            DBBasket item = basketList.get(i);
            String itemName = item.getName();
            String menu1 = item.getItemMenuStar1();
            String menu2 = item.getItemMenuStar2();
            String condimentNote = item.getNote();
            boolean menu = item.getMenuStar();

            // Menu Star items get " (Menu Star)" added to the name and keep both menu choices;
            // other items have the choices blanked, so "Burger" with no note becomes
            // "<li><b>Burger</b>:  - </li>".
            if (menu) {
                itemName = itemName + " (Menu Star)";
            } else {
                menu1 = "";
                menu2 = "";
            }

            // A non-empty condiment note is escaped with htmlEncode and appended after a bold
            // "!NOTA:" label inside the same list item.
            if (condimentNote.equals("")) {
                listBasketHtml = listBasketHtml + "<li><b>" + itemName + "</b>: " + menu1 + " - " + menu2 + "</li>";
            } else {
                listBasketHtml = listBasketHtml + "<li><b>" + itemName + "</b>: " + menu1 + " - " + menu2 + "<b> !NOTA: </b>" + TextUtils.htmlEncode(condimentNote) + "</li>";
            }
        }

        // The label becomes the existing button text, " - " and the price, for example a price of
        // "12,50" adds " - 12,50".
        buttonSendOrder.setText(buttonSendOrder.getText() + " - " + finalPrice);

        buttonSendOrder.setOnClickListener(new View.OnClickListener() {
            // Send the mail
            @Override
            public void onClick(View v) {
                // When offline only a toast is shown and the fields are not validated; when online
                // but invalid, the errors set by checkFields stay on the form and nothing is sent.
                if (Utils.isOnline(SendOrderDomicilioActivity.this)) {
                    if (checkFields()) {
                        // The contact values are saved with Utils.saveData before the mail task is
                        // created.
                        Utils.saveData(SendOrderDomicilioActivity.this, editTextName.getText().toString(), editTextSurname.getText().toString(), editTextNumber.getText().toString(), editTextAddress.getText().toString());
                        // Values are read after checkFields, so an empty note is sent as "-".
                        SendMailAsync sender = new SendMailAsync(editTextName.getText().toString(), editTextSurname.getText().toString(), editTextNumber.getText().toString(), listBasketHtml, finalPrice, editTextHour.getText().toString(), SendOrderDomicilioActivity.this, editTextAddress.getText().toString(), editTextNote.getText().toString());
                        sender.execute();
                        // The "kill.Basket" broadcast goes out right after the task is started,
                        // without waiting for the mail result.
                        Intent local = new Intent();
                        local.setAction("kill.Basket");
                        sendBroadcast(local);
                    }
                } else {
                    Toast.makeText(SendOrderDomicilioActivity.this, "Per poter inviare l'ordine è necessaria una connessione ad Internet", Toast.LENGTH_SHORT).show();
                }
            }
        });

        editTextHour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Calendar c = Calendar.getInstance();
                hour = c.get(Calendar.HOUR_OF_DAY);
                minute = c.get(Calendar.MINUTE) + 1;

                // Create Dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(SendOrderDomicilioActivity.this);
                LayoutInflater inflater = getLayoutInflater();
                View messageView = inflater.inflate(R.layout.dialog_set_time, null);
                builder.setView(messageView);

                // Add action buttons
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Override the onClickListener code
                    }
                })
                        .setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Override the onClickListener code
                            }
                        });

                // The dialog is shown before its spinner and buttons are looked up, because an
                // AlertDialog builds its content and buttons only in show(); getButton returns
                // null before that.
                final AlertDialog alert = builder.create();
                alert.show();
                spinner = (Spinner) alert.findViewById(R.id.spinner);

                // The adapter is rebuilt on every opening, so the spinner always starts from the
                // first entry of the fresh list.
                hourList = Utils.setupSpinner();
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(SendOrderDomicilioActivity.this, android.R.layout.simple_spinner_item, hourList);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(dataAdapter);

                wantToCloseDialog = false;
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        hourSpinner = spinner.getSelectedItem().toString();
                        if (hourSpinner.equals("Selezionare un orario")) {
                            wantToCloseDialog = false;
                        }
                        wantToCloseDialog = true;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {
                    }

                });

                // Set color for the buttons
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.red));
                alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.grayText));

                // Override the listener for the button
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (hourSpinner.equals("Selezionare un orario")) {
                            wantToCloseDialog = false;
                            Toast.makeText(SendOrderDomicilioActivity.this, "Selezionare un orario valido", Toast.LENGTH_SHORT).show();
                        } else {
                            editTextHour.setText(hourSpinner);
                        }
                        if (wantToCloseDialog) {
                            alert.dismiss();
                        }
                    }
                });

                // Cancel closes the dialog and leaves editTextHour unchanged.
                alert.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Zero-pads to two digits: pad(7) returns "07" and pad(12) returns "12".
     */
    private static String pad(int c) {
        return (c >= 10) ? String.valueOf(c) : "0" + String.valueOf(c);
    }

}
