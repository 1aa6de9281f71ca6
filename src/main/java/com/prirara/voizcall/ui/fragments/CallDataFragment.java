/*
 * Hosts two tabs above a ViewPager2 whose pages come from CallTabPager; each tab gets a custom
 * view inflated from its own layout. Tab picks and page swipes are kept in step both ways:
 * choosing a tab moves the pager, and a page change selects the matching tab. Once the view
 * exists, "Calls" is stored under key_name in the MyPref preferences. Back presses are passed on
 * to whichever page fragment is current.
 */
package com.prirara.voizcall.ui.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.prirara.voizcall.R;
import com.prirara.voizcall.app.java.utility.fontstyle.CustomTabLayout;
import com.prirara.voizcall.app.java.utility.utils.OnBackPressListener;
import com.prirara.voizcall.ui.tabspager.CallTabPager;

import java.util.Objects;

public class CallDataFragment extends Fragment implements TabLayout.OnTabSelectedListener, OnBackPressListener {

    /**
     * Held only between onAttach and onDetach. The custom tab views are inflated with it in
     * onCreateView.
     */
    private Context context;

    public CustomTabLayout tabLayout;

    private ViewPager2 viewPager;
    private CallTabPager adapter;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_call_data, container, false);

        tabLayout = root.findViewById(R.id.tabLayout);

        View customTabCall = View.inflate(context, R.layout.tab_call, null);

        View customTabRecord = View.inflate(context, R.layout.tab_recording, null);

        // The tabs are added at explicit positions 0 and 1 so that getTabAt can fetch them next.
        // requireNonNull turns a missing tab into an immediate exception rather than a later null
        // dereference.
        tabLayout.addTab(tabLayout.newTab(), 0);
        tabLayout.addTab(tabLayout.newTab(), 1);

        Objects.requireNonNull(tabLayout.getTabAt(0)).setCustomView(customTabCall);
        Objects.requireNonNull(tabLayout.getTabAt(1)).setCustomView(customTabRecord);

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        //   Use mode: SCROLLABLE to show the tabs on scrollable mode
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        viewPager = root.findViewById(R.id.pager);
        // The pager is sized from the tab count, which is 2 at this point, so pages and tabs line
        // up one to one.
        adapter = new CallTabPager(getActivity(), tabLayout.getTabCount());

        // With only two pages, a limit of 2 keeps both page fragments alive, so switching tabs
        // does not recreate them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setSaveFromParentEnabled(true);
        viewPager.setAdapter(adapter);


        tabLayout.addOnTabSelectedListener(this);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);

            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Mirrors a swipe onto the tab strip. Selecting the tab calls onTabSelected, which
                // then asks the pager for the page it already shows.
                tabLayout.selectTab(tabLayout.getTabAt(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });

        return root;

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null) {
            SharedPreferences sharedPreferences = getActivity().getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor myEdit = sharedPreferences.edit();
            myEdit.putString("key_name", "Calls");
            myEdit.apply();
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public boolean onBackPressed() {
        // The current page fragment must implement OnBackPressListener, or this cast throws. When
        // the adapter has no fragment registered for the position, returning false reports the
        // press as unhandled.
        OnBackPressListener currentFragment = (OnBackPressListener) adapter.getRegisteredFragment(viewPager.getCurrentItem());
        if (currentFragment != null) {
            return currentFragment.onBackPressed();
        }

        return false;
    }
}
