/*
 * Shows one promo image loaded from a fixed base URL plus the name passed to setup, with a
 * progress bar visible until loading ends, successfully or not.
 */
package it.peltavia.macbeth.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import it.peltavia.macbeth.R;

public class PromoContentFragment extends Fragment {

    String link = "http://menu-images.example/app/imgs/promo/";

    /**
     * Appends to the link each time, so it must be called once, before the view is created.
     */
    public void setup(String photoName) {
        link += photoName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.promo_content_fragment, container, false);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView i = (ImageView) view.findViewById(R.id.iv_promo);
        final ProgressBar spinner = (ProgressBar) view.findViewById(R.id.progressBar1);
        spinner.setVisibility(View.VISIBLE);
        // Ion updates the bar while downloading and noCache forces a fresh fetch on every view
        // creation; the callback hides the bar afterwards.
        Ion.with(getActivity())
                .load(link)
                .noCache()
                .progressBar(spinner)
                .withBitmap()
                .intoImageView(i)
                .setCallback(new FutureCallback<ImageView>() {
                    @Override
                    public void onCompleted(Exception e, ImageView result) {
                        // Called when loading finishes, with or without an error
                        spinner.setVisibility(View.INVISIBLE);
                    }
                });
    }

}
