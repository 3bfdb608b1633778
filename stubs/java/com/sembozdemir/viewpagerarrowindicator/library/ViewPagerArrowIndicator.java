/*
 * Stand-in for the ViewPagerArrowIndicator library, which no registry serves. Written from this
 * app's calls only (the layout constructor, setArrowIndicatorRes, bind): it wraps a ViewPager and
 * shows an arrow at each side of it; a tap on an arrow moves one page, and the arrow at an end is
 * hidden.
 */
package com.sembozdemir.viewpagerarrowindicator.library;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ViewPagerArrowIndicator extends RelativeLayout {

    private int arrowLeftRes;
    private int arrowRightRes;
    private ImageView arrowLeft;
    private ImageView arrowRight;
    private ViewPager viewPager;

    public ViewPagerArrowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setArrowIndicatorRes(int arrowLeftRes, int arrowRightRes) {
        this.arrowLeftRes = arrowLeftRes;
        this.arrowRightRes = arrowRightRes;
    }

    /**
     * Call after the pager has its adapter. The arrows are added last, so they lie above the pager.
     */
    public void bind(ViewPager viewPager) {
        this.viewPager = viewPager;
        arrowLeft = addArrow(arrowLeftRes, ALIGN_PARENT_LEFT, -1);
        arrowRight = addArrow(arrowRightRes, ALIGN_PARENT_RIGHT, 1);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateArrows();
            }
        });
        updateArrows();
    }

    private ImageView addArrow(int arrowRes, int side, final int step) {
        ImageView arrow = new ImageView(getContext());
        arrow.setImageResource(arrowRes);
        arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + step);
            }
        });
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(side);
        params.addRule(CENTER_VERTICAL);
        addView(arrow, params);
        return arrow;
    }

    private void updateArrows() {
        int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        int current = viewPager.getCurrentItem();
        arrowLeft.setVisibility(current > 0 ? VISIBLE : INVISIBLE);
        arrowRight.setVisibility(current < count - 1 ? VISIBLE : INVISIBLE);
    }
}
