/*
 * Shows one random prize draw on a screen. onCreate binds the four result views, then
 * generaLotteriaStandard asks premio for a number from 0 to 4 and fills the title, image, prize
 * name and description for that outcome. Outcome 0 is the losing screen and 1 to 4 are prizes. The
 * draw happens once per creation of the activity.
 */
package it.peltavia.macbeth;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.widget.ImageView;
import android.widget.TextView;

public class MacLottery extends Activity {
    TextView vincita;
    TextView titolo;
    TextView descrizione;
    ImageView img;

    // Estrae a sorte il premio (da 0 a 4) in base ad una probabilità
    public static int premio() {

        double num = Math.random() * 50;

        // Math.random gives a value in [0, 50), so the bands give outcome 0 about 57% of the time
        // (28.5/50), 1 at 22% (11/50), 2 at 10%, 3 at 7% and 4 at 4%. For example, num 40.1 is
        // past 39.5 but under 44.5, so the result is 2.
        return (num < 28.5) ? 0 : (num < 39.5) ? 1 : (num < 44.5) ? 2 : (num < 48.0) ? 3 : 4;

    }

    public void generaLotteriaStandard() {

        // Exactly one branch below runs.
        int premio = premio();

        if (premio == 0) {


            titolo.setText("NON HAI VINTO!");
            img.setImageDrawable(getResources().getDrawable(R.drawable.faccina_triste));
            vincita.setText("RIPROVA");

            descrizione.setText("Puoi vincere fantastici premi");

        }

        if (premio == 1) {

            titolo.setText("HAI VINTO!");
            img.setImageDrawable(getResources().getDrawable(R.drawable.bibite));
            vincita.setText("BIBITA A SCELTA");
            descrizione.setText("Ritira subito una delle nostre bibite");

        }

        if (premio == 2) {

            titolo.setText("HAI VINTO!");
            img.setImageDrawable(getResources().getDrawable(R.drawable.patatine_fritte_lotteria));
            vincita.setText("PATATINE");
            descrizione.setText("Ritira subito le nostre gustosissime patatine");

        }

        if (premio == 3) {

            titolo.setText("HAI VINTO!");
            img.setImageDrawable(getResources().getDrawable(R.drawable.nuggets_di_pollo));
            vincita.setText("NUGGETS");
            descrizione.setText("Ritira subito i nostri deliziosi Nuggets");

        }

        if (premio == 4) {

            titolo.setText("HAI VINTO!");
            img.setImageDrawable(getResources().getDrawable(R.drawable.cheeseburger));
            vincita.setText("Cheeseburger");
            descrizione.setText("Ritira subito il nostro Cheeseburger");

        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mac_lottery);

        // setNavigationBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.darkRed));
        }

        vincita = (TextView) findViewById(R.id.oggetto_vinto);
        titolo = (TextView) findViewById(R.id.titolo_vincita);
        descrizione = (TextView) findViewById(R.id.descrizione_vincita);

        img = (ImageView) findViewById(R.id.image_vincita);

        // Evito il NetworkMainThread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // The views must be bound before this runs, since it writes into all four of them.
        generaLotteriaStandard();

    }
}
