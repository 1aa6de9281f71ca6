/*
 * Hosts two call-log tabs in a ViewPager2 backed by CallHistoryTabPager, and a TabLayoutMediator
 * labels each tab from tabText. Tab selections are also forwarded to the pager through
 * onTabSelected. Back presses go to the page fragment the adapter has registered for the current
 * item. When no fragment is registered, the press is reported as not consumed.
 */
package com.prirara.voizcall.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.prirara.voizcall.R;
import com.prirara.voizcall.app.java.utility.fontstyle.CustomTabLayout;
import com.prirara.voizcall.app.java.utility.utils.OnBackPressListener;
import com.prirara.voizcall.ui.tabspager.CallHistoryTabPager;

public class AllCallHistoryFragment extends Fragment implements TabLayout.OnTabSelectedListener, OnBackPressListener {

    private ViewPager2 viewPager;
    private CallHistoryTabPager adapter;
    private Context context;
    /**
     * The mediator indexes this array by page position, so every page the adapter creates needs an
     * entry here.
     */
    private final String[] tabText = {"Voice Call Log", "Video Call Log"};

    public AllCallHistoryFragment() {
    }

    /**
     * here context is a part of the Fragment
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * setting our context to null so GC can collect
     */
    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_call_history, container, false);

        CustomTabLayout tabLayout = rootView.findViewById(R.id.tabLayout);
        viewPager = rootView.findViewById(R.id.pager);

        // Scrollable mode with start gravity keeps tabs at their natural width, aligned to the
        // start, instead of stretching them across the bar.
        tabLayout.setTabGravity(TabLayout.GRAVITY_START);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // creates our adapter
        adapter = new CallHistoryTabPager(getActivity(), tabText);

        viewPager.setAdapter(adapter);
        // Each override only calls super, so page changes trigger no extra work here.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });

        // attach() binds the tab strip to the adapter's pages. Each tab title comes from tabText
        // at the same position.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> tab.setText(tabText[position])).attach();

        // call onTabSelected, when a new tab is selected
        tabLayout.addOnTabSelectedListener(this);

        return rootView;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Moves the pager to the page of the chosen tab.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public boolean onBackPressed() {

        // get the current fragment in the ViewPager
        OnBackPressListener currentFragment = (OnBackPressListener) adapter.getRegisteredFragment(viewPager.getCurrentItem());

        // The cast assumes every registered page implements OnBackPressListener. A null result,
        // such as for a page not yet created, returns false, meaning the press was not consumed
        // here.
        if (currentFragment != null) {
            return currentFragment.onBackPressed();
        }

        return false;
    }
}
