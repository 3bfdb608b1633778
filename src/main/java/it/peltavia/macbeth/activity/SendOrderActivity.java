/*
 * Collects the customer's name, surname, phone, pickup time and CAP for a pickup order, prefilling
 * the first three from stored data, and sends them with an HTML list of the basket through
 * SendMailAsync. The total arrives as the "totalPrice" string extra and is shown on the send
 * button, then passed on unchanged. The pickup time is chosen in a dialog whose spinner writes
 * into editTextHour. Sending requires a connection and a passing checkFields. The screen finishes
 * itself whenever it is paused.
 */
package it.peltavia.macbeth.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import it.peltavia.macbeth.R;
import it.peltavia.macbeth.asynctasks.SendMailAsync;
import it.peltavia.macbeth.objects.DBBasket;
import it.peltavia.macbeth.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SendOrderActivity extends AppCompatActivity {

    private Button buttonSendOrder;
    /**
     * Collects one "<li>" entry per basket row; it is built once in onCreate and passed to
     * SendMailAsync as is.
     */
    String listBasketHtml = "";
    EditText editTextName, editTextSurname, editTextNumber, editTextHour, editTextCap;
    /**
     * Stays null when the activity is started without extras.
     */
    String finalPrice;
    private Toolbar toolbar;
    int hour, minute;
    private Spinner spinner;
    /**
     * Latest spinner choice, set by the selection listener and read by the dialog's OK button.
     */
    private String hourSpinner;
    List<String> hourList = new ArrayList<>();
    private boolean wantToCloseDialog;

    public void getUIElements() {
        buttonSendOrder = (Button) findViewById(R.id.button_send_order);
        editTextName = (EditText) findViewById(R.id.tv_name);
        editTextSurname = (EditText) findViewById(R.id.tv_surname);
        editTextNumber = (EditText) findViewById(R.id.tv_number);
        editTextHour = (EditText) findViewById(R.id.tv_hour);
        editTextCap = (EditText) findViewById(R.id.tv_cap);

        // Must follow the findViewById calls above, because it writes into the three text fields.
        retriveData();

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
     * Utils.retriveData must return at least three entries. Indexes 0, 1 and 2 fill name, surname
     * and phone, and a shorter list throws IndexOutOfBoundsException.
     */
    public void retriveData() {
        ArrayList<String> data = Utils.retriveData(SendOrderActivity.this);
        editTextName.setText(data.get(0));
        editTextSurname.setText(data.get(1));
        editTextNumber.setText(data.get(2));
    }

    /**
     * The else-if chain stops at the first failing field, so only one error shows per tap and
     * fields are checked in display order. The phone must have 9 or 10 characters: "0881234" (7)
     * fails and "3331234567" (10) passes. The CAP must equal the literal "71013" exactly.
     */
    public boolean checkFields() {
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
        } else if (editTextCap.getText().toString().isEmpty()) {
            editTextCap.setError("Il campo CAP non può essere vuoto");
            check = false;
            editTextCap.requestFocus();
        } else if (!editTextCap.getText().toString().equals("71013")) {
            editTextCap.setError("Il CAP inserito non è valido o non è disponibile nel tuo paese");
            check = false;
            editTextCap.requestFocus();
        }
        return check;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishes whenever the screen leaves the foreground, so the typed fields are discarded
        // and the user returns to the previous screen.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_order);
        getUIElements();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            finalPrice = extras.getString("totalPrice", "");
        }

        List<DBBasket> basketList = DBBasket.listAll(DBBasket.class);

        // Builds one list item per basket row. Non Menu Star rows blank both side entries, giving
        // "<li><b>Name</b>:  - </li>". A non-empty note is escaped and appended after "!NOTA:", and
        // the note must not be null. The list is built once here, so later basket changes are not
        // reflected.
        for (int i = 0; i < basketList.size(); i++) {
            DBBasket item = basketList.get(i);
            String itemName = item.getName();
            String itemMenuStar1 = item.getItemMenuStar1();
            String itemMenuStar2 = item.getItemMenuStar2();
            String noteCondimento = item.getNote();
            boolean isMenuStar = item.getMenuStar();
            String itemNameMenuStar;

            if (isMenuStar) {
                itemNameMenuStar = itemName + " (Menu Star)";
            } else {
                itemNameMenuStar = itemName;
                itemMenuStar1 = "";
                itemMenuStar2 = "";
            }

            if (noteCondimento.equals("")) {
                listBasketHtml = listBasketHtml + "<li><b>" + itemNameMenuStar + "</b>: " + itemMenuStar1 + " - " + itemMenuStar2
                        + "</li>";
            } else {
                listBasketHtml = listBasketHtml + "<li><b>" + itemNameMenuStar + "</b>: " + itemMenuStar1 + " - " + itemMenuStar2
                        + "<b> !NOTA: </b>" + TextUtils.htmlEncode(noteCondimento) + "</li>";
            }

        }

        // Appends to the label from the layout: the layout text, then " - ", then the total
        // string, or "null" when no extra was given.
        buttonSendOrder.setText(buttonSendOrder.getText() + " - " + finalPrice);

        buttonSendOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The connectivity check comes before validation, so a tap while offline shows
                // only the toast and sets no field errors.
                if (!Utils.isOnline(SendOrderActivity.this)) {
                    Toast.makeText(SendOrderActivity.this, "Per poter inviare l'ordine è necessaria una connessione ad Internet", Toast.LENGTH_SHORT).show();
                } else {
                    if (checkFields()) {
                        // Stores the three contact fields before the mail task starts, so they are
                        // saved even if sending later fails.
                        Utils.saveData(SendOrderActivity.this, editTextName.getText().toString(), editTextSurname.getText().toString(), editTextNumber.getText().toString());
                        new SendMailAsync(editTextName.getText().toString(),
                                editTextSurname.getText().toString(), editTextNumber.getText().toString(), listBasketHtml, finalPrice,
                                editTextHour.getText().toString(), SendOrderActivity.this).execute();
                    }
                }
            }
        });

        editTextHour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                hour = c.get(Calendar.HOUR_OF_DAY);
                minute = c.get(Calendar.MINUTE) + 1;

                AlertDialog.Builder builder = new AlertDialog.Builder(SendOrderActivity.this);
                builder.setView(getLayoutInflater().inflate(R.layout.dialog_set_time, null));
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
                builder.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                final AlertDialog alert = builder.create();

                // Must come before the findViewById and getButton calls below, because the
                // dialog's views and buttons exist only after it is shown.
                alert.show();

                spinner = (Spinner) alert.findViewById(R.id.spinner);
                // A fresh list is loaded from Utils.setupSpinner on each open; the entry
                // "Selezionare un orario" is treated as no choice.
                hourList = Utils.setupSpinner();
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(SendOrderActivity.this, android.R.layout.simple_spinner_item, hourList);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // attaching data adapter to spinner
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

                alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.red));
                alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.grayText));

                // Replacing the positive button's listener after show() stops the dialog from
                // closing on its own. A "Selezionare un orario" choice shows a toast instead, and
                // any other choice is copied into editTextHour.
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (hourSpinner.equals("Selezionare un orario")) {
                            wantToCloseDialog = false;
                            Toast.makeText(SendOrderActivity.this, "Selezionare un orario valido", Toast.LENGTH_SHORT).show();
                        } else {
                            editTextHour.setText(hourSpinner);
                        }
                        if (wantToCloseDialog)
                            alert.dismiss();
                    }
                });

                // The cancel button dismisses the dialog without touching editTextHour, so any
                // earlier choice is kept.
                alert.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        wantToCloseDialog = true;
                        if (wantToCloseDialog)
                            alert.dismiss();
                    }
                });

            }
        });
    }

    /**
     * Left-pads to two digits: 7 gives "07" and 12 gives "12". Negative values also get the "0"
     * prefix, so -3 gives "0-3".
     */
    private static String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }


}
