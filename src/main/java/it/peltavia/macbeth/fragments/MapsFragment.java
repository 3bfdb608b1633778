/*
 * Shows the restaurant's location page and, when tv_place is tapped, starts an ACTION_VIEW intent
 * with a geo URI, so an installed maps app can search for the place string.
 */
package it.peltavia.macbeth.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.peltavia.macbeth.MainActivity;
import it.peltavia.macbeth.R;

/**
 * Shows where the restaurant is; a tap opens the place in the device's maps app.
 */
public class MapsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.maps_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((MainActivity) getActivity()).getSupportActionBar().setTitle("Dove siamo");

        getView().findViewById(R.id.tv_place).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The geo:0,0?q= form asks for a search by text rather than by coordinates;
                // Uri.encode escapes spaces and commas in R.string.place so the query survives URI
                // parsing.
                Intent mapIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("geo:0,0?q=" + Uri.encode(getString(R.string.place))));
                startActivity(mapIntent);
            }
        });
    }
}
