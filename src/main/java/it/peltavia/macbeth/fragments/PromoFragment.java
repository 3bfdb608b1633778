/*
 * Fills the promo page's ViewPager from the string array R.array.promo_photos. The adapter reports
 * one page per entry and builds each page as a PromoContentFragment set up with the matching
 * entry. The pager uses the child fragment manager, so its pages live inside this fragment.
 */
package it.peltavia.macbeth.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.peltavia.macbeth.MainActivity;
import it.peltavia.macbeth.R;

/**
 * Pages through the promo photos named in R.array.promo_photos, one PromoContentFragment each.
 */
public class PromoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.promo_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((MainActivity) getActivity()).getSupportActionBar().setTitle("Promo");

        final String[] photos = getResources().getStringArray(R.array.promo_photos);
        ViewPager viewPager = (ViewPager) getView().findViewById(R.id.viewpager_promo);
        // FragmentStatePagerAdapter may destroy off-screen pages and call getItem again for the
        // same position; positions run from 0 to photos.length - 1, and an empty array gives zero
        // pages.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // setup appends the name to the page's link, so each new page gets it exactly once.
                PromoContentFragment page = new PromoContentFragment();
                page.setup(photos[position]);
                return page;
            }

            @Override
            public int getCount() {
                return photos.length;
            }
        });
    }
}
