package com.prirara.voizcall.ui.activitites;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.text.HtmlCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prirara.voizcall.R;
import com.prirara.voizcall.app.java.utility.fontstyle.ElasticTextView;
import com.prirara.voizcall.app.java.utility.utils.PrefManager;

/**
 * Initial application slider screens
 */

public class WelcomeGuideActivity extends BaseActivity {

    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    private int[] layouts;
    private PrefManager session;
    private RelativeLayout bottomLayout;
    private RelativeLayout bottomLayout1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slider_welcome);

        session = new PrefManager(this);
        // Returning users skip the slides and go to login. The views are looked up only on first
        // launch, so layouts and the pager stay unset otherwise.
        if (!session.isFirstTimeLaunch()) {

            launchHomeScreen();// if first time launch is done then no need of slide screen
        } else {
            viewPager = findViewById(R.id.view_pager);// view pager initialization
            dotsLayout = findViewById(R.id.layoutDots);// linear layout dots initialization
            bottomLayout = findViewById(R.id.bottombar);// bottom bar layout shown before the last page
            bottomLayout1 = findViewById(R.id.bottombar1);// bottom bar layout shown on the last page
            Button btnSkip = findViewById(R.id.btn_skip);// initialization of "SKIP" button
            Button btnNext = findViewById(R.id.btn_next);// initialization of "NEXT BUTTON"
            Button btnLetGo = findViewById(R.id.btn_letsgo);
            // required layout ids for slider view used for dynamic view
            layouts = new int[]{R.layout.welcome_slide1, R.layout.welcome_slide3, R.layout.welcome_slide2, R.layout.welcome_slide4};

            // Must run after layouts is set, because the number of dots is layouts.length.
            addBottomDots(0);// adding dots to the slider
            changeStatusBarColor();// change the status bar color
            MyViewPagerAdapter myViewPagerAdapter = new MyViewPagerAdapter();// adapter class added to the adapter
            viewPager.setAdapter(myViewPagerAdapter);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int position) {
                    addBottomDots(position);

                    // switching the bottom bar between the last page and the other pages
                    if (position == layouts.length - 1) {
                        // last page, show the last page bottom bar and hide the dots
                        bottomLayout1.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.GONE);
                        dotsLayout.setVisibility(View.GONE);
                    } else {
                        // still pages are left
                        bottomLayout.setVisibility(View.VISIBLE);
                        bottomLayout1.setVisibility(View.GONE);
                        dotsLayout.setVisibility(View.VISIBLE);

                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }

            });

            // Skip button click listener
            btnSkip.setOnClickListener(v -> {
                launchHomeScreen();
            });

            /**
             * Next button click listener, The function getItem is using to get the Next current item, current
             * item function indicate current selected screen of the viewpager
             * using the getCurrentItem function and added 1 to again particular screen.
             * If the list is end then stop the loop
             */
            btnNext.setOnClickListener(v -> {
                // Moves forward one page. On the last page, current equals layouts.length and
                // nothing happens.
                int current = getItem(+1);
                if (current < layouts.length) {
                    viewPager.setCurrentItem(current);
                }
            });
            btnLetGo.setOnClickListener(v -> launchHomeScreen());
        }
    }


    /**
     * Function is used to add dots on the on screen using style dots_layout
     * Current dot and other dots set color are fetch from xml file
     * and added statically using the PagerPosition as a current item on slider
     *
     * @param currentPage is int value
     */
    private void addBottomDots(int currentPage) {
        // adding bottom dots
        ElasticTextView[] dots = new ElasticTextView[layouts.length];// created elastic text view object
        // Both color arrays are indexed by the current page, so each needs at least one entry per
        // slide. For example, page 2 uses entry 2 of each.
        int[] colorsActive = getResources().getIntArray(R.array.array_dot_active);
        int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive);

        // Dots are rebuilt from scratch on every page change, so old dots never pile up.
        dotsLayout.removeAllViews();// remove all previous added views
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new ElasticTextView(this);
            dots[i].setText(HtmlCompat.fromHtml("&#8226;", HtmlCompat.FROM_HTML_MODE_LEGACY));
            dots[i].setTextSize(25);
            // Every dot first gets the page's inactive color; the current dot is recolored
            // afterwards.
            dots[i].setTextColor(colorsInactive[currentPage]);
            dots[i].setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    v.animate().scaleX(1.1f).scaleY(1.1f).setDuration(200);// animate on focus change
                } else {
                    v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200);// default state of elastic text view
                }
            });
            dotsLayout.addView(dots[i]);// dots added at particular position
        }
        // Guards the indexed access when there are no slides.
        if (dots.length > 0)
            dots[currentPage].setTextColor(colorsActive[currentPage]);// current dot color is replaced
    }

    /**
     * @param i current item of the pager view
     * @return current item position and added i
     */

    private int getItem(int i) {
        // From page 1, getItem(+1) returns 2.
        return viewPager.getCurrentItem() + i;
    }

    /**
     * Session changed, first time launch set false
     * After session we call the login screen
     */
    private void launchHomeScreen() {
        // The flag is cleared on every exit path (Skip, Let's Go, or an already-seen guide), so
        // the guide is not shown again.
        session.setFirstTimeLaunch(false);
        Intent intent = new Intent(this, LoginMainActivity.class);
        startActivity(intent);
        finish();
    }

    private void changeStatusBarColor() {
        Window window = getWindow();
        // setStatusBarColor takes effect only when the window draws the system bar backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);

    }


    /**
     * ViewPager adapter inflating the slide layouts
     */

    class MyViewPagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without attaching, then added by hand; destroyItem removes this same view.
            View view = layoutInflater.inflate(layouts[position], container, false);
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return layouts.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its own view, so identity comparison is enough.
            return view == object;
        }
    }
}
