/*
 * Inflates the contacts layout as the fragment's view and sets the host's action bar title; the
 * page has no logic beyond its layout.
 */
package it.peltavia.macbeth.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.peltavia.macbeth.MainActivity;
import it.peltavia.macbeth.R;

/**
 * The restaurant's phone number and mail address, as the layout shows them.
 */
public class ContactsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contacts_fragment, container, false);
    }

    /**
     * Called after the host activity's onCreate has returned; the cast below requires the host to
     * be a MainActivity.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((MainActivity) getActivity()).getSupportActionBar().setTitle("Contatti");
    }
}
