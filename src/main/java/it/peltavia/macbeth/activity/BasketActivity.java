/*
 * Shows the saved basket rows as a list, adds their prices into the confirm button's label, and
 * switches between an empty-basket panel and the basket panel depending on whether any rows are
 * stored. Several views and the running total are static, so the static helpers can refresh the
 * screen without an instance, but only after getUIElements has looked the views up in onCreate.
 * Confirming opens a dialog that offers home delivery or pickup. Delivery is refused below a 12.0
 * total, and either choice starts the matching order screen with the formatted total as the
 * "totalPrice" extra. A broadcast receiver closes this screen when told to.
 */
package it.peltavia.macbeth.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import it.peltavia.macbeth.MainActivity;
import it.peltavia.macbeth.R;
import it.peltavia.macbeth.adapters.AdapterListBasket;
import it.peltavia.macbeth.objects.DBBasket;
import it.peltavia.macbeth.utils.Utils;

import java.util.List;

public class BasketActivity extends AppCompatActivity {

    private Button buttonInizaGustare;
    private static Button buttonConfirmOrder;
    private ListView basketListView;
    /**
     * Total of all basket prices, recomputed from the database by setButtonFinalPrice and read
     * later when the delivery dialog decides whether delivery is allowed.
     */
    private static double finalPrice = 0;
    private String priceString;
    private Toolbar toolbar;
    /**
     * Static so that showEmptyBasket and removeEmptyBasket can toggle them; they stay null until
     * getUIElements runs.
     */
    private static RelativeLayout emptybasketLayout, basketLayout;
    /**
     * Reset to true each time the dialog opens and cleared when the total is under 12.0; the
     * delivery card checks it on click.
     */
    private boolean canUseDomicilio;

    /**
     * SendOrderDomicilioActivity broadcasts "kill.Basket" once the delivery order is sent.
     */
    private BroadcastReceiver killBasketReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };


    /**
     * Rebuilds the total from scratch instead of adjusting it, so it stays right after rows are
     * added or removed. Each price has its "€" sign stripped before parsing, so rows "5.00€" and
     * "7.50€" give 12.5. A price with any other non-numeric text, such as a comma decimal, makes
     * parseDouble throw NumberFormatException. With no rows the total is 0.
     */
    public static void setButtonFinalPrice() {

        finalPrice = 0;

        List<DBBasket> basketList = DBBasket.listAll(DBBasket.class);

        for (int i = 0; i < basketList.size(); i++) {
            DBBasket item = basketList.get(i);

            String price = item.getPrice();

            price = price.replace("€", "");

            double itemPrice = Double.parseDouble(price);

            finalPrice = finalPrice + itemPrice;

        }

        // Needs buttonConfirmOrder to have been found by getUIElements, otherwise this throws
        // NullPointerException.
        buttonConfirmOrder.setText("Conferma ordine - " + Utils.formatPrice(finalPrice));

    }

    public void getUIElements() {
        emptybasketLayout = (RelativeLayout) findViewById(R.id.emptyBasketLayout);
        basketLayout = (RelativeLayout) findViewById(R.id.basketLayout);
        buttonConfirmOrder = (Button) findViewById(R.id.buttonAddToBasket);
        buttonInizaGustare = (Button) findViewById(R.id.buttonIniziaGustare);
        basketListView = (ListView) findViewById(R.id.lvBasket);

        toolbar = (Toolbar) findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Sends the user back to MainActivity with "startFragment" set to 0 and closes the basket
        // so it is not left on the back stack.
        buttonInizaGustare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(BasketActivity.this, MainActivity.class);
                myIntent.putExtra("startFragment", 0);
                BasketActivity.this.startActivity(myIntent);
                BasketActivity.this.finish();
            }
        });
    }

    public static void showEmptyBasket() {
        emptybasketLayout.setVisibility(View.VISIBLE);
        basketLayout.setVisibility(View.GONE);
    }

    public static void removeEmptyBasket() {
        emptybasketLayout.setVisibility(View.GONE);
        basketLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Queries the database rather than the adapter, so it reflects the stored rows; the static
     * toggles it calls need the views found first.
     */
    public static void checkBasketEmpty() {
        List<DBBasket> basket = DBBasket.listAll(DBBasket.class);
        if (basket.size() > 0) {
            BasketActivity.removeEmptyBasket();
        } else {
            BasketActivity.showEmptyBasket();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(killBasketReceiver);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basket);
        // Registered before the views are set up, so a "kill.Basket" broadcast finishes this
        // screen from this point on.
        registerReceiver(killBasketReceiver, new IntentFilter("kill.Basket"));
        getUIElements();


        // Must come after getUIElements because it writes to the button that method looks up.
        setButtonFinalPrice();

        AdapterListBasket adapter = new AdapterListBasket(this,
                R.layout.listview_basket_item, DBBasket.listAll(DBBasket.class));
        basketListView.setAdapter(adapter);

        checkBasketEmpty();

        buttonConfirmOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built fresh on every tap and reads finalPrice as it stands at that
                // moment.
                final AlertDialog.Builder builder = new AlertDialog.Builder(BasketActivity.this);
                LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View dialogLayout = inflater.inflate(R.layout.dialog_choose_delivery, null);
                builder.setView(dialogLayout);
                final AlertDialog alert = builder.create();
                alert.show();
                alert.setCancelable(true);

                final TextView tvConsegnaDomicilio = (TextView) alert.findViewById(R.id.tv_consegna_domicilio_des);
                CardView cardDomicilio = (CardView) alert.findViewById(R.id.cardview_consegna_domicilio);
                CardView cardRitiro = (CardView) alert.findViewById(R.id.cardview_ritiro_macbeth);

                // Example: a total of 11.5 fails the check, so the description turns red and the
                // delivery card only shows a toast; a total of 12.0 or more keeps delivery
                // enabled.
                canUseDomicilio = true;
                if (finalPrice < 12.0) {
                    tvConsegnaDomicilio.setText("L'ordine minimo per la consegna a domicilio è 12€");
                    tvConsegnaDomicilio.setTextColor(getResources().getColor(R.color.red));
                    canUseDomicilio = false;
                }

                cardDomicilio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (canUseDomicilio) {
                            Intent sendOrderDomicilio = new Intent(BasketActivity.this, SendOrderDomicilioActivity.class);
                            sendOrderDomicilio.putExtra("totalPrice", Utils.formatPrice(finalPrice));
                            BasketActivity.this.startActivity(sendOrderDomicilio);
                            alert.dismiss();
                        } else {
                            Toast.makeText(BasketActivity.this, "La consegna a domicilio è disponibile per ordini di almeno 12€", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                cardRitiro.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Pickup has no minimum, so this path starts SendOrderActivity for any
                        // total, even 0.
                        Intent sendOrder = new Intent(BasketActivity.this, SendOrderActivity.class);
                        sendOrder.putExtra("totalPrice", Utils.formatPrice(finalPrice));
                        BasketActivity.this.startActivity(sendOrder);
                        alert.dismiss();
                    }
                });

            }
        });

    }
}
