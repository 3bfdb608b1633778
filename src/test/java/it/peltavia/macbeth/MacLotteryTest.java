/*
 * Checks the lottery screen and its draw. The first test builds MacLottery once and, whatever
 * prize it drew, checks that title, image and description agree with that prize. The second calls
 * MacLottery.premio 200000 times and compares each prize's share against fixed odds.
 */
package it.peltavia.macbeth;

import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MacLotteryTest {

    @Test
    public void lotteryShowsTheDrawnPrizeWithItsImage() {
        MacLottery lottery = Robolectric.buildActivity(MacLottery.class).setup().get();

        List<String> prizes = Arrays.asList("RIPROVA", "BIBITA A SCELTA", "PATATINE", "NUGGETS", "Cheeseburger");
        int[] images = {R.drawable.faccina_triste, R.drawable.bibite, R.drawable.patatine_fritte_lotteria,
                R.drawable.nuggets_di_pollo, R.drawable.cheeseburger};
        // indexOf gives -1 for a text not in the list, and images[-1] then fails the test with an
        // exception rather than an assertion.
        int prize = prizes.indexOf(((TextView) lottery.findViewById(R.id.oggetto_vinto)).getText().toString());
        assertEquals(prize == 0 ? "NON HAI VINTO!" : "HAI VINTO!",
                ((TextView) lottery.findViewById(R.id.titolo_vincita)).getText().toString());
        assertEquals(images[prize], shadowOf(((ImageView) lottery.findViewById(R.id.image_vincita)).getDrawable()).getCreatedFromResId());
        assertEquals(prize == 0, ((TextView) lottery.findViewById(R.id.descrizione_vincita)).getText().toString()
                .equals("Puoi vincere fantastici premi"));
    }

    @Test
    public void prizesAreDrawnWithTheirOdds() {
        int draws = 200000;
        int[] counts = new int[5];
        for (int i = 0; i < draws; i++) {
            counts[MacLottery.premio()]++;
        }
        // The five shares sum to 1.00; premio has to return 0 to 4, since counts has five slots.
        double[] odds = {0.57, 0.22, 0.10, 0.07, 0.04};
        for (int prize = 0; prize < 5; prize++) {
            // With 200000 draws the standard error of a share near 0.57 is about 0.0011, so the
            // 0.01 tolerance is about nine standard errors wide and a chance failure is very
            // unlikely.
            assertEquals("prize " + prize, odds[prize], counts[prize] / (double) draws, 0.01);
        }
    }
}
